package android.support.v4.app;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentManager: hands transactions to the activity's
 * framework fragment manager.
 */
public class FragmentManager {
    private final android.app.FragmentManager fragmentManager;

    public FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns the framework's transaction, not the support library's FragmentTransaction.
     */
    public FragmentTransaction beginTransaction() {
        return fragmentManager.beginTransaction();
    }
}
