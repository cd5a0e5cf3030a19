package com.garrario.usercenter.example;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrario.usercenter.R;

/**
 * A short host for the library: a NavHostFragment with the library's graph, starting at the login
 * page.
 */
public class ExampleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_example_activity);
    }
}
