package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment: the framework fragment, which has every member
 * the app calls.
 */
public class Fragment extends android.app.Fragment {
}
