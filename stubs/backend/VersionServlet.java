// Stand-in backend: VersionServlet — the app versions published (table "version": versionNumber, and
// the download address under the key the app reads, "adderss"), newest first.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VersionServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "getListByParam": {
			List<JsonObject> rows = new ArrayList<JsonObject>(Store.table("version"));
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Call.num(b, "versionNumber") - Call.num(a, "versionNumber");
				}
			});
			return rows;
		}
		default:
			throw Call.noMethod(method);
		}
	}
}
