/*
 * Hosts the Unity view and attaches the app's helper singletons to this activity. onCreate gives
 * each helper the activity, and later lifecycle callbacks go to the same instances. Resume, pause,
 * result and destroy each reach only the helpers listed under them.
 */
package com.lansaren.music.tap.tap2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lansaren.music.tap.tap2.billing.TapBillingManager;
import com.lansaren.music.tap.tap2.login.LoginManager;
import com.unity3d.player.R;

/**
 * The activity Unity runs in: it sets up the bridges Unity calls and hands its lifecycle on to
 * them.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each helper gets this activity before any lifecycle callback below can reach it. The ad
        // helper and YouTube helper are set up last.
        DataManager.getInstance().setup(this);
        LoginManager.getInstance().setup(this);
        TapBillingManager.getInstance().setup(this);
        AdHelper.getInstance().init(this);
        YouTubeHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataManager.getInstance().onResume();
        LoginManager.getInstance().onResume();
        TapBillingManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataManager.getInstance().onPause();
        LoginManager.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go only to LoginManager. No other helper here sees them.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Billing is torn down before the superclass call, so it runs while the activity is not
        // yet destroyed.
        TapBillingManager.getInstance().onDestroy();
        super.onDestroy();
    }
}
