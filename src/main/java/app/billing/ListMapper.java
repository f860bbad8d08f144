/*
 * Passes its input through unchanged; the List<String> cast is unchecked, so element types are not
 * verified.
 */
package app.billing;

import java.util.List;

import app.task.TaskFuture;

public class ListMapper implements TaskFuture.Transformer {
    public ListMapper(BillingManager billingManager) { }
    @Override
    public Object apply(Object param) {
        return (List<String>) param;
    }
}
