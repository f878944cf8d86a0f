// Stand-in backend: WebTemplateUserServlet — the micro-site (微官网) template each user chose. The
// templates themselves are the app's own (its local webTemplate table); the server keeps the choice
// (table "webTemplateUser") and the user's micro-site address, also kept as the user's "url".
package backend;

import com.google.gson.JsonObject;

public class WebTemplateUserServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "getUserTempLate":
			// no conent until the user has chosen a template
			return chosen(Call.num(params, "userInfoId"));
		case "chooseTemplate": {
			JsonObject u = call.user();
			JsonObject t = chosen(Call.num(u, "id"));
			if (t == null) {
				t = new JsonObject();
				t.addProperty("id", Store.nextId("webTemplateUser"));
				t.addProperty("userInfoId", Call.num(u, "id"));
				Store.table("webTemplateUser").add(t);
			}
			String codeUrl = Call.str(params, "templateUrl") + "?userInfoId=" + Call.num(u, "id");
			t.addProperty("webTemplateId", Call.num(params, "webTemplateId"));
			t.addProperty("webTemplateName", Call.str(params, "webTemplateName"));
			t.addProperty("codeUrl", codeUrl);
			u.addProperty("url", codeUrl);
			return Call.ok();
		}
		default:
			throw Call.noMethod(method);
		}
	}

	private static JsonObject chosen(int userInfoId) {
		for (JsonObject t : Store.table("webTemplateUser")) {
			if (Call.num(t, "userInfoId") == userInfoId) {
				return t;
			}
		}
		return null;
	}
}
