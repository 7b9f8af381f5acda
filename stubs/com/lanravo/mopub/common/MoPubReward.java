// Stand-in for the MoPub ad SDK's com.mopub.common.MoPubReward (repackaged under com.lanravo.mopub).
// This is a stand-in.
package com.lanravo.mopub.common;

/**
 * The reward a completed rewarded video grants.
 */
public class MoPubReward {
}
