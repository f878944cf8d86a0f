// Stand-in backend: what a servlet gets besides method and params (the caller's session, the files
// it uploaded), the ways to refuse or to answer outside the usual envelope, and small param readers.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Call {
	/** The top-level sid, else params.sid; null when neither is sent. */
	public final String sid;
	/** Uploaded file name → the http URL it is now served at (empty unless multipart). */
	public final Map<String, String> files;

	Call(String sid, Map<String, String> files) {
		this.sid = sid;
		this.files = files;
	}

	/** The signed-in user (the live row of table "user"); refuses when sid is no open session. */
	public JsonObject user() throws Fail {
		JsonObject user = Store.userBySid(sid);
		if (user == null) {
			throw new Fail("-1", "请先登录");
		}
		return user;
	}

	/** A refusal: resultCode code, conent {status:"ERROR", reason}. */
	public static class Fail extends Exception {
		final String code;

		public Fail(String code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	/** Refuses with resultCode "1" and the reason the client shows. */
	public static Fail fail(String reason) {
		return new Fail("1", reason);
	}

	/** The unknown-method refusal every servlet's switch ends with. */
	public static Fail noMethod(String method) {
		return new Fail("404", "no such method: " + method);
	}

	/** A reply sent as it is, for the servlets whose client reads no resultCode/conent envelope. */
	public static Whole whole(JsonObject reply) {
		return new Whole(reply);
	}

	static class Whole {
		final JsonObject reply;

		Whole(JsonObject reply) {
			this.reply = reply;
		}
	}

	/** {status:"OK"}, the success conent many client sites check. */
	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", "OK");
		return o;
	}

	/** {status:"ERROR", reason}, the refusal conent whose reason the client shows. */
	public static JsonObject error(String reason) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "ERROR");
		o.addProperty("reason", reason);
		return o;
	}

	/** The value as text; "" when missing or null. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The value as a number (also from text, as clients send some numbers as strings); 0 when missing or blank. */
	public static int num(JsonObject o, String key) {
		String s = str(o, key).trim();
		return s.length() == 0 ? 0 : (int) Double.parseDouble(s);
	}
}
