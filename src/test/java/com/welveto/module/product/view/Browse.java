package com.welveto.module.product.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.ProductServlet;
import backend.Store;
import backend.UserInfoServlet;

import com.brilevan.common.CyptoUtils;
import com.google.gson.JsonObject;
import com.welveto.MiaomutongApp;
import com.welveto.TestSupport;

/** What the browsing tests share: sellers and their products on the stand-in server, the rows of a list. */
public final class Browse {
    private Browse() {
    }

    /** A registered user who filled in the profile, as a seller in this province (password "secret1"). */
    public static JsonObject seller(String phone, String name, int province) {
        JsonObject u = UserInfoServlet.newUser(phone, CyptoUtils.Md5("secret1"));
        u.addProperty("name", name);
        u.addProperty("mainBusiness", "苗木");
        u.addProperty("tel", phone);
        u.addProperty("address", "苗圃路1号");
        u.addProperty("proAreaId", province);
        u.addProperty("proAreaName", MiaomutongApp.cityList.get(province));
        return u;
    }

    /** A seller with a bound default contact, signed in through the login screen. */
    public static JsonObject signedIn(String phone, String name) {
        JsonObject u = seller(phone, name, 1);
        JsonObject contact = new JsonObject();
        contact.addProperty("id", Store.nextId("contact"));
        contact.addProperty("userInfoId", u.get("id").getAsInt());
        contact.addProperty("defaultStatus", "1");
        contact.addProperty("bindMobile1", phone);
        Store.table("contact").add(contact);
        TestSupport.logIn(phone, "secret1");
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
        p.addProperty("productTop", "http://www.shop.example/upload/" + name + "1.jpg#http://www.shop.example/upload/" + name + "2.jpg");
        p.addProperty("productDetail", "http://www.shop.example/upload/" + name + "3.jpg");
        return ProductServlet.newProduct(seller, p);
    }

    /** A purchase request on show, in the purchase servlet's row shape. */
    public static JsonObject need(JsonObject buyer, String content, int province, int branch) {
        JsonObject n = new JsonObject();
        n.addProperty("id", Store.nextId("purchase"));
        n.addProperty("userInfoId", buyer.get("id").getAsInt());
        for (String key : new String[] {"priceAsk", "number", "otherAsk", "cityAreaName", "branchClassName"}) {
            n.addProperty(key, "");
        }
        n.addProperty("content", content);
        n.addProperty("userInfoName", buyer.get("name").getAsString());
        n.addProperty("areaId", province);
        n.addProperty("areaName", MiaomutongApp.cityList.get(province));
        n.addProperty("branchClassId", branch);
        n.addProperty("availableStatus", 1);
        n.addProperty("createDate", Store.now());
        n.addProperty("updateDate", Store.now());
        Store.table("purchase").add(n);
        return n;
    }

    /** The first list view under root. */
    public static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView list = list(((ViewGroup) root).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The texts row i of the list shows, joined by "|". */
    public static String row(ListView list, int i) {
        StringBuilder sb = new StringBuilder();
        texts(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
