// Stand-in backend: ProductServlet — products for sale (table "product"): browsing, publishing and managing.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ProductServlet implements Servlet {

	@Override
	public Object handle(String method, JsonObject params, Call call) throws Exception {
		switch (method) {
		// publishing and managing my products: rows carry the keys of the app's Product bean
		case "addProduct": {
			JsonObject u = call.user();
			for (JsonObject p : Store.table("product")) {
				if (Call.num(p, "userInfoId") == Call.num(u, "id") && Call.str(p, "name").equals(Call.str(params, "name"))) {
					throw Call.fail("该产品已发布");
				}
			}
			newProduct(u, params);
			return Call.ok();
		}
		case "getProductByUserInfoIdAndStatus": {
			int me = Call.num(call.user(), "id");
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject p : Store.table("product")) {
				if (Call.num(p, "userInfoId") == me && Call.num(p, "availableStatus") == Call.num(params, "availableStatus")) {
					mine.add(p);
				}
			}
			Store.lastUpdatedFirst(mine); // last published or refreshed first
			return mine;
		}
		case "updateAvailable":
			myProduct(call.user(), Call.num(params, "id")).addProperty("availableStatus", Call.num(params, "availableStatus"));
			return Call.ok();
		case "delete":
			Store.table("product").remove(myProduct(call.user(), Call.num(params, "id")));
			return Call.ok();
		case "updatProduct":
			fillProduct(myProduct(call.user(), Call.num(params, "id")), params);
			return Call.ok();
		case "updateProductTime": {
			JsonObject u = call.user();
			int refreshed = 0;
			for (String id : Call.str(params, "operateId").split("#")) {
				refreshed += refresh(u, myProduct(u, Integer.parseInt(id))) ? 1 : 0;
			}
			JsonObject conent = Call.ok();
			conent.addProperty("successNumber", refreshed);
			return conent;
		}
		case "getPageListByParam": { // by category, by province, newest first; the search sends "search"
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : Store.table("product")) {
				if (onSale(p) && (Call.num(params, "areaId") <= 0 || Call.num(params, "areaId") == Call.num(p, "areaId"))
						&& (Call.num(params, "branchClassId") <= 0
								|| Call.num(params, "branchClassId") == Call.num(p, "branchClassId"))
						&& Call.str(p, "name").contains(Call.str(params, "search"))) {
					rows.add(withSeller(p));
				}
			}
			Store.lastUpdatedFirst(rows);
			return Store.page(rows, params);
		}
		case "getProductDetail": {
			JsonObject p = Store.byId("product", Call.num(params, "id"));
			if (p == null) {
				throw Call.fail("产品不存在");
			}
			JsonObject d = withSeller(p);
			int count = 0;
			for (JsonObject q : Store.table("product")) {
				count += onSale(q) && Call.num(q, "userInfoId") == Call.num(p, "userInfoId") ? 1 : 0;
			}
			JsonArray images = new JsonArray();
			for (int type = 0; type < 2; type++) { // 0 the gallery (imageUrls), 1 the introduction (detailImagePath)
				if (p.has(type == 0 ? "imageUrls" : "detailImagePath")) {
					for (JsonElement url : p.getAsJsonArray(type == 0 ? "imageUrls" : "detailImagePath")) {
						JsonObject image = new JsonObject();
						image.addProperty("type", type);
						image.add("imageUrl", url);
						images.add(image);
					}
				}
			}
			d.addProperty("userIcon", Call.str(Store.byId("user", Call.num(p, "userInfoId")), "imageUrl"));
			d.addProperty("productCount", count);
			d.add("productImages", images);
			return d;
		}
		case "updateBrowseNum": {
			JsonObject p = Store.byId("product", Call.num(params, "id"));
			if (p == null) {
				throw Call.fail("产品不存在");
			}
			p.addProperty("browseNum", Call.num(p, "browseNum") + Call.num(params, "browseNum"));
			return null;
		}
		case "getProductUserInfoByUserInfoId": { // a seller and the seller's products on sale
			JsonObject u = UserInfoServlet.seller(Call.num(params, "userInfoId"));
			JsonArray list = new JsonArray();
			for (JsonObject p : Store.table("product")) {
				if (onSale(p) && Call.num(p, "userInfoId") == Call.num(u, "id")) {
					list.add(withSeller(p));
				}
			}
			JsonObject conent = new JsonObject();
			conent.add("userInfo", Store.publicUser(u));
			conent.add("list", list);
			return conent;
		}
		case "getHistoryInfo": { // the products of the ids the app recorded when they were viewed: "3,1,"
			call.user();
			JsonArray list = new JsonArray();
			for (String id : Call.str(params, "historyId").split(",")) {
				JsonObject p = id.length() == 0 ? null : Store.byId("product", Integer.parseInt(id));
				if (p != null) {
					list.add(withSeller(p));
				}
			}
			return list;
		}
		default:
			throw Call.noMethod(method);
		}
	}

	/** A product row as addProduct makes it from the client's params (a test may call it to seed one). */
	public static JsonObject newProduct(JsonObject user, JsonObject params) {
		JsonObject p = new JsonObject();
		p.addProperty("id", Store.nextId("product"));
		p.addProperty("userInfoId", Call.num(user, "id"));
		for (String key : new String[] { "userInfoName", "areaName", "cityAreaName", "mapLat", "mapLong", "checkStatus" }) {
			p.addProperty(key, Call.str(params, key));
		}
		p.addProperty("areaId", Call.num(params, "areaId"));
		p.addProperty("cityAreaId", Call.num(params, "cityAreaId"));
		p.addProperty("availableStatus", Call.num(params, "availableStatus"));
		p.addProperty("availableStatusAdmin", "1");
		p.addProperty("browseNum", 0);
		p.addProperty("soldNumber", "0");
		p.addProperty("createDate", Store.now());
		fillProduct(p, params);
		Store.table("product").add(p);
		return p;
	}

	/** Sets what the publish and edit screens send: texts, category, the "url#url" picture lists. */
	private static void fillProduct(JsonObject p, JsonObject params) {
		for (String key : new String[] { "name", "newPrice", "standard", "branchClassName", "description" }) {
			p.addProperty(key, Call.str(params, key));
		}
		p.addProperty("number", Call.num(params, "number"));
		p.addProperty("branchClassId", Call.num(params, "branchClassId"));
		JsonArray top = imageList(params, "productTop");
		p.add("imageUrls", top);
		p.addProperty("imageTop", top.size() > 0 ? top.get(0).getAsString() : "");
		p.add("detailImagePath", imageList(params, "productDetail"));
		p.addProperty("updateDate", Store.now());
	}

	private static JsonArray imageList(JsonObject params, String key) {
		JsonArray urls = new JsonArray();
		for (String url : Call.str(params, key).split("#")) {
			if (url.length() > 0) {
				urls.add(url);
			}
		}
		return urls;
	}

	/** The signed-in user's product with this id; refuses a missing one or another's. */
	private static JsonObject myProduct(JsonObject user, int id) throws Call.Fail {
		JsonObject p = Store.byId("product", id);
		if (p == null || Call.num(p, "userInfoId") != Call.num(user, "id")) {
			throw Call.fail("产品不存在");
		}
		return p;
	}

	/** A VIP (roleId 2) refreshes a row of theirs at will, others once a day: it then counts as updated now. Whether it did. */
	static boolean refresh(JsonObject user, JsonObject row) {
		String today = Store.now().substring(0, 10);
		if (Call.num(user, "roleId") != 2 && today.equals(Call.str(row, "refreshDay"))) {
			return false;
		}
		row.addProperty("refreshDay", today);
		row.addProperty("updateDate", Store.now());
		return true;
	}

	/** Listed by its seller and not taken off by the administrator. */
	static boolean onSale(JsonObject p) {
		return Call.num(p, "availableStatus") == 1 && !"0".equals(Call.str(p, "availableStatusAdmin"));
	}

	/**
	 * A product row (kept in bean Product's shape: imageTop, imageUrls and detailImagePath arrays, number,
	 * browseNum...) or a purchase request as the lists and the details read it, with its seller's VIP level,
	 * phones and joining date.
	 */
	static JsonObject withSeller(JsonObject p) {
		JsonObject d = p.deepCopy();
		JsonObject u = Store.byId("user", Call.num(p, "userInfoId"));
		JsonObject bound = Store.defaultContact(u);
		d.addProperty("roleId", Call.num(u, "roleId"));
		d.addProperty("mobile", Call.str(u, "account"));
		d.addProperty("bindMobile", bound == null ? "" : Call.str(bound, "bindMobile1"));
		d.addProperty("userCreate", Call.str(u, "createDate"));
		return d;
	}
}
