/* Stand-in for the Vungle SDK's full-screen ad activity (com.vungle:publisher-sdk-android, not served). */
package com.vungle.warren.ui;

import android.app.Activity;

public class VungleActivity extends Activity {
}
