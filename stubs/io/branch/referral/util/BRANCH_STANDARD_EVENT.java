// Stand-in for the Branch SDK's BRANCH_STANDARD_EVENT.
package io.branch.referral.util;

public enum BRANCH_STANDARD_EVENT {
    START_TRIAL, SUBSCRIBE;

    public String getName() {
        return name();
    }
}
