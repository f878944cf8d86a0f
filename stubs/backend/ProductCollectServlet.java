// Stand-in backend: ProductCollectServlet — the signed-in user's favourites (table "collect"): products
// (type 0, from the product detail) and project purchases (type 1, from PurPopActivity).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ProductCollectServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		JsonObject me = call.user();
		JsonObject mine = null;
		for (JsonObject c : Store.table("collect")) {
			if (Call.num(c, "userInfoId") == Call.num(me, "id") && Call.num(c, "productId") == Call.num(params, "productId")
					&& Call.num(c, "type") == Call.num(params, "type")) {
				mine = c;
			}
		}
		switch (method) {
		case "insert":
			if (Call.num(params, "type") == 0 && Store.byId("product", Call.num(params, "productId")) == null) {
				throw Call.fail("产品不存在");
			}
			if (mine == null) {
				mine = new JsonObject();
				mine.addProperty("id", Store.nextId("collect"));
				mine.addProperty("userInfoId", Call.num(me, "id"));
				mine.addProperty("productId", Call.num(params, "productId"));
				mine.addProperty("type", Call.num(params, "type"));
				mine.addProperty("status", "0"); // "0": collected, as the detail reads it
				mine.addProperty("createDate", Store.now());
				Store.table("collect").add(mine);
			}
			return Call.ok();
		case "deleteByParam":
			Store.table("collect").remove(mine);
			return Call.ok();
		case "getListByParam": { // [] or [the favourite]
			JsonArray list = new JsonArray();
			if (mine != null) {
				list.add(mine);
			}
			return list;
		}
		case "getCollectByUserInfoId": { // my favourite products that still exist
			JsonArray list = new JsonArray();
			for (JsonObject c : Store.table("collect")) {
				JsonObject p = Store.byId("product", Call.num(c, "productId"));
				if (Call.num(c, "userInfoId") == Call.num(me, "id") && Call.num(c, "type") == 0 && p != null) {
					list.add(ProductServlet.withSeller(p));
				}
			}
			return list;
		}
		default:
			throw Call.noMethod(method);
		}
	}
}
