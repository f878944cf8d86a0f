// Stand-in backend: UserAgencyPayServlet — friend pays (代付): a user asks a friend, by phone, to pay
// for a VIP period; the friend lists the requests sent to them. A request waits (status "1") for 24
// hours, then is void ("2"); it is done ("3") once the friend's payment went through (UserInfoPayServlet).
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserAgencyPayServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		JsonObject u = call.user();
		switch (method) {
		case "addUserAgencyPayForVIP": {
			// refusals go in an OK envelope: the client shows conent.reason only under resultCode "0"
			JsonObject friend = Store.userByAccount(Call.str(params, "agentAccount"));
			BigDecimal price = UserInfoPayServlet.vipPrice(Call.str(params, "vipType"));
			String reason = friend == null ? "该号码未注册" : friend == u ? "不能请自己代付" : price == null ? "请选择开通类型" : null;
			if (reason != null) {
				return Call.error(reason);
			}
			Calendar valid = Calendar.getInstance();
			valid.add(Calendar.DAY_OF_YEAR, 1);
			JsonObject r = new JsonObject();
			int id = Store.nextId("userAgencyPay");
			r.addProperty("id", id);
			r.addProperty("orderNo", "DF" + id);
			r.addProperty("agentProductName", Call.str(params, "agentProductName"));
			r.addProperty("vipType", Call.str(params, "vipType"));
			r.addProperty("price", price.toPlainString());
			r.addProperty("remark", Call.str(params, "remark"));
			r.addProperty("agentId", Call.num(friend, "id"));
			r.addProperty("agentAccount", Call.str(friend, "account"));
			r.addProperty("agentName", Call.str(friend, "name"));
			r.addProperty("agentImg", Call.str(friend, "imageUrl"));
			r.addProperty("userInfoId", Call.num(u, "id"));
			r.addProperty("userInfoAccount", Call.str(u, "account"));
			r.addProperty("userInfoName", Call.str(u, "name"));
			r.addProperty("userInfoImg", Call.str(u, "imageUrl"));
			r.addProperty("status", "1");
			r.addProperty("createDate", Store.now());
			r.addProperty("updateDate", Store.now());
			r.addProperty("validTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(valid.getTime()));
			Store.table("userAgencyPay").add(r);
			return Call.ok();
		}
		case "findUserAgencyPayPageList": {
			// the requests sent to me (agentId), newest first
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject r : Store.table("userAgencyPay")) {
				if (Call.num(r, "agentId") == Call.num(u, "id")) {
					if (Call.str(r, "status").equals("1") && Call.str(r, "validTime").compareTo(Store.now()) <= 0) {
						r.addProperty("status", "2");
					}
					rows.add(0, r);
				}
			}
			return Store.page(rows, params);
		}
		default:
			throw Call.noMethod(method);
		}
	}

	/** The oldest still-waiting request for this VIP period sent to the user (who pays it), or null. */
	static JsonObject pending(JsonObject agent, String vipType) {
		for (JsonObject r : Store.table("userAgencyPay")) {
			if (Call.num(r, "agentId") == Call.num(agent, "id") && Call.str(r, "vipType").equals(vipType)
					&& Call.str(r, "status").equals("1") && Call.str(r, "validTime").compareTo(Store.now()) > 0) {
				return r;
			}
		}
		return null;
	}
}
