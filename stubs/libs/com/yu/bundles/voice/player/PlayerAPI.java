// Stand-in for the com.yu.bundles.voice recorder/player library (not served here): only the members this app calls, written from its callers.
package com.yu.bundles.voice.player;

import android.media.MediaPlayer;

/**
 * Plays an audio file with MediaPlayer, one at a time: a new startPlay stops the one playing
 * (its listener gets onStop). Reports onStart, onComplete and onError.
 */
public class PlayerAPI {
    private MediaPlayer player;
    private PlayListener listener;

    public void startPlay(String filePath, PlayListener playListener) {
        stop();
        listener = playListener;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            p.start();
            playListener.onStart();
        });
        mp.setOnCompletionListener(p -> {
            finish(p);
            playListener.onComplete();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            finish(p);
            playListener.onError(new Exception("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        try {
            mp.setDataSource(filePath);
            mp.prepareAsync();
        } catch (Exception e) {
            finish(mp);
            playListener.onError(e);
        }
    }

    private void finish(MediaPlayer mp) {
        mp.release();
        if (player == mp) {
            player = null;
            listener = null;
        }
    }

    private void stop() {
        if (player == null) return;
        PlayListener old = listener;
        finish(player);
        if (old != null) old.onStop();
    }

    public void release() {
        stop();
    }
}
