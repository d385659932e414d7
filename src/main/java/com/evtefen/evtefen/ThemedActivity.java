/*
 * Base activity for the app's screens. It applies the light or dark theme from shared preferences,
 * records a version in per-activity preferences, and sets up the toolbar in setContentView.
 * onResume recreates the screen when settingsChanged reports a difference from the values captured
 * at creation, sends a screen view to the tracker and resumes the banner. showBanner shows a
 * banner and reveals its frame once it has loaded or been shown. prefs and its editor are static
 * and shared by all subclasses, and onCreate calls initPreferences before reading them.
 */
package com.evtefen.evtefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.evtefen.evtefen.util.Utils;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

@SuppressLint("Registered")
public abstract class ThemedActivity extends AppCompatActivity {

    /**
     * Static, and refreshed by each onCreate.
     */
    public static AssetManager assets;
    protected String themeName;
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    private FirebaseAnalytics analytics;

    /**
     * Creates prefs and its editor once per process; later calls reuse them.
     */
    static void initPreferences(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor = prefs.edit();
        }

        prefs.getInt("version", 0);
    }

    static void resetVersion() {
        prefsEditor.putInt("version", 0);
        prefsEditor.apply();
    }

    /**
     * The value stored for this activity after each creation; onVersionLoaded receives the value
     * stored at the previous creation, or 0 if there was none.
     */
    protected int getVersion() {
        return 0;
    }

    protected void onVersionLoaded(int oldVersion) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPreferences(this);
        themeName = prefs.getString("theme_preference", "light");
        // setTheme must come before super.onCreate so that the window is built with the chosen
        // theme.
        setTheme(getThemeResource(themeName));

        super.onCreate(savedInstanceState);
        // getPreferences(0) is private to this activity class, so each screen keeps its own
        // version key, separate from the shared default preferences.
        SharedPreferences sharedPreferences = getPreferences(0);

        int oldVersion = sharedPreferences.getInt("version", 0);
        onVersionLoaded(oldVersion);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("version", getVersion());
        editor.apply();
        // Then writes 0 to the version key in the shared default preferences, which is a separate
        // store.
        resetVersion();

        assets = getAssets();

        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Unknown or null names fall back to the light theme.
     */
    protected static int getThemeResource(String themeName) {
        if ("light".equals(themeName)) {
            return R.style.EvtefenMaterial_Light;
        } else if ("dark".equals(themeName)) {
            return R.style.EvtefenMaterial_Dark;
        } else {
            return R.style.EvtefenMaterial_Light;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingsChanged()) {
            // recreate runs onCreate again, which reads the theme afresh.
            recreate();
        }

        Tracker t = ((Evtefen) getApplication()).getTracker();
        // Reports the screen under its class name relative to the application package.
        t.a("/" + getLocalClassName());
        t.a(new HitBuilders.d().a());

        BannerView bannerView = (BannerView) findViewById(R.id.adview);
        // The banner resumes only if the layout has an adview, Calculator.isPremium is false, and
        // the app is not running in Firebase Test Lab.
        if (bannerView != null && !Calculator.isPremium && !isTestLab()) {
            Appodeal.onResume(this, Appodeal.BANNER);
        }
    }

    /** True when the settings were changed since this screen was created. */
    protected boolean settingsChanged() {
        return !themeName.equals(prefs.getString("theme_preference", "light"));
    }

    /** The toolbar's home (up) button closes the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Below Lollipop, the layout must also contain R.id.shadow, which is made visible here.
        if (!Utils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            View shadow = findViewById(R.id.shadow);
            shadow.setVisibility(View.VISIBLE);
        }

        View contentLayout = findViewById(android.R.id.content);
        contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private boolean isTestLab() {
        // Only the exact string true counts.
        return "true".equals(Settings.System.getString(getContentResolver(), "firebase.test.lab"));
    }

    public void showBanner() {
        final BannerView bannerView = (BannerView) findViewById(R.id.adview);
        // Only users without a premium licence see ads.
        if (bannerView != null && !Calculator.isPremium && !isTestLab()) {
            // The loaded and shown callbacks both hide the loading view and show the banner frame,
            // each only if the layout has that view.
            Appodeal.setBannerCallbacks(new BannerCallbacks() {

                @Override
                public void onBannerLoaded(int i, boolean b) {
                    updateBannerViews();
                }

                @Override
                public void onBannerFailedToLoad() {
                }

                @Override
                public void onBannerShown() {
                    updateBannerViews();
                }

                @Override
                public void onBannerClicked() {

                }

                private void updateBannerViews() {
                    View calculatorLoading = findViewById(R.id.calculator_loading);
                    if (calculatorLoading != null) {
                        calculatorLoading.setVisibility(View.GONE);
                    }
                    View bannerFrame = findViewById(R.id.adframe);
                    if (bannerFrame != null) {
                        bannerFrame.setVisibility(View.VISIBLE);
                    }
                }
            });
            Appodeal.show(this, Appodeal.BANNER_VIEW);
        }
    }
}
