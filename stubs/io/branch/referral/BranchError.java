// Stand-in for the Branch SDK's BranchError; this stand-in's sessions do not fail.
package io.branch.referral;

public class BranchError {
}
