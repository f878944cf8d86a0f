/*
 * Shows a form for editing one contact passed in the launching Intent under "contact", fills it
 * in, and sends the edited values to the contact service. initWidget runs the setup in order: read
 * the contact, find the views, build the province spinner, copy the contact into the fields,
 * attach the listeners, then create the handler. Choosing a province reloads the city spinner from
 * the local city table, and the contact's stored city name picks the first city shown. Saving
 * checks the name and first phone. SaveThread then sends the request off the UI thread and reports
 * back through MyHandler, which closes the progress dialog and, on success, the screen.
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
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.CityBean;
import com.welveto.bean.Contact;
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

/**
 * Description <br>
 * 修改联系人
 */
public class EditContactsActivity extends BaseActivity {
	public static final String tag = EditContactsActivity.class.getSimpleName();
	/**
	 * Message codes that MyHandler switches on, so the values 1, 2 and 3 must stay distinct.
	 */
	public static final int MSG_SAVE_FAILURE = 2;
	private EditText contactsName;
	private EditText contactsPhone1;
	private EditText contactsPhone2;
	private EditText contactsPhone3;
	private EditText contactsAddress;
	private EditText contactsQQ;
	private ImageButton mImageButton;
	private ImageButton saveButton;

	private Button addbindButton;
	private Button addbindButton2;
	private RelativeLayout layout2;
	private RelativeLayout layout3;

	/**
	 * Trimmed copies of the form fields, filled by getText when save is pressed and read later by
	 * SaveThread.
	 */
	private String name;
	private String phone1;
	private String phone2;
	private String phone3;
	private String address;
	private String qq;
	/**
	 * Province id taken from the contact; initAreaSpinner selects position areaId - 1, so id 1
	 * maps to the first province.
	 */
	private int areaId;

	private ProgressDialog progress;
	private Spinner areaSpinner;
	private Spinner citySpinner;
	private ArrayAdapter<String> mCityAdapter;
	/**
	 * proMap and cityMap turn a shown name into its city-table id, while proString and cityString
	 * keep the names in spinner order so a position can be turned back into an id.
	 */
	private HashMap<String, Integer> proMap;
	private HashMap<String, Integer> cityMap;
	private ArrayList<String> proString;
	private ArrayList<String> cityString;
	private Contact contact;

	/**
	 * City name from the contact, used to preselect the city each time the city spinner is
	 * rebuilt.
	 */
	private String cityAreaName;

	private static final int MSG_NETWORK_FAILURE = 1;
	private static final int MSG_SAVE_SUCCCESS = 3;
	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutResID() {
		return R.layout.edit_user_bind;
	}

	/**
	 * The contact extra is read first because cityAreaName and areaId must be set before
	 * initAreaSpinner runs, since its selection and the city spinner it leads to read them.
	 */
	protected void initWidget() {
		contact = (Contact) getIntent().getSerializableExtra("contact");
		cityAreaName = contact.getCityAreaName();
		areaId = contact.getProAreaId();
		initView();
		initAreaSpinner();
		GetData();
		setListener();
		mHandler = new MyHandler();
	}

