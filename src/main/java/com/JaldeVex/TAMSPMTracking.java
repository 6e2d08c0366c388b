/*
 * Shows the main layout when created; it does no other setup or handling.
 */
package com.JaldeVex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TAMSPMTracking extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
    }
}
