/*
 * Shows a paged list of purchase requests that can be sorted by publish time or deadline and
 * filtered by region, or shows keyword search results when the intent's flags equal 9. Every load
 * goes to MainManager with mHandler. A 1200 reply either builds a fresh adapter over the parsed
 * rows or appends a page, depending on whether adapter was nulled beforehand. Filter and order
 * changes reset currentPage, data and adapter before requesting, so those assignments must come
 * before getResult. PurchaseAdapter draws rows from the shared data list and uses daysBetween for
 * the days-left badge.
 */
package com.welveto.module.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.view.DropDownListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.ActivityUtils;
import com.welveto.module.main.manager.MainManager;
import com.welveto.module.main.model.Purchase;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity implements OnClickListener{

	private LinearLayout btns;
	private DropDownListView list;
	private ImageButton search;
	private TextView start, end;
	private Spinner area;
	private PopupWindow startWindow, endWindow;	

	private List<Purchase> data;
	private PurchaseAdapter adapter;
	/**
	 * Page to request next. It is reset to 1 whenever a filter or order changes, and the bottom
	 * listener increments it before each further request.
	 */
	private int currentPage = 1;
	/**
	 * Sort code sent with every request. The publish-time popup sets "1" or "2" and the deadline
	 * popup sets "3" or "4". The initial "1" matches the option highlighted the first time the
	 * start popup is built.
	 */
	private String orderWay = "1";
	/**
	 * The spinner position is used directly as the region filter, so 0 is the leading all-regions
	 * entry.
	 */
	private int provinceId = 0;
	
	private ArrayList<String> spinnerData = new ArrayList<String>();
	private RelativeLayout loadFailLayout;
	private ProgressBar progressBar;
	
	/**
	 * Search terms. They stay empty for the browse list and are filled from intent extras only on
	 * the search path.
	 */
	private String name = "";
	private String keyWord = "";
	private int flag;
	
	/**
	 * True until the start popup is first built, so only that first build pre-marks the default
	 * order.
	 */
	private boolean firstInit = true;

	@Override
	public int setLayoutResID() {
		return R.layout.activity_purchase_list;
	}

	@Override
	protected void initWidget() {
		ActivityUtils.addActivity(this);
		
		btns = (LinearLayout) findViewById(R.id.btns);
		list = (DropDownListView) findViewById(R.id.list);
		
		search = (ImageButton) findViewById(R.id.search);
		search.setOnClickListener(this);
		
		start = (TextView) findViewById(R.id.start_time);
		start.setOnClickListener(this);
		
		end = (TextView) findViewById(R.id.end_time);
		end.setOnClickListener(this);
		
		area = (Spinner) findViewById(R.id.area);
		// The all-regions label takes position 0, so any position p of 1 or more shows
		// cityList.get(p), and that same p is later sent as provinceId.
		spinnerData.add("全部地区");
		for (int i = 0; i < MiaomutongApp.cityList.size(); i++) {
			spinnerData.add(MiaomutongApp.cityList.get(i+1));
		}
		ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.pur_area_item, spinnerData);
		mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		area.setAdapter(mSpinnerAdapter);
		
		loadFailLayout = (RelativeLayout) findViewById(R.id.load_fail_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// The mode is chosen by the intent's flags field, not by an extra.
		flag = getIntent().getFlags();
		// opened with search results: hide the filters and load directly
		if(flag == 9){
			search.setVisibility(View.GONE);
			btns.setVisibility(View.GONE);
			name = getIntent().getStringExtra("name");
			keyWord = getIntent().getStringExtra("keyWord");
			getResult();
		} else {
			// There is no explicit first load on this path. The first request arrives through this
			// listener when the spinner reports its initial selection. Each later pick restarts
			// from page 1 with a fresh adapter.
			area.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					currentPage = 1;
					provinceId = position;
					data = null;
					adapter = null;
					getResult();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			startActivity(new Intent(PurchaseActivity.this, PurchaseSearchActivity.class));
			break;
		case R.id.start_time:
			// The list is reset when an order is picked, so the reply to that order replaces
			// the rows.
			if(startWindow == null) startWindow = initStartPopWindow();
			// The arrow flips up only while the popup is showing. The popup's dismiss listener
			// turns it back down.
			startWindow.showAsDropDown(v);
			if(startWindow.isShowing()){
				Drawable drawable= getResources().getDrawable(R.drawable.purchase_arrow_top);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				start.setCompoundDrawables(null, null, drawable, null);
			}
			break;
		case R.id.end_time:
			if(endWindow == null) endWindow = initEndPopWindow();
			endWindow.showAsDropDown(v);
			if(endWindow.isShowing()){
				Drawable drawable= getResources().getDrawable(R.drawable.purchase_arrow_top);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				end.setCompoundDrawables(null, null, drawable, null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives MainManager's replies. 1200 carries a JSON page, 1201 shows a network-error toast
	 * and closes the loading footer, and 1202 installs an empty adapter.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1200:
				String result = msg.obj.toString();
				boolean isNext = false;
				try {
					// If parsing throws, isNext stays false, so paging stops and the footer is
					// still closed below.
					JSONObject json = new JSONObject(result);
					isNext = json.getBoolean("isnextpage");
					Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					// A null adapter marks a fresh query: the parsed page replaces data, and a new
					// adapter and click listener are installed. Otherwise the page is appended to
					// data. For example, page 1 with 10 rows followed by page 2 with 10 rows gives
					// 20 rows in the same adapter.
					if(adapter == null){
						data = gson.fromJson(json.getString("result"), new TypeToken<List<Purchase>>(){}.getType());
						adapter = new PurchaseAdapter();
						list.setAdapter(adapter);
						list.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(PurchaseActivity.this, PurchaseDetailActivity.class);
								// data is read at click time, so the position indexes the list as
								// it stands after any appends.
								intent.putExtra("bean", (Serializable) data.get(position));
								startActivity(intent);
							}
						});
					} else {
						List<Purchase> temp = gson.fromJson(json.getString("result"), new TypeToken<List<Purchase>>(){}.getType());
						data.addAll(temp);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(isNext){
					// The listener is reinstalled on each page that reports more. It sends the
					// order, terms and region current at the time of scrolling.
					list.setOnBottomListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							currentPage++;
							MainManager.getInstance(PurchaseActivity.this).findProjectPurchasePageList(PurchaseActivity.this, mHandler, orderWay, name, keyWord, provinceId, currentPage);
						}
					});
					list.setHasMore(isNext);
				} else {
					list.setHasMore(isNext);
				}
				// Ends the list's bottom-loading state whether or not more pages remain.
				list.onBottomComplete();
				break;
			case 1201:
				Toast.makeText(PurchaseActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				list.onBottomComplete();
				break;
			case 1202:
				// After a reset, data is null, so getCount returns 0 and the list shows no rows.
				adapter = new PurchaseAdapter();;
				list.setAdapter(adapter);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Requests the page named by currentPage with the current order, search terms and region. The
	 * reply comes back to mHandler.
	 */
	private void getResult() {
		MainManager.getInstance(PurchaseActivity.this).findProjectPurchasePageList(PurchaseActivity.this, mHandler, orderWay, name, keyWord, provinceId, currentPage);
	}
	
	@SuppressLint("InflateParams") 
	private PopupWindow initStartPopWindow() {  
        View view = getLayoutInflater().inflate(R.layout.pop_pur, null);
        
        final ImageView mark1 = (ImageView) view.findViewById(R.id.mark1);
        final ImageView mark2 = (ImageView) view.findViewById(R.id.mark2);
        final TextView pur1 = (TextView) view.findViewById(R.id.pop_pur1);
        final TextView pur2 = (TextView) view.findViewById(R.id.pop_pur2);
        
        // A rebuild after a deadline choice has dropped startWindow marks neither option, because
        // the publish-time order is no longer active.
        if(firstInit){
        	mark1.setVisibility(View.VISIBLE);
        	pur1.setTextColor(Color.parseColor("#33BC60"));
        }
        firstInit = false;
        
        pur1.setText("按发布时间从近到远");
        pur1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orderWay = "1";
				start.setText("发布时间");
				Drawable drawable= getResources().getDrawable(R.drawable.purchase_arrow);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				start.setCompoundDrawables(null, null, drawable, null);
				end.setText("截止时间");
				end.setCompoundDrawables(null, null, null, null);
				mark1.setVisibility(View.VISIBLE);
				mark2.setVisibility(View.INVISIBLE);
				pur1.setTextColor(Color.parseColor("#33BC60"));
				pur2.setTextColor(Color.DKGRAY);
				// Picking a publish-time order clears the deadline header's arrow and drops
				// endWindow, so its next build shows no option marked.
				endWindow = null;
				currentPage = 1;
				data = null;
				adapter = null;
				getResult();
				// Dismissing also runs the popup's dismiss listener, which sets the down arrow on
				// the start header.
				startWindow.dismiss();
			}
		});
        
        pur2.setText("按发布时间从远到近");
        pur2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orderWay = "2";
				start.setText("发布时间");
				Drawable drawable= getResources().getDrawable(R.drawable.purchase_arrow);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				start.setCompoundDrawables(null, null, drawable, null);
				end.setText("截止时间");
				end.setCompoundDrawables(null, null, null, null);
				mark1.setVisibility(View.INVISIBLE);
				mark2.setVisibility(View.VISIBLE);
				pur1.setTextColor(Color.DKGRAY);
				pur2.setTextColor(Color.parseColor("#33BC60"));
				endWindow = null;
				currentPage = 1;
				data = null;
				adapter = null;
				getResult();
				startWindow.dismiss();
			}
		});

		// The popup is full-screen, focusable and outside-touchable, so a tap beside the options
		// closes it.
		PopupWindow mPop = new PopupWindow( view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
        mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_home_focus_tv_bg));  
        mPop.setFocusable(true);
	    mPop.setOutsideTouchable(true);
	    mPop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Drawable drawable= getResources().getDrawable(R.drawable.purchase_arrow);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				start.setCompoundDrawables(null, null, drawable, null);
			}
		});
        mPop.update();
        return mPop;
    }  

	@SuppressLint("InflateParams") 
	private PopupWindow initEndPopWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_pur, null);
        
        final ImageView mark1 = (ImageView) view.findViewById(R.id.mark1);
        final ImageView mark2 = (ImageView) view.findViewById(R.id.mark2);
        final TextView pur1 = (TextView) view.findViewById(R.id.pop_pur1);
        final TextView pur2 = (TextView) view.findViewById(R.id.pop_pur2);
        
        pur1.setText("按截止时间从近到远");
        pur1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orderWay = "3";
				end.setText("截止时间");
				Drawable drawable= getResources().getDrawable(R.drawable.purchase_arrow);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				end.setCompoundDrawables(null, null, drawable, null);
				start.setText("发布时间");
				start.setCompoundDrawables(null, null, null, null);
				mark1.setVisibility(View.VISIBLE);
				mark2.setVisibility(View.INVISIBLE);
				pur1.setTextColor(Color.parseColor("#33BC60"));
				pur2.setTextColor(Color.DKGRAY);
				// Drops startWindow so that its next build, with firstInit now false, shows
				// neither publish option marked.
				startWindow = null;
				currentPage = 1;
				data = null;
				adapter = null;
				getResult();
				endWindow.dismiss();
			}
		});
        
        pur2.setText("按截止时间从远到近");
        pur2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orderWay = "4";
				end.setText("截止时间");
				Drawable drawable= getResources().getDrawable(R.drawable.purchase_arrow);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				end.setCompoundDrawables(null, null, drawable, null);
				start.setText("发布时间");
				start.setCompoundDrawables(null, null, null, null);
				mark1.setVisibility(View.INVISIBLE);
				mark2.setVisibility(View.VISIBLE);
				pur1.setTextColor(Color.DKGRAY);
				pur2.setTextColor(Color.parseColor("#33BC60"));
				startWindow = null;
				currentPage = 1;
				data = null;
				adapter = null;
				getResult();
				endWindow.dismiss();
			}
		});

		PopupWindow mPop = new PopupWindow( view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
        mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_home_focus_tv_bg));  
        mPop.setFocusable(true);
	    mPop.setOutsideTouchable(true);
	    mPop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Drawable drawable= getResources().getDrawable(R.drawable.purchase_arrow);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				end.setCompoundDrawables(null, null, drawable, null);
			}
		});
        mPop.update();
        return mPop;
	}
	
	/**
	 * Reads the activity's data field live, so a replaced or appended list shows up on the next
	 * setAdapter or notifyDataSetChanged.
	 */
	class PurchaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return data!= null ? data.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_purchase_list, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView start = (TextView) view.findViewById(R.id.start);
			TextView end = (TextView) view.findViewById(R.id.end);
			TextView area = (TextView) view.findViewById(R.id.area);
			TextView lastDay = (TextView) view.findViewById(R.id.lastDay);
			
			Purchase bean = data.get(position);
			name.setText(bean.getName());
			start.setText("发布时间："+bean.getUpdateTime());
			// validDate carries a time after a space, and only the date part before it is shown.
			end.setText("截止时间："+bean.getValidDate().split(" ")[0]);
			area.setText("用苗地区："+bean.getProvinceName()+bean.getCityName()+bean.getCountyName());
			try {
				// Parsing with the date-only pattern reads the leading date and ignores the
				// trailing time. If parsing fails, the badge keeps its layout text.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				int last = daysBetween(new Date(), format.parse(bean.getValidDate()));
				// Zero means the deadline is today and still counts as remaining. A negative count
				// switches the badge to grey and the expired label.
				if(last >= 0){
					lastDay.setText("剩余"+last+"天");
				} else {
					lastDay.setBackgroundColor(Color.parseColor("#E8E8E8"));
					lastDay.setTextColor(Color.parseColor("#858585"));
					lastDay.setText("已过期");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			return view;
		}
	}

	/**
	 * Counts whole calendar days from smdate to bdate. Both dates are truncated to midnight by
	 * formatting and reparsing them as yyyy-MM-dd, then the millisecond gap is divided by one
	 * day's 86,400,000 ms. For example, now at 15:00 and a deadline tomorrow at 09:00 become two
	 * midnights one day apart, giving 1; a deadline yesterday gives -1.
	 */
	private int daysBetween(Date smdate,Date bdate) throws ParseException   
    {    
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
        smdate=sdf.parse(sdf.format(smdate));  
        bdate=sdf.parse(sdf.format(bdate));  
        Calendar cal = Calendar.getInstance();    
        cal.setTime(smdate);    
        long time1 = cal.getTimeInMillis();                 
        cal.setTime(bdate);    
        long time2 = cal.getTimeInMillis();         
        long between_days=(time2-time1)/(1000*3600*24);  
          
       // Converts the long quotient to int through its decimal text.
       return Integer.parseInt(String.valueOf(between_days));           
    } 
	
}
