package com.nornenix;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started by HomePage (live services, after NWLA_GetAccessKey) with extras sesionkey, app_name,
 * accesskey, Latitude, Longitude, Accuracy, URL and Colour; NPAeps and NPAdharpay go back to it.
 * Only the class is written so far, for HomePage to compile.
 */
public class NPHomePage extends AppCompatActivity {
}
