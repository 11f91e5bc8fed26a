package app.bridge;

import android.webkit.ValueCallback;

import studio.fenrebex.moreglyks.MainActivity;

public final class ActivityBackCallback implements ValueCallback<String> {

    public final MainActivity activity;

    public ActivityBackCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(String value) {
        // evaluateJavascript returns JSON text, so only the exact string "true" means the page
        // cancelled back.
        // The page did not prevent the back event.
        if (!"true".equals(value)) {
            activity.moveTaskToBack(true);
        }
    }
}
