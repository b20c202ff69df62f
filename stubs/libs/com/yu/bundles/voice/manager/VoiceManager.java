// Stand-in for the com.yu.bundles.voice recorder/player library (not served here): only the members this app calls, written from its callers.
package com.yu.bundles.voice.manager;

import android.content.Context;

import com.yu.bundles.voice.player.PlayerAPI;
import com.yu.bundles.voice.record.RecordAPI;

/** Hands out a recorder and a player. */
public class VoiceManager {
    private final Context context;

    private VoiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VoiceManager with(Context context) {
        return new VoiceManager(context);
    }

    public RecordAPI getRecordAPI() {
        return new RecordAPI(context);
    }

    public PlayerAPI getPlayerAPI() {
        return new PlayerAPI();
    }
}
