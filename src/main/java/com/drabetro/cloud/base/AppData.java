package com.drabetro.cloud.base;

import android.media.MediaPlayer;

import com.drabetro.cloud.views.ConsultTwoDetailAudioView;

import java.util.HashMap;
import java.util.Map;

/**
 * Media players and audio views of the open detail screen.
 */
public class AppData {
    private static AppData instance;
    private final Map<String, MediaPlayer> playerMap = new HashMap<String, MediaPlayer>();
    private final Map<String, ConsultTwoDetailAudioView> audioViewMap = new HashMap<String, ConsultTwoDetailAudioView>();

    public static synchronized AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    public void addPlayerMap(String key, MediaPlayer player) {
        playerMap.put(key, player);
    }

    public Map<String, MediaPlayer> getPlayerMap() {
        return playerMap;
    }

    public void clearPlayerMap() {
        playerMap.clear();
    }

    public void addConsultTwoDetailAudioViewMap(String key, ConsultTwoDetailAudioView view) {
        audioViewMap.put(key, view);
    }

    public Map<String, ConsultTwoDetailAudioView> getBrokeDetailAudioViewMap() {
        return audioViewMap;
    }

    public void clearBrokeDetailAudioViewMap() {
        audioViewMap.clear();
    }
}
