/*
 * Shows a paged list of users for the area id passed in the fragment arguments, loading 20 entries
 * per request. GetUserListTask runs getUserData off the UI thread. Then, on the UI thread, it
 * appends each page to userList, advances currentpage and creates the adapter for the first page
 * that returns a list. getUserData also writes isnextpage and exception, which onPostExecute reads
 * to choose between the list, the failure layout with retry, and the no-data layout. Reaching the
 * bottom of the list requests the next page; tapping a row opens UserListDetailActivity with that
 * user's fields.
 */
package com.welveto.module.product.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.welveto.bean.UserList;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.UserListAdapter;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaUserListFragment extends BaseFragment {
    private final static String tag = AreaUserListFragment.class.getSimpleName();
    private DropDownListView mListView;
    /**
     * Next page to request, starting at 1 and raised by one after every non-null result; the
     * bottom listener reads it when fired, so after page 1 arrives it asks for page 2.
     */
    private int currentpage = 1;
    /**
     * Set from the server's isnextpage on each parsed page; when it is false after a result, the
     * list is told it has no more pages.
     */
    private boolean isnextpage;
    private UserListAdapter mAdapter;
    private ArrayList<UserList> userList;
    private GetUserListTask asyncTask;
    private ProgressBar progressBar;
    private RelativeLayout loadFailLayout;
    private RelativeLayout noDataLayout;
    private ImageView backtop;
    private RelativeLayout layout;
    private int areaId;
    /**
     * Written only by getUserData when an IOException occurs, and read in onPostExecute to tell a
     * network failure apart from an empty response.
     */
    private Exception exception;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = (RelativeLayout) inflater.inflate(R.layout.area_user_list_fragment, null);
        // Must run before the first GetUserListTask is built, since each task copies areaId in its
        // constructor.
        getFragmentParams();
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        loadFailLayout = (RelativeLayout) layout.findViewById(R.id.load_fail_layout);
        noDataLayout = (RelativeLayout) layout.findViewById(R.id.no_data_fragment);
        Button backButton = (Button) noDataLayout.findViewById(R.id.list_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        backtop = (ImageView) layout.findViewById(R.id.backtop);
        backtop.setVisibility(View.INVISIBLE);

        mListView = (DropDownListView) layout.findViewById(R.id.list_view);
        userList = new ArrayList<UserList>();
        mAdapter = null;
        // mAdapter and currentpage are reset so that a recreated view starts again from page 1
        // with a fresh adapter.
        currentpage = 1;
        new GetUserListTask(areaId).execute(currentpage);
        mListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asyncTask = new GetUserListTask(areaId);
                asyncTask.execute(currentpage);
            }
        });

        return layout;
    }

    private void getFragmentParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            areaId = bundle.getInt("id");
        }
    }

    /**
     * Each task holds the areaId it was built with; doInBackground passes the first varargs value,
     * the page number, to getUserData.
     */
    public class GetUserListTask extends AsyncTask<Integer, Integer, ArrayList<UserList>> {
        private int areaId;

        public GetUserListTask(int areaId) {
            this.areaId = areaId;
        }

        @Override
        protected ArrayList<UserList> doInBackground(Integer... params) {

            return getUserData(params[0], areaId);
        }

        @Override
        protected void onPostExecute(ArrayList<UserList> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            // The first load failed on the network: the retry button hides the failure layout,
            // shows progress and asks again for page 1, which is still the current page because no
            // result has arrived yet.
            if (exception != null && result == null && mAdapter == null) {
                loadFailLayout.setVisibility(View.VISIBLE);
                Button retryButton = (Button) loadFailLayout.findViewById(R.id.list_retry_button);
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadFailLayout.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        asyncTask = new GetUserListTask(areaId);
                        asyncTask.execute(1);
                    }
                });

            } else if (currentpage == 1 && result == null && mAdapter == null) {
                noDataLayout.setVisibility(View.VISIBLE);

            } else if (exception != null && result == null && mAdapter != null) {
                mListView.onBottomComplete();
            }
            // A page that returns a list is appended and moves currentpage on; for example, page 1
            // with 20 users leaves 20 rows and currentpage 2. The adapter wraps userList itself,
            // so later pages only need notifyDataSetChanged.
            if (result != null) {
                mListView.setVisibility(View.VISIBLE);
                userList.addAll(result);
                currentpage = currentpage + 1;
                if (mAdapter == null) {
                    mAdapter = new UserListAdapter(getActivity(), userList);
                    mListView.setAdapter(mAdapter);
                    mListView.setOnItemClickListener(new ItemClickListener());

                    // 监听滚动事件
                    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                int totalItemCount) {
                            // The back-to-top button shows once the first visible row is past
                            // index 0, and tapping it scrolls to position 0.
                            if (firstVisibleItem > 0) {
                                backtop.setVisibility(View.VISIBLE);
                                backtop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mListView.setSelection(0);
                                    }
                                });
                            } else {
                                backtop.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                if (!isnextpage) {
                    mListView.setHasMore(false);
                }
            }
            // Runs after every result, null or not, so the list's bottom load is marked finished
            // even when nothing was appended.
            mListView.onBottomComplete();

        }
    }

    /**
     * Posts a signed findUserInfoByArea request with proAreaId, currentpage and a pagesize of 20;
     * returns null for a body without "conent", a ClientProtocolException or an IOException.
     */
    public ArrayList<UserList> getUserData(int currentpage, int areaId) {

        String time = HttpClientUtils.getTimeString();
        String sign = HttpClientUtils.getSign(time, "findUserInfoByArea");

        JSONObject param = new JSONObject();
        JSONObject map = new JSONObject();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        ArrayList<UserList> temp = new ArrayList<UserList>();
        try {
            param.put("proAreaId", areaId);
            param.put("currentpage", currentpage);
            param.put("pagesize", 20);
            map.put("method", "findUserInfoByArea");
            map.put("time", time);
            map.put("params", param);
            map.put("sign", sign);
            nvps.add(new BasicNameValuePair("message", map.toString()));
            String result = HttpClientUtils.executeHttp("https://www.app-server.example/api/UserInfoServlet",
                    nvps);
            LogUtil.d(tag, result);
            if (!new JSONObject(result).has("conent")) {
                return null;
            }
            JSONObject resultJson = new JSONObject(result);
            JSONObject conentJson = new JSONObject(resultJson.getString("conent"));
            isnextpage = conentJson.getBoolean("isnextpage");
            JSONArray jsonArray = new JSONArray(conentJson.getString("result"));
            // An empty array leaves temp as the empty list, so the caller gets a non-null, empty
            // page.
            if (jsonArray.length() == 0) {
                LogUtil.d(tag, "SpinnerSearchResultActivity.jsonArray == null");
            } else {
                temp = JsonUtil.allUserListJson(jsonArray);
            }

        } catch (JSONException e) {
            // A JSONException falls through to return temp, the empty list it was created as, so
            // malformed content counts as an empty page, not null.
            e.printStackTrace();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;

        } catch (IOException e) {
            // Only this branch records the exception, so only I/O failures show the failure layout
            // on the first load.
            exception = e;
            e.printStackTrace();
            return null;
        }

        return temp;

    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // position indexes userList directly, and the extras carry that user's id, name,
            // creation date, address, image URL, main business and url to the detail screen.
            String address = userList.get(position).getAddress();
            String imageUrl = userList.get(position).getImageUrl();
            intent.setClass(getActivity(), UserListDetailActivity.class);
            intent.putExtra("id", userList.get(position).getId());
            intent.putExtra("name", userList.get(position).getName());
            intent.putExtra("date", userList.get(position).getCreateDate());
            intent.putExtra("address", address);
            intent.putExtra("imageUrl", imageUrl);
            intent.putExtra("mainBusiness", userList.get(position).getMainBusiness());
            intent.putExtra("url", userList.get(position).getUrl());
            startActivity(intent);
        }
    }
}
