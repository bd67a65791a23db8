// Stand-in for AppLovin MAX's MaxReward: the reward a rewarded format grants when watched to the end.
package com.applovin.mediation;

/**
 * Unlike MAX's MaxReward, this has no label or amount to read.
 */
public class MaxReward {
}
