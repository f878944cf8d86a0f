// Stand-in backend: MessageServlet — the site messages a user received (table "message", filled by
// MessageTaskServlet): the unread count, the list, one message's detail, marking read and deleting.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MessageServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		int me = Call.num(call.user(), "id");
		List<JsonObject> mine = new ArrayList<JsonObject>(); // newest first
		for (JsonObject m : Store.table("message")) {
			if (Call.num(m, "receiveId") == me) {
				mine.add(0, m);
			}
		}
		JsonObject conent = new JsonObject();
		switch (method) {
		case "getSendStatusCountByMap": {
			int count = 0;
			for (JsonObject m : mine) {
				count += Call.str(m, "lookStatus").equals(Call.str(params, "lookStatus")) ? 1 : 0;
			}
			conent.addProperty("count", count);
			return conent;
		}
		case "findMessage":
			return Store.page(mine, params);
		case "findMessageDetail": {
			JsonArray message = new JsonArray();
			message.add(one(mine, Call.str(params, "id")));
			conent = Call.ok();
			conent.add("message", message);
			return conent;
		}
		case "updateLookstatus":
			one(mine, Call.str(params, "id")).addProperty("lookStatus", "1");
			return null;
		case "deleteMessage": {
			List<JsonObject> gone = mine;
			if (!"all".equals(Call.str(params, "operateType"))) {
				gone = new ArrayList<JsonObject>();
				for (String id : Call.str(params, "deleteId").split("#")) {
					gone.add(one(mine, id));
				}
			}
			Store.table("message").removeAll(gone);
			return Call.ok();
		}
		default:
			throw Call.noMethod(method);
		}
	}

	/** One of my messages by id; refuses one that is not (or no longer) there. */
	private static JsonObject one(List<JsonObject> mine, String id) throws Call.Fail {
		for (JsonObject m : mine) {
			if (Call.str(m, "id").equals(id)) {
				return m;
			}
		}
		throw Call.fail("消息不存在");
	}
}
