/* Stand-in for the Huawei ads SDK's ad-choices icon view (com.huawei.hms:ads-lite, not served). */
package com.huawei.hms.ads;

import android.content.Context;
import android.view.View;

public class ChoicesView extends View {
    public ChoicesView(Context context) {
        super(context);
    }
}
