// Stand-in backend: CouponDetailServlet — whether a user has got a coupon yet, i.e. redeemed one
// (CouponServlet keeps who did in table "coupon").
package backend;

import com.google.gson.JsonObject;

public class CouponDetailServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "checkUserWhetherOrNotGetACouponDetail": {
			int me = Call.num(call.user(), "id");
			for (JsonObject c : Store.table("coupon")) {
				if (Call.num(c, "userInfoId") == me) {
					return Call.ok();
				}
			}
			JsonObject no = new JsonObject();
			no.addProperty("status", "NO");
			return no;
		}
		default:
			throw Call.noMethod(method);
		}
	}
}
