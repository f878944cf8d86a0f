/*
 * Shows a paged list of merchants fetched from a remote member-info service, with a search bar
 * that opens a results screen and a settings button that opens the menu screen. Each
 * GetProductListDataTask calls getUserListData on a background thread for the page in currentpage.
 * Its onPostExecute then appends that page to userList, advances currentpage and either creates or
 * refreshes the adapter. Page one loads in onCreate, and later pages load when the list's bottom
 * control is tapped. The static instance lets other screens finish this one.
 */
package com.welveto.module.account.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.brilevan.common.StringUtils;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.UserList;
import com.welveto.common.FileUtils;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.UserListAdapter;
import com.welveto.module.search.SearchResultActivity;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserListActivity extends Activity {

    private static final String tag = UserListActivity.class.getSimpleName();

    /**
     * Holds the exception from getUserListData; onPostExecute reads it to tell a failed first load
     * apart from a failed later page.
     */
    private Exception exception;

    private final static int MSG_GET_SUCCESS = 0x1;

    private final static int MSG_GET_FAILURE = 0x2;

    /**
     * Created in onCreate on the main thread, so messages sent from the background request are
     * handled there, where toasts can be shown.
     */
    private MyHandler mHandler;

    /**
     * Every page loaded so far, in order. The adapter is built over this list, so appending to it
     * and notifying the adapter grows what is displayed.
     */
    private ArrayList<UserList> userList;
    /**
     * Only the most recently parsed page; replaced on each successful parse.
     */
    private ArrayList<UserList> mUserList = new ArrayList<UserList>();
    private DropDownListView mListView; // 商家列表
    private UserListAdapter adapter;
    private View searchBar; // 搜索栏
    private ImageButton deleteContentButton; // 删除搜索框内容按钮
    private ImageButton mImageButton; // 返回按钮
    private TextView mEditText; // 搜索框
    private TextView textSearch; // 搜索
    private String searchKeyword; // 搜索关键字
    /**
     * Next page to request. It starts at 1 and advances only after a page arrives, so after pages
     * 1 and 2 load it is 3. A failed request leaves it unchanged, so the next bottom tap asks for
     * the same page again.
     */
    private int currentpage = 1;
    /**
     * Written from the response in the background and read in onPostExecute to stop further
     * paging.
     */
    private boolean isnextpage;
    /**
     * Task started by the retry button after a failed first load.
     */
    private GetProductListDataTask asyncTask;
    /**
     * Task started by the list's bottom control for later pages.
     */
    private GetProductListDataTask task;
    // 加载失败时显示
    private RelativeLayout loadFailLayout;
    private ProgressBar progressBar;
    // 回顶部按钮
    private ImageView backTop;

    private ImageButton setting;

    /**
     * Set in onCreate so that other screens, such as the menu screen, can finish this activity
     * through it.
     */
    public static UserListActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        instance = this;
        // The handler must exist before the first task runs, because getUserListData posts to it.
        mHandler = new MyHandler();
        initView();
        setListener();
        // Created before the first task executes, since onPostExecute appends each page to it.
        userList = new ArrayList<UserList>();
        new GetProductListDataTask().execute(currentpage);

        // Tapping the list's bottom control loads page currentpage. A new task is made each time
        // because an AsyncTask can run only once.
        mListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                task = new GetProductListDataTask();
                task.execute(currentpage);
            }
        });
    }

    /**
     * 监听事件
     */
    private void setListener() {

        /**
         * 编辑框事件监听
         */
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyword is read for every editor action but used only for the search action;
                // returning true consumes all actions.
                searchKeyword = v.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchKeyword.equals("")) {
                        // A keyword is added to the shared search history only once, and the whole
                        // history is written to the "history" file after each addition.
                        if (!MiaomutongApp.SearchHistory.contains(searchKeyword)) {
                            MiaomutongApp.SearchHistory.add(searchKeyword);
                            FileUtils.writeObjectToFile(MiaomutongApp.SearchHistory, "history");
                        }
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.intent_search_key_word), searchKeyword);
                        intent.setClass(UserListActivity.this, SearchResultActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(UserListActivity.this, "请输入您要搜索的产品", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        /**
         * 搜索事件监听
         */
        textSearch.setOnClickListener(new View.OnClickListener() {
            // Follows the same path as the keyboard search action, but checks for an empty keyword
            // with StringUtils.isEmpty.
            public void onClick(View v) {
                searchKeyword = mEditText.getText().toString().trim();
                if (!StringUtils.isEmpty(searchKeyword)) {
                    if (!MiaomutongApp.SearchHistory.contains(searchKeyword)) {
                        MiaomutongApp.SearchHistory.add(searchKeyword);
                        FileUtils.writeObjectToFile(MiaomutongApp.SearchHistory, "history");
                    }
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.intent_search_key_word), searchKeyword);
                    intent.setClass(UserListActivity.this, SearchResultActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(UserListActivity.this, "请输入您要搜索的产品", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         * 编辑框文字修改事件监听
         */
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so typing or pasting shows the
                // delete button. Deleting text leaves the button as it is; only the delete button
                // hides it.
                if (count != 0) {
                    deleteContentButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /**
         * 删除编辑框内容按钮事件监听
         */
        deleteContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setText("");
                deleteContentButton.setVisibility(View.INVISIBLE);
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the menu screen, whose second button can finish this activity through
				// instance.
				startActivity(new Intent(UserListActivity.this, UserInfoDetailPopupWindows.class));
			}
		});
        /**
         * 返回按钮事件监听
         */
        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	finish();
			}
        });
    }

    /**
     * 控件等初始化
     */
    private void initView() {
        loadFailLayout = (RelativeLayout) findViewById(R.id.load_fail_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mListView = (DropDownListView) findViewById(R.id.list_view);
        backTop = (ImageView) findViewById(R.id.backtop);
        setting = (ImageButton) findViewById(R.id.product_setting);
        // 搜索框
        searchBar = (View) findViewById(R.id.search_bar);
        mEditText = (TextView) searchBar.findViewById(R.id.editText1);
        deleteContentButton = (ImageButton) searchBar.findViewById(R.id.search_bar_delete_content);
        textSearch = (TextView) searchBar.findViewById(R.id.tv_search);
        mImageButton = (ImageButton) findViewById(R.id.button_back);
    }

    /**
     * 获取商家列表数据
     * 
     * @param currentpage 页码
     * @return 当前页的商家列表，失败时为null
     */
    public ArrayList<UserList> getUserListData(int currentpage) {
        // The signature is computed from the timestamp and method name, and the same timestamp
        // goes into the request, so the two match.
        String timestamp = HttpClientUtils.getTimeString();
        String sign = HttpClientUtils.getSign(timestamp, "getListMemberInfo");
        JSONObject mapObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        try {
            // The request is one JSON object with method, time, params and sign, where params
            // holds currentpage and a pagesize of 20. It is sent as the single form field
            // "message".
            mapObject.put("currentpage", currentpage);
            mapObject.put("pagesize", 20);
            jsonObject.put("method", "getListMemberInfo");
            jsonObject.put("time", timestamp);
            jsonObject.put("params", mapObject);
            jsonObject.put("sign", sign);
            nvps.add(new BasicNameValuePair("message", jsonObject.toString()));
            String resultString = HttpClientUtils.executeHttp("https://service.example/app/UserInfoServlet", nvps);
            LogUtil.d(tag, "获取所有商家返回结果：" + resultString);
            // The response's "conent" value is itself a JSON string holding isnextpage and a
            // "result" array string, so each level is parsed again.
            JSONObject jsonObject2 = new JSONObject(resultString);
            JSONObject objecObject = new JSONObject(jsonObject2.getString("conent"));
            isnextpage = objecObject.getBoolean("isnextpage");
            JSONArray jsonArray = new JSONArray(objecObject.getString("result"));
            mUserList = JsonUtil.allUserListJson(jsonArray);
            // The parsed page is returned whether or not resultCode is "0"; resultCode only
            // chooses which message the handler gets, and only the failure message shows a toast.
            if (jsonObject2.getString("resultCode").equals("0")) {
                mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(MSG_GET_FAILURE);
            }
        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
            return null;
        }
        return mUserList;
    }

    /**
     * 线程任务 获取商家列表
     */
    public class GetProductListDataTask extends AsyncTask<Integer, Integer, ArrayList<UserList>> {
        @Override
        protected ArrayList<UserList> doInBackground(Integer... params) {
            // Runs off the main thread; params[0] is the page number passed to execute.
            return getUserListData(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<UserList> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            // A failed load while no adapter exists means nothing has ever been shown. In that
            // case the failure layout appears, and its retry button asks for page 1 again with a
            // fresh task.
            if (exception != null && result == null && adapter == null) {
                // 第一页就加载失败
                loadFailLayout.setVisibility(View.VISIBLE);
                Button retryButton = (Button) loadFailLayout.findViewById(R.id.list_retry_button);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadFailLayout.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        asyncTask = new GetProductListDataTask();
                        asyncTask.execute(1);
                    }
                });
            } else if (currentpage != 1 || result != null || adapter != null) { // 第一页以后加载失败
                if (exception != null && result == null && adapter != null) {
                    mListView.onBottomComplete();
                }

            }
            if (result != null) {
                mListView.setVisibility(View.VISIBLE);
                // For example, with 20 rows shown, a 20-row page 2 makes 40 rows and sets
                // currentpage to 3.
                userList.addAll(result);
                currentpage++;
                // The adapter and the list listeners are set up only once, on the first page that
                // arrives; later pages only notify the adapter.
                if (adapter == null) {
                    adapter = new UserListAdapter(UserListActivity.this, userList);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    mListView.setOnItemClickListener(new ItemClickListener());
                    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							 // The back-to-top button shows once the first visible row is past row
							 // 0 and hides again at the top; tapping it jumps to row 0.
							 if (firstVisibleItem > 0) {
								    backTop.setVisibility(View.VISIBLE);
									backTop.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mListView.setSelection(0);
										}
									});
								} else {
									backTop.setVisibility(View.INVISIBLE);
								}
						}
					});
                    
                } else {
                    adapter.notifyDataSetChanged();
                }
                // When the server reports no next page, the list stops offering more loads.
                if (!isnextpage) {
                    mListView.setHasMore(false);
                }
            }
            // Ends the list's loading state after every result, whether it succeeded or failed.
            mListView.onBottomComplete();
        }
    }
    

    private final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          Intent intent = new Intent();
           // position indexes userList directly. The address joins province, city and street with
           // no separators.
           String address =userList.get(position).getProAreaName() + userList.get(position).getCityAreaName() + userList.get(position).getAddress();
           String imageUrl = userList.get(position).getImageUrl();
           intent.setClass(UserListActivity.this, UserListDetailActivity.class);
           // The detail screen receives the row's id, name, creation date, joined address and
           // image URL as extras.
           intent.putExtra("id", userList.get(position).getId());
           intent.putExtra("name", userList.get(position).getName());
           intent.putExtra("date", userList.get(position).getCreateDate());
           intent.putExtra("address", address);
           intent.putExtra("imageUrl", imageUrl);
           startActivity(intent);
        }

    }

    class MyHandler extends Handler {

        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success needs no action here, because onPostExecute updates the list.
                case MSG_GET_SUCCESS:
                    break;
                case MSG_GET_FAILURE:
                    Toast.makeText(UserListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }
}
