/*
 * Rewarded-video cache group that shows a loaded ad at once or, when none is ready, starts a load
 * and holds a loading dialog for up to five seconds. The load controller is chosen from the group
 * layout and wrapped so that a completed load or a max-try failure closes the dialog. Closing the
 * dialog either shows an ad on the dialog's owner activity or runs the caller's failure callback,
 * which is kept in a field from show until then.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;

import com.lansaren.opensdk.ad.AdPlatform;
import com.lansaren.opensdk.ad.base.LoadingDialog;
import com.lansaren.opensdk.ad.base.adapter.RewardAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.List;
import java.util.Set;

class RewardAdCacheGroup extends BaseAdCacheGroup<RewardAdAdapter> {
    private LoadingDialog mLoadingDialog;
    private Runnable mTimeoutTask;

    /**
     * Set by each show call and cleared when the dialog is hidden or found absent; it runs only if
     * no ad is available when the dialog closes without a load.
     */
    private Runnable failedCallback;

    @Override
    protected Set<AdPlatform> onInitPlatform() {
        return AdapterConstant.REWARD_AD_ADAPTERS;
    }

    @Override
    public AdFormat initAdFormat() {
        return AdFormat.REWARDED;
    }

    @Override
    public LoadController<RewardAdAdapter> createLoadStrategy() {
        // Exactly one high group and no low groups selects the default controller; any other setup
        // with no low groups and some high groups selects the flow controller. Everything else,
        // including setups with a single low group, selects the second flow controller.
        if (groupHolder.isDefault()){
            return new DefaultLoadController<RewardAdAdapter>(){
                @Override
                public void onFailedMaxTryCount() {
                    super.onFailedMaxTryCount();
                    hideLoadingDialog(false);
                }

                @Override
                public boolean onAdLoaded(RewardAdAdapter adAdapter) {
                    boolean next =  super.onAdLoaded(adAdapter);
                    hideLoadingDialog(true);
                    return next;
                }
            };
        }else if (groupHolder.isHighModel()){
            return new FlowLoadController<RewardAdAdapter>() {
                @Override
                public void onFailedMaxTryCount() {
                    super.onFailedMaxTryCount();
                    hideLoadingDialog(false);
                }

                @Override
                public boolean onAdLoaded(RewardAdAdapter adAdapter) {
                    boolean next =  super.onAdLoaded(adAdapter);
                    // reset runs before hideLoadingDialog(true), whose show call resets again
                    // before displaying.
                    reset();
                    hideLoadingDialog(true);
                    return next;
                }
            };
        }else {
            return new Flow2LoadController<RewardAdAdapter>() {
                @Override
                public void onFailedMaxTryCount() {
                    super.onFailedMaxTryCount();
                    hideLoadingDialog(false);
                }

                @Override
                public boolean onAdLoaded(RewardAdAdapter adAdapter) {
                    boolean next =  super.onAdLoaded(adAdapter);
                    reset();
                    hideLoadingDialog(true);
                    return next;
                }
            };
        }
    }


    @Override
    public void show(Activity activity, Runnable failedCallback) {
        this.failedCallback = failedCallback;
        LogUtil.d(TAG, "showRewardedVideoAd adCache = " + mAdCacheId);
        List<RewardAdAdapter> adapters = getLoadController().getAdapterList();
        for (RewardAdAdapter adapter : adapters) {
            if (adapter.isAdLoaded()) {
                getLoadController().reset();
                adapter.showAd(activity);
                return;
            }
        }
        LogUtil.d(TAG, "no loaded ad adCache = " + mAdCacheId + ",try to load ad");
        // If the dialog cannot open, a later hide finds no dialog and drops failedCallback without
        // running it.
        loadAd();

        showLoadingDialog(activity);
    }

    @Override
    public void show(final Activity activity) {
        show(activity, null);
    }

    private void showLoadingDialog(Activity activity) {
        LogUtil.d(TAG, "showLoadingDialog mLoadingDialog = " + mLoadingDialog);
        // Only one dialog exists at a time; a second show while one is open keeps the first dialog
        // and its timer.
        if (mLoadingDialog != null || activity == null || activity.isFinishing()) {
            return;
        }
        mLoadingDialog = new LoadingDialog(activity);
        mLoadingDialog.show();
        if (mTimeoutTask != null) {
            mHandler.removeCallbacks(mTimeoutTask);
        }
        mTimeoutTask = new Runnable() {
            @Override
            public void run() {
                mTimeoutTask = null;
                hideLoadingDialog(false);
            }
        };
        // After 5000 ms the timeout hides the dialog as not loaded, which still shows an ad if one
        // became ready in the meantime.
        mHandler.postDelayed(mTimeoutTask, 5 * 1000);
    }

    private void hideLoadingDialog(boolean isLoaded) {
        LogUtil.d(TAG, "hideLoadingDialog mLoadingDialog = " + mLoadingDialog + " isLoaded = " + isLoaded);
        // No dialog means nothing is waiting, so the callback is dropped without running; this
        // also happens when load events arrive with no show pending.
        if (mLoadingDialog == null) {
            failedCallback = null;
            return;
        }
        if (mTimeoutTask != null) {
            mHandler.removeCallbacks(mTimeoutTask);
        }
        Activity ownerActivity = mLoadingDialog.getOwnerActivity();
        // Owner gone: the dialog went with it, so the reference is dropped and a later show opens a
        // new one. The pending timeout has already been removed.
        if (ownerActivity == null || ownerActivity.isFinishing() || ownerActivity.isDestroyed()) {
            mLoadingDialog = null;
            return;
        }
        try {
            mLoadingDialog.dismiss();
        } catch (Exception e) {
            LogUtil.e(TAG, "hideLoadingDialog Exception", e);
        }
        mLoadingDialog = null;
        // On the timeout or failure path, the adapters are still checked for a loaded ad first;
        // the callback runs only when none is found.
        if (!isLoaded) {
            RewardAdAdapter loadedRewardAdAdapter = null;
            List<RewardAdAdapter> adapters = getLoadController().getAdapterList();
            for (RewardAdAdapter adapter : adapters) {
                if (adapter.isAdLoaded()) {
                    loadedRewardAdAdapter = adapter;
                    break;
                }
            }
            if (loadedRewardAdAdapter != null) {
                LogUtil.d(TAG, "showRewardedVideoAd loadedRewardAdAdapter = " + loadedRewardAdAdapter);
                loadedRewardAdAdapter.showAd(ownerActivity);
            } else {
                if (failedCallback != null) {
                    failedCallback.run();
                }
            }
        } else {
            // On success, show runs again with a null callback on the owner activity; it displays
            // the first loaded adapter or, if there is none, starts another load and dialog.
            show(ownerActivity);
        }
        failedCallback = null;
    }

}
