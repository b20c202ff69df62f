// Stand-in for the com.yu.bundles.voice recorder/player library (not served here): only the members this app calls, written from its callers.
package com.yu.bundles.voice.player;

public interface PlayListener {
    void onStart();

    void onComplete();

    void onStop();

    void onError(Exception e);
}
