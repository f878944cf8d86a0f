// Stand-in backend: FileUpLoadServlet — a signed-in user's product/message image (a bare multipart
// form: purpose, dateTime, sign, dir, sid, file). The reply's top-level "url" is where it is served.
package backend;

import com.google.gson.JsonObject;

public class FileUpLoadServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		call.user();
		if (call.files.isEmpty()) {
			throw Call.fail("no file");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("resultCode", "0");
		reply.addProperty("url", call.files.values().iterator().next());
		return Call.whole(reply);
	}
}
