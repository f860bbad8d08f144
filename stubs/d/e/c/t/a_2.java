// Stand-in for Firebase Remote Config's setConfigSettings job: stores the settings.
package d.e.c.t;

import java.util.concurrent.Callable;

public class a_2 implements Callable<Void> {
    public final j config;
    public final o settings;

    public a_2(j config, o settings) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.i.a(settings);
        return null;
    }
}
