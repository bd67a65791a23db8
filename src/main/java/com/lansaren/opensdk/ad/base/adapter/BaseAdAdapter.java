/*
 * Tracks the load and show state of one network ad unit, identified by its AdKey. loadAd starts a
 * timeout on a main-looper Handler and calls the subclass's loadAdInternal. The subclass then
 * reports results through the notify methods, which update the isLoading, mAdLoaded and isShowing
 * flags, cancel pending tasks and forward the event to the listener. Load, load-failure,
 * show-failure and revenue callbacks reach the listener on the main thread; show, impression,
 * click, close and reward callbacks run on the caller's thread. ShowCheckTask clears isShowing if
 * no show is confirmed in time.
 */
package com.lansaren.opensdk.ad.base.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lansaren.opensdk.ad.base.listener.BaseAdListener;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.ad.base.model.AdRevenue;
import com.lansaren.opensdk.ad.base.model.LoadAdError;
import com.lansaren.opensdk.ad.base.model.Mediator;
import com.lansaren.opensdk.ad.base.model.PlatformParameters;
import com.lansaren.opensdk.common.utils.LogUtil;

public abstract class BaseAdAdapter {

    /**
     * Codes passed in LoadAdError: ERROR_TIMEOUT comes from the timeout task, and
     * ERROR_AD_IS_SHOWING comes from loadAd while an ad is showing.
     */
    public static final int ERROR_TIMEOUT = -13001;
    public static final int ERROR_AD_IS_SHOWING = -13002;
    protected static final int ERROR_UNITY_AD_NOT_LOADED = -12001;
    protected static final int ERROR_VUNGLE_SDK_UNINIT = -17001;
    protected static final int ERROR_UNSPECIFIED = -20001;

    /**
     * Default load timeout in milliseconds, the unit Handler.postDelayed uses.
     */
    private static final int TIME_OUT = 5 * 1000;

    protected String TAG;
    protected Context mContext;
    private long mTimeoutTime = TIME_OUT;
    /**
     * Bound to the main looper, so the timeout and show-check tasks always run on the main thread.
     */
    protected final Handler mHandler;
    private Object placeKey;

    protected AdKey mAdKey;
    protected boolean mAdLoaded;
    protected boolean isLoading;
    protected int checkShowingTime = 3 * 1000;

    BaseAdListener<BaseAdAdapter> mListener;
    private PlatformParameters mParameters;
    private Mediator mMediator;
    private String networkName;

    private boolean isShowing;
    private ShowCheckTask mShowCheckTask;
    private TimeoutTask mTimeoutTask;

    public BaseAdAdapter(Context context, AdKey adKey) {
        // The tag joins the key's network and the runtime class name; network "n1" with subclass
        // FooAdapter gives "n1_FooAdapter". adKey must not be null here.
        this.TAG = adKey.getNetwork() + "_" + getClass().getSimpleName();
        this.mContext = context;
        this.mAdKey = adKey;
        this.isLoading = false;
        mHandler = new Handler(Looper.getMainLooper());
        mShowCheckTask = new ShowCheckTask();
    }

    /**
     * mediator must be non-null; its description becomes networkName, which setNetworkName can
     * later overwrite.
     */
    public void setMediator(Mediator mediator) {
        mMediator = mediator;
        networkName = mediator.description();
    }

    protected void onStartLoadAd() {
        this.isLoading = true;
        LogUtil.d(TAG, "start load ad,key = " + mAdKey.getId());
    }

    protected void notifyOnAdFailedLoad(final int errorCode) {
        notifyOnAdFailedLoad(errorCode, null);
    }

