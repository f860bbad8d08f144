/*
 * Holds a lazily created, shared list of FragmentActivity instances. The last element counts as
 * the top activity, and getTopActivity returns null while the list is empty.
 */
package app.state;

import java.util.LinkedList;

import androidx.fragment.app.FragmentActivity;

public class ActivityStack {

    public static ActivityStack instance;

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }

        return instance;
    }

    public final LinkedList<FragmentActivity> activities = new LinkedList<FragmentActivity>();

    public FragmentActivity getTopActivity() {
        return activities.peekLast();
    }

}
