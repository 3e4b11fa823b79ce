/*
 * Lists the two values accepted for --stash, each holding the lower-case string that
 * DiffUtil.diffHTML compares against.
 */
package com.tallarel.html5diff.cli;

import java.util.Arrays;

public enum StashCandidate {
    changed("changed"),
    diff("diff");

    private final String val;

    private StashCandidate(String val) {
        this.val = val;
    }

    public String value() {
        return val;
    }

    /**
     * Any string other than "changed" or "diff", null included, throws IllegalArgumentException.
     */
    public static StashCandidate from(String val) {
        return Arrays.stream(values()).filter(candidate -> candidate.val.equals(val)).findFirst().orElseThrow(() -> new IllegalArgumentException("The argument " + val + " doesn't match any StashCandidate"));
    }
}
