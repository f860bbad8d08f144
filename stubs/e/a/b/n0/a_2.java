// Stand-in for the Branch SDK's BRANCH_STANDARD_EVENT.
package e.a.b.n0;

public enum a_2 {
    START_TRIAL, SUBSCRIBE;

    public String getName() {
        return name();
    }
}
