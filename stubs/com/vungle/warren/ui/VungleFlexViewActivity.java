/* Stand-in for the Vungle SDK's flex-view ad activity (com.vungle:publisher-sdk-android, not served). */
package com.vungle.warren.ui;

import android.app.Activity;

public class VungleFlexViewActivity extends Activity {
}
