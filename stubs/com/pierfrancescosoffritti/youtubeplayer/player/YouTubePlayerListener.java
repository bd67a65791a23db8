// Stand-in for the YouTube player library's player listener. States: -1 unstarted, 0 ended,
// 1 playing, 2 paused, 3 buffering, 5 cued.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerListener {
    void onReady();

    void onStateChange(int state);

    void onPlaybackQualityChange(String playbackQuality);

    void onPlaybackRateChange(String playbackRate);

    void onError(int error);

    void onApiChange();

    void onCurrentSecond(float second);

    void onVideoDuration(float duration);

    void onVideoLoadedFraction(float loadedFraction);

    void onVideoId(String videoId);
}