	private void setListener() {
		// The second and third phone rows start hidden; each add button reveals its row and hides
		// itself, so it works once per screen.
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
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getText();
				// Only the name and the first phone are required; the other phones, address and QQ
				// may be empty.
				if (name.equals("") || name == null || phone1.equals("")
						|| phone1 == null) {
					Toast.makeText(EditContactsActivity.this, "请填写必填项!", Toast.LENGTH_SHORT)
							.show();
				} else if (!ValidateUtil.isphoneavailable(phone1)) {
					Toast.makeText(EditContactsActivity.this, "请填写正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					// The request runs on a background thread, and the dialog shown next is
					// dismissed by MyHandler when any result message arrives.
					new SaveThread().start();
					progress = ProgressDialog.show(EditContactsActivity.this,
							"保存", "正在保存数据,请稍候...");
				}

			}
		});
	}

	private void initView() {
		mImageButton = (ImageButton) findViewById(R.id.button_back);
		saveButton = (ImageButton) findViewById(R.id.button_copy);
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
	 * Copies the contact into the form and reveals the second and third phone rows only when those
	 * numbers are non-empty, so an existing number is not left behind an add button.
	 */
	private void GetData() {
		contactsName.setText(contact.getName());
		contactsPhone1.setText(contact.getBindMobile1());
		contactsPhone2.setText(contact.getBindMobile2());
		contactsPhone3.setText(contact.getBindMobile3());
		contactsAddress.setText(contact.getAddress());
		contactsQQ.setText(contact.getQq());
		if (contact.getBindMobile2() != null
				&& contact.getBindMobile2().length() > 0) {
			layout2.setVisibility(View.VISIBLE);
			addbindButton.setVisibility(View.GONE);
		}
		if (contact.getBindMobile3() != null
				&& contact.getBindMobile3().length() > 0) {
			layout3.setVisibility(View.VISIBLE);
			addbindButton2.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the form at save time; trimming means a name made only of spaces counts as empty in
	 * the required-field check.
	 */
	private void getText() {
		name = contactsName.getText().toString().trim();
		phone1 = contactsPhone1.getText().toString().trim();
		phone2 = contactsPhone2.getText().toString().trim();
		phone3 = contactsPhone3.getText().toString().trim();
		address = contactsAddress.getText().toString().trim();
		qq = contactsQQ.getText().toString().trim();
	}

	/*
	 * 初始化Spinner
	 */
	private void initAreaSpinner() {
		// Loads top-level regions, those with parentId 0, from the local city table through the
		// app's database helper.
		List<CityBean> citys = null;
		try {
			citys = MiaomutongApp.helper.getCityDao().queryForEq("parentId", 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		proString = new ArrayList<String>();
		proMap = new HashMap<String, Integer>();

		for (int i = 0; i < citys.size(); i++) {
			// Keeps only rows whose parentId string equals "0", the same filter the query used.
			if (citys.get(i).getParentId().equals("0")) {
				String proName = citys.get(i).getName();
				int proID = citys.get(i).getId();
				proMap.put(proName, proID);
				proString.add(proName);
			}
		}

		areaSpinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<String> mAreaAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, proString);
		mAreaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSpinner.setAdapter(mAreaAdapter);
		areaSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener1());
		// Preselects by position, relying on province ids running 1, 2, 3 in list order; for
		// example areaId 5 selects index 4. SaveThread sends position + 1 back as proAreaId.
		areaSpinner.setSelection(areaId - 1);
	}

	/**
	 * Rebuilds the city spinner for a province id: queries that id's children, refills cityMap and
	 * cityString, installs a new adapter, then selects the contact's stored city.
	 */
	public void initCitySpinner(int id) {
		List<CityBean> citys = null;
		try {
			citys = MiaomutongApp.helper.getCityDao().queryForEq("parentId", id);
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
		mCityAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, cityString);
		mCityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(mCityAdapter);

		// indexOf gives -1 when the stored city name is not a child of this province, for example
		// after the user switches to another province.
		int position = cityString.indexOf(cityAreaName);
		citySpinner.setSelection(position);
	}

	/**
	 * Turns the chosen province position into its id through proString and proMap, then rebuilds
	 * the city list for that province.
	 */
	class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			int ids = proMap.get(proString.get(position));
			initCitySpinner(ids);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * Runs on the Looper of the thread that built it in initWidget and turns SaveThread results
	 * into toasts; every case dismisses the progress dialog, and only success also closes the
	 * screen.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SAVE_FAILURE:
				Toast.makeText(EditContactsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				progress.dismiss();
				break;
			case MSG_NETWORK_FAILURE:
				Toast.makeText(EditContactsActivity.this, "网络故障，请检查网络！", Toast.LENGTH_SHORT)
						.show();
				progress.dismiss();
				break;
			case MSG_SAVE_SUCCCESS:
				progress.dismiss();
				Toast.makeText(EditContactsActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	}

	// 线程:把修改内容保存到服务器
	class SaveThread extends Thread {
		@Override
		public void run() {
			// The sign is computed from the timestamp and the method name, so both must equal the
			// time and method fields put in the message below.
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString,
					"updateContactInfo");

			JSONObject map2 = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				map2.put("name", name);
				map2.put("id", contact.getId());
				map2.put("userInfoId", MiaomutongApp.userInfo.getId());
				map2.put("userInfoName", MiaomutongApp.userInfo.getName());
				map2.put("bindMobile1", phone1);
				map2.put("bindMobile2", phone2);
				map2.put("bindMobile3", phone3);
				map2.put("address", address);
				map2.put("qq", qq);
				// The province is sent as the selected name plus position + 1, the same
				// position-to-id mapping used when the screen opened.
				map2.put("proAreaName", areaSpinner.getSelectedItem()
						.toString());
				map2.put("proAreaId", areaSpinner.getSelectedItemPosition() + 1);
				// When no city is selected, cityAreaId 0 and a placeholder name are sent instead
				// of a cityMap lookup.
				Object city = citySpinner.getSelectedItem();
				map2.put("cityAreaId", city != null ? cityMap.get(city.toString()) : 0);
				map2.put("cityAreaName", city != null ? city.toString() : "未知");

				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "updateContactInfo");
				message.put("time", timeString);
				message.put("params", map2);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://app.example/service/UserInfoContactServlet",
						nvps);
				LogUtil.d(tag, "EditContact请求返回结果:" + result);
				// A null reply counts as failure; otherwise resultCode 0 means success and any
				// other code means failure.
				if (result == null) {
					mHandler.sendEmptyMessage(MSG_SAVE_FAILURE);
				} else {
					JSONObject jsonobject = new JSONObject(result);
					int resultcode = jsonobject.getInt("resultCode");

					if (resultcode == 0) {
						mHandler.sendEmptyMessage(MSG_SAVE_SUCCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_SAVE_FAILURE);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SAVE_FAILURE);
			}
		}
	}
}
