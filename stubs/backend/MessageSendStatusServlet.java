// Stand-in backend: MessageSendStatusServlet — counts a receiver's look at a sent site message into its
// task's statistics: lookSum every time, lookCount once per receiver.
package backend;

import com.google.gson.JsonObject;

public class MessageSendStatusServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		if (!"updateCount".equals(method)) {
			throw Call.noMethod(method);
		}
		JsonObject task = Store.byId("messageTask", Call.num(params, "taskMessageId"));
		if (task == null) {
			throw Call.fail("任务不存在");
		}
		JsonObject status = task.getAsJsonObject("messageSendStatus");
		status.addProperty("lookSum", Call.num(status, "lookSum") + Call.num(params, "lookSum"));
		if (!task.getAsJsonArray("lookers").contains(call.user().get("id"))) {
			task.getAsJsonArray("lookers").add(call.user().get("id"));
			status.addProperty("lookCount", Call.num(status, "lookCount") + Call.num(params, "lookCount"));
		}
		return null;
	}
}
