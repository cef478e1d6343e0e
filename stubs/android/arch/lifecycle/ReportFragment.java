// Stand-in for android.arch.lifecycle (not served by the registry): only what the support library 28 calls.
// The real one dispatches lifecycle events from a headless fragment; FragmentActivity already sends them here.
package android.arch.lifecycle;

import android.app.Activity;

public class ReportFragment {

    public static void injectIfNeededIn(Activity activity) {
    }
}
