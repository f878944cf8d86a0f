/*
 * Binds a list of Product beans to rows of product_list_item. It also has an edit mode that shows
 * a checkbox on each row and records which positions are checked. getView reuses row views through
 * a ViewHolder kept in the view tag. It fills in the title, browse count, area, standard and a
 * price string, then hands the top image URL to MiaomutongApp.disPlay. The caller switches edit
 * mode with setEditOpen, reads the checked positions from getDeleteList and replaces the rows with
 * upgdateListView; both setters call notifyDataSetChanged so the visible rows are bound again.
 */
package com.welveto.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.common.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProductListAdapter extends BaseAdapter {

	private ArrayList<Product> data;
	private Context context;
	private String bitmapUrl;
	/**
	 * Checked rows keyed by list position, kept in the order they were checked. Only true values
	 * are ever stored, because unchecking a box removes its key. upgdateListView leaves this map
	 * untouched, so after the data list is replaced the keys still point at the old positions.
	 */
	private Map<Integer, Boolean> deleteList = new LinkedHashMap<Integer, Boolean>();
	private boolean editOpen = false;

	public ProductListAdapter(Context context, ArrayList<Product> data) {
		this.context = context;
		this.data = data;
	}
	public void setEditOpen(boolean editOpen){
		this.editOpen = editOpen;
		this.notifyDataSetChanged();
	}
	/**
	 * Returns the field itself, not a copy, so changes the caller makes decide which boxes show as
	 * checked on the next bind.
	 */
	public Map<Integer, Boolean> getDeleteList(){
		return deleteList;
	}
	public void clearList(){
		deleteList.clear();
	}
	public void upgdateListView(ArrayList<Product> mdata) {
		this.data = mdata;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so an id names a different product once the list is
		// replaced.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row already carries its
		// ViewHolder in the tag.
		if (convertView == null) {

			convertView = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.product_list_item, null);
			holder = new ViewHolder();
			holder.vip = (ImageView) convertView.findViewById(R.id.product_user_vip_view);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.productIcon);
			holder.mTextTitl = (TextView) convertView.findViewById(R.id.tittle);
			holder.mTextSelnum = (TextView) convertView.findViewById(R.id.browse_number);
			holder.mTextDis = (TextView) convertView.findViewById(R.id.product_list_distance);
			holder.mTextStan = (TextView) convertView
					.findViewById(R.id.product_list_standard);
			holder.mTextNewPr = (TextView) convertView
					.findViewById(R.id.product_new_price);
			holder.onlineView = (ImageView) convertView.findViewById(R.id.product_user_online_view);
			holder.isDelete = (CheckBox) convertView.findViewById(R.id.isDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (data.get(position).getRoleId() == 2) {
			holder.vip.setVisibility(View.VISIBLE);
		} else {
			holder.vip.setVisibility(View.GONE);
		}

		holder.mTextTitl.setText(data.get(position).getName());
		// Counts above 100 show as 99+, so 150 gives 99+ while 100 itself gives 100.
		String number = (data.get(position).getBrowseNum() > 100) ? "99+" : data.get(position).getBrowseNum()+"";
		holder.mTextSelnum.setText(number);
		holder.mTextDis.setText(data.get(position).getAreaName()+data.get(position).getCityAreaName());
		holder.mTextStan.setText(data.get(position).getStandard());
		// A value Utils accepts as decimal is parsed as a double, so "12.50" shows 12.5元 and "0.0"
		// shows 面议. A whole number goes through BigDecimal, so "300" shows 300元 and "0" shows 面议.
		// A string that is not a real number is shown as it stands with 元 appended.
		if(Utils.isRealNumber(data.get(position).getNewPrice())){			
			if(Utils.isDecimal(data.get(position).getNewPrice())){				
				double price = Double.parseDouble(data.get(position).getNewPrice());
				if(price == 0){
					holder.mTextNewPr.setText("面议");
				}else {
					holder.mTextNewPr.setText(price+"元");
				}
			}
			else if(Utils.isWholeNumber(data.get(position).getNewPrice())){
				BigDecimal price = new BigDecimal(data.get(position).getNewPrice());
				if(price.longValue() == 0){
					holder.mTextNewPr.setText("面议");
				}else {
					holder.mTextNewPr.setText(price+"元");
					
				}
			}
		}
		
		else
			holder.mTextNewPr.setText(data.get(position).getNewPrice()+"元");
		//设定用户可编辑
		if (editOpen){
			holder.isDelete.setVisibility(View.VISIBLE);
			// The listener is installed before the setChecked calls below, so any change they fire
			// only puts or removes this row's current position.
			holder.isDelete
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								deleteList.put(position, isChecked);
							} else {
								deleteList.remove(position);
							}
						}
					});
		}else{
			holder.isDelete.setVisibility(View.GONE);
			// Binding any row while edit mode is closed empties the map, so leaving edit mode
			// drops every checked position.
			deleteList.clear();
		}
		// The box state is taken from the map rather than from the view, because a recycled row's
		// box may still show another position's state.
		if (deleteList.get(position) != null) {
			if (deleteList.get(position)) {
				holder.isDelete.setChecked(true);
			} else {
				holder.isDelete.setChecked(false);
			}
		} else {
			holder.isDelete.setChecked(false);
		}

		// The default icon goes in the background, so it shows whenever the foreground image is
		// empty.
		holder.mImageView
				.setBackgroundResource(R.drawable.default_icon);
		bitmapUrl = data.get(position).getImageTop();
		MiaomutongApp.disPlay(bitmapUrl, holder.mImageView);
		return convertView;
	}

	class ViewHolder {
		ImageView mImageView;
		TextView mTextTitl;
		TextView mTextSelnum;
		TextView mTextDis;
		TextView mTextStan;
		TextView mTextNewPr;
		TextView mTextOldPr;
		TextView moneyMark;
		ImageView onlineView;
		CheckBox isDelete;
		ImageView vip;
	}
}
