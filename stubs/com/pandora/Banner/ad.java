// Stand-in for the Pandora ad SDK's banner, which no registry serves: a view with a short label.
package com.pandora.Banner;

import android.content.Context;
import android.widget.TextView;

public class ad extends TextView {

    public ad(Context context) {
        super(context);
        setText("Pandora ad");
    }
}
