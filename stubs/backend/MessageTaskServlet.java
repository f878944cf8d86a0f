// Stand-in backend: MessageTaskServlet — promotion messages a user sends to the users of chosen provinces
// (table "messageTask"): site messages (sendType "1", rich text "3"), one point a receiver, delivered into
// table "message"; SMS (sendType "0"), 0.06 yuan a receiver for VIP, else 0.08, from the balance, each
// kept in table "smsOut". A task carries its per-province "list" and "messageSendStatus" (the statistics).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageTaskServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "getMessageCountByAreaIds": {
			JsonObject conent = new JsonObject();
			conent.addProperty("count", receivers(params).size());
			return conent;
		}
		case "insertMessageSendByAreaIds":
			return send(call.user(), params);
		case "getMessageByMap": {
			JsonArray rows = new JsonArray();
			for (JsonObject t : mine(call.user(), params)) {
				rows.add(t);
			}
			return rows;
		}
		case "deleteMessageTask": {
			List<String> ids = Arrays.asList(Call.str(params, "deleteId").split("#"));
			for (JsonObject t : mine(call.user(), params)) {
				if ("all".equals(Call.str(params, "operateType")) || ids.contains(Call.str(t, "id"))) {
					Store.table("messageTask").remove(t);
				}
			}
			return Call.ok();
		}
		default:
			throw Call.noMethod(method);
		}
	}

	/** The users living in the provinces of params.areaIds ("1,5,9"). */
	private static List<JsonObject> receivers(JsonObject params) {
		List<String> areas = Arrays.asList(Call.str(params, "areaIds").split(","));
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonObject u : Store.table("user")) {
			if (areas.contains(Call.str(u, "proAreaId"))) {
				users.add(u);
			}
		}
		return users;
	}

	/** The user's tasks, newest first: SMS for sendType 0, else site and rich-text messages. */
	private static List<JsonObject> mine(JsonObject user, JsonObject params) {
		boolean sms = "0".equals(Call.str(params, "sendType"));
		List<JsonObject> tasks = new ArrayList<JsonObject>();
		for (JsonObject t : Store.table("messageTask")) {
			if (Call.num(t, "userInfoId") == Call.num(user, "id") && sms == "0".equals(Call.str(t, "sendType"))) {
				tasks.add(0, t);
			}
		}
		return tasks;
	}

	/**
	 * Charges the sender and delivers; the client reads conent.result ("0" = sent) and message (what is
	 * left, or the reason). A test may call it to seed a sent message.
	 */
	public static Object send(JsonObject user, JsonObject params) {
		List<JsonObject> to = receivers(params);
		String type = Call.str(params, "sendType");
		int n = to.size();
		String left;
		if (n == 0) {
			return refuse("所选地区没有联系人");
		} else if ("0".equals(type)) {
			BigDecimal cost = BigDecimal.valueOf(n * (Call.num(user, "roleId") == 2 ? 0.06 : 0.08)).setScale(2, BigDecimal.ROUND_HALF_UP);
			BigDecimal amount = user.get("amount").getAsBigDecimal();
			if (amount.compareTo(cost) < 0) {
				return refuse("余额不足");
			}
			user.addProperty("amount", amount.subtract(cost));
			left = amount.subtract(cost).toPlainString();
		} else {
			if (Call.num(user, "score") < n) {
				return refuse("积分不足");
			}
			user.addProperty("score", Call.num(user, "score") - n);
			left = String.valueOf(Call.num(user, "score"));
		}
		JsonObject task = new JsonObject();
		task.addProperty("id", Store.nextId("messageTask"));
		task.addProperty("userInfoId", Call.num(user, "id"));
		task.addProperty("sendType", type);
		task.addProperty("content", Call.str(params, "content"));
		task.addProperty("sendTime", Store.now());
		task.addProperty("sendNumber", String.valueOf(n));
		JsonArray list = new JsonArray();
		for (String area : Call.str(params, "areaIds").split(",")) {
			int count = 0;
			for (JsonObject u : to) {
				count += Call.str(u, "proAreaId").equals(area) ? 1 : 0;
			}
			JsonObject row = new JsonObject();
			row.addProperty("areaName", Call.str(Store.byId("area", Integer.parseInt(area)), "name"));
			row.addProperty("count", count);
			list.add(row);
		}
		task.add("list", list);
		JsonObject status = new JsonObject();
		for (String key : new String[] { "submitSucessCount", "successCount" }) {
			status.addProperty(key, n);
		}
		for (String key : new String[] { "submitFailCount", "failCount", "lookCount", "lookSum" }) {
			status.addProperty(key, 0);
		}
		task.add("messageSendStatus", status);
		task.add("lookers", new JsonArray());
		Store.table("messageTask").add(task);
		for (JsonObject u : to) {
			JsonObject row = new JsonObject();
			if ("0".equals(type)) { // the SMS to the receiver's phone
				row.addProperty("id", Store.nextId("smsOut"));
				row.addProperty("phone", Call.str(u, "account"));
				row.addProperty("content", Call.str(params, "content"));
				Store.table("smsOut").add(row);
				continue;
			}
			row.addProperty("id", Store.nextId("message"));
			row.addProperty("taskMessageId", Call.num(task, "id"));
			row.addProperty("receiveId", Call.num(u, "id"));
			row.addProperty("userInfoName", Call.str(params, "userInfoName"));
			row.addProperty("content", Call.str(params, "content"));
			row.addProperty("receiveTime", Store.now());
			row.addProperty("sendType", type);
			row.addProperty("lookStatus", "0");
			Store.table("message").add(row);
		}
		return result("0", left);
	}

	private static Object refuse(String reason) {
		JsonObject reply = new JsonObject();
		reply.addProperty("resultCode", "1");
		reply.add("conent", result("1", reason));
		return Call.whole(reply);
	}

	private static JsonObject result(String code, String message) {
		JsonObject conent = new JsonObject();
		conent.addProperty("result", code);
		conent.addProperty("message", message);
		return conent;
	}
}
