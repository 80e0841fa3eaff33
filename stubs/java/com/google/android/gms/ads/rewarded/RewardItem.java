// Stand-in for AdMob's earned reward; callers read nothing from it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
