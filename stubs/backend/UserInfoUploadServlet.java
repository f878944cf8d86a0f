// Stand-in backend: UserInfoUploadServlet — a user's profile with an optional avatar file (multipart):
// "update" completes a registration (by account, no session), "updateInfo" edits the signed-in user.
package backend;

import com.google.gson.JsonObject;

public class UserInfoUploadServlet implements Servlet {
	private static final String[] FIELDS = { "name", "mainBusiness", "tel", "address", "proAreaId", "proAreaName",
			"cityAreaId", "cityAreaName", "mapLat", "mapLong", "refereeName" };

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		JsonObject u;
		if ("update".equals(method)) {
			u = Store.userByAccount(Call.str(params, "account"));
			if (u == null) {
				throw Call.fail("账号未注册");
			}
		} else if ("updateInfo".equals(method)) {
			u = call.user();
		} else {
			throw Call.noMethod(method);
		}
		for (String key : FIELDS) {
			if (params.has(key)) { // keys the client leaves out (e.g. no new map point) keep their value
				u.add(key, params.get(key));
			}
		}
		for (String url : call.files.values()) {
			u.addProperty("imageUrl", url);
		}
		return null;
	}
}
