package com.bririlin.wallpaper.pandora;

import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.google.foundation.app.AppApplication;

import app.billing.BillingManager;
import app.billing.SubscriptionManager;

import d.b.a.a.s;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.List;

/**
 * A test's own purchase: the test's own RSA pair, its own BillingManager built with the public half, and purchases
 * signed with the private half handed to the purchases-updated callback i(...), as the billing service would.
 */
public class Purchases {
    static final KeyPair KEYS;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KEYS = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds a BillingManager with the test's public key and makes it the app's one. */
    public static BillingManager ownBillingManager() throws Exception {
        return publish(new BillingManager(AppApplication.appInstance,
                Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP)));
    }

    // Under getInstance's lock: the app's start, which may still be building its own manager on a pool thread,
    // keeps this one.
    static BillingManager publish(BillingManager manager) {
        synchronized (BillingManager.class) {
            BillingManager.sInstance = manager;
        }
        return manager;
    }

    /** A purchase of the sku, signed with the test's private key (acknowledged: false asks for acknowledgement). */
    public static Purchase signed(String sku, boolean acknowledged) throws Exception {
        String json = "{\"orderId\":\"GPA.test-" + sku + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":0,\"acknowledged\":" + acknowledged + "}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KEYS.getPrivate());
        signer.update(json.getBytes());
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    /**
     * Buys the sku: the test's own BillingManager gets a signed, acknowledged purchase before it becomes the app's
     * one, so that no purchases query of the app's start finds it with an empty cache.
     */
    public static BillingManager buy(String sku) throws Exception {
        BillingManager manager = new BillingManager(AppApplication.appInstance,
                Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP));
        manager.i(new s(0, ""), Collections.singletonList(signed(sku, true)));
        return publish(manager);
    }

    /** Forgets the app's billing singletons, so that the next test starts unpaid with the shipped key. */
    public static void forget() {
        BillingManager.sInstance = null;
        SubscriptionManager.instance = null;
    }
}
