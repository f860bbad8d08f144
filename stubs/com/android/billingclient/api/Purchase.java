// Stand-in for Play Billing's Purchase: one purchase as the billing service's purchase JSON and signature.
package com.android.billingclient.api;

import d.b.a.a.s;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String a() {
        return json.optString("orderId");
    }

    public String b() {
        return originalJson;
    }

    // 1 purchased, 2 pending (JSON purchaseState 4)
    public int c() {
        return json.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    public String d() {
        // Reads only purchaseToken, unlike Play Billing's Purchase, which reads a token key first
        // and falls back to purchaseToken.
        return json.optString("purchaseToken");
    }

    public String e() {
        return signature;
    }

    public String f() {
        return json.optString("productId");
    }

    public boolean g() {
        return json.optBoolean("acknowledged", true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Purchase && originalJson.equals(((Purchase) o).b())
                && String.valueOf(signature).equals(String.valueOf(((Purchase) o).e()));
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    // The result of a purchases query: the purchases and the billing result.
    public static class a_2 {
        public final List<Purchase> a;
        public final s b;

        public a_2(s b, List<Purchase> a) {
            this.a = a;
            this.b = b;
        }
    }
}
