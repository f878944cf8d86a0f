/*
 * Builds the browsing fixtures by writing rows into Store tables and creating users through
 * UserInfoServlet and ProductServlet, and opens a product's detail screen. member is the usual
 * entry point: it wipes the Store, creates a seller with a default contact and logs in, so every
 * other fixture must be added after it. Province and branch names are looked up in
 * MiaomutongApp.cityList and branchMap at call time, so they take whatever those lists hold then.
 */
package com.welveto.module.product.view;

import android.content.Intent;

import backend.ProductServlet;
import backend.Store;
import backend.UserInfoServlet;

import com.brilevan.common.CyptoUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welveto.MiaomutongApp;
import com.welveto.TestSupport;
import com.welveto.bean.Product;

import org.robolectric.Robolectric;

/** What the browsing tests share: users, their products, purchase requests and reviews on the stand-in server, a product's detail. */
public final class Browse {
    private Browse() {
    }

    /** A registered user who filled in the profile, as a seller in this province (password "secret1"). */
    public static JsonObject seller(String phone, String name, int province) {
        // The user is stored with the Md5 of "secret1", while logIn is later given the plain
        // "secret1".
        JsonObject u = UserInfoServlet.newUser(phone, CyptoUtils.Md5("secret1"));
        u.addProperty("name", name);
        u.addProperty("mainBusiness", "苗木");
        u.addProperty("tel", phone);
        u.addProperty("address", "苗圃路1号");
        u.addProperty("proAreaId", province);
        u.addProperty("proAreaName", MiaomutongApp.cityList.get(province));
        return u;
    }

    /** The user's default contact, with this first phone. */
    public static JsonObject contact(JsonObject u, String mobile) {
        JsonObject contact = new JsonObject();
        // Ids come from Store.nextId for the "contact" table, so each contact gets its own id.
        contact.addProperty("id", Store.nextId("contact"));
        // The contact is tied to the user by id, and defaultStatus "1" makes it that user's
        // default.
        contact.addProperty("userInfoId", u.get("id").getAsInt());
        contact.addProperty("defaultStatus", "1");
        contact.addProperty("bindMobile1", mobile);
        Store.table("contact").add(contact);
        return contact;
    }

    /** A seller with a bound default contact, signed in through the login screen. */
    public static JsonObject signedIn(String phone, String name) {
        // Unlike member, this uses province 1, keeps the user's own phone as the contact, and
        // leaves existing Store data in place.
        JsonObject u = seller(phone, name, 1);
        contact(u, phone);
        TestSupport.logIn(phone, "secret1");
        return u;
    }

    /** A fresh server with this user, a seller in Jiangsu (10) with a default contact (HomeFragment asks for both); logged in. */
    public static JsonObject member(String phone) {
        return member(phone, 1);
    }

    /** The same, as a member of this role (2: VIP). */
    public static JsonObject member(String phone, int roleId) {
        // Everything seeded before this call is discarded.
        Store.reset();
        JsonObject u = seller(phone, "苗圃" + phone, 10);
        u.addProperty("roleId", roleId);
        // The contact phone is the user's phone with a leading 0, so tests can tell it apart from
        // the login phone.
        contact(u, "0" + phone);
        TestSupport.logIn(phone, "secret1");
        return u;
    }

    /** Another seller in Jiangsu, with an uploaded icon and a default contact phone 0 + phone. */
    public static JsonObject other(String phone) {
        JsonObject u = seller(phone, "园林" + phone, 10);
        contact(u, "0" + phone);
        // The file is stored under the same /upload path that imageUrl names, so loading the icon
        // finds these bytes.
        Store.putFile("/upload/" + phone + ".png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        u.addProperty("imageUrl", "http://www.shop.example/upload/" + phone + ".png");
        return u;
    }

    /** A product on sale, as the publish screen sends it. */
    public static JsonObject product(JsonObject seller, String name, int province, int branch) {
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("newPrice", "120");
        p.addProperty("number", 50);
        p.addProperty("standard", "高1.5米");
        p.addProperty("branchClassId", branch);
        p.addProperty("branchClassName", MiaomutongApp.branchMap.get(branch));
        p.addProperty("areaId", province);
        p.addProperty("areaName", MiaomutongApp.cityList.get(province));
        p.addProperty("cityAreaName", "");
        p.addProperty("userInfoName", seller.get("name").getAsString());
        p.addProperty("availableStatus", 1);
        p.addProperty("description", name + "，长势好");
        // productTop joins two image addresses with '#'; productDetail holds a single one.
        p.addProperty("productTop", "http://www.shop.example/upload/" + name + "1.jpg#http://www.shop.example/upload/" + name + "2.jpg");
        p.addProperty("productDetail", "http://www.shop.example/upload/" + name + "3.jpg");
        // The row ProductServlet stores is returned, so callers see the id and other fields the
        // server assigned.
        return ProductServlet.newProduct(seller, p);
    }

    /** The product's detail, opened as the lists open it, once it has read the product from the server. */
    public static ProductDetailActivity detail(JsonObject p) {
        // The product goes in as the Product bean the lists pass, made from the JSON by Gson.
        Intent intent = new Intent().putExtra("productInfo", new Gson().fromJson(p, Product.class));
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // ProductDetailActivity.product is static and gets its mobile only once the server answer
        // has been read, so this waits for the detail to finish loading.
        TestSupport.waitUntil(() -> ProductDetailActivity.product.getMobile() != null);
        return detail;
    }

    /** A purchase request on show (availableStatus 1), as publishing makes it. */
    public static JsonObject need(JsonObject buyer, String content, int province, int branch) {
        JsonObject n = new JsonObject();
        // Purchase ids come from the "purchase" table's own sequence.
        n.addProperty("id", Store.nextId("purchase"));
        n.addProperty("userInfoId", buyer.get("id").getAsInt());
        for (String key : new String[] {"otherAsk", "cityAreaName", "branchClassName"}) {
            n.addProperty(key, "");
        }
        n.addProperty("content", content);
        n.addProperty("priceAsk", "12");
        n.addProperty("number", "300");
        n.addProperty("userInfoName", buyer.get("name").getAsString());
        n.addProperty("areaId", province);
        n.addProperty("areaName", MiaomutongApp.cityList.get(province));
        n.addProperty("branchClassId", branch);
        n.addProperty("availableStatus", 1);
        n.addProperty("availableStatusAdmin", "1");
        // Both dates are set from Store.now() when the row is created.
        n.addProperty("createDate", Store.now());
        n.addProperty("updateDate", Store.now());
        Store.table("purchase").add(n);
        return n;
    }

    /** A review of a product (type 0) or a purchase request (type 1), already passed by the staff's check. */
    public static void review(JsonObject item, int type, String content, int score) {
        JsonObject e = new JsonObject();
        e.addProperty("id", Store.nextId("evaluate"));
        e.addProperty("type", type);
        // productId holds the id of either a product or a purchase request; type says which.
        e.addProperty("productId", item.get("id").getAsInt());
        e.addProperty("evaluateName", "老客户");
        e.addProperty("content", content);
        e.addProperty("evaluateScore", score);
        e.addProperty("checkStatus", "1");
        e.addProperty("createDate", Store.now());
        Store.table("evaluate").add(e);
    }
}
