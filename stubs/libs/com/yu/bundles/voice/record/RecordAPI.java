// Stand-in for the com.yu.bundles.voice recorder/player library (not served here): only the members this app calls, written from its callers.
package com.yu.bundles.voice.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * Records the microphone with MediaRecorder (AAC in an MPEG-4 file) to the given path and reports
 * to the listener on the main thread: onStart, the amplitude every 200 ms, then
 * onFinishRecord(duration in ms, path) on stop, onCancel (file deleted) on cancel, or onError.
 */
public class RecordAPI {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private RecordListener listener;
    private String path;
    private long startedAt;
    private final Runnable amplitude = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) return;
            try {
                listener.onAmplitudeChanged(recorder.getMaxAmplitude());
            } catch (RuntimeException ignored) {
                // The recorder is between states; the next tick reads again.
            }
            handler.postDelayed(this, 200);
        }
    };

    public RecordAPI(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public void startRecord(String filePath, RecordListener recordListener) {
        release();
        listener = recordListener;
        path = filePath;
        try {
            File parent = new File(filePath).getParentFile();
            if (parent != null) parent.mkdirs();
            recorder = android.os.Build.VERSION.SDK_INT >= 31 ? new MediaRecorder(context) : new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            listener.onError(e);
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        listener.onStart();
        handler.postDelayed(amplitude, 200);
    }

    public void stopRecord() {
        if (recorder == null) return;
        long duration = SystemClock.elapsedRealtime() - startedAt;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            release();
            listener.onError(e);
            return;
        }
        release();
        listener.onFinishRecord(duration, path);
    }

    public void cancelRecord() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // Nothing usable was recorded; the file goes anyway.
        }
        release();
        new File(path).delete();
        listener.onCancel();
    }

    public void release() {
        handler.removeCallbacks(amplitude);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
