// Stand-in for the YouTube player library's YouTubePlayer: keeps the video, state, second and
// volume, and tells its listeners later on the main thread. Nothing plays by itself: a test
// drives the second with advanceTo and ends the video with endVideo.
// States: -1 unstarted, 0 ended, 1 playing, 2 paused, 3 buffering.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    /** The error reported for an empty video id (invalid parameter). */
    public static final int ERROR_INVALID_PARAMETER = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private String videoId;
    private int state = -1;
    private float second;
    private int volume = 100;

    YouTubePlayer() {
    }

    void ready() {
        tell(YouTubePlayerListener::onReady);
    }

    public boolean addListener(YouTubePlayerListener listener) {
        return !listeners.contains(listener) && listeners.add(listener);
    }

    public void loadVideo(String id, float startSeconds, String suggestedQuality) {
        if (id == null || id.isEmpty()) {
            post(l -> l.onError(ERROR_INVALID_PARAMETER));
            return;
        }
        videoId = id;
        second = startSeconds;
        state = -1;
        setState(3);
        setState(1);
        post(l -> l.onCurrentSecond(startSeconds));
    }

    public void play() {
        if (videoId != null) setState(1);
    }

    public void pause() {
        if (videoId != null) setState(2);
    }

    public void seekTo(float time) {
        second = time;
        post(l -> l.onCurrentSecond(time));
    }

    public void setVolume(int volumePercent) {
        volume = volumePercent;
    }

    /** Test hook: the video reaches this second; its listeners hear onCurrentSecond. */
    public void advanceTo(float time) {
        seekTo(time);
    }

    /** Test hook: the video plays to its end; its listeners hear the ENDED (0) state. */
    public void endVideo() {
        setState(0);
    }

    public String getVideoId() {
        return videoId;
    }

    public int getState() {
        return state;
    }

    public float getCurrentSecond() {
        return second;
    }

    public int getVolume() {
        return volume;
    }

    private void setState(int s) {
        if (state == s) return;
        state = s;
        post(l -> l.onStateChange(s));
    }

    private interface Call {
        void on(YouTubePlayerListener l);
    }

    private void post(Call call) {
        main.post(() -> tell(call));
    }

    private void tell(Call call) {
        for (YouTubePlayerListener l : new ArrayList<>(listeners)) {
            call.on(l);
        }
    }
}
