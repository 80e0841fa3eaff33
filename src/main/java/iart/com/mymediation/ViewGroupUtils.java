package iart.com.mymediation;

import android.view.View;
import android.view.ViewGroup;

public class ViewGroupUtils {

    /**
     * Puts replacement where current is in current's parent: same index, same layout params.
     * A replacement still held by another parent is taken out of it first.
     */
    public static void replaceView(View current, View replacement) {
        ViewGroup parent = (ViewGroup) current.getParent();
        int index = parent.indexOfChild(current);
        ViewGroup.LayoutParams params = current.getLayoutParams();
        parent.removeView(current);
        if (replacement.getParent() != null) {
            ((ViewGroup) replacement.getParent()).removeView(replacement);
        }
        parent.addView(replacement, index, params);
    }
}
