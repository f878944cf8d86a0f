/*
 * Shows a paged list of products, fetched twenty per page from a servlet, and opens a detail
 * screen on tap. onCreateView builds the views and loads page 1, and the list's bottom listener
 * loads currentpage each time the end is reached. Each GetProductListDataTask calls getProductData
 * in the background, which posts a signed JSON message and parses the "conent" payload, setting
 * isnextpage and exception as side effects. onPostExecute drops products whose top image has no
 * ".", picks the failed, empty or appended state, and grows productList through a single adapter
 * created on the first success.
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

import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.welveto.R;
import com.welveto.base.BaseFragment;
import com.welveto.bean.Product;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.ProductListAdapter;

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

/**
 * 
 * 商品列表fragment，在onCreateView中启动异步加载
 *
 */
public class ProductNewListFragment extends BaseFragment{
	/** tag*/
	private final static String tag = ProductNewListFragment.class.getSimpleName();
	/** 产品list*/
	private  ArrayList<Product> productList;
	private int id;
	private int  flag;
	/** 总布局*/
	private RelativeLayout layout;
	/** 进度条*/
	private ProgressBar progressBar;
	/** 出现异常显示布局*/
	private RelativeLayout loadFailLayout;
	/**显示EmptyView的Layout*/
	private RelativeLayout noDataLayout;
	/** PrductListView*/
	private DropDownListView mListView;
	/**ProductListAdapter*/
	private ProductListAdapter mAdapter;
	/**
	 * Set only when the request throws IOException. onPostExecute reads it to choose the failure
	 * branches.
	 */
	private Exception exception;//异常
	private ImageView backtop;
	/**
	 * Next page to request. It grows by one after every non-null result, whether or not that page
	 * had products.
	 */
	private int currentpage = 1;// 当前页次
	/**标记是否还有下一页*/
	private boolean isnextpage;
	/*** 异步加载产品信息*/
	private GetProductListDataTask asyncTask;
	/**
	 * The support Fragment's private mChildFragmentManager is cleared by reflection after
	 * detaching. Reflection errors are rethrown as unchecked exceptions.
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
		
		layout = (RelativeLayout)inflater.inflate(R.layout.sell_product_fragment, null);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);//得到进度条的实例
		loadFailLayout = (RelativeLayout) layout.findViewById(R.id.load_fail_layout);//显示异常信息的布局
		noDataLayout = (RelativeLayout) layout.findViewById(R.id.no_data_fragment);//显示影藏的ListView的空信息的布局
		Button backButton = (Button) noDataLayout.findViewById(R.id.list_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish(); 
			}
		});
		backtop = (ImageView) layout.findViewById(R.id.backtop);
		backtop .setVisibility(View.INVISIBLE);
		mListView = (DropDownListView) layout.findViewById(R.id.list_view);//得到商品列表的View
		// List, adapter and page are reset so each new view begins at page 1 with an empty list.
		productList = new ArrayList<Product>();
		mAdapter = null;
		currentpage = 1;
		//开始异步加载产品信息
		new GetProductListDataTask(id).execute(currentpage);
		mListView.setOnBottomListener(new View.OnClickListener() {//设置到达List底部监听及回调函数
			@Override
			public void onClick(View v) {
				// A fresh task is needed per page because an AsyncTask instance can execute only
				// once.
				asyncTask = new GetProductListDataTask(id);
				asyncTask.execute(currentpage);
			}
		});
		return layout;  
	}  
	/**
	 * Unlike the purchase list, this returns an empty list, not null, when the HTTP result is
	 * null, the array is empty or JSON parsing fails. It returns null only when "conent" is
	 * missing or a protocol or IO error occurs.
	 */
	public ArrayList<Product> getProductData( int currentpage,int id){
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time, "getPageListByParam");
		JSONObject param=new JSONObject();
		JSONObject map = new JSONObject();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		ArrayList<Product> mProducts = new ArrayList<Product>();
		try {
			param.put("currentpage", currentpage);
			param.put("pagesize", 20);
			map.put("method", "getPageListByParam");
			map.put("time", time);
			map.put("params", param);
			map.put("sign", sign);
			String message = map.toString();
			// 用来存储请求数据流的容器
			nvps.add(new BasicNameValuePair("message", message));
			// 请求结果
			String result = HttpClientUtils.executeHttp("https://www.nursery.example/app/ProductServlet", nvps);
			// A null reply skips parsing and yields the empty list, which onPostExecute treats as
			// a successful empty page.
			if(result!=null){
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.has("conent")){
				return null;
			}else{
				
				LogUtil.d(tag,result);
				JSONObject resultJson = new JSONObject(result);//将result作为参数构建要给JSSONObject，此时resultJson是最外层花括号里面的东西
				JSONObject jsonArr = new JSONObject(resultJson.getString("conent"));//解析conent字段中的JSON格式字符串
				isnextpage = jsonArr.getBoolean("isnextpage");//isnextpage字段标记是否有下一页
				JSONArray jsonArray = new JSONArray(jsonArr.getString("result"));
				// totalcount is only printed, but getInt throws when it is absent. That lands in
				// the JSONException handler and returns the still-empty list even if results were
				// present.
				int TotalCount  = (jsonArr.getInt("totalcount"));
				System.out.println(TotalCount+"条");
				if (jsonArray.length() !=0){
					mProducts = JsonUtil.parseProductJson(jsonArray);
					
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
			return null;
		}
		return mProducts;
	}
	/**
	 * 
	 * 异步加载供货信息
	 *
	 */
	public class GetProductListDataTask extends AsyncTask<Integer, Integer, ArrayList<Product>>{
		private int id;
		public GetProductListDataTask(int id) {
			this.id = id;
		}
		@Override
		protected ArrayList<Product> doInBackground(Integer... params) {
			// params[0] is the page number given to execute.
			return getProductData(params[0],id);
		}
		@Override
		protected void onPostExecute(ArrayList<Product> result) {//接收异步加载函数的返回参数
			super.onPostExecute(result); 
			//去除没有图片的产品
			List<Product> temp = new ArrayList<Product>();
			if(result != null){
				for(int i = 0 ; i < result.size(); i++){
					Product product = result.get(i);
					if(product.getImageTop().contains(".")){
						temp.add(product);
					}
				}
			}
			
			progressBar.setVisibility(View.INVISIBLE);//不显示进度条
			//有异常并且加载到的供货信息为空，显示加载失败
			if(exception!=null && result == null && mAdapter == null){
				loadFailLayout.setVisibility(View.VISIBLE);//显示加载失败的Layout
				Button retryButton = (Button) loadFailLayout.findViewById(R.id.list_retry_button);//点击后重试的按钮
				retryButton.setOnClickListener(new View.OnClickListener() {//设置点击按钮重新加载监听对象及事件处理
					@Override
					public void onClick(View v) {
						loadFailLayout.setVisibility(View.INVISIBLE);//不显示加载失败的Layout
						progressBar.setVisibility(View.VISIBLE);//显示进度条
						//开始重新加载
						asyncTask = new GetProductListDataTask(id);
						// Retry asks for page 1, which equals currentpage here since no success
						// has advanced it.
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
				currentpage++;//加载当前页次
				// The adapter is built once around productList, so later pages need only addAll
				// and notifyDataSetChanged.
				if(mAdapter == null){
					productList.addAll(temp);
					mAdapter = new ProductListAdapter(getActivity(), productList);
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
					productList.addAll(temp);
					mAdapter.notifyDataSetChanged();//通知适配器数据有改动，刷新界面
				}
				//如果没有下一页，也就是已经到达本查询条件的底部，设置无更多数据
				if(!isnextpage){
					mListView.setHasMore(false);
				}
			}
			// Ends the bottom-loading state on every outcome, including the failure branch that
			// already did so.
			mListView.onBottomComplete();//底部加载完成
		}
	}
	
	/**
	 * 当产品列表对象的Item项被选择触发的动作
	 *
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// position indexes productList, which holds only products that passed the image
			// filter, matching the adapter's rows.
			intent.putExtra("productInfo", productList.get(position));
			intent.setClass(getActivity(), ProductDetailActivity.class);
			startActivity(intent);
		}
	}

	
	
}
