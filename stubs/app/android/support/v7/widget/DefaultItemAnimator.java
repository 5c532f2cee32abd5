package android.support.v7.widget;

/**
 * Stand-in for the support library's DefaultItemAnimator: rows change without animation.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
