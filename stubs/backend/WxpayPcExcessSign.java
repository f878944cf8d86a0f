// Stand-in backend: WxpayPcExcessSign — signs a balance/points order ({operateType, type, price}) for WeChat pay; the order stays
// unpaid until the pay provider reports it paid (UserInfoPayServlet.paid). No method is sent.
package backend;

import com.google.gson.JsonObject;

public class WxpayPcExcessSign implements Servlet {
	@Override
	public Object handle(String method, JsonObject params, Call call) {
		return UserInfoPayServlet.sign(false, params, call, "wxpaydate");
	}
}
