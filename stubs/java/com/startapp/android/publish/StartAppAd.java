// Stand-in for StartApp's splash, slider and interstitial ads (the ad service can't be had
// here): every call does nothing and shows nothing.
package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;

public class StartAppAd {
	public StartAppAd(Activity activity) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

	public static void showSlider(Activity activity) {
	}

	public void loadAd() {
	}

	public void onBackPressed() {
	}
}
