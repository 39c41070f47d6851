/*
 * Stand-in for the ad SDK's banner view, which no registry serves and which is not rebuilt here.
 * It is a plain empty banner area: no request is sent and no ad is ever shown.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MMAdView extends View {

    public MMAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub drops the request, while the SDK's view keeps it for its ad calls.
     */
    public void setMMRequest(MMRequest request) {
    }

    public void getAd() {
    }
}
