/*
 * Shows the contacts matching a keyword from the launching intent, loading them ten per page from
 * a remote findContact service. initData starts a SearchTask for the first page, and the list's
 * bottom listener starts one for the current page. Each task runs getContacts off the UI thread,
 * then in onPostExecute appends the page to contactsList, advances currentpage and creates or
 * refreshes a ContactsListAdapter over that same list. getContacts records in the shared fields
 * loadFailed and isnextpage whether the request failed and whether more pages exist. onPostExecute
 * reads these to pick the error or empty view and to stop paging; tapping a row opens
 * ContactDetailActivity.
 */
package com.welveto.module.contacts.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.contacts.model.Contact;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
*  搜索列表页面
*/
public class SearchContactsResult extends BaseActivity{
  private DropDownListView mListView;
  private ProgressBar progressBar;
  private ArrayList<Contact> contactsList;
  /**
   * Set from the response's isnextpage flag by getContacts; false turns off further bottom
   * loading.
   */
  private boolean isnextpage;
  private ContactsListAdapter mAdapter;
  /**
   * Next page to request, starting at 1; it grows only after a page comes back as a non-null list.
   */
  private int currentpage = 1;
  private RelativeLayout loadFailLayout,searchResultNullLayout;
  private static final String tag = SearchContactsResult.class.getSimpleName();
  private String searchKeyword;
  private SearchTask asyncTask;
  /**
   * True when the last getContacts call ended in an exception; this separates a failed load from
   * an empty result.
   */
  private boolean loadFailed;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The keyword may be null when the intent lacks the extra. In that case the no-argument
    // SearchTask is used, and org.json's put with a null value drops the "name" key from the
    // request. Read before super.onCreate, whose initWidget/initData use it.
    searchKeyword = getIntent().getStringExtra(getString(R.string.intent_search_key_word));
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initWidget() {
    ImageButton mButton = (ImageButton)findViewById(R.id.button_back);
    mButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    TextView mTextView = (TextView)findViewById(R.id.search_keyword_text);
    // String concatenation shows a null keyword as "null" inside the quotes.
    mTextView.setText("\""+searchKeyword+"\"");
    progressBar = (ProgressBar)findViewById(R.id.progressBar);
    loadFailLayout = (RelativeLayout)findViewById(R.id.load_fail_layout);
    searchResultNullLayout = (RelativeLayout)findViewById(R.id.search_result_null_layout);
    mListView = (DropDownListView)findViewById(R.id.list_view);
    mListView.setOnItemClickListener(new ItemClickListener());
    mListView.setOnBottomListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Requests currentpage, which onPostExecute has already moved past the last page loaded.
        if(searchKeyword!=null){
          asyncTask = new SearchTask(searchKeyword);           
          asyncTask.execute(currentpage);
        }else{                      
        new SearchTask().execute(currentpage);
        }
      }
    });
  }

  @Override
  protected void initData() {
    // The adapter is later built over this same list, so pages are added to it in place and it is
    // never replaced.
    contactsList = new ArrayList<Contact>();
    if(searchKeyword!=null){
      asyncTask = new SearchTask(searchKeyword);           
      asyncTask.execute(currentpage);
    }else{                      
    new SearchTask().execute(currentpage);
    }
  }

  @Override
  public int setLayoutResID() {
    return R.layout.search_contacts_result_list;
  }

  final private class ItemClickListener implements
  AdapterView.OnItemClickListener {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent();
      // The position indexes contactsList, which holds every loaded page in order.
      intent.putExtra("ContactInfo",(Serializable) contactsList.get(position));
      intent.setClass(SearchContactsResult.this, ContactDetailActivity.class);
      startActivity(intent);
    }
  }

  /**
   * Posts the form field "message" holding {"method":"findContact","time","params":{currentpage,
   * pagesize 10, name},"sign"}. Returns null when the response lacks "conent" or its "result"
   * array is empty, and also on a caught exception, which sets loadFailed.
   */
  public ArrayList<Contact> getContacts(int currentpage,String searchKeyWord){
    String      timeString = HttpClientUtils.getTimeString();
    String            sign = HttpClientUtils.getSign(timeString,"findContact");
    JSONObject         param = new JSONObject();
    JSONObject           map = new JSONObject();
    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    ArrayList<Contact>contactsList = new ArrayList<Contact>();
    // Starts true and is cleared only once the request and all parsing finish without an
    // exception.
    loadFailed = true;
    try{
      param.put("currentpage", currentpage);
      param.put("pagesize", 10);
      param.put("name", searchKeyWord);        
      map.put("method", "findContact");
      map.put("time",timeString);
      map.put("params",param);
      map.put("sign", sign);
      nvps.add(new BasicNameValuePair("message",map.toString()));
      String result = HttpClientUtils.executeHttp("https://api.example/service/ContactServlet", nvps);
      LogUtil.d(tag, "http get:"+result);
      JSONObject jsonObject = new JSONObject(result);
      // A response with no "conent" key returns null like an empty result, not as a failure, since
      // loadFailed is still cleared below.
      if (!jsonObject.has("conent")){
        contactsList=null;
      } else {
        JSONObject     resultJson = new JSONObject(result);
        JSONObject conentJson = new JSONObject(resultJson.getString("conent"));
        // Written here on the background thread and read afterwards in onPostExecute.
        isnextpage = conentJson.getBoolean("isnextpage");
        JSONArray conertJson = new JSONArray(conentJson.getString("result"));
        if (conertJson.length()==0){
          contactsList=null;
        }else{            
          Gson gson = new Gson();
          JsonParser parser = new JsonParser();
          // The org.json array is turned back into text and parsed by Gson, so each element maps
          // onto a Contact by field name.
          JsonArray array =  parser.parse(conertJson.toString()).getAsJsonArray();
      for(JsonElement je : array){
              Contact contact = gson.fromJson(je, Contact.class);
              contactsList.add(contact);
          }
        }            
      }
      loadFailed = false;
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Drops any contacts gathered before an exception, so the caller receives null together with
    // loadFailed set.
    if (loadFailed) { contactsList = null; }
    return contactsList;
  }

  /**
  decription:加载联系人列表异步任务
  **/
  public class SearchTask extends AsyncTask<Integer, Integer, ArrayList<Contact>>{
    /**
     * Null when the no-argument constructor is used.
     */
    private String searchKeyWord;
    public SearchTask(String searchKeyWord){
      super();
      this.searchKeyWord=searchKeyWord;
    }
    public SearchTask(){
      super();
    }
    @Override
    protected ArrayList<Contact> doInBackground(
        Integer... params) {
      // params[0] is the page number passed to execute.
      return getContacts(params[0],searchKeyWord);
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> result) {
      super.onPostExecute(result);          
      progressBar.setVisibility(View.GONE);
      // The empty-result view, or the load-fail one after an error, is shown only for the first
      // page. A null later page leaves the existing list untouched.
      if(currentpage==1 && result==null){
        mListView.setVisibility(View.GONE);
        (loadFailed ? loadFailLayout : searchResultNullLayout).setVisibility(View.VISIBLE);
      }
      LogUtil.d(tag, "result:"+result);
      // Example: with currentpage 1, a reply of 10 contacts appends them, sets currentpage to 2
      // and creates the adapter; the next bottom load requests page 2 and only refreshes the
      // adapter.
      if(result != null){              
        mListView.setVisibility(View.VISIBLE);
        contactsList.addAll(result);
        currentpage++;
        if(mAdapter == null){
          mAdapter = new ContactsListAdapter(SearchContactsResult.this,contactsList);
          mListView.setAdapter(mAdapter);
          mListView.setOnItemClickListener(new ItemClickListener());
        }else{
          mAdapter.notifyDataSetChanged();
        }
        if (!isnextpage){
          // Once the server reports no further page, the drop-down list stops offering bottom
          // loading.
          mListView.setHasMore(false);
        }
      }
      // Called on every outcome, including a null result, so the list leaves its loading state.
      mListView.onBottomComplete();     
    }
  }
}
