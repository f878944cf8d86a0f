// Stand-in backend: ProjectPurchaseServlet — the project purchases ("采购", table "projectPurchase"): reference
// data the server holds (nobody publishes them in the app), listed by province, search words and order.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectPurchaseServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "findProjectPurchasePageList": {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : Store.table("projectPurchase")) {
				if ((Call.num(params, "provinceId") == 0 || Call.num(params, "provinceId") == Call.num(p, "provinceId"))
						&& Call.str(p, "name").contains(Call.str(params, "name")) && hasWord(p, Call.str(params, "keyWord"))) {
					rows.add(p);
				}
			}
			// orderWay "1"/"2": publish time near→far / far→near; "3"/"4": deadline near→far / far→near
			final int way = Call.num(params, "orderWay");
			final String key = way <= 2 ? "updateTime" : "validDate";
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					int c = Call.str(a, key).compareTo(Call.str(b, key));
					return way == 1 || way == 4 ? -c : c;
				}
			});
			JsonObject paging = new JsonObject();
			paging.addProperty("currentpage", Call.num(params, "currentPage"));
			paging.addProperty("pagesize", Call.num(params, "pageSize"));
			return Store.page(rows, paging);
		}
		default:
			throw Call.noMethod(method);
		}
	}

	/** Whether the project's name or one of its items' names holds the word. */
	private static boolean hasWord(JsonObject p, String word) {
		boolean found = Call.str(p, "name").contains(word);
		if (p.has("itemList")) {
			for (JsonElement item : p.getAsJsonArray("itemList")) {
				found |= Call.str(item.getAsJsonObject(), "name").contains(word);
			}
		}
		return found;
	}
}
