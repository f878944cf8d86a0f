/*
 * Converts JSON from the server into bean objects with Gson. Most methods take an org.json
 * JSONArray, turn it back into text, reparse it with Gson's JsonParser into a JsonArray, and map
 * each element in order to one bean in a new ArrayList. The single-object methods call
 * Gson.fromJson directly on a string or on a JSONObject's text. Two methods leave shared state
 * behind: parseUserInfoJson stores its result in MiaomutongApp.userInfo, and
 * parseUserListJsonArray replaces the private static userInfoList on each call. Each call creates
 * its own Gson instance.
 */
package com.welveto.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.welveto.MiaomutongApp;
import com.welveto.bean.AreaBean;
import com.welveto.bean.CityBean;
import com.welveto.bean.ConsumeAmount;
import com.welveto.bean.ConsumeRecord;
import com.welveto.bean.Contact;
import com.welveto.bean.IndexImage;
import com.welveto.bean.MessageSendResult;
import com.welveto.bean.NeedMessage;
import com.welveto.bean.Product;
import com.welveto.bean.ProductEvaluate;
import com.welveto.bean.UserInfo;
import com.welveto.bean.UserList;
import com.welveto.bean.UserListContant;
import com.welveto.bean.UserWebBean;
import com.welveto.module.score.SignInBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析工具类
 *
 */
public class JsonUtil {

	public static UserInfo parseUserInfoJson(String result){
		Gson gson = new Gson();
		// Writes the decoded user into the app-wide static MiaomutongApp.userInfo before returning
		// it, so any code reading that field afterwards sees this result and the previous value is
		// lost.
		MiaomutongApp.userInfo = gson.fromJson(result, UserInfo.class);
		return MiaomutongApp.userInfo;
	}

	/**
	 * Decodes exactly as parseUserInfoJson does but only returns the result, leaving
	 * MiaomutongApp.userInfo unchanged.
	 */
	public static UserInfo getUserInfoJson(String result) {
		Gson gson = new Gson();
		UserInfo userInfo = gson.fromJson(result, UserInfo.class);
		return userInfo;
	}

	/**
	 * Expects an envelope object and deserializes the string stored under its "conent" key into
	 * pojoCalss. If the text is not a JSON object or that key is missing, the JSONException is
	 * caught and printed, and null is returned.
	 */
	public static Object getObject4JsonString(String jsonString, Class pojoCalss) {
		Object pojo = null;
		Gson gson = new Gson();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			String conent = jsonObject.getString("conent");
			pojo = gson.fromJson(conent, pojoCalss);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pojo;
	}

