// Stand-in backend: ProjectPurchaseDetailServlet — one project purchase's items, and whether the user
// collected it (a row of table "collect" with type 1, kept by ProductCollectServlet).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ProjectPurchaseDetailServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "findProjectPurchaseDetail": {
			JsonObject p = Store.byId("projectPurchase", Call.num(params, "purchaseId"));
			if (p == null) {
				throw Call.fail("采购信息不存在");
			}
			String collected = "0";
			for (JsonObject c : Store.table("collect")) {
				if (Call.num(c, "type") == 1 && Call.num(c, "productId") == Call.num(p, "id")
						&& Call.num(c, "userInfoId") == Call.num(params, "userId")) {
					collected = "1";
				}
			}
			JsonObject conent = new JsonObject();
			conent.addProperty("isCollect", collected);
			conent.add("itemList", p.has("itemList") ? p.get("itemList") : new JsonArray());
			return conent;
		}
		default:
			throw Call.noMethod(method);
		}
	}
}
