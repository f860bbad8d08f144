package app.state;

import java.util.LinkedList;

import b.m.d.d_2;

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

    public final LinkedList<d_2> activities = new LinkedList<d_2>();

    /**
     * The last element is treated as the top activity; this returns null when the list is empty.
     */
    public d_2 getTopActivity() {
        return activities.peekLast();
    }

}
