// Stand-in backend: AlipayPcVipSign — signs a VIP order ({operateType, type}) for Alipay pay; the order stays
// unpaid until the pay provider reports it paid (UserInfoPayServlet.paid). No method is sent.
package backend;

import com.google.gson.JsonObject;

public class AlipayPcVipSign implements Servlet {
	@Override
	public Object handle(String method, JsonObject params, Call call) {
		return UserInfoPayServlet.sign(true, params, call, "content");
	}
}
