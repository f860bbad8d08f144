// Stand-in for Play Billing's BillingBroadcastManager (shrunk name): the PURCHASES_UPDATED receiver.
package d.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class c_2 {
    public final Context a;
    public final b_2 b;

    public c_2(Context context, u listener) {
        this.a = context;
        this.b = new b_2(listener);
    }

    public static class b_2 extends BroadcastReceiver {
        public final u a;
        /**
         * Nothing in this stub sets b, since it has no register or unregister methods.
         */
        public boolean b;   // registered

        public b_2(u listener) {
            this.a = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            a.i(d.b.a.b.a_2.b(extras, "BillingBroadcastManager"), d.b.a.b.a_2.a(extras));
        }
    }
}
