// Stand-in backend: UserInfoContactServlet — the signed-in user's bound contacts; one of them may be
// the default (defaultStatus "1").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class UserInfoContactServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		int me = Call.num(call.user(), "id");
		switch (method) {
		case "insert":
		case "addDefaultContactInfo": {
			JsonObject c = new JsonObject();
			c.addProperty("id", Store.nextId("contact"));
			c.addProperty("userInfoId", me);
			c.addProperty("defaultStatus", "0");
			Store.table("contact").add(c);
			fill(c, params);
			if (method.equals("addDefaultContactInfo")) {
				makeDefault(c, me);
			}
			return null;
		}
		case "updateContactInfo":
			fill(mine(params, me), params);
			return null;
		case "update": {
			JsonObject c = mine(params, me);
			if (Call.num(params, "defaultStatus") == 1) {
				makeDefault(c, me);
			} else {
				c.addProperty("defaultStatus", "0");
			}
			return null;
		}
		case "delete":
			Store.table("contact").remove(mine(params, me));
			return null;
		case "getUserInfoContactInfo": {
			JsonArray list = new JsonArray();
			for (JsonObject c : Store.table("contact")) {
				if (Call.num(c, "userInfoId") == me) {
					list.add(c);
				}
			}
			return list;
		}
		default:
			throw Call.noMethod(method);
		}
	}

	private static void fill(JsonObject c, JsonObject params) {
		for (String key : new String[] { "name", "bindMobile1", "bindMobile2", "bindMobile3", "qq", "address",
				"proAreaName", "cityAreaName" }) {
			c.addProperty(key, Call.str(params, key));
		}
		c.addProperty("proAreaId", Call.num(params, "proAreaId"));
		c.addProperty("cityAreaId", Call.num(params, "cityAreaId"));
	}

	/** The contact params.id, which must be one of the user's. */
	private static JsonObject mine(JsonObject params, int me) throws Call.Fail {
		JsonObject c = Store.byId("contact", Call.num(params, "id"));
		if (c == null || Call.num(c, "userInfoId") != me) {
			throw Call.fail("联系人不存在");
		}
		return c;
	}

	private static void makeDefault(JsonObject contact, int me) {
		for (JsonObject c : Store.table("contact")) {
			if (Call.num(c, "userInfoId") == me) {
				c.addProperty("defaultStatus", c == contact ? "1" : "0");
			}
		}
	}
}
