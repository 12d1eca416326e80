/*
 * Shows the crash layout when the crash library routes an uncaught exception here, and wires its
 * close button to the library's closeApplication call. The close button ends the app rather than
 * only finishing this screen.
 */
package com.telralor.stamp.crash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.telralor.stamp.R;

public class CrashActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crash);

        setupCloseButton();
    }

    private void setupCloseButton() {
        Button btn = findViewById(R.id.crash_close_app);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this activity so the library can close the application from the crash
                // screen.
                CustomActivityOnCrash.closeApplication(CrashActivity.this);
            }
        });
    }
}
