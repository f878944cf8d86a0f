// Stand-in backend: ProductEvaluateServlet — reviews (table "evaluate") of a product (type 0) or a purchase
// request (type 1). A new review waits for the staff's check (checkStatus "0"; "1" once passed, as the app
// tells the reviewer) and only checked reviews are listed and averaged.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ProductEvaluateServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "getListProductEvaluateInfo": {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			double sum = 0;
			for (JsonObject e : Store.table("evaluate")) {
				if (Call.num(e, "type") == Call.num(params, "type") && Call.num(e, "productId") == Call.num(params, "productId")
						&& "1".equals(Call.str(e, "checkStatus"))) {
					rows.add(0, e); // newest first
					sum += Call.num(e, "evaluateScore");
				}
			}
			JsonObject conent = new JsonObject();
			if (rows.isEmpty()) {
				conent.addProperty("evaluates", "null"); // the client's "no reviews"
			} else {
				conent.add("evaluates", Store.page(rows, params));
			}
			conent.addProperty("avgScore", rows.isEmpty() ? 0 : sum / rows.size());
			conent.addProperty("distance", "null"); // the request tells no place to measure from: the client shows 0
			return conent;
		}
		case "insert": {
			JsonObject me = call.user();
			boolean anonymous = Call.num(params, "isAnonymity") == 1;
			JsonObject e = new JsonObject();
			e.addProperty("id", Store.nextId("evaluate"));
			for (String key : new String[] { "productName", "userInfoName", "content" }) {
				e.addProperty(key, Call.str(params, key));
			}
			for (String key : new String[] { "type", "productId", "userInfoId", "evaluateScore", "isAnonymity" }) {
				e.addProperty(key, Call.num(params, key));
			}
			e.addProperty("evaluateId", Call.num(me, "id"));
			e.addProperty("evaluateName", anonymous ? "" : Call.str(me, "name"));
			e.addProperty("checkStatus", "0");
			e.addProperty("createDate", Store.now());
			Store.table("evaluate").add(e);
			return Call.ok();
		}
		default:
			throw Call.noMethod(method);
		}
	}
}
