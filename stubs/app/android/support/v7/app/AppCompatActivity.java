package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the support library's AppCompatActivity: a framework activity whose support
 * fragment manager is its framework one.
 */
public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // Each call makes a new wrapper over the framework manager; the library keeps one support
        // manager of its own.
        return new FragmentManager(getFragmentManager());
    }
}
