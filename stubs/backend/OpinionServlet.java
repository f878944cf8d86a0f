// Stand-in backend: OpinionServlet — feedback (意见反馈) sent from FeedBackActivity, kept in table "opinion".
package backend;

import com.google.gson.JsonObject;

public class OpinionServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "insert": {
			JsonObject o = new JsonObject();
			o.addProperty("id", Store.nextId("opinion"));
			for (String key : new String[] { "opinionId", "opinionName", "content", "opinionMoblie" }) {
				o.addProperty(key, Call.str(params, key));
			}
			o.addProperty("createDate", Store.now());
			Store.table("opinion").add(o);
			return Call.ok();
		}
		default:
			throw Call.noMethod(method);
		}
	}
}
