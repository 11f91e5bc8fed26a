/*
 * NativeBridge.requestFrameRateCap posts this to the UI thread with an already checked fps. It
 * stores the value in MainActivity.frameRate, so later resumes reapply it, then applies it at
 * once.
 */
package app.bridge;

import studio.fenrebex.moreglyks.MainActivity;

public final class FrameRateRunnable implements Runnable {

    public final NativeBridge bridge;
    public final int fps;

    public FrameRateRunnable(NativeBridge bridge, int fps) {
        this.bridge = bridge;
        this.fps = fps;
    }

    @Override
    public final void run() {
        MainActivity activity = bridge.activity;
        activity.frameRate = fps;
        activity.applyRefreshRate(activity.frameRate);
    }
}
