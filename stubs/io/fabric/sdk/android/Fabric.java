// Stand-in for the Fabric SDK (its Fabric repository is not reachable here): nothing starts the crash reporter.
package io.fabric.sdk.android;

public class Fabric {
    private Fabric() {
    }

    /** Whether the reporter is started: never here. */
    public static boolean isInitialized() {
        return false;
    }
}
