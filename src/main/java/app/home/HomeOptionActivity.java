/*
 * Fills an existing StartHomeActivity, held as host, with the home options screen. onSavedState
 * inflates the layout into host, wires each button to a launch method (camera, store dialog,
 * editor fragment, album, cut and slim-body pickers), loads two ad fragments or an offline
 * placeholder, and fades the title as the page scrolls. handleActivityResult only refreshes host
 * through ScreenHelper. titleView and scrollView are assigned in onSavedState before the scroll
 * listener that reads them is added.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ScrollView;
import android.widget.TextView;

import art.luxury.mainHome.StartHomeActivity;
import art.luxury.widgets.textview.StrokedTextView;

import app.ads.AdFragment;
import app.util.ScreenHelper;

import luxury.art.heart.camera.selfie.R;

public class HomeOptionActivity extends StartHomeActivity {
    public StartHomeActivity host;
    public StrokedTextView titleView;
    /**
     * Title opacity between 0 and 1, written by the scroll listener and read by the runnable it
     * posts.
     */
    public float stickerAlpha = 1;
    public ScrollView scrollView;

    public HomeOptionActivity() {
        super();
    }

    /**
     * Wraps an existing StartHomeActivity; every view call goes through host, so the no-argument
     * constructor leaves host null, and onSavedState will then fail.
     */
    public HomeOptionActivity(StartHomeActivity host) {
        this.host = host;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Ignores the request code, result code and intent; every result only refreshes host.
        ScreenHelper.refresh(host);
    }

    @Override
    public void onSavedState(Bundle instanceState) {
        // Inflates the layout into host, so every later findViewById must go through host rather
        // than this.
        host.setContentView(R.layout.home_option1_activity);

        ScreenHelper.refresh(host);

        // btnEdit starts the camera directly with code 101, while btnCamera further down goes
        // through the ad and permission gate with code 509.
        host.findViewById(R.id.btnEdit).setOnClickListener(v -> startCamera(host)); //camera
        host.findViewById(R.id.btnHome1MoreApps).setOnClickListener(v -> showMoreAppsDialog(host));
        host.findViewById(R.id.rltHome1Feature).setOnClickListener(v -> openGalleryFromHome(host));   //collage
        titleView = host.findViewById(R.id.title);
        setCollageTitle(host, R.id.txtHome1Feature);

        setAppTitle(host, R.id.title);
        setSubFeatureText(host.findViewById(R.id.txtHome1SubFeature));
        styleEditorTitle(host.findViewById(R.id.txtHome1EditorTitle));

        host.findViewById(R.id.btnCamera).setOnClickListener(v -> openGalleryWithPermission(host));
        host.findViewById(R.id.ll_home1_album).setOnClickListener(v -> openGalleryActivity(host));
        // Codes 103 and 104 keep the cut and slim-body gallery results apart when they come back.
        host.findViewById(R.id.btnHome1Cut).setOnClickListener(v -> pickImageWithPermission(103, host));
        host.findViewById(R.id.btnHome1SlimBody).setOnClickListener(v -> pickImageWithPermission(104, host));

        scrollView = host.findViewById(R.id.llScroll);

        // Both ad slots share one offline placeholder; only the second uses icon style, which
        // turns on server ads.
        showFragmentOrPlaceholder(new AdFragment(), false, 16, R.id.containerAds, R.id.imv_home1_no_network, host);
        showFragmentOrPlaceholder(new AdFragment(), true, 16, R.id.containerMyAdsApp, R.id.imv_home1_no_network, host);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int scrollY = scrollView.getScrollY(); // Y là scroll dọc
            scrollView.getScrollX();

            // alpha = (255 - 2 * scrollY) / 255, clamped at 0. For example, scrollY 0 gives 1,
            // scrollY 64 gives 127/255 ≈ 0.50, and scrollY 128 gives -1/255, which is clamped to
            // 0, so the title is hidden from there on.
            stickerAlpha = (255 - scrollY * 2) / 255f;
            if (stickerAlpha < 0) stickerAlpha = 0;

            // The runnable reads the field when it runs, not when it is posted, so it may apply a
            // later scroll's value.
            new Handler().post(() -> titleView.setAlpha(stickerAlpha));
        });
    }

    public final void styleEditorTitle(TextView tvEditorTitle) {

    }

    public final void setSubFeatureText(TextView tvSubFeature) {
        // Replaces the sub-feature text with a fixed collage description; tvSubFeature must be
        // non-null.
        tvSubFeature.setText("Make photo collage with Grid & Freestyle mode.");
    }
}
