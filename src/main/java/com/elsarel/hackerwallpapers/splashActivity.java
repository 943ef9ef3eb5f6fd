/*
 * Shows a full-screen splash for two seconds, then opens MainActivity and finishes. Before that it
 * applies the saved night-mode choice from "appSettings" and picks the background from
 * "WallpaperSettings": the bundled raw image by default, or a stored splashImage value loaded by
 * Glide. The delayed start runs through a Handler whose callbacks onDestroy removes.
 */
package com.elsarel.hackerwallpapers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;

public class splashActivity extends AppCompatActivity {

    private SharedPreferences spp;
    private SharedPreferences.Editor edd;
    private String WALLPAPER_PREF="WallpaperSettings";
    private String SHARED_PREF="appSettings";
    /**
     * Kept as a field so onDestroy can cancel the delayed launch.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUI();

        //zoomIn Effect
        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.scaleup_splash);

        View appName = findViewById(R.id.appName);
        appName.startAnimation(zoomIn);



        //getting shared values
        SharedPreferences sp = getSharedPreferences(WALLPAPER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        // spp must be set before setAppTheme, which reads the theme from it.
        spp = getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        edd = sp.edit();




        //getting App Theme
        setAppTheme();


        //select splash image
        String splashImage = sp.getString("splashImage", "001");
        ImageView splashView = findViewById(R.id.splashBg);
        // A missing key also returns "001" and so selects the bundled image.
        if (splashImage.equals("001")){
            Glide.with(this)
                    .load(R.raw.splash_bg)
                    .into(splashView);
        }else {
            Glide.with(this)
                    .load(splashImage)
                    .into(splashView);
        }


        //start mainactivity
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish removes the splash so Back from MainActivity does not return here.
                Intent main = new Intent(splashActivity.this, MainActivity.class);
                startActivity(main);
                finish();
            }
        }, 2000);

    }

    /**
     * Leaving the splash before the 2 seconds are up cancels the pending start of MainActivity.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void hideSystemUI(){
        //hide status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Immersive mode hides both system bars, the LAYOUT flags let the content extend under
        // them, and the keep-screen-on flag above stops the display sleeping while the splash
        // shows.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Maps the stored theme to a night mode: 2 is light, 3 is dark, and 1 (the default) or any
     * other value follows the system. Each case sets the mode only when it differs, since changing
     * the default night mode can recreate running AppCompat activities.
     */
    private void setAppTheme(){
        int appTheme = spp.getInt("theme", 1);
        switch (appTheme){
            default:
                //autotheme
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
                break;
            case 2:
                //light
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
            case 3:
                //dark
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                break;
        }

    }//end of theme method
}
