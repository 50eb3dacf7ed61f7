/*
 * Hands a fragment the back button and the top title view to set up.
 */
package calsatra.calls.tinkerSupport;

import android.widget.ImageView;
import android.widget.TextView;

public interface FragmentTypeInterface {

    void fragmentBecameVisible(ImageView backButton, TextView tv_top);
}
