/*
 * Stand-in for the HMS account sign-in screen (com.huawei.hms:hwid, not served): one "Sign in"
 * button that answers with this device's local account (an id kept in the screen's preferences,
 * the name "Local user"); back answers with none.
 */
package com.huawei.hms.support.hwid.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import java.util.UUID;

public class HuaweiIdSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences("hwid_local_account", MODE_PRIVATE);
            String openId = prefs.getString("openId", null);
            if (openId == null) {
                openId = UUID.randomUUID().toString();
                prefs.edit().putString("openId", openId).apply();
            }
            setResult(RESULT_OK, new Intent().putExtra("openId", openId).putExtra("displayName", "Local user"));
            finish();
        });
        setContentView(signIn);
        setResult(RESULT_CANCELED);
    }
}
