/* Stand-in for the ads SDK (com.google.android.gms.ads): no ad service here, so nothing starts. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
