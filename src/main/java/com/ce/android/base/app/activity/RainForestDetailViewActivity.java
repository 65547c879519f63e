package com.ce.android.base.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ce.android.base.app.R;

/**
 * Details of the Rainforest Trust programme, opened from RainForestTrustActivity. Tapping the text
 * switches between the normal and the full-screen view.
 */
public class RainForestDetailViewActivity extends CustomActionBarActivity {

    /**
     * Whether the details show full screen; static so the choice outlives a recreation of the
     * screen. The caller resets it before each opening.
     */
    public static boolean isFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rain_forest_detail_view);

        setTitle(getResources().getString(R.string.activity_rainforest_trust_title_text));
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView tvDetail = (TextView) findViewById(R.id.tv_rain_forest_detail);
        tvDetail.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.ttf"));
        tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFullScreen = !isFullScreen;
                applyFullScreen();
            }
        });

        applyFullScreen();
    }

    /**
     * Full screen hides the status bar and the action bar.
     */
    private void applyFullScreen() {
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getActionBar() != null) {
                getActionBar().show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
