// Stand-in backend: UserInfoRecordsServlet — the balance ledger (余额流水). Every change of a user's
// balance goes through addAmount, which keeps a row of it.
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UserInfoRecordsServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "getPageListByMap":
			return Store.page(rowsOf("amountRecord", call.user()), params);
		default:
			throw Call.noMethod(method);
		}
	}

	/** Adds delta yuan (negative: spends) to the user's balance and records it: type "1" in, "2" out. */
	public static void addAmount(JsonObject u, BigDecimal delta, String remark) {
		BigDecimal begin = u.get("amount").getAsBigDecimal();
		u.addProperty("amount", begin.add(delta));
		JsonObject r = new JsonObject();
		r.addProperty("id", Store.nextId("amountRecord"));
		r.addProperty("userInfoId", Call.num(u, "id"));
		r.addProperty("type", delta.signum() < 0 ? "2" : "1");
		r.addProperty("recordBeginAmount", begin);
		r.addProperty("recordAmount", delta.abs());
		r.addProperty("recordEndAmount", begin.add(delta));
		r.addProperty("remark", remark);
		r.addProperty("createDate", Store.now());
		Store.table("amountRecord").add(r);
	}

	/** The user's rows of a ledger table, newest first. */
	static List<JsonObject> rowsOf(String table, JsonObject u) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : Store.table(table)) {
			if (Call.num(r, "userInfoId") == Call.num(u, "id")) {
				rows.add(0, r);
			}
		}
		return rows;
	}
}
