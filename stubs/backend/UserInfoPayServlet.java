// Stand-in backend: UserInfoPayServlet — the VIP price list, and the pay orders behind the four
// signing servlets (AlipayPcVipSign, AlipayPcExcessSign, WxpayPcVipSign, WxpayPcExcessSign).
// An order grants nothing until it is paid, and only paid(orderNo) — the pay provider's notice,
// which no part of the app can send — marks it paid; tests call it for a payment that went through.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfoPayServlet implements Servlet {
	/** VIP periods as the client reads them: 1/2/3 years, then 1/3/6 months (codes ≥ 10 are tenths of months). */
	private static final String[] YEARS = { "1", "2", "3", "10", "30", "60" };
	private static final int[] PRICES = { 600, 1000, 1300, 60, 170, 330 };

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		case "findVIPTypeNew": {
			JsonArray types = new JsonArray();
			for (int i = 0; i < YEARS.length; i++) {
				JsonObject t = new JsonObject();
				t.addProperty("year", YEARS[i]);
				t.addProperty("price", PRICES[i]);
				types.add(t);
			}
			return types;
		}
		default:
			throw Call.noMethod(method);
		}
	}

	/** The price of a VIP period code, or null for an unknown code. */
	static BigDecimal vipPrice(String year) {
		for (int i = 0; i < YEARS.length; i++) {
			if (YEARS[i].equals(year)) {
				return new BigDecimal(PRICES[i]);
			}
		}
		return null;
	}

	/**
	 * What the signing servlets answer: a new unpaid order and its pay data under payKey
	 * ("content" for Alipay, "wxpaydate" for WeChat), as {status:"OK", ...}; else {status:"ERROR", reason}.
	 * vip: operateType 0 buys the period `type` for oneself, 1 pays a friend's pending request for it;
	 * else `type` is "amount" (balance) or "score" (points) bought for `price` yuan.
	 */
	static Object sign(boolean vip, JsonObject params, Call call, String payKey) {
		try {
			JsonObject u = call.user();
			String type = Call.str(params, "type");
			JsonObject order = new JsonObject();
			BigDecimal price;
			if (!vip) {
				price = params.has("price") ? params.get("price").getAsBigDecimal() : BigDecimal.ZERO;
				if (price.signum() <= 0 || !(type.equals("amount") || type.equals("score"))) {
					throw Call.fail("充值金额必须大于0元");
				}
			} else if (Call.num(params, "operateType") == 1) {
				JsonObject agency = UserAgencyPayServlet.pending(u, type);
				if (agency == null) {
					throw Call.fail("代付订单无效");
				}
				order.addProperty("agencyId", Call.num(agency, "id"));
				price = agency.get("price").getAsBigDecimal();
				type = "agency";
			} else {
				price = vipPrice(type);
				if (price == null) {
					throw Call.fail("请选择开通类型");
				}
				order.addProperty("vipType", type);
				type = "vip";
			}
			int id = Store.nextId("payOrder");
			String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
			order.addProperty("id", id);
			order.addProperty("orderNo", orderNo);
			order.addProperty("userInfoId", Call.num(u, "id"));
			order.addProperty("goods", type);
			order.addProperty("price", price);
			order.addProperty("status", "0");
			order.addProperty("createDate", Store.now());
			Store.table("payOrder").add(order);
			JsonObject reply = Call.ok();
			reply.addProperty(payKey, "out_trade_no=\"" + orderNo + "\"&total_fee=\"" + price.toPlainString() + "\"");
			return Call.whole(reply);
		} catch (Call.Fail f) {
			return Call.whole(Call.error(f.getMessage()));
		}
	}

	/** Test hook: the pay provider reports the order paid; the server then grants what was bought. */
	public static void paid(String orderNo) {
		synchronized (Store.class) {
			for (JsonObject o : Store.table("payOrder")) {
				if (Call.str(o, "orderNo").equals(orderNo) && Call.str(o, "status").equals("0")) {
					o.addProperty("status", "1");
					JsonObject u = Store.byId("user", Call.num(o, "userInfoId"));
					BigDecimal price = o.get("price").getAsBigDecimal();
					switch (Call.str(o, "goods")) {
					case "vip":
						grantVip(u, Call.str(o, "vipType"));
						break;
					case "amount":
						UserInfoRecordsServlet.addAmount(u, price, "充值");
						break;
					case "score":
						UserInfoScoreRecordsServlet.addScore(u, UserInfoScoreRecordsServlet.points(u, price), "购买积分");
						break;
					default: // agency: the friend paid for the requester's VIP
						JsonObject agency = Store.byId("userAgencyPay", Call.num(o, "agencyId"));
						agency.addProperty("status", "3");
						agency.addProperty("updateDate", Store.now());
						grantVip(Store.byId("user", Call.num(agency, "userInfoId")), Call.str(agency, "vipType"));
					}
					return;
				}
			}
			throw new IllegalArgumentException("no unpaid order " + orderNo);
		}
	}

	/** Makes the user VIP for the period, from the current expiry if still a VIP, else from now. */
	private static void grantVip(JsonObject u, String year) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		try {
			if (Call.num(u, "roleId") == 2 && f.parse(Call.str(u, "validTime")).after(c.getTime())) {
				c.setTime(f.parse(Call.str(u, "validTime")));
			}
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
		int code = Integer.parseInt(year);
		c.add(Calendar.MONTH, code >= 10 ? code / 10 : code * 12);
		u.addProperty("roleId", 2);
		u.addProperty("roleName", "VIP会员");
		u.addProperty("validTime", f.format(c.getTime()));
		u.addProperty("day", new BigDecimal(c.getTimeInMillis() - System.currentTimeMillis())
				.divide(new BigDecimal(86400000L), 0, RoundingMode.CEILING).intValue());
	}
}
