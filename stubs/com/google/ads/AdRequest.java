// Stand-in for the legacy AdMob SDK's AdRequest: ads are not rebuilt here.
package com.google.ads;

/**
 * Has no members, unlike the SDK class, which takes keywords and test devices.
 */
public class AdRequest {
}
