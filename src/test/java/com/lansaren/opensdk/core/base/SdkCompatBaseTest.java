/*
 * Checks, under Robolectric, two duties of SdkCompatBase. It must report the app going to the
 * background and coming back through onAppVisibleChange. Its requestPermissions must add the
 * caller's permissions to a fixed default set. A permission result must reach the registered
 * initializers only when it carries the request code that was used.
 */
package com.lansaren.opensdk.core.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.lansaren.music.tap.tap2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The SDK's side of the app's lifecycle: visibility changes and sensitive permissions. */
@RunWith(RobolectricTestRunner.class)
public class SdkCompatBaseTest {

    @Test
    public void backgroundAndBackReachTheAdSdkAsVisibilityChanges() {
        // Collects each visibility value in the order it arrives; the override still calls super
        // so the base behaviour runs as usual.
        List<Boolean> seen = new ArrayList<>();
        new SdkCompatBase() {
            @Override
            protected void onAppVisibleChange(boolean visible) {
                seen.add(visible);
                super.onAppVisibleChange(visible);
            }
        }.init(RuntimeEnvironment.getApplication());
        // setup() takes MainActivity through create, start and resume; the empty list asserted
        // next shows that first becoming visible is not reported.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(seen.isEmpty());
        // Pausing and stopping the only activity sends the app to the background, which must
        // arrive as exactly one false.
        app.pause().stop();
        assertEquals(Collections.singletonList(false), seen);
        // Bringing the activity back must append a single true after the false, giving [false,
        // true].
        app.restart().start().resume();
        assertEquals(Arrays.asList(false, true), seen);
    }

    @Test
    public void permissionsAreTheDefaultsPlusGivenAndOnlyTheMatchingResultReachesInitializers() {
        List<Integer> results = new ArrayList<>();
        Initializer recorder = new Initializer() {
            @Override
            public void init(Context context) {
            }

            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                results.add(requestCode);
            }
        };
        SdkCompatBase sdk = new SdkCompatBase();
        // Double-brace initialisation: an anonymous InitializerBuilder subclass whose instance
        // initializer registers the recorder before init sees the builder.
        sdk.init(RuntimeEnvironment.getApplication(), new InitializerBuilder() {{
            addInitializer(recorder);
        }});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Asks for CAMERA and READ_PHONE_STATE. The expected array is the four defaults led by
        // READ_PHONE_STATE, with only CAMERA appended, so a permission already among the defaults
        // is not listed twice.
        sdk.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, 42);
        // Robolectric's shadow records the last request instead of showing a system dialog, so the
        // merged array and code can be read back.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(42, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA}, request.requestedPermissions);

        String[] camera = {Manifest.permission.CAMERA};
        // 10001 was never requested here, so nothing may reach the recorder; the later result for
        // 42 must reach it exactly once.
        sdk.onRequestPermissionsResult(activity, 10001, camera, new int[]{0});
        assertTrue(results.isEmpty());
        sdk.onRequestPermissionsResult(activity, 42, camera, new int[]{0});
        assertEquals(Collections.singletonList(42), results);
    }
}
