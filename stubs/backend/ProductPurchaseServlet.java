// Stand-in backend: ProductPurchaseServlet — purchase requests ("求购", table "purchase"): publishing,
// browsing, the requester's own management (list/delist, edit, delete, daily refresh) and history.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ProductPurchaseServlet implements Servlet {
	private static final String[] FIELDS = { "content", "priceAsk", "number", "otherAsk", "userInfoName", "areaName",
			"cityAreaName", "branchClassName" };

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "insert": {
			JsonObject me = call.user();
			JsonObject p = new JsonObject();
			p.addProperty("id", Store.nextId("purchase"));
			p.addProperty("userInfoId", Call.num(me, "id"));
			p.addProperty("createDate", Store.now());
			p.addProperty("availableStatus", 1);
			p.addProperty("availableStatusAdmin", "1");
			fill(p, params);
			Store.table("purchase").add(p);
			return null;
		}
		case "updatePrichaseInfo":
			fill(mine(params, call), params);
			return null;
		case "updateAvailable": {
			JsonObject p = mine(params, call);
			if (Call.num(params, "availableStatus") == 1 && "0".equals(Call.str(p, "availableStatusAdmin"))) {
				throw Call.fail("管理员已经下架");
			}
			p.addProperty("availableStatus", Call.num(params, "availableStatus"));
			return null;
		}
		case "delete":
			Store.table("purchase").remove(mine(params, call));
			return null;
		case "updateProductPurchase": {
			JsonObject me = call.user();
			int done = 0;
			for (String id : Call.str(params, "operateId").split("#")) {
				JsonObject p = Store.byId("purchase", Integer.parseInt(id));
				if (p != null && Call.num(p, "userInfoId") == Call.num(me, "id") && ProductServlet.refresh(me, p)) {
					done++;
				}
			}
			JsonObject conent = new JsonObject();
			conent.addProperty("successNumber", done);
			return conent;
		}
		case "getPagePurchaseByMap": {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : newestFirst()) {
				if (Call.num(p, "availableStatus") == Call.num(params, "availableStatus")
						&& (Call.num(params, "areaId") <= 0 || Call.num(params, "areaId") == Call.num(p, "areaId"))
						&& (Call.num(params, "branchClassId") <= 0
								|| Call.num(params, "branchClassId") == Call.num(p, "branchClassId"))
						&& Call.str(p, "content").contains(Call.str(params, "content"))) {
					rows.add(view(p));
				}
			}
			return Store.page(rows, params);
		}
		case "getListPurchaseByMap": {
			JsonArray list = new JsonArray();
			for (JsonObject p : newestFirst()) {
				if (Call.num(p, "userInfoId") == Call.num(call.user(), "id")
						&& Call.num(p, "availableStatus") == Call.num(params, "availableStatus")) {
					list.add(view(p));
				}
			}
			return list;
		}
		case "getProductPurchaseDetail": {
			JsonObject p = Store.byId("purchase", Call.num(params, "id"));
			if (p == null) {
				throw Call.fail("求购信息不存在");
			}
			return view(p);
		}
		case "getPurchaseHistoryInfo": {
			JsonArray list = new JsonArray();
			for (String id : Call.str(params, "purchaseId").split(",")) {
				JsonObject p = id.length() == 0 ? null : Store.byId("purchase", Integer.parseInt(id));
				if (p != null) {
					list.add(view(p));
				}
			}
			return list;
		}
		case "getPurchaseUserInfoByUserInfoId": {
			JsonObject u = UserInfoServlet.seller(Call.num(params, "userInfoId"));
			JsonArray list = new JsonArray();
			for (JsonObject p : newestFirst()) {
				if (Call.num(p, "userInfoId") == Call.num(u, "id") && Call.num(p, "availableStatus") == 1) {
					list.add(view(p));
				}
			}
			JsonObject conent = new JsonObject();
			conent.add("userInfo", Store.publicUser(u));
			conent.add("list", list);
			return conent;
		}
		default:
			throw Call.noMethod(method);
		}
	}

	/** Sets the fields the publish and edit screens send; the request counts as updated now. */
	private static void fill(JsonObject p, JsonObject params) {
		for (String key : FIELDS) {
			p.addProperty(key, Call.str(params, key));
		}
		for (String key : new String[] { "areaId", "cityAreaId", "branchClassId" }) {
			p.addProperty(key, Call.num(params, key));
		}
		p.addProperty("updateDate", Store.now());
	}

	/** The request params.id, which must be the signed-in user's. */
	private static JsonObject mine(JsonObject params, Call call) throws Call.Fail {
		JsonObject p = Store.byId("purchase", Call.num(params, "id"));
		if (p == null || Call.num(p, "userInfoId") != Call.num(call.user(), "id")) {
			throw Call.fail("求购信息不存在");
		}
		return p;
	}

	/** All requests, the last updated first (orderName "update_date"). */
	private static List<JsonObject> newestFirst() {
		List<JsonObject> rows = new ArrayList<JsonObject>(Store.table("purchase"));
		Store.lastUpdatedFirst(rows);
		return rows;
	}

	/** A request as the screens read it: with its requester's seller fields, icon, place and number of requests. */
	private static JsonObject view(JsonObject p) {
		JsonObject v = ProductServlet.withSeller(p);
		JsonObject u = Store.byId("user", Call.num(p, "userInfoId"));
		int count = 0;
		for (JsonObject q : Store.table("purchase")) {
			count += Call.num(q, "userInfoId") == Call.num(u, "id") && Call.num(q, "availableStatus") == 1 ? 1 : 0;
		}
		v.addProperty("userPurchaseCount", count);
		v.addProperty("userIcon", Call.str(u, "imageUrl"));
		v.addProperty("icon", Call.str(u, "imageUrl"));
		v.addProperty("mapLat", Call.str(u, "mapLat"));
		v.addProperty("mapLong", Call.str(u, "mapLong"));
		v.addProperty("userCreateDate", Call.str(u, "createDate"));
		return v;
	}
}
