// Stand-in for the Branch SDK's BranchError; this stand-in's sessions do not fail.
package e.a.b;

public class f_2 {
}
