// Stand-in backend: ContactTypeServlet — the directory's (绿园通讯录) categories, table "directoryType"
// rows {id, name}: reference data the server holds (tests seed it through Store).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ContactTypeServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "findContactTypeList": {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject t : Store.table("directoryType")) {
				if (Call.str(t, "name").contains(Call.str(params, "name"))) {
					rows.add(t);
				}
			}
			JsonObject page = Store.page(rows, params);
			page.add("list", page.remove("result"));
			return page;
		}
		default:
			throw Call.noMethod(method);
		}
	}
}
