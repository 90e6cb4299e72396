// Stand-in for the AppBrain ad SDK's banner, which no registry serves: a view with a short label.
package com.appbrain;

import android.content.Context;
import android.widget.TextView;

public class AppBrainBanner extends TextView {

    public AppBrainBanner(Context context) {
        super(context);
        setText("AppBrain ad");
    }
}
