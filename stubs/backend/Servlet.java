// Stand-in backend: one servlet of the app's server. StandInServer loads backend.<Name> for a request
// to .../<Name> and calls handle once per request, one request at a time (under Store's lock).
package backend;

import com.google.gson.JsonObject;

public interface Servlet {
	/**
	 * method and params come from the request's message ({} when it sends no params; method is null
	 * for the signing servlets that send none). Returns the reply's conent (null: no conent key) or
	 * Call.whole(...) for a reply of another shape; refuses by throwing Call.Fail.
	 */
	Object handle(String method, JsonObject params, Call call) throws Exception;
}
