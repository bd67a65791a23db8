/*
 * Receives a click on a native container's root, together with the adapter shown there and the
 * container's place id.
 */
package com.lansaren.opensdk.ad.base.listener;

import com.lansaren.opensdk.ad.base.adapter.NativeAdAdapter;

/**
 * Told when the default click area of a native ad container is clicked.
 */
public interface DefaultNativeClickListener {

    void onDefaultNativeAdClicked(NativeAdAdapter adAdapter, String adPlaceId);
}
