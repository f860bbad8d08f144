/*
 * Wraps a billing client so that purchase queries, SKU detail lookups and purchase
 * acknowledgements all go through one task queue, which is drained on the main thread. enqueueTask
 * either starts a connection or posts drainQueueTask, and drainQueueTask runs one queued task per
 * pass and then calls enqueueTask again to continue. Purchase updates arrive in i, which checks
 * each signature against the RSA key decoded in the constructor. i caches the verified purchases
 * for fifteen minutes, schedules a refresh and acknowledges each one. SKU details are cached for
 * ten minutes in skuDetailsMap, which is filled by a "subs" query followed by an "inapp" query.
 */
package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.task.TaskExecutor;
import app.task.TaskFuture;
import app.util.PurchaseVerifier;
import app.wallpaper.catalog.Logger;

import d.b.a.a.s;
import d.b.a.a.t;
import d.b.a.a.u;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class BillingManager implements u {
    /**
     * Set once by getInstance; acknowledgePurchases sends its requests through this instance
     * rather than through this.
     */
    public static BillingManager sInstance;
    public d.b.a.a.d_2 billingClient;
    public PublicKey publicKey;
    /**
     * Keyed by purchase.f(); the lists are plain ArrayLists that i and addVerifiedPurchases append
     * to.
     */
    public Map<String, List<Purchase>> purchasesByType = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds. The starting value of 0 makes the purchase cache stale until i sets it
     * to now plus fifteen minutes.
     */
    public long cacheExpireTime = 0;
    /**
     * FIFO queue of pending work; drainQueueTask removes the entries one at a time.
     */
    public LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Stays null until the first SKU query completes, and each completed query replaces the whole
     * map.
     */
    public Map<String, SkuDetails> skuDetailsMap;
    public long skuDetailsTime;
    /**
     * Keeps startConnection from beginning a second setup while one is pending; SetupListener
     * clears it.
     */
    public boolean connecting;
    /**
     * i reads purchaseCallback and pendingPayload and resets both to null at its end, so they
     * apply only to the next purchase update.
     */
    public TaskFuture<List<Purchase>> purchaseCallback;
    public String pendingPayload;

    public Runnable drainQueueTask = new Runnable() {
        @Override
        public void run() {
            // One task runs per pass, and enqueueTask(null, true) then reconnects or reposts this
            // runnable. With three queued tasks there are three passes that run work, and the
            // fourth pass finds the queue empty and stops the loop.
            Runnable task = taskQueue.poll();
            if (task != null) {
                task.run();
                enqueueTask(null, true);
            }
        }
    };

    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // force=true skips the cache check, so the refresh always queries.
            getPurchases(true);
        }
    };

    /**
     * Once the instance exists, later calls return it and ignore their arguments.
     */
    public static BillingManager getInstance(Context context, String base64PublicKey) throws IOException {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (BillingManager.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new BillingManager(context, base64PublicKey);
            return sInstance;
        }
    }

    public BillingManager(Context context, String base64PublicKey) throws IOException {
        try {
            // The string must be base64 of an X.509 encoded RSA key. A bad key spec becomes an
            // IOException, and a missing RSA algorithm becomes a RuntimeException. Both are
            // checked before the context.
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            d.b.a.b.a_2.g("IABUtil/Security", msg);
            throw new IOException(msg);
        }

        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        // This manager is passed as the client's u callback, and its i method takes the result
        // codes and purchase lists.
        this.billingClient = new d.b.a.a.l(context, 0, 0, true, this);
        // Connecting starts at once; tasks queued before the connection is ready wait in
        // taskQueue.
        this.startConnection();
    }

    public TaskFuture<Map<String, List<Purchase>>> getPurchases(boolean force) {
        final TaskFuture<Map<String, List<Purchase>>> task = new TaskFuture<>();
        // Because of the starting expiry of 0, the first call always queues a query.
        boolean cacheValid = System.currentTimeMillis() < cacheExpireTime;
        if (cacheValid && !force) {
            // Completes with the live purchasesByType map, not a snapshot.
            task.setResult(purchasesByType);
        } else {
            enqueueTask(new Runnable() {
                @Override
                public void run() {
                    // This method does not complete the future on this path; QueryPurchasesTask
                    // receives it along with the manager.
                    TaskExecutor.getInstance().executeTask(null, new QueryPurchasesTask(BillingManager.this, task));
                }
            }, true);
        }
        return task;
    }

    public TaskFuture<SkuDetails> querySkuDetails(String skuId) {
        TaskFuture<SkuDetails> task = new TaskFuture<>();
        // 600000 ms is ten minutes since the last SKU fetch. Since skuDetailsTime starts at 0, the
        // check fails while skuDetailsMap is still null.
        boolean cacheValid = System.currentTimeMillis() - skuDetailsTime < 600000L;
        if (cacheValid) {
            SkuDetails skuDetails = skuDetailsMap.get(skuId);
            if (skuDetails != null) {
                task.setResult(skuDetails);
                return task;
            }
        }

        // Reached when the cache is stale or the SKU is missing from it.
        enqueueTask(new SkuQueryTask(skuId, task), true);
        return task;
    }

    // queries the details of a single SKU of the given type
    public static void queryPurchases(final BillingManager manager, final TaskFuture task, String skuId,
    final String type) {
        // The singleton list is copied into a mutable ArrayList before it is handed to the client
        // request.
        List<String> skuList = Collections.singletonList(skuId);
        ArrayList<String> skus = new ArrayList<>(skuList);
        SkuDetailsCallback callback = new SkuDetailsCallback(manager, task);
        d.b.a.a.l client = (d.b.a.a.l) manager.billingClient;
        // The callback receives t.n when client.a() is false, t.f when type is empty, and
        // client.f() when e returns null. Otherwise the result arrives later through the callback.
        if (!client.a()) {
            callback.a(t.n, null);
        } else if (TextUtils.isEmpty(type)) {
            d.b.a.b.a_2.g("BillingClient", "Please fix the input params. SKU type can't be empty.");
            callback.a(t.f, null);
        } else if (client.e(new d.b.a.a.f_2(client, type, skus, callback), 30000L,
                new d.b.a.a.g_2(client, callback)) == null) {
            callback.a(client.f(), null);
        }
    }

    // adds every purchase with a valid signature to the list of its type
    public static void addVerifiedPurchases(BillingManager manager, String type, List list, Map map) {
        // A list is created for each key even if the signature check then fails, so the map can
        // hold empty lists.
        for (Purchase purchase : (List<Purchase>) list) {
            List cache = (List) map.get(purchase.f());
            if (cache == null) {
                cache = new ArrayList<>();
                map.put(purchase.f(), cache);
            }
            if (PurchaseVerifier.verifyPurchase(manager.publicKey, purchase.b(), purchase.e())) {
                cache.add(purchase);
            }
        }
    }

    public TaskFuture<Boolean> acknowledgePurchase(final Purchase purchase, final String ackPayload) {
        final TaskFuture<Boolean> task = new TaskFuture<>();
        // If c() is 1 and g() is true, the future resolves to true without queuing anything. For
        // any other c() the future gets error code 6 first. Every path except that early return
        // still queues the request below.
        if (purchase.c() == 1) {
            if (purchase.g()) {
                task.setResult(true);
                return task;
            }
        } else {
            task.setError(new BillingException(6, "Purchase State is invalid"));
        }
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                String purchaseToken = purchase.d();
                d.b.a.a.a_2 params = new d.b.a.a.a_2(null);
                params.a = ackPayload;
                params.b = purchaseToken;
                d.b.a.a.b_2 listener = new d.b.a.a.b_2() {
                    @Override
                    public void a(s result) {
                        // A result code of 0 resolves to true; any other code becomes a
                        // BillingException that carries the code and the message from s.
                        if (result.a == 0) {
                            task.setResult(true);
                        } else {
                            task.setError(new BillingException(result.a, result.b));
                        }
                    }
                };
                d.b.a.a.l client = (d.b.a.a.l) billingClient;
                // The checks run in order, and the first one that fails reports its fixed t value
                // to the listener. When e returns null, client.f() is reported instead.
                if (!client.a()) {
                    listener.a(t.n);
                } else if (TextUtils.isEmpty(params.b)) {
                    d.b.a.b.a_2.g("BillingClient", "Please provide a valid purchase token.");
                    listener.a(t.i);
                } else if (!client.n) {
                    listener.a(t.b);
                } else if (client.e(new d.b.a.a.j(client, params, listener), 30000L,
                        new d.b.a.a.k(client, listener)) == null) {
                    listener.a(client.f());
                }
            }
        }, true);
        return task;
    }

    public void acknowledgePurchases(List<Purchase> purchases, String ackPayload) {
        // A null or empty list does nothing.
        if (purchases == null || purchases.size() == 0) {
            return;
        }

        for (Purchase purchase : purchases) {
            // Purchases whose g() is true are skipped; the others are acknowledged, and the
            // returned futures are ignored.
            if (purchase.g()) {
                continue;
            }

            sInstance.acknowledgePurchase(purchase, ackPayload);
        }

    }

    public String getPrice() {
        if (skuDetailsMap != null) {
            // Looks up a fixed SKU id and returns the "price" field of its JSON. A hard-coded
            // string is returned only while skuDetailsMap is still null.
            SkuDetails skuDetails = skuDetailsMap.get("f4vxcv45");
            Logger.log("从谷歌服务器上返回的值，price = ["+
                    skuDetails.b.optString("price") +"]");
            return skuDetails.b.optString("price");
        } else {
            Logger.log("返回项目中默认的值，price = [$199.99]");
            return "$199.99";
        }
    }

    /**
     * A null task only triggers a drain. When connect is true and client.a() is false, a
     * connection starts instead, and the queue waits until SetupListener calls enqueueTask again.
     */
    public final void enqueueTask(Runnable task, boolean connect) {
        if (task != null) {
            taskQueue.add(task);
        }

        if (connect && !billingClient.a()) {
            startConnection();
        } else {
            TaskExecutor.getInstance().postToMain(drainQueueTask);
        }
    }

    public final void startConnection() {
        TaskExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                // This body runs on the main thread, so connecting and the client state are read
                // and written on one thread.
                if (billingClient.a()) {
                    return;
                }

                if (connecting) {
                    return;
                }

                // Set before setup begins; SetupListener resets it when the result arrives.
                connecting = true;
                SetupListener listener = new SetupListener(BillingManager.this);
                d.b.a.a.l client = (d.b.a.a.l) billingClient;
                if (client.a()) {
                    d.b.a.b.a_2.f("BillingClient", "Service connection is valid. No need to re-initialize.");
                    listener.a(t.m);
                } else {
                    // A value of 1 reports t.d_4 and a value of 3 reports t.n. Any other value is
                    // set to 1 and a bind is attempted.
                    int state = client.a;
                    if (state == 1) {
                        d.b.a.b.a_2.g("BillingClient",
                                "Client is already in the process of connecting to billing service.");
                        listener.a(t.d_4);
                    } else if (state == 3) {
                        d.b.a.b.a_2.g("BillingClient",
                                "Client was already closed and can't be reused. Please create another instance.");
                        listener.a(t.n);
                    } else {
                        client.a = 1;
                        // register the purchases-updated receiver once
                        d.b.a.a.c_2 broadcastManager = client.d_4;
                        d.b.a.a.c_2.b_2 receiver = broadcastManager.b;
                        Context context = broadcastManager.a;
                        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        // receiver.b records that the receiver is registered, so it is registered
                        // at most once.
                        if (!receiver.b) {
                            context.registerReceiver(broadcastManager.b, filter);
                            receiver.b = true;
                        }
                        d.b.a.b.a_2.f("BillingClient", "Starting in-app billing setup.");
                        client.i = client.new d_2(listener, null);
                        // bind to the Play Store billing service
                        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                        intent.setPackage("com.android.vending");
                        // Only the first resolved service is considered. It must come from the
                        // com.android.vending package and must have a class name.
                        List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                        if (services != null && !services.isEmpty()) {
                            ServiceInfo serviceInfo = services.get(0).serviceInfo;
                            if (serviceInfo != null) {
                                String packageName = serviceInfo.packageName;
                                String className = serviceInfo.name;
                                if ("com.android.vending".equals(packageName) && className != null) {
                                    ComponentName component = new ComponentName(packageName, className);
                                    Intent explicitIntent = new Intent(intent);
                                    explicitIntent.setComponent(component);
                                    explicitIntent.putExtra("playBillingLibraryVersion", client.b);
                                    // Flag 1 is Context.BIND_AUTO_CREATE. On success the method
                                    // returns without calling the listener here.
                                    if (client.e.bindService(explicitIntent, client.i, 1)) {
                                        d.b.a.b.a_2.f("BillingClient", "Service was bonded successfully.");
                                        return;
                                    }
                                    d.b.a.b.a_2.g("BillingClient", "Connection to Billing service is blocked.");
                                } else {
                                    d.b.a.b.a_2.g("BillingClient", "The device doesn't have valid Play Store.");
                                }
                            }
                        }
                        // Every failed path ends here: the state goes back to 0 and the listener
                        // receives t.c.
                        client.a = 0;
                        d.b.a.b.a_2.f("BillingClient", "Billing service unavailable on device.");
                        listener.a(t.c);
                    }
                }
            }
        });
    }

    /**
     * Cancels any pending refresh and posts one for five minutes before cacheExpireTime. Right
     * after i sets the expiry to now plus 15 minutes, the delay is about 10 minutes.
     */
    public final void scheduleRefresh() {
        TaskExecutor executor = TaskExecutor.getInstance();
        Runnable task = refreshTask;
        synchronized (executor) {
            executor.mainHandler.removeCallbacks(task);
        }
        TaskExecutor.getInstance().postToMainDelayed(refreshTask, cacheExpireTime - System.currentTimeMillis() - 300000L);
    }

    @Override
    public void i(s result, List<Purchase> purchases) {
        // For each purchase that passes verification, i resets the expiry and reschedules the
        // refresh, so the last verified purchase sets the timing.
        if (result.a == 0) {
            if (purchases != null) {
                List<Purchase> validPurchases = new ArrayList<>(purchases.size());
                for (Purchase purchase : purchases) {
                    if (PurchaseVerifier.verifyPurchase(publicKey, purchase.b(), purchase.e())) {
                        try {
                            // Only wrapped copies go to acknowledgement and to the caller, while
                            // the cache keeps the original objects.
                            validPurchases.add(new PurchaseWrapper(purchase, null));
                        } catch (Exception e) {
                            // a purchase that cannot be wrapped is left out of the result
                        }

                        List<Purchase> cache = purchasesByType.get(purchase.f());
                        if (cache == null) {
                            cache = new ArrayList<>();
                            purchasesByType.put(purchase.f(), cache);
                        }
                        cache.add(purchase);
                        cacheExpireTime = System.currentTimeMillis() + 15 * 60 * 1000L;
                        scheduleRefresh();
                    }
                }
                if (validPurchases.size() > 0) {
                    String payload = pendingPayload;
                    // Each verified purchase is acknowledged with the payload saved before the
                    // update, and PurchaseAckListener logs the outcome.
                    for (Purchase purchase : validPurchases) {
                        acknowledgePurchase(purchase, payload).addListener(new PurchaseAckListener(this, purchase));
                    }
                    if (this.purchaseCallback != null) {
                        this.purchaseCallback.setResult(validPurchases);
                    }
                } else {
                    // A list in which no purchase passes verification is reported as error 6, the
                    // same as a null list.
                    if (this.purchaseCallback != null) {
                        this.purchaseCallback.setError(new BillingException(6,"not purchase data"));
                    }
                }
            } else {
                if (this.purchaseCallback != null) {
                    this.purchaseCallback.setError(new BillingException(6,"not purchase data"));
                }
            }
        } else {
            // Code 1 cancels the caller's future; any other non-zero code becomes a
            // BillingException.
            if (1 == result.a) {
                if (this.purchaseCallback != null) {
                    this.purchaseCallback.cancelTask();
                }
            } else {
                if (this.purchaseCallback != null) {
                    this.purchaseCallback.setError(new BillingException(result.a, result.b));
                }
            }
        }
        this.pendingPayload = null;
        this.purchaseCallback = null;
    }

    /**
     * Queries "subs" and then "inapp" for one SKU and merges both results into one map. The merged
     * map replaces the cache, and the future resolves to this SKU's entry, which is null if
     * neither query found it.
     */
    public class SkuQueryTask implements Runnable {
        public final String sku;
        public final TaskFuture<SkuDetails> task;

        public SkuQueryTask(String sku, TaskFuture<SkuDetails> task) {
            this.sku = sku;
            this.task = task;
        }

        @Override
        public void run() {
            final Map<String, SkuDetails> skuMap = new HashMap<>();

            final TaskFuture<Map<String, SkuDetails>> subsTask = new TaskFuture<>();
            final TaskFuture<Map<String, SkuDetails>> inAppTask = new TaskFuture<>();

            // Only the "subs" query starts here; SubsQueryListener starts the "inapp" query after
            // it succeeds.
            queryPurchases(BillingManager.this, subsTask, sku, "subs");

            subsTask.addListener(new SubsQueryListener(this, skuMap, inAppTask));
            inAppTask.addListener(new InAppQueryListener(this, skuMap));
        }

        public class InAppQueryListener implements TaskFuture.Listener<Map<String, SkuDetails>> {
            public final SkuQueryTask skuQueryTask;
            public final Map skuMap;

            public InAppQueryListener(SkuQueryTask skuQueryTask, Map skuMap) {
                this.skuQueryTask = skuQueryTask;
                this.skuMap = skuMap;
            }

            @Override
            public void onComplete(TaskFuture<Map<String, SkuDetails>> task) {
                if (task.hasError()) {
                    skuQueryTask.task.setError(task.error);
                } else if (task.cancelled) {
                    skuQueryTask.task.cancelTask();
                } else {
                    if (task.result != null && task.result.size() > 0) {
                        // putAll lets an "inapp" entry overwrite a "subs" entry that has the same
                        // key.
                        skuMap.putAll(task.result);
                    }

                    // Replacing the cache drops the details of any SKU fetched earlier.
                    skuDetailsMap = skuMap;
                    skuDetailsTime = System.currentTimeMillis();
                    skuQueryTask.task.setResult((SkuDetails) skuMap.get(skuQueryTask.sku));
                }
            }
        }

        public class SubsQueryListener implements TaskFuture.Listener<Map<String, SkuDetails>> {
            public final SkuQueryTask skuQueryTask;
            public final Map skuMap;
            public final TaskFuture inAppTask;

            public SubsQueryListener(SkuQueryTask skuQueryTask, Map skuMap, TaskFuture inAppTask) {
                this.skuQueryTask = skuQueryTask;
                this.skuMap = skuMap;
                this.inAppTask = inAppTask;
            }

            @Override
            public void onComplete(TaskFuture<Map<String, SkuDetails>> task) {
                // An error or cancellation here ends the lookup, and inAppTask is never started.
                if (task.hasError()) {
                    skuQueryTask.task.setError(task.error);
                } else if (task.cancelled) {
                    skuQueryTask.task.cancelTask();
                } else {
                    if (task.result != null && task.result.size() > 0) {
                        skuMap.putAll(task.result);
                    }

                    queryPurchases(BillingManager.this, inAppTask, skuQueryTask.sku, "inapp");
                }
            }
        }
    }
}
