/*
 * Placeholder activity that only shows the activity_test layout, passing both lifecycle callbacks
 * straight to the superclass.
 */
package com.evrolio.android.personaltest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evrolio.android.R;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
