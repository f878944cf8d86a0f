/*
 * Shows a paged list of purchase requests (NeedMessage), fetched twenty per page from a servlet.
 * onCreateView builds the views and starts a GetNeedMessageDataTask for page 1, and reaching the
 * list bottom starts another task for currentpage. Each task calls getNeedMessageData on a
 * background thread, which posts a signed JSON message and parses the nested "conent" payload,
 * setting isnextpage and exception as side effects. onPostExecute then reads those fields on the
 * UI thread to choose the failed, empty or appended state, and it advances currentpage only on
 * success. The adapter is created once and shares messageList, and onDestroyView cancels the
 * pending task and drops the adapter so a rebuilt view starts over.
 */
package com.welveto.module.product.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.welveto.R;
import com.welveto.base.BaseFragment;
import com.welveto.bean.NeedMessage;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.NeedProductListAdapter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductNeedNewListFragment extends BaseFragment{
	/** tag*/
	private final static String tag = ProductNeedNewListFragment.class.getSimpleName();
	/** 求购信息list*/
	private ArrayList<NeedMessage> messageList;
	private int id;
	/** 总布局*/
	private RelativeLayout layout;
	/** 进度条*/
	private ProgressBar progressBar;
	/** 出现异常显示布局*/
	private RelativeLayout loadFailLayout;
	/**显示EmptyView的Layout*/
	private RelativeLayout noDataLayout;
	private Button backButton;
	private ImageView backtop;
	/** PrductListView*/
	private DropDownListView mListView;
	/**NeedProductListAdapter*/
	private NeedProductListAdapter mAdapter;
	/**附加属性*/
	private int currentpage;// 当前页次
	private View footer;
	/**
	 * Set by getNeedMessageData only for IOException and cleared at the start of each call.
	 * onPostExecute uses it to tell a network failure from an empty reply.
	 */
	private Exception exception;//异常
	public static NeedProductListFragment instance = null;
	private int maxpage;
	/**标记是否正在加载*/
	private boolean loadfinish = true;
	/**标记是否还有下一页*/
	private boolean isnextpage;
	/*** 异步加载求购信息*/
	private GetNeedMessageDataTask asyncTask;
	/**
	 * After detaching, the support Fragment's private mChildFragmentManager is cleared by
	 * reflection, so a later getChildFragmentManager call does not reuse the old one. A missing or
	 * inaccessible field is rethrown as an unchecked exception.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	 @Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		
		layout = (RelativeLayout)inflater.inflate(R.layout.need_product_fragment, null);
		
		loadFailLayout = (RelativeLayout) layout.findViewById(R.id.load_fail_layout);//显示异常信息的布局
		noDataLayout = (RelativeLayout) layout.findViewById(R.id.no_data_fragment);//显示影藏的ListView的空信息的布局
		// The back button lives inside noDataLayout, which is shown only when the first page comes
		// back empty, and it finishes the host activity.
		backButton = (Button) noDataLayout.findViewById(R.id.list_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish(); 
			}
		});
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);//得到进度条的实例
		progressBar.setVisibility(View.VISIBLE);//显示进度条
		backtop = (ImageView) layout.findViewById(R.id.backtop);
		backtop.setVisibility(View.INVISIBLE);
		
		mListView = (DropDownListView) layout.findViewById(R.id.need_list_view);//得到商品列表的View
		
		// Reset on each view creation so a recreated view starts from page 1 with an empty list.
		currentpage = 1;//设置当前的页次为1
		messageList = new ArrayList<NeedMessage>();
		footer = getActivity().getLayoutInflater().inflate(R.layout.refresh_footer, null);//设置List页脚
		//开始异步加载求购信息
		asyncTask = new GetNeedMessageDataTask(id);
		asyncTask.execute(currentpage);
		mListView.setOnBottomListener(new View.OnClickListener() {//设置到达List底部监听及回调函数
			@Override
			public void onClick(View v) {
				// A new task is built each time because an AsyncTask instance can run only once.
				// asyncTask keeps the latest one so onDestroyView can cancel it.
				asyncTask = new GetNeedMessageDataTask(id);
				asyncTask.execute(currentpage);
			}
		});
		return layout;  
	}  
	
	/**
	 * Runs on the background thread and asks for availableStatus 1, ordered by update_date, 20 per
	 * page. The params are wrapped with the method name, time and a sign built from time and
	 * method, then posted as the single form field "message". It returns null on any of: no
	 * "conent" key, a blank conent or result, an empty array, an exception before parsing;
	 * otherwise it returns the parsed list.
	 */
	public ArrayList<NeedMessage> getNeedMessageData(int currentpage1){
		ArrayList<NeedMessage> messageList = null;
		String result = null;
		// Cleared first so a failure from an earlier page does not carry over into this call's
		// outcome.
		exception = null;
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time, "getPagePurchaseByMap");
		JSONObject param=new JSONObject();
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			JSONObject map = new JSONObject();
			
			param.put("availableStatus", 1);
			param.put("orderName", "update_date");
			param.put("currentpage", currentpage1);
			param.put("pagesize", 20);
			map.put("method", "getPagePurchaseByMap");
			map.put("time", time);
			map.put("params", param);
			map.put("sign", sign);
			String message = map.toString();
			// 用来存储请求数据流的容器
			nvps.add(new BasicNameValuePair("message", message));
			// 请求结果
			result = HttpClientUtils.executeHttp("https://www.nursery.example/app/ProductPurchaseServlet", nvps);
			LogUtil.d(tag, "求购信息返回：" + result);
			JSONObject jsonObject = new JSONObject(result);
			// A reply without "conent" returns null without touching isnextpage, so the previous
			// page's value stays.
			if (!jsonObject.has("conent")){
				return null;
			}else{
				JSONObject resultJson = new JSONObject(result);//将result作为参数构建要给JSSONObject，此时resultJson是最外层花括号里面的东西
				String conentStr = resultJson.getString("conent");//将conent结果存到conentStr字符串中，这个conentStr字符串也是一个JSON格式的字符串
				if(!StringUtils.isBlank(conentStr)){
					JSONObject josnObject = new JSONObject(conentStr);
					isnextpage = josnObject.getBoolean("isnextpage");//isnextpage字段标记是否有下一页
					String resultStr = josnObject.getString("result"); 
					if(!StringUtils.isBlank(resultStr)){
						JSONArray jsonArray = new JSONArray(resultStr);
						if(jsonArray.length() >0){
							messageList = JsonUtil.parseNeedMessageArrJson(jsonArray);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Only IOException is recorded. ClientProtocolException, though an IOException
			// subtype, is caught first, so it yields null with exception unset, and onPostExecute
			// treats that as no data rather than failure.
			exception = e;
			e.printStackTrace();
			return null;
		}
		return messageList;
		
	}
	/**
	 * 
	 * 异步加载求购信息
	 *
	 */
	public class GetNeedMessageDataTask extends AsyncTask<Integer, Integer, ArrayList<NeedMessage>>{
		private int id;
		public GetNeedMessageDataTask(int id) {
			this.id = id;
		}
		@Override
		protected ArrayList<NeedMessage> doInBackground(Integer... params) {
			// params[0] is the page number passed to execute.
			return getNeedMessageData(params[0]);
		}
		@Override
		protected void onPostExecute(ArrayList<NeedMessage> result) {//接收异步加载函数的返回参数
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);//不显示进度条
			//有异常并且加载到的求购信息为空，显示加载失败
			if(exception!=null && result == null && mAdapter == null){
				loadFailLayout.setVisibility(View.VISIBLE);//显示加载失败的Layout
				Button retryButton = (Button) loadFailLayout.findViewById(R.id.list_retry_button);//点击后重试的按钮
				retryButton.setOnClickListener(new View.OnClickListener() {//设置点击按钮重新加载监听对象及事件处理
					@Override
					public void onClick(View v) {
						loadFailLayout.setVisibility(View.INVISIBLE);//不显示加载失败的Layout
						progressBar.setVisibility(View.VISIBLE);//显示进度条
						//开始重新加载
						asyncTask = new GetNeedMessageDataTask(id);
						// Retry always requests page 1, which matches currentpage here because it
						// advances only on success and no adapter exists yet.
						asyncTask.execute(1);
					}
				});
			}else if(currentpage ==1 && result ==null && mAdapter == null){
				noDataLayout.setVisibility(View.VISIBLE);//无数据的显示
			}else if(exception != null && result == null && mAdapter != null){
				mListView.onBottomComplete();//底部加载完成
			}
			//表示有得到数据
			if(result != null){
				mListView.setVisibility(View.VISIBLE);//显示List布局
				// After page 1 loads, currentpage becomes 2, so the next bottom event requests
				// page 2.
				currentpage++;//加载当前页次
				// The adapter wraps messageList itself, so later addAll plus notifyDataSetChanged
				// is enough to show appended rows.
				if(mAdapter == null){
					messageList.addAll(result);
					mAdapter = new NeedProductListAdapter(getActivity(), messageList);
					mListView.setAdapter(mAdapter);//为ListView设置Adapter
					mListView.setOnItemClickListener(new ItemClickListener());//为ListView对象的Item项的点击设置监听对象和处理函数
					mListView.setOnScrollListener(new AbsListView.OnScrollListener() {//List页面滑动监听事件
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {

							
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							int position = firstVisibleItem;
	    	                //如果List已离开头部
	    	                if (position > 0) {
	    	                	backtop.setVisibility(View.VISIBLE);//显示返回顶部图片
	    	                	backtop.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										mListView.setSelection(0);
									}
								});
	    	                } else {
	    	                	backtop.setVisibility(View.INVISIBLE);
	    	                }
						}
					});
					
				}else{//在之前已经加载条List数据，现在加载下一页数据，直接向适配器添加
					messageList.addAll(result);
					mAdapter.notifyDataSetChanged();//通知适配器数据有改动，刷新界面
				}
				//如果没有下一页，也就是已经到达本查询条件的底部，设置无更多数据
				if(!isnextpage){
					mListView.setHasMore(false);
				}
			}
			// Called on every outcome, including after the branch that already called it for a
			// failed later page.
			mListView.onBottomComplete();//底部加载完成
		}
	}
	/**
	 * 当求购列表对象的Item项被选择触发的动作
	 *
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// putExtra with a NeedMessage requires the bean to be Serializable or Parcelable. The
			// detail activity reads it under the key "messageInfo".
			intent.putExtra("messageInfo", messageList.get(position));
			intent.setClass(getActivity(), NeedMessageDetaiActivity.class);
			startActivity(intent);
		}
	}
	@Override
	public void onDestroyView() {
		// cancel(true) may interrupt the request. After cancellation onPostExecute is not invoked,
		// so no views from the destroyed layout are touched.
		if(asyncTask != null){
			asyncTask.cancel(true);//取消异步加载任务
		}
		// Clearing the adapter makes the next view's first result take the create-and-bind branch
		// again.
		mAdapter = null;//将适配器置空
		super.onDestroyView();
	}
}
