/*
 * Lets the user enter a contact (name, up to three mobiles, address, QQ and province) and saves it
 * to the server. onCreate reads the user's saved area id and city name, finds the views, fills the
 * province spinner from the local city table and wires the buttons. Choosing a province refills
 * the city spinner from rows whose parentId is that province's id. A save or commit click copies
 * the fields into plain strings, validates the name and first mobile, shows a progress dialog and
 * starts a worker thread that posts a signed JSON message. The worker reports back through
 * MyHandler, which runs on the main thread, dismisses the dialog and finishes the activity on
 * success.
 */
package com.welveto.module.account.view.contact;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.CityBean;
import com.welveto.common.ValidateUtil;
import com.welveto.common.http.HttpClientUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindContactsActivity extends BaseActivity {
	public static final String tag = BindContactsActivity.class.getSimpleName();
	/**
	 * Message codes posted by the save threads and dispatched in MyHandler.handleMessage; each
	 * value must stay distinct.
	 */
	private static final int MSG_NETWORK_FAILURE = 1;
	public static final int MSG_SAVE_FAILURE = 2;
	private static final int MSG_SAVE_SUCCCESS = 3;
	
	/**
	 * Hidden rows for the second and third mobiles, revealed by addbindButton and addbindButton2.
	 */
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private Button addbindButton;
	private Button addbindButton2;
	private Button commit;
	private TextView saveButton;
	private ImageButton mImageButton;
	private EditText contactsName;
	private EditText contactsPhone1;
	private EditText contactsPhone2;
	private EditText contactsPhone3;
	private EditText contactsAddress;
	private EditText contactsQQ;
	/**
	 * Created in onCreate on the main thread, so messages sent from the worker threads are handled
	 * on the UI thread.
	 */
	private MyHandler mHandler;
	/**
	 * Shown by a click handler when a save thread starts and dismissed by MyHandler for each
	 * result code.
	 */
	private ProgressDialog progress;
	/**
	 * Trimmed snapshot of the form, filled by getText on each click; the worker threads read these
	 * fields, not the EditTexts.
	 */
	private String name;
	private String phone1;
	private String phone2; 
	private String phone3;
	private String address; 
	private String qq ;
	private Spinner areaSpinner;
	/**
	 * Maps province names to database ids; proString holds the same names in query order, so a
	 * spinner position can be turned back into an id.
	 */
	private HashMap<String,Integer> proMap;
	private ArrayList<String> proString;
	/**
	 * Rebuilt by initCitySpinner whenever the province changes; cityMap maps those names to their
	 * ids.
	 */
	private ArrayList<String> cityString;
	private Spinner citySpinner;
	private ArrayAdapter<String> mCityAdapter;
	/**
	 * Starts as the user's saved province id and is used to preselect the spinner; the save
	 * threads overwrite it with the chosen position plus one.
	 */
	private int areaId;
	private HashMap<String,Integer> cityMap;
	/**
	 * The user's saved city name; initCitySpinner preselects the entry with exactly this name.
	 */
	private String cityAreaName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values must be read before initAreaSpinner runs: it uses areaId for the initial
		// selection, and the city spinner it triggers uses cityAreaName.
		areaId = MiaomutongApp.userInfo.getProAreaId();
		cityAreaName = MiaomutongApp.userInfo.getCityAreaName();
		initView();
		initAreaSpinner();
		setListener();
		// The listeners start threads only on a later user click, so the handler is ready before
		// any thread can post to it even though it is created after setListener.
		mHandler = new MyHandler();
	}


	@Override
	public int setLayoutResID() {
		return R.layout.user_bind;
	}

	@SuppressWarnings("deprecation")
	private void setListener() {
		// Each add button reveals its phone row and hides itself, so each can be used once.
		addbindButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout2.setVisibility(View.VISIBLE);
				addbindButton.setVisibility(View.GONE);
			}
		});
		addbindButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout3.setVisibility(View.VISIBLE);
				addbindButton2.setVisibility(View.GONE);
			}
		});
		mImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// Save path: sends the contact with the insert method.
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Refreshes the snapshot first so validation and the worker thread see the same
				// trimmed values; a field holding only spaces counts as empty.
				getText();
				if (name.equals("") || name == null  ||phone1.equals("") || phone1 == null) {
				Toast.makeText(BindContactsActivity.this, "请填写必填项!", Toast.LENGTH_SHORT).show();
				} 
				else if (!ValidateUtil.isphoneavailable(phone1)) {
					Toast.makeText(BindContactsActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
				}
				else {
					// Reached only when the name and first mobile are non-empty and the first
					// mobile passes ValidateUtil.isphoneavailable; the second and third mobiles
					// are sent unchecked, as empty strings if left blank.
					progress = ProgressDialog.show(BindContactsActivity.this, "保存", "正在保存数据,请稍候...");
					new SaveThread().start();
				}
				
			}
		});
		// Commit path, shown instead of save when the launching intent's flags equal 1000; it
		// validates the same way but sends the addDefaultContactInfo method.
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getText();
				if (name.equals("") || name == null  ||phone1.equals("") || phone1 == null ) {
				Toast.makeText(BindContactsActivity.this, "请填写必填项!", Toast.LENGTH_SHORT).show();
				} 
				else if (!ValidateUtil.isphoneavailable(phone1)) {
					Toast.makeText(BindContactsActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
				}
				else {
					new SaveThreadDefault().start();
					progress = ProgressDialog.show(BindContactsActivity.this, "保存", "正在保存数据,请稍候...");
				}
				
			}
		});
	}
	
	private void initView() {
		mImageButton = (ImageButton) findViewById(R.id.button_back);
		commit = (Button) findViewById(R.id.button_commit);
		saveButton = (TextView) findViewById(R.id.button_save);
		
		// Flags are compared as a whole value, so an intent with any other flag bits set gets the
		// save button.
		if (getIntent().getFlags() == 1000 ) {
			saveButton.setVisibility(View.GONE);
			commit.setVisibility(View.VISIBLE);
		}else{
			saveButton.setVisibility(View.VISIBLE);
			commit.setVisibility(View.GONE);
		}
		addbindButton = (Button) findViewById(R.id.add_bind_mobile_button);
		layout2 = (RelativeLayout) findViewById(R.id.bind_mobile_layout2);
		addbindButton2 = (Button) findViewById(R.id.add_bind_mobile_button2);
		layout3 = (RelativeLayout) findViewById(R.id.bind_mobile_layout3);
		contactsName = (EditText) findViewById(R.id.contacts_name);
		contactsPhone1 = (EditText) findViewById(R.id.contacts_bind_mobile);
		contactsPhone2 = (EditText) findViewById(R.id.contacts_bind_mobile_second);
		contactsPhone3 = (EditText) findViewById(R.id.contacts_bind_mobile_Third);
		contactsAddress = (EditText) findViewById(R.id.contacts_address);
		contactsQQ = (EditText) findViewById(R.id.contacts_qq);
	}
	/**
	 * Reads every field, including phone rows that were never revealed, which give empty strings.
	 */
	private void getText() {
		name = contactsName.getText().toString().trim();
		phone1 = contactsPhone1.getText().toString().trim();
		phone2 = contactsPhone2.getText().toString().trim();
		phone3 = contactsPhone3.getText().toString().trim();
		address = contactsAddress.getText().toString().trim();
		qq =contactsQQ.getText().toString().trim();
	}
	
	/**
	 * Loads top-level areas, rows whose parentId is 0, from the local city table into proMap and
	 * proString and binds them to spinner1. Each row is also checked for a string parentId of "0"
	 * before it is added. A duplicate name adds two spinner entries, but proMap keeps only the
	 * last id read.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initAreaSpinner() {
		List<CityBean> citys = null ;
        try {
            citys = MiaomutongApp.helper.getCityDao().queryForEq("parentId",0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        proString = new ArrayList<String>();
		proMap = new HashMap<String, Integer>();
		for (int i = 0; i < citys.size(); i++) {
			if (citys.get(i).getParentId().equals("0") ) {
			String proName = citys.get(i).getName();
			int proID = citys.get(i).getId();  
			proMap.put(proName, proID);
			proString.add(proName);
			}
		}
		areaSpinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<String> mAreaAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item,  proString);
		mAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 绑定 Adapter到控件
		areaSpinner.setAdapter(mAreaAdapter);
		areaSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener1());
		// Assumes province ids run from 1 in query order: a saved areaId of 3 selects position 2.
		// The selection fires SpinnerOnSelectedListener1, which fills the city spinner.
		areaSpinner.setSelection(areaId-1);


	}
	/**
	 * Turns the selected position back into a province id through its name; for example, position
	 * 2 gives proString's third name and proMap's id for it. It then rebuilds the city spinner for
	 * that id.
	 */
	class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
			int ids = proMap.get(proString.get(position));
			initCitySpinner(ids);

		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}

	}
	/**
	 * Queries rows whose parentId equals the province id and rebuilds cityMap, cityString and a
	 * new adapter on spinner2 on every call, so the old city list is replaced, not merged.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void initCitySpinner(int id) {
		List<CityBean> citys = null ;
        try {
            citys = MiaomutongApp.helper.getCityDao().queryForEq("parentId",id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
		cityMap = new HashMap<String, Integer>();
		cityString = new ArrayList<String>();
		for (int i = 0; i < citys.size(); i++) {
			String cityName = citys.get(i).getName();
			int cityID = citys.get(i).getId();  
			cityMap.put(cityName, cityID);
			cityString.add(cityName);
		}
		citySpinner = (Spinner) findViewById(R.id.spinner2);
		mCityAdapter = new ArrayAdapter<String>(this,R.layout.custom_spinner_item,  cityString);
		mCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(mCityAdapter);
		// Restores the user's saved city when its name appears in this province's list.
		int position = cityString.indexOf(cityAreaName);
		citySpinner.setSelection(position);
	}
	
	/**
	 * Worker for the save button: it builds a signed insert request on its own thread, keeping the
	 * blocking HTTP call off the UI thread, and reports the outcome only through mHandler.
	 */
	class SaveThread extends Thread{

		@Override
		public void run() {
			String timeString = HttpClientUtils.getTimeString();
			// The sign is computed from the time string and the method name; the same two values
			// go into the message below.
			String sign = HttpClientUtils.getSign(timeString, "insert");
			
			String areaName = areaSpinner.getSelectedItem().toString();
			// Recomputes the province id from the spinner position with the same plus-one mapping
			// used to preselect it.
			areaId = areaSpinner.getSelectedItemPosition()+1;
			
			JSONObject params = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				params.put("name", name);
				params.put("userInfoId", MiaomutongApp.userInfo.getId());
				params.put("userInfoName", MiaomutongApp.userInfo.getName());
				params.put("bindMobile1", phone1);
				params.put("bindMobile2", phone2);
				params.put("bindMobile3", phone3);
				params.put("address", address);
				params.put("qq", qq);
				params.put("proAreaName", areaName);
				params.put("proAreaId", areaId);
				
				// The city fields are sent as constants, the literal name and id 0, not taken from
				// spinner2.
				params.put("cityAreaName", "未知");
				params.put("cityAreaId", 0);
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "insert");
				message.put("time", timeString);
				message.put("params", params);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The whole message is posted as one form field named message.
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.server.example/app/UserInfoContactServlet", nvps);
				LogUtil.i(tag, "BindContactsActivity.请求返回结果:" + result);
				// A null result counts as a failure; otherwise only resultCode 0 counts as
				// success.
				if(null == result) {
					mHandler.sendEmptyMessage(MSG_SAVE_FAILURE);
				}else {
					JSONObject obj = new JSONObject(result);
					int resultcode = obj.getInt("resultCode");
					if(resultcode == 0) {
						mHandler.sendEmptyMessage(MSG_SAVE_SUCCCESS);
					}else {
						mHandler.sendEmptyMessage(MSG_SAVE_FAILURE);
					}
				}
			} catch (Exception e) {
				// Any exception from the request, from JSON parsing or from a missing resultCode
				// also posts the failure code, so the progress dialog is dismissed.
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SAVE_FAILURE);
			}
		} 
	}
	/**
	 * Same request and result handling as SaveThread, but the sign and the message both use the
	 * method name addDefaultContactInfo.
	 */
	class SaveThreadDefault extends Thread{

		@Override
		public void run() {
			
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "addDefaultContactInfo");
			
			String areaName = areaSpinner.getSelectedItem().toString();
			areaId = areaSpinner.getSelectedItemPosition()+1;
			
			JSONObject params = new JSONObject();
			JSONObject message = new JSONObject();
			
			try {
				params.put("name", name);
				params.put("userInfoId", MiaomutongApp.userInfo.getId());
				params.put("userInfoName", MiaomutongApp.userInfo.getName());
				params.put("bindMobile1", phone1);
				params.put("bindMobile2", phone2);
				params.put("bindMobile3", phone3);
				params.put("address", address);
				params.put("qq", qq);
				params.put("proAreaName", areaName);
				params.put("proAreaId", areaId);
				params.put("cityAreaName", "未知");
				params.put("cityAreaId", 0) ;
				
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "addDefaultContactInfo");
				message.put("time", timeString);
				message.put("params", params);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.server.example/app/UserInfoContactServlet", nvps);
				LogUtil.i(tag, "BindContactsActivity.请求返回结果:" + result);
				if(null == result) {
					mHandler.sendEmptyMessage(MSG_SAVE_FAILURE);
				}else {
					JSONObject obj = new JSONObject(result);
					int resultcode = obj.getInt("resultCode");
					if(resultcode == 0) {
						mHandler.sendEmptyMessage(MSG_SAVE_SUCCCESS);
					}else {
						mHandler.sendEmptyMessage(MSG_SAVE_FAILURE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SAVE_FAILURE);
			}
		} 
	}
	/**
	 * Runs on the main thread. Each known code dismisses the progress dialog and shows a toast; on
	 * failure the form stays open for another try.
	 */
	class MyHandler extends Handler{
		public MyHandler(){
			super();
		};
		public MyHandler(Looper looper){
		};

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SAVE_FAILURE:
				Toast.makeText(BindContactsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				progress.dismiss();
				break;
			case MSG_NETWORK_FAILURE:
				Toast.makeText(BindContactsActivity.this, "网络故障，请检查网络！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
				break;
			case MSG_SAVE_SUCCCESS:
				progress.dismiss();
				Toast.makeText(BindContactsActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				// Sets the application-wide bindContact flag before finishing, so code that reads
				// MiaomutongApp.bindContact sees true.
				MiaomutongApp.bindContact = true;
				finish();
				break;
			default:
				break;
			}
		}
	}
}
