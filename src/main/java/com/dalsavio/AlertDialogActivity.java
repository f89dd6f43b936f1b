/*
 * Hosts an empty activity that only runs the default AppCompatActivity creation and sets no
 * layout.
 */
package com.dalsavio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AlertDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
}
