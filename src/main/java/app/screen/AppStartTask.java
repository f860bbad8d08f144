package app.screen;

import com.google.foundation.app.AppApplication;

import app.billing.SubscriptionManager;
import app.task.BackgroundTask;

public class AppStartTask extends BackgroundTask {
    @Override
    public Object doInBackground(Object param) {
        final AppApplication app = (AppApplication) param;

        // The application passed in is handed back unchanged as the result for onPostExecute.
        SubscriptionManager.getInstance().querySubscriptionStatus();

        return app;
    }
    @Override
    public void onPostExecute(Object result) {
        final AppApplication app = (AppApplication) result;
    }
}
