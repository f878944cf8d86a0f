// Stand-in backend: AreaServlet — the provinces and cities (table "area", seeded from areas.json) and
// the number of users per province for the home screen.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class AreaServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		if ("getListByParam".equals(method)) {
			return Store.table("area");
		}
		if (!"getListNameCount".equals(method)) {
			throw Call.noMethod(method);
		}
		JsonArray list = new JsonArray();
		for (JsonObject a : Store.table("area")) {
			int count = 0;
			for (JsonObject u : Store.table("user")) {
				if (Call.num(u, "proAreaId") == Call.num(a, "id")) {
					count++;
				}
			}
			if ("0".equals(Call.str(a, "parentId")) && count > 0) {
				JsonObject row = new JsonObject();
				row.addProperty("proAreaId", Call.num(a, "id"));
				row.addProperty("proAreaName", Call.str(a, "name"));
				row.addProperty("count", count);
				list.add(row);
			}
		}
		JsonObject conent = new JsonObject();
		conent.add("list", list);
		conent.addProperty("sum", Store.table("user").size());
		return conent;
	}
}
