/*
 * Takes the result of a connection attempt, clears the manager's connecting flag, and then drains
 * the queue or retries the connection.
 */
package app.billing;

import app.wallpaper.catalog.Logger;
import d.b.a.a.q;
import d.b.a.a.s;

public class SetupListener implements q {
    public final BillingManager manager;

    public SetupListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(s result) {
        Logger.log( "connected google service ");
        manager.connecting = false;
        int code = result.a;
        // Code 0 drains with reconnection and then also reaches startConnection through the else
        // branch. Code 3 drains without connecting, so the queued tasks still run. Any other code
        // retries the connection.
        if (0 == code) {
            manager.enqueueTask(null, true);
        }
        if (3 == code) {
            Logger.log( "谷歌三件套没有安装，连接谷歌服务器失败！");
            manager.enqueueTask(null, false);
        } else {
            manager.startConnection();
        }
    }
}
