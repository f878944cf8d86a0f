/*
 * List adapter for friend-pay requests. Each row shows the requester's picture, name, remark,
 * creation date and price. The submit image's state comes from the status and from comparing
 * validTime with the current time. On a pending, unexpired row, tapping submit opens a
 * FriendsPayDialog, and its "立即代付" button starts FriendsPayActicity with the bean.
 */
package com.welveto.module.vipcenter.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevan.common.widget.FriendsPayDialog;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.Tools;
import com.welveto.module.vipcenter.model.FriendsBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FriendsPayAdapter extends BaseAdapter {

	private Context context;
	private List<FriendsBean> data;

	public FriendsPayAdapter(Context context, List<FriendsBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows. getItem and getView still index data directly.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position stands in as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendsBean bean = data.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_friends_pay, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.submit = (ImageView) convertView.findViewById(R.id.submit);
			// Keeps the layout's original submit image. A recycled row that was switched to a
			// disabled or complete image can then get it back in the pending branch.
			holder.submitImage = holder.submit.getDrawable();
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		MiaomutongApp.disPlay(bean.getUserInfoImg(), holder.icon);
		holder.name.setText(bean.getUserInfoName()+"请求您为其代付");
		holder.content.setText(bean.getRemark());
		holder.date.setText(bean.getCreateDate());
		holder.price.setText("代付："+bean.getPrice()+"元");
		// Status "2" and "3" skip the expiry check entirely.
		if("2".equals(bean.getStatus())){//代付订单无效
			holder.submit.setImageResource(R.drawable.friends_pay_disable);
			holder.submit.setClickable(false);
		}else if("3".equals(bean.getStatus())){//代付完成
			holder.submit.setImageResource(R.drawable.friends_pay_complete);
			holder.submit.setClickable(false);
		}else{
			SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date();
			String sysStr=sim.format(curDate);
			// Removing '-', spaces and ':' leaves the digits yyyyMMddHHmmss. Because the fields
			// run from largest to smallest, comparing the two longs compares the moments.
			long curLong=Long.valueOf(sysStr.replaceAll("[-\\s:]",""));
			// validTime must use the same pattern, or Long.valueOf throws while the row is being
			// drawn.
			long orderLong=Long.valueOf(bean.getValidTime().replaceAll("[-\\s:]",""));
			if(curLong >= orderLong){//订单失效
				holder.submit.setImageResource(R.drawable.friends_pay_disable);
				holder.submit.setClickable(false);
			}else{
				holder.submit.setImageDrawable(holder.submitImage);
				holder.submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FriendsPayDialog.Builder builder = new FriendsPayDialog.Builder(context);
						builder.setMessage("商家名称：" + bean.getUserInfoName());
						builder.setAccount(Tools.setTextColor(4, "商家账号：" + bean.getUserInfoAccount()));
						builder.setAnother("代付商品：开通VIP会员\n代付金额："+bean.getPrice());
						// The positive button carries "取消" and only closes the dialog. The
						// negative button carries the pay action.
						builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("立即代付",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, FriendsPayActicity.class);
								// The bean travels as a Serializable extra under "bean", the key
								// FriendsPayDetailActivity also reads.
								intent.putExtra("bean", bean);
								context.startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Row views cached through setTag, so findViewById runs only when a row is first inflated.
	 */
	final class Holder {
		ImageView icon;
		ImageView submit;
		Drawable submitImage;
		TextView name;
		TextView content;
		TextView date;
		TextView price;
	}
}
