package app.bridge;

import android.webkit.ValueCallback;

import studio.fenrebex.moreglyks.MainActivity;

public final class ActivityBackCallback implements ValueCallback {

    public final MainActivity activity;

    public ActivityBackCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // evaluateJavascript returns JSON text, so only the exact string "true" means the page
        // cancelled back.
        String result = (String) value;
        // The page did not prevent the back event.
        if (!"true".equals(result)) {
            activity.moveTaskToBack(true);
        }
    }
}
