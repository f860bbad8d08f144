// Stand-in for Play Billing's BillingResults constants (shrunk name), with the public response codes:
// 0 OK, -1 SERVICE_DISCONNECTED, -2 FEATURE_NOT_SUPPORTED, -3 SERVICE_TIMEOUT, 3 BILLING_UNAVAILABLE, 5 DEVELOPER_ERROR, 6 ERROR.
package d.b.a.a;

public final class t {
    public static final s m = new s(0, "");
    public static final s n = new s(-1, "Billing service is disconnected.");
    public static final s o = new s(-3, "Timeout communicating with the billing service.");
    public static final s c = new s(3, "Billing service unavailable on device.");
    public static final s d_4 = new s(5, "Client is already connecting to the billing service.");
    public static final s f = new s(5, "SKU type can't be empty.");
    public static final s i = new s(5, "Invalid purchase token.");
    public static final s k = new s(5, "SKU can't be null.");
    public static final s l = new s(5, "SKU type can't be null.");
    public static final s b = new s(-2, "Acknowledging purchases is not supported.");
    public static final s g = new s(-2, "Extra params for the buy intent are not supported.");
    public static final s h = new s(-2, "Subscriptions are not supported.");
    public static final s p = new s(-2, "Subscriptions are not supported.");
    public static final s q = new s(-2, "Subscription updates are not supported.");
    public static final s j = new s(6, "An internal error occurred.");

    private t() { }
}
