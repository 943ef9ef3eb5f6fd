/*
 * Builds the app's user menu screen and connects each row of the inflated layout to an action: it
 * can swap in the categories fragment, pick a theme, open favourites, open web links, share, rate
 * the app or send an email. onCreateView fills the shared fields context, sp, ed and ads, and the
 * private helpers all rely on them, so those helpers work only after the view exists. The theme
 * choice is saved as an int from 1 to 3 under the key "theme" in the "appSettings" preferences,
 * then applied through AppCompatDelegate. The rating dialog keeps the chosen star count in the
 * ratings field and records in preferences that a rating was given.
 */
package com.elsarel.hackerwallpapers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class userFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Context context;
    /**
     * PREF_RATING names the boolean that the rating dialog sets once the user submits stars or
     * taps the never button. The "theme" key used by the theme helpers lives in the same
     * SHARED_PREF file.
     */
    private String SHARED_PREF = "appSettings", PREF_RATING_COUNT = "rating_count", PREF_RATING = "shown_rating";
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    /**
     * domainLink comes from a string resource, and relative paths such as "all-apps" are appended
     * to it with no separator, so that resource value decides the form of every built link.
     */
    private String mParam1, mParam2, domainLink;
    private View view;
    /**
     * ratings is the number of the last star tapped in the rating dialog, from 1 to 5. A value of
     * 0 means no star has been tapped yet, and rateApp resets it to 0 each time the dialog opens.
     */
    private int ratings;
    private boolean shownRating;
    private adsManager ads;

    public userFragment() {
        // Required empty public constructor
    }

    @NonNull
    public static userFragment newInstance(String param1, String param2) {
        userFragment fragment = new userFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was made directly with the constructor instead
        // of through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_user_new, container, false);

        // This context is kept in a field because the click handlers, shareApp and askTheme all
        // use it after onCreateView has returned.
        context = view.getContext();

        domainLink = context.getString(R.string.domain_link);

        sp = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        // A single editor is created here and reused for every preference write in this class.
        // Each write calls commit(), which saves synchronously.
        ed = sp.edit();
        ads = new adsManager(getActivity());

        LinearLayout allCatsLayout = view.findViewById(R.id.allCatsLayout);
        allCatsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // replace() is called without addToBackStack, so pressing back does not bring this
                // fragment back.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.mainfragment, new AllCategoriesFragment());
                fragmentTransaction.commit();
            }
        });

        LinearLayout changeThemeLayout = view.findViewById(R.id.changeThemeLayout);
        changeThemeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askTheme();

            }
        });

        LinearLayout myFavsLayout = view.findViewById(R.id.myFavsLayout);
        myFavsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty cat_id together with the "myFavs" action_type tells
                // categoryImagesActivity to show favourites instead of one category.
                Intent intent = new Intent(context, categoryImagesActivity.class);
                intent.putExtra("cat_name", "My Favourites");
                intent.putExtra("cat_id", "");
                intent.putExtra("action_type", "myFavs");

                // The intent is built first, but the activity only starts inside the lambda given
                // to showInterstitial. The lambda returns null to satisfy the callback's return
                // type.
                ads.showInterstitial(() -> {
                    context.startActivity(intent);
                    return null;
                });

            }
        });

        LinearLayout moreAppsLayout = view.findViewById(R.id.moreAppsLayout);
        moreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(domainLink + "all-apps"));
                startActivity(intent);
            }
        });

        LinearLayout shareAppLayout = view.findViewById(R.id.shareAppLayout);
        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        LinearLayout rateAppLayout = view.findViewById(R.id.rateAppLayout);
        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();
            }
        });

        LinearLayout privacyPolicyLayout = view.findViewById(R.id.privacyPolicyLayout);
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package name is sent as the pkg query parameter so the same privacy-policy
                // page can serve more than one app.
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(domainLink + "privacy-policy.php?pkg=" + context.getPackageName()));
                startActivity(privacyIntent);
            }
        });

        LinearLayout reportBugLayout = view.findViewById(R.id.reportBugLayout);
        reportBugLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appContactEmail = context.getString(R.string.contact_email);
                String subject = "Contact Regarding " + context.getString(R.string.app_name) + " App";

                // The mailto URI carries the subject as a query parameter and leaves the body
                // empty.
                String mailString = "mailto:" + appContactEmail + "?subject=" + subject + "&body=";
                Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mailString));
                context.startActivity(emailIntent);
            }
        });

        return view;
    }


    private void shareApp() {
        // The shared text is the store listing URL built from this app's package name.
        String shareBody = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // With FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, the chosen share target is cleared from the
        // task if the task is later reset from the launcher.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download the Best 4k HD " + getString(R.string.app_name) + " App Now and get High Quality Free " + getString(R.string.app_name) + "!");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, "Choose App to Share"));
    }


    //[START] Changing App Theme
    private void askTheme() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Set App Theme");

        final CharSequence[] options = {"System Default", "Light Mode", "Dark Mode"};
        // Stored values 1 to 3 become list indexes 0 to 2. With no saved value the default of 1
        // gives index 0, "System Default", and a stored 3 gives index 2, "Dark Mode".
        int defaultTheme = sp.getInt("theme", 1) - 1;
        builder.setSingleChoiceItems(options, defaultTheme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each list index i is saved as i + 1, the reverse of the mapping used for the
                // preselected item. Tapping "Light Mode" (index 1) saves 2.
                switch (i) {
                    case 0:
                        ed.putInt("theme", 1);
                        // commit() writes synchronously, so setAppTheme sees the new value when
                        // the ad callback runs.
                        ed.commit();
                        break;

                    case 1:
                        ed.putInt("theme", 2);
                        ed.commit();
                        break;
                    case 2:
                        ed.putInt("theme", 3);
                        ed.commit();
                        break;
                }

                // Closing the dialog and applying the theme both wait until showInterstitial
                // invokes this lambda.
                ads.showInterstitial(() -> {
                    dialogInterface.dismiss();
                    setAppTheme();
                    return null;
                });

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void setAppTheme() {
        // Case 1, and any value other than 2 or 3, falls into the default branch and follows the
        // system setting. Each branch changes the night mode only if it differs, which avoids a
        // mode change, and the activity recreation it can cause, when the theme is already in
        // effect.
        switch (sp.getInt("theme", 1)) {
            default:
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
                break;
            case 2:
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;

            case 3:
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                break;
        }
    }

    //[END] Changing App Theme

    private void rateApp() {
        final Dialog rateDialog = new Dialog(getContext());
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(true);
        rateDialog.setContentView(R.layout.rate_app_popup);
        // Resetting to 0 here means a rating from a previous opening of the dialog is never
        // submitted again.
        ratings = 0;

        // shownRating reads the flag that the never and submit buttons write.
        shownRating = sp.getBoolean(PREF_RATING, false);

        final ImageView star1 = rateDialog.findViewById(R.id.star1);
        final ImageView star2 = rateDialog.findViewById(R.id.star2);
        final ImageView star3 = rateDialog.findViewById(R.id.star3);
        final ImageView star4 = rateDialog.findViewById(R.id.star4);
        final ImageView star5 = rateDialog.findViewById(R.id.star5);

        final TextView neverBtn = rateDialog.findViewById(R.id.neverBtn);
        final TextView ctaBtn = rateDialog.findViewById(R.id.cta);

        // Each star handler sets ratings to its own position and fills every star up to it,
        // showing borders after it. Tapping star 3 fills stars 1 to 3 and leaves 4 and 5 as
        // borders. Every handler also labels the button "Submit" and hides the never button, so
        // "never" can only be chosen before any star is tapped.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratings = 1;
                star1.setImageResource(R.drawable.star_icon);
                star2.setImageResource(R.drawable.ic_star_border);
                star3.setImageResource(R.drawable.ic_star_border);
                star4.setImageResource(R.drawable.ic_star_border);
                star5.setImageResource(R.drawable.ic_star_border);
                ctaBtn.setText("Submit");
                neverBtn.setVisibility(View.INVISIBLE);
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratings = 2;
                star1.setImageResource(R.drawable.star_icon);
                star2.setImageResource(R.drawable.star_icon);
                star3.setImageResource(R.drawable.ic_star_border);
                star4.setImageResource(R.drawable.ic_star_border);
                star5.setImageResource(R.drawable.ic_star_border);
                ctaBtn.setText("Submit");
                neverBtn.setVisibility(View.INVISIBLE);
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratings = 3;
                star1.setImageResource(R.drawable.star_icon);
                star2.setImageResource(R.drawable.star_icon);
                star3.setImageResource(R.drawable.star_icon);
                star4.setImageResource(R.drawable.ic_star_border);
                star5.setImageResource(R.drawable.ic_star_border);
                ctaBtn.setText("Submit");
                neverBtn.setVisibility(View.INVISIBLE);
            }
        });

        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratings = 4;
                star1.setImageResource(R.drawable.star_icon);
                star2.setImageResource(R.drawable.star_icon);
                star3.setImageResource(R.drawable.star_icon);
                star4.setImageResource(R.drawable.star_icon);
                star5.setImageResource(R.drawable.ic_star_border);
                ctaBtn.setText("Submit");
                neverBtn.setVisibility(View.INVISIBLE);
            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratings = 5;
                star1.setImageResource(R.drawable.star_icon);
                star2.setImageResource(R.drawable.star_icon);
                star3.setImageResource(R.drawable.star_icon);
                star4.setImageResource(R.drawable.star_icon);
                star5.setImageResource(R.drawable.star_icon);
                ctaBtn.setText("Submit");
                neverBtn.setVisibility(View.INVISIBLE);
            }
        });

        neverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag here marks the prompt as answered, just as a submitted rating
                // does.
                ed.putBoolean(PREF_RATING, true);
                ed.commit();

                rateDialog.dismiss();
            }
        });

        ctaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no star chosen (ratings is 0), the dialog just closes and nothing is saved.
                // Any rating saves the flag. A rating of 4 or 5 opens the store page for this
                // package, while 1 to 3 shows an interstitial with no follow-up action. For
                // example, 2 stars saves the flag and shows the ad.
                if (ratings > 0) {
                    ed.putBoolean(PREF_RATING, true);
                    ed.commit();
                    if (ratings >= 4) {
                        String playStoreLink = "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
                        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink));
                        startActivity(playStoreIntent);
                    } else {
                        ads.showInterstitial();
                    }
                }
                rateDialog.dismiss();
            }
        });

        // The dialog was created with setCancelable(true), so back or an outside tap can close it
        // without running either button handler. In that case nothing is saved.
        rateDialog.show();
    }


}
