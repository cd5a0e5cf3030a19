package com.garrario.usercenter.example;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.Navigation;

import com.garrario.usercenter.R;

/**
 * A short host for the library: a NavHostFragment with the library's graph, starting at the login
 * page, and a control opening the account page, whose submit goes to the account settings.
 */
public class ExampleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_example_activity);
        findViewById(R.id.usercenter_example_account).setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putInt("action", R.id.zhangHuSheZhiFragment);
            Navigation.findNavController(this, R.id.usercenter_nav_host).navigate(R.id.GarraRioAccountFragment, args);
        });
    }
}
