package app.screen;

import app.billing.SubscriptionManager;
import app.task.BackgroundTask;

public class AppStartTask extends BackgroundTask {
    @Override
    public Object doInBackground(Object param) {
        // The application passed in is handed back unchanged as the result for onPostExecute.
        SubscriptionManager.getInstance().querySubscriptionStatus();

        return param;
    }
    @Override
    public void onPostExecute(Object result) {
    }
}
