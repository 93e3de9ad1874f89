// Stand-in for the legacy AdMob SDK's AdSize: ads are not rebuilt here.
package com.google.ads;

/**
 * Offers only SMART_BANNER, while the SDK also has fixed sizes such as BANNER.
 */
public enum AdSize {
    SMART_BANNER
}
