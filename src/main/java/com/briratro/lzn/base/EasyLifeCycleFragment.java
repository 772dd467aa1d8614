/*
 * Fragment base that records simple lifecycle flags from the Android callbacks, so subclasses can
 * ask whether the fragment is resumed or destroyed, and whether and for how long it was in the
 * background.
 */
package com.briratro.lzn.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class EasyLifeCycleFragment extends Fragment {

    private boolean inBackground = false;

    private boolean paused = false;

    private long pauseTime;

    private boolean resumed = false;

    private boolean destroyed = false;

    protected boolean isInBackground() {
        return inBackground;
    }

    protected boolean isFragmentResumed() {
        return resumed;
    }

    protected boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Milliseconds since the latest onPause, but only when the fragment came back through onStart
     * after a pause; e.g. paused at 1000 and asked at 4000 gives 3000, and 0 otherwise.
     */
    protected long getPausedDuration() {
        if (inBackground)
            return System.currentTimeMillis() - pauseTime;
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reset on attach, so a fragment instance reused after onDestroy reports as live again.
        destroyed = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
        pauseTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A start that follows a pause marks the fragment as back from the background; paused is
        // then cleared, so a later start with no pause before it reports false.
        inBackground = paused;
        paused = false;
    }
}
