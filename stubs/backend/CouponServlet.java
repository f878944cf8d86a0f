// Stand-in backend: CouponServlet — recharge coupon codes (兑换码, table "coupon": password = the code,
// amount, used). Redeeming one credits its amount to the balance of the account entered and keeps who
// redeemed it. The client reads conent.status "0" as done.
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

public class CouponServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "updateRechargeCoupon": {
			JsonObject me = call.user();
			JsonObject to = Store.userByAccount(Call.str(params, "account"));
			if (to == null) {
				throw Call.fail("该号码未注册");
			}
			for (JsonObject c : Store.table("coupon")) {
				if (Call.str(c, "password").equals(Call.str(params, "password")) && !c.get("used").getAsBoolean()) {
					c.addProperty("used", true);
					c.addProperty("userInfoId", Call.num(me, "id"));
					c.addProperty("account", Call.str(to, "account"));
					c.addProperty("useDate", Store.now());
					UserInfoRecordsServlet.addAmount(to, c.get("amount").getAsBigDecimal(), "兑换码充值");
					JsonObject done = new JsonObject();
					done.addProperty("status", "0");
					return done;
				}
			}
			throw Call.fail("兑换码无效或已使用");
		}
		default:
			throw Call.noMethod(method);
		}
	}

	/** A coupon code worth amount yuan, not yet redeemed, as the operator hands them out (for tests). */
	public static void hold(String code, BigDecimal amount) {
		JsonObject c = new JsonObject();
		c.addProperty("id", Store.nextId("coupon"));
		c.addProperty("password", code);
		c.addProperty("amount", amount);
		c.addProperty("used", false);
		Store.table("coupon").add(c);
	}
}
