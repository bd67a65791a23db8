/*
 * Drives YouTubeHelper's static calls against a MainActivity's two player views, the main one and
 * the preview. It checks both the player's state and the codes sent to Unity. launch clears the
 * message log, and states() clears it again on every read, so each assertion sees only the codes
 * from the calls just before it.
 */
package com.lansaren.music.tap.tap2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The YouTube bridge: Unity's static calls in, Simulator(Clone).OnVideoStateChange codes out. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeHelperTest {
    private YouTubePlayerView view;
    private YouTubePlayerView preview;

    private void launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = a.findViewById(R.id.youtube_player_view);
        preview = a.findViewById(R.id.youtube_preview_view);
        idle();
        UnityPlayer.clearMessages();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The state codes Unity was sent since the last call. */
    private static List<String> states() {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.messages()) {
            if (m[0].equals("Simulator(Clone)") && m[1].equals("OnVideoStateChange")) out.add(m[2]);
        }
        // Clearing here is what makes consecutive calls return separate lists.
        UnityPlayer.clearMessages();
        return out;
    }

    private YouTubePlayer launchAndLoad(float start) {
        launch();
        YouTubeHelper.loadVideo("abc", start);
        idle();
        // Throws away the codes from loading, so a test's first states() shows only the codes from
        // its own calls.
        states();
        return view.getPlayer();
    }

    @Test
    public void loadVideoAskedBeforeReadyLoadsThenStopsAtStartAsLoaded() throws Exception {
        Field ready = YouTubeHelper.class.getDeclaredField("isReady");
        ready.setAccessible(true);
        ready.set(null, false); // as at a fresh start, whatever test ran before
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create();
        // loadVideo comes after create but before start and resume. The request therefore arrives
        // before the player is ready and has to be held until it is.
        YouTubeHelper.loadVideo("abc", 42f);
        app.start().resume().visible();
        idle();
        YouTubePlayerView v = app.get().findViewById(R.id.youtube_player_view);
        YouTubePlayer p = v.getPlayer();
        // The held load still sends its full sequence. It ends paused, in state 2, at the
        // requested second, with volume 100.
        assertEquals(asList("3", "1", "6"), states());
        assertEquals("abc", p.getVideoId());
        assertEquals(2, p.getState());
        assertEquals(42f, p.getCurrentSecond(), 0f);
        assertEquals(100, p.getVolume());
        assertEquals(View.VISIBLE, v.getVisibility());
    }

    @Test
    public void playPauseAndResume() {
        YouTubePlayer p = launchAndLoad(0f);
        YouTubeHelper.playVideo();
        idle();
        assertEquals(asList("5"), states());
        assertEquals(1, p.getState());
        YouTubeHelper.pauseVideo();
        idle();
        assertEquals(asList("6"), states());
        // Pausing also hides the main view, and resuming shows it again.
        assertEquals(View.GONE, view.getVisibility());
        YouTubeHelper.resumeVideo();
        idle();
        assertEquals(asList("5"), states());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void playingWithoutPermissionIsPausedAgain() {
        YouTubePlayer p = launchAndLoad(0f);
        YouTubeHelper.pauseVideo();
        idle();
        // A play started on the player itself, not through the helper, is paused again because the
        // helper last paused. No 5 code reaches Unity.
        p.play();
        idle();
        assertEquals(2, p.getState());
        assertTrue(!states().contains("5"));
    }

    @Test
    public void stopVideoPausesAndHides() {
        YouTubePlayer p = launchAndLoad(0f);
        YouTubeHelper.playVideo();
        idle();
        YouTubeHelper.stopVideo();
        idle();
        assertEquals(2, p.getState());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void seekToAndVolumeReachThePlayer() {
        YouTubePlayer p = launchAndLoad(0f);
        YouTubeHelper.seekTo(17f);
        // The fraction 0.5 reaches the player as volume 50.
        YouTubeHelper.setVideoVolume(0.5f);
        idle();
        assertEquals(17f, p.getCurrentSecond(), 0f);
        assertEquals(50, p.getVolume());
    }

    @Test
    public void getCurrTimeFollowsTheReportedSecond() throws Exception {
        YouTubePlayer p = launchAndLoad(10f);
        YouTubeHelper.playVideo();
        idle();
        p.advanceTo(30f);
        idle();
        // The player last reported second 30. After 300 ms of real time with no new report,
        // getCurrTime must read at least 30.25, so it adds the time since that report. The bound
        // under 32 keeps the estimate close.
        Thread.sleep(300);
        float t = YouTubeHelper.getCurrTime();
        assertTrue("getCurrTime " + t, t >= 30.25f && t < 32f);
    }

    @Test
    public void emptyVideoIdReportsFailure() {
        launch();
        // An empty id sends the single code 2 and nothing else.
        YouTubeHelper.loadVideo("", 0f);
        idle();
        assertEquals(asList("2"), states());
    }

    @Test
    public void setVisibleShowsAndHides() {
        launch();
        YouTubeHelper.setVisible(true);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        YouTubeHelper.setVisible(false);
        idle();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void previewPlayer() {
        launch();
        YouTubeHelper.loadPreviewVideo("pre", 5f);
        idle();
        // The preview starts playing at once, in state 1, at the given second. The main video
        // instead stops after loading.
        YouTubePlayer p = preview.getPlayer();
        assertEquals("pre", p.getVideoId());
        assertEquals(5f, p.getCurrentSecond(), 0f);
        assertEquals(1, p.getState());
        assertEquals(View.VISIBLE, preview.getVisibility());
        YouTubeHelper.pausePreviewVideo();
        idle();
        assertEquals(2, p.getState());
        assertEquals(View.GONE, preview.getVisibility());
        YouTubeHelper.resumePreviewVideo();
        idle();
        assertEquals(1, p.getState());
        assertEquals(View.VISIBLE, preview.getVisibility());
        YouTubeHelper.stopPreviewVideo();
        idle();
        assertEquals(2, p.getState());
        assertEquals(View.GONE, preview.getVisibility());
        YouTubeHelper.setPreviewVisible(true);
        idle();
        assertEquals(View.VISIBLE, preview.getVisibility());
        YouTubeHelper.setPreviewVisible(false);
        idle();
        assertEquals(View.GONE, preview.getVisibility());
        // None of the preview calls sent a state code to Unity.
        assertEquals(asList(), states());
    }

    @Test
    public void bothViewsGetTheirSizes() {
        launch();
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        // Both views get their sizes from launch alone, with no call from Unity.
        assertEquals(asList(489, 279, 654), asList(lp.width, lp.height, lp.bottomMargin));
        lp = (MarginLayoutParams) preview.getLayoutParams();
        assertEquals(asList(900, 507, 153), asList(lp.width, lp.height, lp.bottomMargin));
    }
}
