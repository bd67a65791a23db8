/*
 * Drives two embedded YouTube player views, a main video and a separate preview, on behalf of the
 * Unity side, and reports main-player events back to Unity. init finds both views, hides them,
 * removes their built-in UI, starts their asynchronous initialization and resizes them; only the
 * main player gets a listener. Public control methods update volatile static flags at once and
 * post the actual player calls to the view's message queue. A main-video load requested before the
 * player reports ready is stored and replayed from onReady. Each load starts muted, and the
 * listener turns the first PLAYING state into a seek back to the start, a pause, volume 100 and a
 * load-success message to Unity.
 */
package com.lansaren.music.tap.tap2;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.Date;

public class YouTubeHelper {

    private static final String TAG = "YouTubeHelper";
    /**
     * These codes are what notifyVideoStatusChange sends to Unity as a decimal string; they are a
     * separate numbering from the raw player states kept in sStatus.
     */
    private static final int STATUS_LOAD_SUCCESS = 1;
    private static final int STATUS_LOAD_FAILED = 2;
    private static final int STATUS_LOAD_BUFFERING = 3;
    private static final int STATUS_PLAYING = 4;
    private static final int STATUS_RESUME = 5;
    private static final int STATUS_PAUSED = 6;
    private static final int STATUS_ENDED = 7;
    private static MainActivity sActivity;
    private static YouTubePlayerView sYouTubePlayerView;
    private static YouTubePlayer sYouTubePlayer;
    private static YouTubePlayerView sYouTubePreviewView;
    private static YouTubePlayer sYouTubePreviewPlayer;
    /**
     * Set by loadVideo so the first PLAYING state after a load is handled as the seek-pause-unmute
     * step. The listener clears it at that step, and playVideo and resumeVideo clear it too.
     */
    private static volatile boolean isAutoPause;
    /**
     * Start position in seconds; kept so onReady can replay a pending load and the listener can
     * seek back after the automatic start. seekTo overwrites it.
     */
    private static volatile float sStartTime;
    /**
     * Last requested main video; a non-null value makes onReady replay the load. stopVideo clears
     * it.
     */
    private static String sVideoId;
    private static volatile boolean isReady;
    /**
     * Last raw state from onStateChange, in the numbering of stringForPlayerState. The initial -10
     * matches no case, so until a state arrives getCurrTime does not extrapolate and resumeVideo
     * does nothing.
     */
    private static int sStatus = -10;
    /**
     * Whether playback is wanted; while false, a PLAYING state other than the post-load one is
     * paused again by the listener.
     */
    private static volatile boolean isCanPlay;
    /**
     * Last second reported by onCurrentSecond and the wall-clock seconds when it arrived;
     * getCurrTime combines both, and loadVideo zeroes both.
     */
    private static volatile float sCurrTime;
    private static volatile double sUpdateTime;

