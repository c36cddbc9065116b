// Plain stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAdsInitProvider): only what
// this project needs; AdSdkManager.initAdMob looks this class up by name, so it only has to exist.
package com.google.android.gms.ads;

public class MobileAdsInitProvider {
}
