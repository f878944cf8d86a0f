// Stand-in backend: UserInfoServlet — registration by SMS code, login, sessions, passwords, the
// member/seller lists and details, and converting balance into points (recharge).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class UserInfoServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		String account = Call.str(params, "account");
		JsonObject conent = new JsonObject();
		switch (method) {
		case "sendValidateCode": {
			if (Call.str(params, "sendMobile").length() == 0) {
				throw Call.fail("手机号码不正确");
			}
			JsonObject sms = new JsonObject();
			sms.addProperty("id", Store.nextId("sms"));
			sms.addProperty("phone", Call.str(params, "sendMobile"));
			sms.addProperty("sessionId", Call.str(params, "sessionId"));
			sms.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
			Store.table("sms").add(sms);
			return Call.ok();
		}
		case "regUser": {
			if (Store.userByAccount(account) != null) {
				throw Call.fail("此号码已注册");
			}
			useCode(account, params);
			JsonObject u = newUser(account, Call.str(params, "password"));
			conent = Call.ok();
			conent.addProperty("sid", Store.openSession(u));
			return conent;
		}
		case "login": {
			JsonObject u = Store.userByAccount(account);
			if (u == null) {
				return null; // no conent: the client says the account is not registered
			}
			if (!Call.str(u, "password").equals(Call.str(params, "password"))) {
				return Call.error("密码不正确");
			}
			conent = Call.ok();
			conent.add("userInfo", self(u, Store.openSession(u)));
			return conent;
		}
		case "findUserInfoBySid":
			conent.add("userInfo", self(call.user(), call.sid));
			return conent;
		case "loginBySid":
			call.user();
			return null;
		case "logout":
			Store.closeSession(call.sid);
			return null;
		case "updateSMSReceiveState":
			call.user().addProperty("smsReceiveState", Call.num(params, "smsReceiveState"));
			return null;
		case "validateCode":
			if (Store.userByAccount(account) == null) {
				throw Call.fail("该号码未注册");
			}
			code(account, params);
			return Call.ok();
		case "forgetPassword": {
			JsonObject u = Store.userByAccount(account);
			if (u == null) {
				throw Call.fail("该号码未注册");
			}
			useCode(account, params);
			u.addProperty("password", Call.str(params, "password"));
			return Call.ok();
		}
		case "updatePassword": {
			JsonObject u = call.user();
			useCode(Call.str(u, "account"), params);
			u.addProperty("password", Call.str(params, "password"));
			return Call.ok();
		}
		case "getUserInfoByName": {
			JsonObject u = Store.userByAccount(account);
			if (u == null) {
				throw Call.fail("账号未注册");
			}
			return self(u, Call.str(u, "sid"));
		}
		case "getListMemberInfo":
		case "findUserInfoByArea": {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject u : sellers()) {
				if (Call.str(u, "name").contains(Call.str(params, "name"))
						&& Call.str(u, "account").contains(account)
						&& (Call.num(params, "proAreaId") <= 0 || Call.num(params, "proAreaId") == Call.num(u, "proAreaId"))) {
					rows.add(Store.publicUser(u));
				}
			}
			return Store.page(rows, params);
		}
		case "getUserInfoNearByParam": {
			final double lat = Math.toRadians(params.get("mapLat").getAsDouble());
			final double lon = Math.toRadians(params.get("mapLong").getAsDouble());
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject u : sellers()) {
				if (Call.str(u, "mapLat").length() > 0 && Call.str(u, "mapLong").length() > 0) {
					double la = Math.toRadians(u.get("mapLat").getAsDouble());
					double lo = Math.toRadians(u.get("mapLong").getAsDouble());
					double km = 6371 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(la)
							+ Math.cos(lat) * Math.cos(la) * Math.cos(lon - lo)));
					JsonObject row = Store.publicUser(u);
					row.addProperty("distance", String.format("%.2f", km));
					rows.add(row);
				}
			}
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
				}
			});
			return rows;
		}
		case "getUserInfoDetail": {
			JsonObject u = seller(Call.num(params, "id"));
			JsonObject bound = Store.defaultContact(u); // the phone to call: the default contact's first, else the account
			conent = Store.publicUser(u);
			conent.addProperty("defaultMobile", bound == null ? Call.str(u, "account") : Call.str(bound, "bindMobile1"));
			conent.addProperty("webUserUrl", Call.str(u, "url"));
			JsonArray contacts = new JsonArray();
			for (JsonObject c : Store.table("contact")) {
				if (Call.num(c, "userInfoId") == Call.num(u, "id")) {
					contacts.add(c);
				}
			}
			conent.add("userInfoContacts", contacts);
			return conent;
		}
		case "recharge": {
			// rechargeType 3: balance into points (ChangeActivity)
			JsonObject u = call.user();
			BigDecimal sum = params.get("rechargeSum").getAsBigDecimal();
			BigDecimal amount = u.get("amount").getAsBigDecimal();
			if (sum.signum() <= 0 || sum.compareTo(amount) > 0) {
				throw Call.fail("余额不足");
			}
			UserInfoRecordsServlet.addAmount(u, sum.negate(), "积分转换");
			UserInfoScoreRecordsServlet.addScore(u, UserInfoScoreRecordsServlet.points(u, sum), "积分转换");
			return Call.ok();
		}
		default:
			throw Call.noMethod(method);
		}
	}

	/** The user as the user itself sees it: with the session's sid. */
	private static JsonObject self(JsonObject u, String sid) {
		JsonObject me = Store.publicUser(u);
		me.addProperty("sid", sid);
		return me;
	}

	/** Users shown in the seller lists: those who filled in their name. */
	private static List<JsonObject> sellers() {
		List<JsonObject> sellers = new ArrayList<JsonObject>();
		for (JsonObject u : Store.table("user")) {
			if (Call.str(u, "name").length() > 0) {
				sellers.add(u);
			}
		}
		return sellers;
	}

	/** The user with this id, whose seller page is asked for; refuses a missing one. */
	static JsonObject seller(int id) throws Call.Fail {
		JsonObject u = Store.byId("user", id);
		if (u == null) {
			throw Call.fail("商家不存在");
		}
		return u;
	}

	/** The SMS row whose code the client sends back for this phone and sessionId; refuses a wrong one. */
	private static JsonObject code(String phone, JsonObject params) throws Call.Fail {
		for (JsonObject sms : Store.table("sms")) {
			if (Call.str(sms, "phone").equals(phone) && Call.str(sms, "sessionId").equals(Call.str(params, "sessionId"))
					&& Call.str(sms, "code").equals(Call.str(params, "validateCode"))) {
				return sms;
			}
		}
		throw Call.fail("验证码错误");
	}

	/** Checks the code, which then cannot be used again. */
	private static void useCode(String phone, JsonObject params) throws Call.Fail {
		Store.table("sms").remove(code(phone, params));
	}

	/** A new user row, as registration makes it (a test may call it to seed a registered user). */
	public static JsonObject newUser(String account, String password) {
		JsonObject u = new JsonObject();
		u.addProperty("id", Store.nextId("user"));
		u.addProperty("account", account);
		u.addProperty("password", password);
		for (String key : new String[] { "name", "mainBusiness", "tel", "address", "mapLat", "mapLong",
				"imageUrl", "url", "proAreaName", "cityAreaName", "validTime", "userMsg", "distance" }) {
			u.addProperty(key, "");
		}
		u.addProperty("createDate", Store.now());
		u.addProperty("proAreaId", 0);
		u.addProperty("cityAreaId", 0);
		u.addProperty("roleId", 1);
		u.addProperty("roleName", "普通会员");
		u.addProperty("amount", 0);
		u.addProperty("score", 0);
		u.addProperty("day", 0);
		u.addProperty("userStatus", "0");
		Store.table("user").add(u);
		return u;
	}
}
