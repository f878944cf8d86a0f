// Stand-in backend: MessageSendAreaServlet — the statistics of one of my sent messages: receivers per
// province ("list") and the send / look counts ("messageSendStatus"), as MessageTaskServlet keeps them.
package backend;

import com.google.gson.JsonObject;

public class MessageSendAreaServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		if (!"getUserAreaCountMap".equals(method)) {
			throw Call.noMethod(method);
		}
		JsonObject task = Store.byId("messageTask", Call.num(params, "taskMessageId"));
		if (task == null || Call.num(task, "userInfoId") != Call.num(call.user(), "id")) {
			throw Call.fail("任务不存在");
		}
		JsonObject conent = new JsonObject();
		conent.add("list", task.get("list"));
		conent.add("messageSendStatus", task.get("messageSendStatus"));
		return conent;
	}
}
