/*
 * Whenever system UI visibility changes, for example when bars appear, this calls hideSystemUi to
 * put the immersive flags back.
 */
package app.bridge;

import android.view.View;

import studio.fenrebex.moreglyks.MainActivity;

public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final MainActivity activity;

    public SystemUiListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        activity.hideSystemUi();
    }
}
