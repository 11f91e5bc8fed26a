/*
 * Sets a window's layout attributes so content may extend into the display cutout area along the
 * short screen edges.
 */
package compat;

import android.view.WindowManager;

public final class CutoutHelper {

    private CutoutHelper() {
    }

    /**
     * Lets the full-screen content use the area beside the cutout on the short edges. API 28+.
     */
    public static void configure(WindowManager.LayoutParams attrs) {
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