    /**
     * Has to run before the other methods can act: until the views are found and each player's
     * init succeeds, the null checks elsewhere turn the calls into no-ops, and adjustViewSize
     * dereferences both views.
     */
    public static void init(MainActivity activity) {
        sActivity = activity;

        sYouTubePlayerView = sActivity.findViewById(R.id.youtube_player_view);
        // Stays hidden until a load, play or setVisible call shows it.
        sYouTubePlayerView.setVisibility(View.GONE);
        sYouTubePlayerView.removePlayerUI();
        sYouTubePlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(YouTubePlayer youTubePlayer) {
                // Only the main player gets the listener, so state changes, errors and time
                // updates, and with them isReady, come from it alone.
                youTubePlayer.addListener(sYouTubePlayerListener);
                sYouTubePlayer = youTubePlayer;
            }
        }, true);

        sYouTubePreviewView = sActivity.findViewById(R.id.youtube_preview_view);
        sYouTubePreviewView.setVisibility(View.GONE);
        sYouTubePreviewView.removePlayerUI();
        sYouTubePreviewView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(YouTubePlayer youTubePlayer) {
                sYouTubePreviewPlayer = youTubePlayer;
            }
        }, true);

        adjustViewSize();
    }

    /**
     * isReady reflects the main player only. Unlike loadVideo, nothing is stored, so a preview
     * request made before then, or before the preview player is ready, is dropped.
     */
    public static void loadPreviewVideo(final String id, final float startTime) {
        DebugUtils.log(TAG, "loadPreviewVideo id = " + id + " startTime = " + startTime);
        if (!isReady || sYouTubePreviewPlayer == null) {
            return;
        }
        sYouTubePreviewView.post(new Runnable() {
            public void run() {
                sYouTubePreviewView.setVisibility(View.VISIBLE);
                sYouTubePreviewPlayer.loadVideo(id, startTime, "small");
            }
        });
    }

    /**
     * Same effect as pausePreviewVideo: the preview is paused and hidden but not unloaded, so
     * resumePreviewVideo can continue it.
     */
    public static void stopPreviewVideo() {
        if (sYouTubePreviewView != null && sYouTubePreviewPlayer != null) {
            sYouTubePreviewView.post(new Runnable() {
                public void run() {
                    DebugUtils.log(TAG, "stopPreviewVideo");
                    sYouTubePreviewPlayer.pause();
                    sYouTubePreviewView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Unlike resumeVideo, no state is checked, since the preview has no listener; whatever is
     * loaded is played.
     */
    public static void resumePreviewVideo() {
        if (sYouTubePreviewView != null && sYouTubePreviewPlayer != null) {
            sYouTubePreviewView.post(new Runnable() {
                public void run() {
                    DebugUtils.log(TAG, "resumePreviewVideo sYouTubePreviewPlayer.play() sStatus = " + sStatus);
                    sYouTubePreviewView.setVisibility(View.VISIBLE);
                    sYouTubePreviewPlayer.play();
                }
            });
        }
    }

    public static void pausePreviewVideo() {
        if (sYouTubePreviewView != null && sYouTubePreviewPlayer != null) {
            sYouTubePreviewView.post(new Runnable() {
                public void run() {
                    DebugUtils.log(TAG, "pausePreviewVideo sYouTubePreviewPlayer.pause()");
                    sYouTubePreviewPlayer.pause();
                    sYouTubePreviewView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Gives both views fixed pixel sizes and bottom margins, main 489x279 with margin 654 and
     * preview 900x507 with margin 153. The casts require both views to sit in a ConstraintLayout.
     */
    private static void adjustViewSize() {
        int width = 489;
        int height = 279;
        int bottomMargin = 654;

        ConstraintLayout.LayoutParams playerViewLayout = (ConstraintLayout.LayoutParams) sYouTubePlayerView.getLayoutParams();
        playerViewLayout.width = width;
        playerViewLayout.height = height;
        playerViewLayout.bottomMargin = bottomMargin;
        sYouTubePlayerView.setLayoutParams(playerViewLayout);

        width = 900;
        height = 507;
        bottomMargin = 153;
        ConstraintLayout.LayoutParams previewViewLayout = (ConstraintLayout.LayoutParams) sYouTubePreviewView.getLayoutParams();
        previewViewLayout.width = width;
        previewViewLayout.height = height;
        previewViewLayout.bottomMargin = bottomMargin;
        sYouTubePreviewView.setLayoutParams(previewViewLayout);
    }

    /**
     * The request is stored and the flags reset before the ready check, so a call made too early
     * is replayed unchanged by onReady. Trace: loadVideo("abc", 30) before ready only stores;
     * onReady calls it again and the load starts muted at 30; the first PLAYING state seeks to 30,
     * pauses, sets volume 100 and sends 1; a later playVideo yields PLAYING with isCanPlay true
     * and sends 5.
     */
    public static void loadVideo(final String id, final float startTime) {
        DebugUtils.log(TAG, "loadVideo id = " + id + " startTime = " + startTime);
        isAutoPause = true;
        isCanPlay = false;
        sStartTime = startTime;
        sCurrTime = 0;
        sUpdateTime = 0;
        sVideoId = id;
        if (!isReady) {
            return;
        }
        sYouTubePlayerView.post(new Runnable() {
            public void run() {
                DebugUtils.log(TAG, "loadVideo id = " + id + " startTime = " + startTime);
                sYouTubePlayerView.setVisibility(View.VISIBLE);
                // Muted so the automatic start is silent until the listener pauses and restores
                // volume 100.
                sYouTubePlayer.setVolume(0);
                // Reads sStartTime when the runnable runs, so a seekTo made in between moves the
                // load's start too.
                sYouTubePlayer.loadVideo(id, sStartTime, "small");
            }
        });
    }

    /**
     * Flags are set before the null check so they still apply to a later load. If this runs before
     * the load's first PLAYING state, that state is treated as ordinary playback rather than the
     * seek-and-pause step.
     */
    public static void playVideo() {
        isAutoPause = false;
        isCanPlay = true;
        if (sYouTubePlayerView == null || sYouTubePlayer == null) {
            return;
        }
        sYouTubePlayerView.post(new Runnable() {
            public void run() {
                DebugUtils.log(TAG, "playVideo sYouTubePlayer.play()");
                sYouTubePlayerView.setVisibility(View.VISIBLE);
                sYouTubePlayer.play();
            }
        });
    }

    /**
     * Sets the same flags as playVideo, but the state test runs inside the posted runnable, so it
     * sees the state at that moment.
     */
    public static void resumeVideo() {
        isAutoPause = false;
        isCanPlay = true;
        if (sYouTubePlayerView == null || sYouTubePlayer == null) {
            return;
        }
        sYouTubePlayerView.post(new Runnable() {
            public void run() {
                DebugUtils.log(TAG, "resumeVideo sYouTubePlayer.play() sStatus = " + sStatus);
                // sStatus holds the player state; 2 means the player is paused
                if (sStatus != 2) {
                    return;
                }
                sYouTubePlayerView.setVisibility(View.VISIBLE);
                sYouTubePlayer.play();
            }
        });
    }

    /**
     * With isCanPlay false, any later PLAYING state is paused again by the listener; isAutoPause
     * is left as it is.
     */
    public static void pauseVideo() {
        isCanPlay = false;
        if (sYouTubePlayerView == null || sYouTubePlayer == null) {
            return;
        }
        sYouTubePlayerView.post(new Runnable() {
            public void run() {
                DebugUtils.log(TAG, "pauseVideo sYouTubePlayer.pause()");
                sYouTubePlayer.pause();
                sYouTubePlayerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clearing sVideoId stops onReady from replaying a pending load; the current video is paused
     * and hidden, not unloaded.
     */
    public static void stopVideo() {
        sVideoId = null;
        isCanPlay = false;
        if (sYouTubePlayerView == null || sYouTubePlayer == null) {
            return;
        }
        sYouTubePlayerView.post(new Runnable() {
            public void run() {
                DebugUtils.log(TAG, "stopVideo sYouTubePlayer.pause()");
                sYouTubePlayer.pause();
                sYouTubePlayerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Storing into sStartTime also moves a pending or replayed load. The runnable reads the field
     * when it runs, so of several quick calls the last one wins.
     */
    public static void seekTo(float startTime) {
        sStartTime = startTime;
        if (sYouTubePlayerView == null || sYouTubePlayer == null) {
            return;
        }
        sYouTubePlayerView.post(new Runnable() {
            public void run() {
                DebugUtils.log(TAG, "seekTo sYouTubePlayer.seekTo() sStartTime = " + sStartTime);
                sYouTubePlayer.seekTo(sStartTime);
            }
        });
    }

    public static void setVideoVolume(final float volumePercent) {
        if (sYouTubePlayerView == null || sYouTubePlayer == null) {
            return;
        }
        sYouTubePlayerView.post(new Runnable() {
            public void run() {
                // Fraction to percent with truncation: 0.35 gives 35 and 0.999 gives 99. Values
                // outside 0..1 pass through unclamped.
                int volume = (int) (volumePercent * 100);
                DebugUtils.log(TAG, "seekTo sYouTubePlayer.setVolume() volume = " + volume);
                sYouTubePlayer.setVolume(volume);
            }
        });
    }

    public static float getCurrTime() {
        float time = 0;
        // Returns 0 until a second has been reported. With 12.0 reported 0.25 s ago while
        // playing, it returns 12.25; paused or stopped, it returns 12.0.
        if (sCurrTime > 0) {
            // extrapolate from the last reported second using wall-clock time, only while playing
            Date curr = new Date();
            time = (float) (sCurrTime + (sStatus == 1 ? curr.getTime() / 1000d - sUpdateTime : 0));
        }
        return time;
    }

    /**
     * Changes visibility only; playback state is untouched.
     */
    public static void setVisible(final boolean visible) {
        if (sYouTubePlayerView != null) {
            sYouTubePlayerView.post(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        sYouTubePlayerView.setVisibility(View.VISIBLE);
                    } else {
                        sYouTubePlayerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public static void setPreviewVisible(final boolean visible) {
        if (sYouTubePreviewView != null) {
            sYouTubePreviewView.post(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        sYouTubePreviewView.setVisibility(View.VISIBLE);
                    } else {
                        sYouTubePreviewView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Status goes to Unity's "Simulator(Clone)" object, method OnVideoStateChange, as text, for
     * example "6" for paused. Nothing is sent before init has stored the activity.
     */
    private static void notifyVideoStatusChange(int status) {
        DebugUtils.log(TAG, "notifyVideoStatusChange status = " + stringForNotifyStatus(status));
        if (sActivity == null) {
            return;
        }
        UnityPlayer.UnitySendMessage("Simulator(Clone)", "OnVideoStateChange", String.valueOf(status));
    }

    /**
     * Used only to make log lines readable.
     */
    private static String stringForNotifyStatus(int state) {
        String result = "UNKNOWN";
        switch (state){
            case STATUS_LOAD_SUCCESS:
                result = "STATUS_LOAD_SUCCESS";
                break;
            case STATUS_LOAD_FAILED:
                result = "STATUS_LOAD_FAILED";
                break;
            case STATUS_LOAD_BUFFERING:
                result = "STATUS_LOAD_BUFFERING";
                break;
            case STATUS_PLAYING:
                result = "STATUS_PLAYING";
                break;
            case STATUS_RESUME:
                result = "STATUS_RESUME";
                break;
            case STATUS_PAUSED:
                result = "STATUS_PAUSED";
                break;
            case STATUS_ENDED:
                result = "STATUS_ENDED";
                break;
        }
        return result;
    }

    /**
     * Names the raw player states for logging; these are the same numbers stored in sStatus and
     * tested in onStateChange and resumeVideo.
     */
    private static String stringForPlayerState(int state) {
        String result = "UNKNOWN";
        switch (state){
            case -1:
                result = "UNSTARTED";
                break;
            case 0:
                result = "ENDED";
                break;
            case 1:
                result = "PLAYING";
                break;
            case 2:
                result = "PAUSED";
                break;
            case 3:
                result = "BUFFERING";
                break;
            case 5:
                result = "VIDEO_CUED";
                break;
        }
        return result;
    }

    private static AbstractYouTubePlayerListener sYouTubePlayerListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onReady() {
            DebugUtils.log(TAG, "onReady");
            // Set before the replay so the isReady check inside loadVideo passes.
            isReady = true;
            if (sVideoId != null) {
                loadVideo(sVideoId, sStartTime);
            }
        }

        @Override
        public void onStateChange(int state) {
            DebugUtils.log(TAG, "onStateChange state = " + stringForPlayerState(state)
                    + " sStartTime = " + sStartTime + " isCanPlay = " + isCanPlay
                    + " isAutoPause = " + isAutoPause);
            // after loading, the muted video is stopped at its start time and only reported as loaded
            if (isAutoPause && state == 1) {
                isAutoPause = false;
                sYouTubePlayer.seekTo(sStartTime);
                sYouTubePlayer.pause();
                sYouTubePlayer.setVolume(100);
                notifyVideoStatusChange(STATUS_LOAD_SUCCESS);
            } else if (state == 3) {
                notifyVideoStatusChange(STATUS_LOAD_BUFFERING);
            } else if (state == 1) {
                // Playback nobody asked for is paused without a report; any PAUSED state that
                // follows is reported as 6.
                if (isCanPlay) {
                    notifyVideoStatusChange(STATUS_RESUME);
                } else {
                    sYouTubePlayer.pause();
                }
            } else if (state == 2) {
                // Also reached after the post-load pause, if the player reports it, so Unity can
                // receive 6 right after 1.
                notifyVideoStatusChange(STATUS_PAUSED);
            } else if (state == 0) {
                notifyVideoStatusChange(STATUS_ENDED);
            }
            // Stored after the branches, so while they run sStatus still holds the previous state.
            sStatus = state;
        }

        // Loaded fraction, API changes, video id and duration are not tracked.
        @Override
        public void onVideoLoadedFraction(float videoLoadedFraction) {

        }

        @Override
        public void onApiChange() {

        }

        @Override
        public void onVideoId(String videoId) {

        }

        @Override
        public void onVideoDuration(float duration) {
        }


        @Override
        public void onPlaybackQualityChange(String playbackQuality) {
            DebugUtils.log(TAG, "onPlaybackQualityChange playbackQuality = " + playbackQuality);
        }

        @Override
        public void onPlaybackRateChange(String playbackRate) {
            DebugUtils.log(TAG, "onPlaybackRateChange rate = " + playbackRate);
        }

        @Override
        public void onError(int error) {
            DebugUtils.log(TAG, "onError error = " + error);
            // Every error code is reported the same way as a failed load; the code itself only
            // reaches the log.
            notifyVideoStatusChange(STATUS_LOAD_FAILED);
        }

        @Override
        public void onCurrentSecond(float currSecond) {
            // The wall-clock stamp lets getCurrTime advance the time between the player's
            // per-second reports.
            sCurrTime = currSecond;
            Date curr = new Date();
            sUpdateTime = curr.getTime() / 1000d;
        }
    };
}
