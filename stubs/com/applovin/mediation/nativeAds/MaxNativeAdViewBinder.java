// Stand-in for AppLovin MAX's MaxNativeAdViewBinder: the layout a native ad is rendered into and
// the ids of its title, body and call-to-action views. The stand-in's ads have no icon, media or
// options, so those ids are not kept.
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    final int layoutId;
    final int titleTextViewId;
    final int bodyTextViewId;
    final int callToActionButtonId;

    private MaxNativeAdViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleTextViewId = builder.titleTextViewId;
        bodyTextViewId = builder.bodyTextViewId;
        callToActionButtonId = builder.callToActionButtonId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleTextViewId;
        private int bodyTextViewId;
        private int callToActionButtonId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder setTitleTextViewId(int id) {
            titleTextViewId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyTextViewId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionButtonId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
