// Stand-in backend: WxpayPcVipSign — signs a VIP order ({operateType, type}) for WeChat pay; the order stays
// unpaid until the pay provider reports it paid (UserInfoPayServlet.paid). No method is sent.
package backend;

import com.google.gson.JsonObject;

public class WxpayPcVipSign implements Servlet {
	@Override
	public Object handle(String method, JsonObject params, Call call) {
		return UserInfoPayServlet.sign(true, params, call, "wxpaydate");
	}
}
