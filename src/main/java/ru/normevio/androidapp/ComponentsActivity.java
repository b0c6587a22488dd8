/*
 * Shows the comp_layout screen; no data or listeners are attached here.
 */
package ru.normevio.androidapp;

import android.app.Activity;
import android.os.Bundle;

public class ComponentsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comp_layout);
    }

}
