// Stand-in for the YouTube player library's YouTubePlayerView: a FrameLayout holding one player
// that is reported to the init listener and then ready, later on the main thread.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {
    private YouTubePlayer player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** handleNetworkEvents is accepted and unused: there is no network here. */
    public void initialize(final YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        final YouTubePlayer p = new YouTubePlayer();
        player = p;
        final Handler main = new Handler(Looper.getMainLooper());
        // The real view reports success only after its web player has loaded; here success always
        // comes on a later main-thread turn.
        main.post(() -> {
            listener.onInitSuccess(p);
            main.post(p::ready);
        });
    }

    /** The stand-in shows no controls, so there are none to remove. */
    public void removePlayerUI() {
    }

    /** Test hook: the player made by initialize, or null before it. */
    public YouTubePlayer getPlayer() {
        return player;
    }
}
