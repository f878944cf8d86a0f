package com.welveto.module.product.view;

import backend.Store;
import backend.UserInfoServlet;

import com.google.gson.JsonObject;
import com.welveto.TestSupport;

/** Server state the purchase-request and project-purchase tests start from. */
public final class NeedSeed {
    private NeedSeed() {
    }

    /** A fresh server with this user, who filled in the profile and bound a default contact (HomeFragment asks for both); logged in. */
    public static JsonObject member(String phone) {
        return member(phone, 1);
    }

    /** The same, as a member of this role (2: VIP). */
    public static JsonObject member(String phone, int roleId) {
        JsonObject u = profile(TestSupport.registeredUser(phone, "123456"), "苗圃" + phone);
        u.addProperty("roleId", roleId);
        TestSupport.logIn(phone, "123456");
        return u;
    }

    /** Another registered user with a profile, an uploaded icon and a default contact phone 0 + phone. */
    public static JsonObject other(String phone) {
        JsonObject u = profile(UserInfoServlet.newUser(phone, "x"), "园林" + phone);
        Store.putFile("/upload/" + phone + ".png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        u.addProperty("imageUrl", "http://www.shop.example/upload/" + phone + ".png");
        return u;
    }

    private static JsonObject profile(JsonObject u, String name) {
        u.addProperty("name", name);
        u.addProperty("mainBusiness", "苗木");
        u.addProperty("tel", "025-1234567");
        u.addProperty("address", "南京");
        u.addProperty("proAreaId", 10);
        u.addProperty("proAreaName", "江苏");
        u.addProperty("cityAreaId", 1001);
        u.addProperty("cityAreaName", "南京");
        JsonObject c = new JsonObject();
        c.addProperty("id", Store.nextId("contact"));
        c.addProperty("userInfoId", u.get("id").getAsInt());
        c.addProperty("defaultStatus", "1");
        c.addProperty("bindMobile1", "0" + u.get("account").getAsString());
        Store.table("contact").add(c);
        return u;
    }

    /** A purchase request of the user as publishing makes it, on shelf (status 1) or off (0). */
    public static JsonObject request(JsonObject u, String content, int status) {
        JsonObject p = new JsonObject();
        p.addProperty("id", Store.nextId("purchase"));
        p.addProperty("userInfoId", u.get("id").getAsInt());
        p.addProperty("userInfoName", u.get("name").getAsString());
        p.addProperty("content", content);
        p.addProperty("priceAsk", "12");
        p.addProperty("number", "300");
        p.addProperty("otherAsk", "");
        p.addProperty("areaId", 10);
        p.addProperty("areaName", "江苏");
        p.addProperty("cityAreaName", "南京");
        p.addProperty("branchClassId", 1);
        p.addProperty("createDate", Store.now());
        p.addProperty("updateDate", Store.now());
        p.addProperty("availableStatus", status);
        p.addProperty("availableStatusAdmin", "1");
        Store.table("purchase").add(p);
        return p;
    }
}