	public static ArrayList<IndexImage> parseAdvJson(JSONArray jsonArray) throws JSONException {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		// org.json and Gson use different tree types, so the array is serialized to text and
		// parsed again as a Gson JsonArray. A null jsonArray throws NullPointerException, and Gson
		// parse or type-mismatch errors surface as unchecked Gson exceptions, not as
		// JSONException.
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<IndexImage> imageList = new ArrayList<IndexImage>();
		// Elements keep their array order, and an empty array gives an empty list. A JSON null
		// element is added as a null entry, because Gson returns null for JsonNull.
		for (JsonElement jsonElement : Jarray) {
			IndexImage indexImage = gson.fromJson(jsonElement, IndexImage.class);
			imageList.add(indexImage);
		 }
		return imageList;
		
	}
	
	
	public static ArrayList<AreaBean> parseAreaUserJson(JSONArray jsonArray) throws JSONException {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<AreaBean> areaList = new ArrayList<AreaBean>();
		for (JsonElement jsonElement : Jarray) {
			AreaBean areaBean = gson.fromJson(jsonElement, AreaBean.class);
			areaList.add(areaBean);
		 }
		return areaList;		
	}
	
	
	/**
	 * Uses the same round-trip mapping as parseAdvJson, but each element becomes a Product.
	 */
	public static ArrayList<Product> parseProductJson(JSONArray jsonArray) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<Product> productList = new ArrayList<Product>();
		for (JsonElement jsonElement : Jarray) {
			Product product = gson.fromJson(jsonElement, Product.class);
			productList.add(product);
		 }
		return productList;		
	}
	
	/**
	 * Follows the same mapping pattern and produces a list of UserWebBean.
	 */
	public static ArrayList<UserWebBean> userWebListJson(JSONArray jsonArray) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<UserWebBean> userWebList = new ArrayList<UserWebBean>();
		for (JsonElement jsonElement : Jarray) {
			UserWebBean userWeb = gson.fromJson(jsonElement, UserWebBean.class);
			userWebList.add(userWeb);
		 }
		return userWebList;		
	}
	
	/**
	 *  解析产品评价信息
	 * @param jsonArray
	 * @return
	 */
	public static ArrayList<ProductEvaluate> productEvaluateJson(JSONArray jsonArray) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<ProductEvaluate> productEvaluateList = new ArrayList<ProductEvaluate>();
		// A missing field leaves the matching bean field at its Java default, and an unknown field
		// is ignored by Gson.
		for (JsonElement jsonElement : Jarray) {
			ProductEvaluate productEvaluate = gson.fromJson(jsonElement, ProductEvaluate.class);
			productEvaluateList.add(productEvaluate);
		 }
		return productEvaluateList;		
	}

	/**
	 * Decodes NeedMessage elements in exactly the same way as parseNeedMessageArrJson, and each
	 * call returns a fresh list.
	 */
	public static ArrayList<NeedMessage> needProductJson(JSONArray jsonArray) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<NeedMessage> productList = new ArrayList<NeedMessage>();
		for (JsonElement jsonElement : Jarray) {
			NeedMessage product = gson.fromJson(jsonElement, NeedMessage.class);
			productList.add(product);
		 }
		return productList;		
		
	}  
	
	/**
	 * For example, an array of three objects yields a list of three CityBean objects in the same
	 * order.
	 */
	public static ArrayList<CityBean> cityJson(JSONArray jsonArray) throws JSONException {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<CityBean> cityList = new ArrayList<CityBean>();
		for (JsonElement jsonElement : Jarray) {
			CityBean city = gson.fromJson(jsonElement, CityBean.class);
			cityList.add(city);
		 }
		return cityList;
		
	}

	
	/**
	 * Takes the product object as raw JSON text. Unlike getObject4JsonString, it does not unwrap a
	 * "conent" envelope first.
	 */
	public static Product parseProductInfojson(String jsonString) throws JSONException {
		Gson gson = new Gson();
		Product product = gson.fromJson(jsonString, Product.class);
		return product;
	}
	
	
	/**
	 * 解析json数组,供求信息数组
	 */
	public static ArrayList<NeedMessage> parseNeedMessageArrJson(JSONArray jsonArray) throws JSONException {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<NeedMessage> messageList = new ArrayList<NeedMessage>();
		for (JsonElement jsonElement : Jarray) {
			NeedMessage product = gson.fromJson(jsonElement, NeedMessage.class);
			messageList.add(product);
		 }
		return messageList;		
	}
	
	
	/**
	 * 解析json对象,供求信息
	 */
	public static NeedMessage parseNeedMessageObjJson(String JsonObj) {
		// Decodes one supply-and-demand object from raw JSON text, without any envelope.
		Gson gson = new Gson();	
		NeedMessage needMessage = gson.fromJson(JsonObj, NeedMessage.class);
		return  needMessage;	
	}
	
	
	/**
	 * Holds the list most recently built by parseUserListJsonArray, and every call replaces it.
	 */
	private static ArrayList <UserInfo> userInfoList;

	public static ArrayList<UserInfo> parseUserListJsonArray(JSONArray jsonArray) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		  // A new list is created on each call, so a list returned earlier is not changed by a
		  // later parse. Only this static field moves on to the newest list.
		  userInfoList = new  ArrayList <UserInfo>();
		for (JsonElement jsonElement : Jarray) {
			UserInfo userinfo = gson.fromJson(jsonElement, UserInfo.class);
			userInfoList.add(userinfo);
		 }
		// The caller receives the same list object that the static field holds, so changes made
		// through either reference are visible in both.
		return  userInfoList;
		
	}


	/**
	 * Follows the same mapping pattern, one MessageSendResult per element.
	 */
	public static ArrayList<MessageSendResult> messageJson(JSONArray jsonArray) throws JSONException {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<MessageSendResult> messageList = new ArrayList<MessageSendResult>();
		for (JsonElement jsonElement : Jarray) {
			MessageSendResult message = gson.fromJson(jsonElement, MessageSendResult.class);
			messageList.add(message);
		 }
		return messageList;
		
	}
	
	/**
	 * Follows the same mapping pattern, one ConsumeRecord per element.
	 */
	public static ArrayList<ConsumeRecord> consumeJson(JSONArray jsonArray) throws JSONException {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<ConsumeRecord> consumeList = new ArrayList<ConsumeRecord>();
		for (JsonElement jsonElement : Jarray) {
			ConsumeRecord consume = gson.fromJson(jsonElement, ConsumeRecord.class);
			consumeList.add(consume);
		 }
		return consumeList;		
	}
	
	/**
	 * 解析消费总额Json
	 */
	public static ArrayList<ConsumeAmount> amountJson(JSONArray jsonArray) throws JSONException {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<ConsumeAmount> amountList = new ArrayList<ConsumeAmount>();
		// Each element becomes one ConsumeAmount, and no summing happens here.
		for (JsonElement jsonElement : Jarray) {
			ConsumeAmount amount = gson.fromJson(jsonElement, ConsumeAmount.class);
			amountList.add(amount);
		 }
		return amountList;		
	}
	
	/**
	 * Follows the same mapping pattern, one Contact per element.
	 */
	public static ArrayList<Contact> parseContactJson(JSONArray jsonArray) throws JSONException {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<Contact> contactList = new ArrayList<Contact>();
		for (JsonElement jsonElement : Jarray) {
			Contact contact = gson.fromJson(jsonElement, Contact.class);
			contactList.add(contact);
		 }
		return contactList;
		
	}
	
	
	/**
	 * Follows the same mapping pattern, one UserList per element.
	 */
	public static ArrayList<UserList> allUserListJson(JSONArray jsonArray) throws JSONException {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<UserList> allUserList = new ArrayList<UserList>();
		for (JsonElement jsonElement : Jarray) {
			UserList userList = gson.fromJson(jsonElement, UserList.class);
			allUserList.add(userList);
		 }
		return allUserList;
		
	}
	

	/**
	 * Follows the same mapping pattern, one UserListContant per element.
	 */
	public static ArrayList<UserListContant> userContantJson(JSONArray jsonArray) throws JSONException {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<UserListContant> userContant = new ArrayList<UserListContant>();
		for (JsonElement jsonElement : Jarray) {
			UserListContant userList = gson.fromJson(jsonElement, UserListContant.class);
			userContant.add(userList);
		 }
		return userContant;
		
	}
	

	/**
	 * Decodes into Product beans in the same way as parseProductJson.
	 */
	public static ArrayList<Product> sellMsgJson(JSONArray jsonArray) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<Product> messageList = new ArrayList<Product>();
		for (JsonElement jsonElement : Jarray) {
			Product message = gson.fromJson(jsonElement, Product.class);
			messageList.add(message);
		 }
		return messageList;		
	}


	/**
	 * A null obj throws NullPointerException when its text is read.
	 */
	public static SignInBean getScoreJson( JSONObject obj) {
		
		Gson gson = new Gson();
		// SignInBean is not generic, so this TypeToken resolves to the same type as
		// SignInBean.class. The JSONObject is first serialized to text for Gson.
		SignInBean signInBean  = gson.fromJson(obj.toString(), new TypeToken<SignInBean>() {}.getType());
	
		return signInBean;
	}

}
