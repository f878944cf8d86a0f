// Stand-in backend: AdvertisingServlet — the home screen's banners (table "advertising": pathUrl, type,
// content), in the order they were added.
package backend;

import com.google.gson.JsonObject;

public class AdvertisingServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		if (!"getListByParams".equals(method)) {
			throw Call.noMethod(method);
		}
		return Store.table("advertising");
	}
}
