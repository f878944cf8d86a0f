// Stand-in backend: ContactServlet — the directory's (绿园通讯录) entries, table "directory" rows
// {id, typeId, name, areaName, job, company, address, phoneOne..phoneThree, qq, url, description
// (what they sell), purchase (what they buy), icon}: reference data the server holds.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ContactServlet implements Servlet {

	/** Search param → the entry's fields it is looked for in. */
	private static final String[][] FIELDS = { { "name", "name" }, { "company", "company" }, { "address", "address" },
			{ "contactway", "phoneOne", "phoneTwo", "phoneThree" }, { "qq", "qq" },
			{ "description", "description" }, { "purchase", "purchase" } };

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "findContact": {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : Store.table("directory")) {
				if (Call.num(params, "type") <= 0 || Call.num(params, "type") == Call.num(c, "typeId")) {
					boolean match = true;
					for (String[] f : FIELDS) {
						String word = Call.str(params, f[0]);
						boolean found = false;
						for (int i = 1; i < f.length; i++) {
							found |= Call.str(c, f[i]).contains(word);
						}
						match &= found;
					}
					if (match) {
						rows.add(c);
					}
				}
			}
			return Store.page(rows, params);
		}
		default:
			throw Call.noMethod(method);
		}
	}
}
