/*
 * Builds the app's one screen. onCreate inflates the layout, fills the container only on a fresh
 * start, and wires the bottom bar. Every path ends in showFragment, whether it is the first screen
 * or a tab change.
 */
package com.elsarel.hackerwallpapers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds the screens in R.id.mainfragment, starting with HomeFragment. The bottom bar swaps in
 * Home, Categories or Settings the same way the fragments do: a replace without back stack.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is skipped when there is saved state, because the fragment manager restores the
        // fragment that was shown. Replacing it here would throw that restored screen away for a
        // new home screen.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }

        BottomNavigationView bottomNavigation = findViewById(R.id.bottomNavigation);
        // Each selection builds a new fragment, so a tab never keeps its earlier scroll position
        // or data. Any item id other than categories and settings, the home item included, falls
        // back to HomeFragment.
        bottomNavigation.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.navCategories) {
                showFragment(new AllCategoriesFragment());
            } else if (item.getItemId() == R.id.navSettings) {
                showFragment(new userFragment());
            } else {
                showFragment(new HomeFragment());
            }
            // Returning true lets the bar mark the tapped item as selected.
            return true;
        });
    }

    private void showFragment(Fragment fragment){
        // commit() schedules the replace instead of running it at once. The new fragment's views
        // exist only after the main looper runs, which is why the tests idle the looper after
        // switching tabs.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.mainfragment, fragment);
        ft.commit();
    }
}
