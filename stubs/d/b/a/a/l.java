// Stand-in for Play Billing's BillingClientImpl (shrunk name). The billing service is not rebuilt: the caller
// binds to Play's billing service; a bound service is not spoken to, so the client never becomes ready.
package d.b.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import com.android.billingclient.api.Purchase;

import d.b.a.b.a_2;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class l extends d.b.a.a.d_2 {
    public int a;           // 0 disconnected, 1 connecting, 2 connected, 3 closed
    public String b = "2.0.3";
    public final Handler c = new Handler(Looper.getMainLooper());
    public final c_2 d_4;
    public final Context e;
    public int f;           // child directed
    public int g;           // under age of consent
    public d_2 i;
    public boolean j;       // subscriptions supported
    public boolean k;       // subscription updates supported
    public boolean l_2;     // extra buy params supported
    public boolean n;       // acknowledgement (API 9) supported
    public boolean p;       // pending purchases enabled
    public ExecutorService q;
    public final ResultReceiver r;

    public l(Context context, int childDirected, int underAgeOfConsent, boolean enablePendingPurchases, u listener) {
        this.e = context.getApplicationContext();
        this.f = childDirected;
        this.g = underAgeOfConsent;
        this.p = enablePendingPurchases;
        this.d_4 = new c_2(this.e, listener);
        this.r = new ResultReceiver(c) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                d_4.b.a.i(new s(code, a_2.d(data, "BillingClient")), a_2.a(data));
            }
        };
    }

    @Override
    public boolean a() {
        return a == 2;
    }

    @Override
    public Purchase.a_2 b(String skuType) {
        if (!a()) {
            return new Purchase.a_2(t.n, null);
        }
        Bundle args = new Bundle();
        args.putString("type", skuType);
        Bundle reply = h("getPurchases", args);
        return new Purchase.a_2(a_2.b(reply, "BillingClient"), a_2.a(reply));
    }

    // Reports a failed call to the purchases-updated listener.
    public void d(s result) {
        d_4.b.a.i(result, null);
    }

    // Runs a service call off the main thread; after 95% of the timeout an unfinished call is cancelled
    // and onTimeout runs on the main thread. Null when the call could not be started.
    public <T> Future<T> e(Callable<T> call, long timeoutMs, final Runnable onTimeout) {
        try {
            if (q == null) {
                q = Executors.newCachedThreadPool(x -> {
                    Thread thread = new Thread(x, "BillingClient");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            final Future<T> future = q.submit(call);
            c.postDelayed(() -> {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    a_2.g("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }, (long) (timeoutMs * 0.95));
            return future;
        } catch (Exception ex) {
            a_2.g("BillingClient", "Async task throws exception " + ex);
            return null;
        }
    }

    public s f() {
        return a == 0 || a == 3 ? t.n : t.j;
    }

    // A call to the billing service. This stand-in holds no service, so it answers as a disconnected one.
    public Bundle h(String method, Bundle args) {
        a_2.f("BillingClient", method + ": no billing service is connected.");
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", t.n.a);
        reply.putString("DEBUG_MESSAGE", t.n.b);
        return reply;
    }

    // The connection to the billing service that the caller binds.
    public class d_2 implements ServiceConnection {
        public final q a;

        // the second argument is unused (the shrinker's constructor marker)
        public d_2(q listener, Object unused) {
            this.a = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            a_2.g("BillingClient", "Billing service connected, but this client cannot use it.");
            e.unbindService(this);
            l.this.a = 0;
            a.a(t.c);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            a_2.g("BillingClient", "Billing service disconnected.");
            l.this.a = 0;
        }
    }
}
