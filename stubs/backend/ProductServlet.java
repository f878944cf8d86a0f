// Stand-in backend: ProductServlet — products for sale (table "product"): browsing, publishing and managing.
package backend;

import com.google.gson.JsonObject;

public class ProductServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method == null ? "" : method) {
		default:
			throw Call.noMethod(method);
		}
	}
}
