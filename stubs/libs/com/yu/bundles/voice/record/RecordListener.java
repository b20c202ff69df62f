// Stand-in for the com.yu.bundles.voice recorder/player library (not served here): only the members this app calls, written from its callers.
package com.yu.bundles.voice.record;

public interface RecordListener {
    void onStart();

    void onFinishRecord(long duration, String filePath);

    void onCancel();

    void onError(Exception e);

    void onAmplitudeChanged(int volume);

    void onRecordBytes(byte[] audioData, int len, int audioSeq);
}
