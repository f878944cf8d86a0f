// Stand-in backend: UserInfoScoreRecordsServlet — the points ledger (积分流水), points for
// registering and for sharing a merchant, and the daily sign-in / share red packets with their
// streaks and calendars. Every change of a user's points goes through addScore, which keeps a row.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class UserInfoScoreRecordsServlet implements Servlet {
	/** The red packet (yuan) of a day's sign-in (recordType 1) and of a day's share (3). */
	private static final int SIGN_AMOUNT = 1;
	private static final int SHARE_AMOUNT = 2;

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		JsonObject u = call.user();
		int type = Call.num(params, "recordType");
		switch (method) {
		case "getPageListByMap":
			return Store.page(UserInfoRecordsServlet.rowsOf("scoreRecord", u), params);
		case "userScoreInsert": {
			// scoreValueId 2: registering (once), 10: sharing a merchant
			int id = Call.num(params, "scoreValueId");
			String remark = id == 2 ? "注册赠送" : id == 10 ? "分享商家" : null;
			if (remark == null) {
				throw Call.fail("积分类型不存在");
			}
			for (JsonObject r : UserInfoRecordsServlet.rowsOf("scoreRecord", u)) {
				if (id == 2 && remark.equals(Call.str(r, "remark"))) {
					throw Call.fail("已赠送");
				}
			}
			addScore(u, id == 2 ? 100 : 5, remark);
			return Call.ok();
		}
		case "getSignAndShare": {
			JsonObject conent = new JsonObject();
			conent.addProperty("sign", days(u, 1).contains(day(0)) ? -1 : 0);
			conent.addProperty("share", days(u, 3).contains(day(0)) ? -1 : 0);
			conent.addProperty("webTemplate", Call.str(u, "url"));
			return conent;
		}
		case "insertSignOrShare": {
			// Today's red packet, once a day; answers its amount and this month's records of the type.
			if (type != 1 && type != 3) {
				throw Call.fail("记录类型不存在");
			}
			int amount = type == 1 ? SIGN_AMOUNT : SHARE_AMOUNT;
			if (!days(u, type).contains(day(0))) {
				JsonObject r = new JsonObject();
				r.addProperty("id", Store.nextId("signRecord"));
				r.addProperty("userInfoId", Call.num(u, "id"));
				r.addProperty("recordType", type);
				r.addProperty("createDate", Store.now());
				r.addProperty("recordScore", amount);
				Store.table("signRecord").add(r);
				UserInfoRecordsServlet.addAmount(u, new BigDecimal(amount), type == 1 ? "签到红包" : "分享红包");
			}
			JsonArray list = new JsonArray();
			for (JsonObject r : Store.table("signRecord")) {
				if (Call.num(r, "userInfoId") == Call.num(u, "id") && Call.num(r, "recordType") == type
						&& Call.str(r, "createDate").startsWith(day(0).substring(0, 8))) {
					list.add(r);
				}
			}
			JsonObject conent = new JsonObject();
			conent.addProperty("amount", amount);
			conent.add("list", list);
			return conent;
		}
		case "getCalendar7": {
			// The days of the current streak (ending today or yesterday) within its 7-day round, first day first.
			Set<String> days = days(u, type);
			int back = days.contains(day(0)) ? 0 : 1;
			int streak = 0;
			while (days.contains(day(-back - streak))) {
				streak++;
			}
			JsonArray dates = new JsonArray();
			for (int i = streak == 0 ? 0 : (streak - 1) % 7 + 1; i > 0; i--) {
				dates.add(day(-back - i + 1));
			}
			return dates;
		}
		default:
			throw Call.noMethod(method);
		}
	}

	/** Adds delta points (negative: spends) to the user and records it: type "1" in, "2" out. */
	public static void addScore(JsonObject u, int delta, String remark) {
		int begin = Call.num(u, "score");
		u.addProperty("score", begin + delta);
		JsonObject r = new JsonObject();
		r.addProperty("id", Store.nextId("scoreRecord"));
		r.addProperty("userInfoId", Call.num(u, "id"));
		r.addProperty("type", delta < 0 ? "2" : "1");
		r.addProperty("recordBeginScore", begin);
		r.addProperty("recordScore", Math.abs(delta));
		r.addProperty("recordEndScore", begin + delta);
		r.addProperty("remark", remark);
		r.addProperty("createDate", Store.now());
		Store.table("scoreRecord").add(r);
	}

	/** The points yuan buys: 0.06 yuan a point for a VIP (roleId 2), else 0.08. */
	static int points(JsonObject u, BigDecimal yuan) {
		return (int) Math.round(yuan.doubleValue() / (Call.num(u, "roleId") == 2 ? 0.06 : 0.08));
	}

	/** The days ("yyyy-MM-dd") the user has a sign-in (1) or share (3) record on. */
	private static Set<String> days(JsonObject u, int type) {
		Set<String> days = new HashSet<String>();
		for (JsonObject r : Store.table("signRecord")) {
			if (Call.num(r, "userInfoId") == Call.num(u, "id") && Call.num(r, "recordType") == type) {
				days.add(Call.str(r, "createDate").substring(0, 10));
			}
		}
		return days;
	}

	/** Today plus offset days, as "yyyy-MM-dd". */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