    /**
     * The timeout is cancelled first, so a pending timeout cannot report a second failure after
     * this one. Both flags are cleared, so the next loadAd starts a fresh request.
     */
    protected void notifyOnAdFailedLoad(final int errorCode, final String message) {
        LogUtil.e(TAG, "OnAdFailedLoad,errorCode=" + errorCode + ",message=" + message);
        cancelTimeoutTask();
        this.isLoading = false;
        this.mAdLoaded = false;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailedLoad(BaseAdAdapter.this, new LoadAdError(errorCode, message));
                }
            }
        });
    }

    /**
     * Also stops the show check and clears isShowing, so a failed show does not keep loadAd
     * returning ERROR_AD_IS_SHOWING.
     */
    protected void notifyOnAdShowFailed(final int errorCode, final String message) {
        LogUtil.e(TAG, "notifyOnAdShowFailed,errorCode=" + errorCode + ",message=" + message);
        cancelTimeoutTask();
        cancelCheckShowing();
        this.isShowing = false;
        this.isLoading = false;
        this.mAdLoaded = false;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdShowFailed(BaseAdAdapter.this, new LoadAdError(errorCode, message));
                }
            }
        });
    }

    /**
     * With the timeout cancelled, a slow network cannot turn a successful load into a timeout
     * failure.
     */
    protected void notifyOnAdLoaded() {
        LogUtil.d(TAG, "notifyOnAdLoaded");
        cancelTimeoutTask();
        this.isLoading = false;
        this.mAdLoaded = true;
        
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdLoaded(BaseAdAdapter.this);
                }
            }
        });
    }

    /**
     * A positive value on the AdKey overrides whatever revenue the network reported, and a null
     * report is replaced by an empty AdRevenue before that override.
     */
    protected void notifyOnAdRevenuePaid(final AdRevenue adRevenue) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    AdRevenue ar = adRevenue;
                    if (ar == null) {
                        ar = new AdRevenue();
                    }
                    if (getAdKey().getValue() > 0d) {
                        ar.setRevenue(getAdKey().getValue());
                    }
                    mListener.onAdRevenuePained(BaseAdAdapter.this, ar);
                }
            }
        });
    }

    protected void notifyOnAdShowed() {
        notifyOnAdShowed(null);
    }

    protected void notifyOnAdShowed(Bundle info) {
        notifyShowing();
        LogUtil.d(TAG, "notifyOnAdShowed,info" + info);
        if (mListener != null) {
            mListener.onAdShowed(BaseAdAdapter.this, info);
        }
    }

    /**
     * Shared by the show and impression paths. Showing uses up the loaded ad, and a confirmed show
     * makes the pending show check unnecessary.
     */
    private void notifyShowing() {
        this.isShowing = true;
        this.isLoading = false;
        this.mAdLoaded = false;
        cancelCheckShowing();
        cancelTimeoutTask();
    }

    protected void cancelCheckShowing() {
        mHandler.removeCallbacks(mShowCheckTask);
    }

    /**
     * isShowing is set at once. If neither notifyOnAdShowed nor notifyOnImpression arrives within
     * checkShowingTime (3000 ms by default), ShowCheckTask resets it, and loadAd stops rejecting
     * loads.
     */
    protected void startCheckShowing() {
        this.isShowing = true;
        mHandler.postDelayed(mShowCheckTask, checkShowingTime);
    }

    protected void notifyOnAdClicked() {
        LogUtil.d(TAG, "notifyOnAdClicked");
        if (mListener != null) {
            mListener.onAdClicked(BaseAdAdapter.this);
        }
    }

    /**
     * Only isShowing is cleared; the loaded and loading flags keep their values.
     */
    protected void notifyOnAdClosed() {
        this.isShowing = false;
        LogUtil.d(TAG, "notifyOnAdClosed");
        if (mListener != null) {
            mListener.onAdClosed(BaseAdAdapter.this);
        }
    }

    protected void notifyOnRewarded() {
        LogUtil.d(TAG, "notifyOnRewarded");
        if (mListener != null) {
            mListener.onRewarded(BaseAdAdapter.this);
        }
    }

    protected void notifyOnImpression() {
        notifyShowing();
        LogUtil.d(TAG, "notifyOnImpression");
        if (mListener != null) {
            mListener.onImpression(BaseAdAdapter.this);
        }
    }

    public void onLoadAdTimeout() {
        cancelTimeoutTask();
        notifyOnAdFailedLoad(ERROR_TIMEOUT);
    }

    protected abstract void loadAdInternal();

    protected abstract void destroyAd();

    /**
     * The checks run in a fixed order. An ad that is already loaded is reported again without a
     * new request. A showing ad yields a failure. A load already in flight is ignored without any
     * callback. The timeout is posted before loadAdInternal, so a synchronous failure inside it
     * can still cancel that timeout.
     */
    public final void loadAd() {
        if (isAdLoaded()) {
            notifyOnAdLoaded();
            return;
        }
        if (isShowing) {
            notifyOnAdFailedLoad(ERROR_AD_IS_SHOWING, "ad is showing");
            return;
        }
        if (!isAdLoading()) {
            startTimeoutTask();
            onStartLoadAd();
            loadAdInternal();
        }
    }

    /**
     * At most one timeout is pending, and a non-null mTimeoutTask means it has not yet run or been
     * cancelled.
     */
    protected void startTimeoutTask() {
        if (mTimeoutTask == null) {
            mTimeoutTask = new TimeoutTask();
            mHandler.postDelayed(mTimeoutTask, mTimeoutTime);
        }
    }

    protected void cancelTimeoutTask() {
        if (mTimeoutTask != null) {
            mHandler.removeCallbacks(mTimeoutTask);
            mTimeoutTask = null;
        }
    }

    /**
     * Runs the task inline when already on the main thread; otherwise it posts the task to the
     * main-looper handler.
     */
    private void runOnMainThread(final Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    /**
     * The subclass's destroyAd runs first, and then every state flag is reset, so the adapter can
     * be loaded again.
     */
    public final void destroy() {
        LogUtil.d(TAG, "destroy,adKey=" + mAdKey);
        cancelTimeoutTask();
        this.destroyAd();
        this.isLoading = false;
        this.mAdLoaded = false;
        this.isShowing = false;
    }

    /**
     * Two adapters are equal when their AdKeys are equal, whatever their state, and hashCode
     * follows the same key, so hashed collections treat adapters for the same key as one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof BaseAdAdapter) {
            return mAdKey != null && mAdKey.equals(((BaseAdAdapter) obj).mAdKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mAdKey == null ? 0 : mAdKey.hashCode();
    }

    public AdKey getAdKey() {
        return mAdKey;
    }

    public Mediator getMediator() {
        return mMediator;
    }

    public String getNetworkName() {
        return networkName;
    }

    public PlatformParameters getParameters() {
        return mParameters;
    }

    public Object getPlaceKey() {
        return placeKey;
    }

    public boolean isAdLoaded() {
        return mAdLoaded;
    }

    public boolean isAdLoading() {
        return isLoading;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setAdKey(AdKey adKey) {
        this.mAdKey = adKey;
    }

    public void setListener(BaseAdListener listener) {
        this.mListener = listener;
    }

    protected void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setParameters(PlatformParameters parameters) {
        mParameters = parameters;
    }

    public void setPlaceKey(Object placeKey) {
        this.placeKey = placeKey;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    class ShowCheckTask implements Runnable {

        @Override
        public void run() {
            isShowing = false;
        }
    }

    class TimeoutTask implements Runnable {

        @Override
        public void run() {
            // The field is cleared before onLoadAdTimeout, so its cancelTimeoutTask call does not
            // try to remove this task and a later startTimeoutTask can post a new one.
            mTimeoutTask = null;
            onLoadAdTimeout();
        }
    }
}
