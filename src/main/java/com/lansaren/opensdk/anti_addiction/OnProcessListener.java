package com.lansaren.opensdk.anti_addiction;

/**
 * Told how the anti-addiction check goes. Nothing in this build runs that check, so it is never
 * called.
 */
public interface OnProcessListener {
}
