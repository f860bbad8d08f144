package app.billing;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * Wrapper subclass of Purchase which delegates to a wrapped purchase and may
 * return a different value from g().
 */
public class PurchaseWrapper extends Purchase {

    /**
     * The wrapped purchase.
     */
    public Purchase purchase;

    /**
     * If not null, returned by g() instead of the wrapped purchase's value.
     */
    public Boolean autoRenewOverride;

    /**
     * Create a wrapper instance.
     */
    public PurchaseWrapper(Purchase purchase, Boolean autoRenewOverride) throws JSONException {
        super("{}", "");
        this.purchase = purchase;
        this.autoRenewOverride = null;
    }

    @Override
    public String a() {
        return purchase.a();
    }

    @Override
    public String b() {
        return purchase.b();
    }

    @Override
    public int c() {
        return purchase.c();
    }

    @Override
    public String d() {
        return purchase.d();
    }

    @Override
    public String e() {
        return purchase.e();
    }

    @Override
    public boolean equals(Object obj) {
        return purchase.equals(obj);
    }

    @Override
    public String f() {
        return purchase.f();
    }

    @Override
    public boolean g() {
        return autoRenewOverride == null ? purchase.g() : autoRenewOverride;
    }

    @Override
    public int hashCode() {
        return purchase.hashCode();
    }

    @Override
    public String toString() {
        return purchase.toString();
    }
}
