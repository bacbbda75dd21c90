/*
 * Base for activities that pick one of a few shell layouts through LayoutType and listen for
 * connectivity changes. onCreate registers the receiver, runs the subclass's initComponents, sets
 * the content view and toolbar, and then finds the content container that subclasses fill. The
 * receiver registered in onCreate is unregistered in onDestroy, so both calls stay paired across
 * the activity's life.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import art.luxury.widgets.textview.TextViewMainFont;

import app.util.NetworkUtil;

import luxury.art.heart.camera.selfie.R;

public abstract class BaseActivity extends AppCompatActivity {

    public Context appContext;

    public FrameLayout contentContainer;
    public Toolbar toolbar;
    public TextViewMainFont titleView;

    public enum LayoutType {
        NAVI,
        NORMAL,
        MENU_LEFT,
        NONE
    }

    public abstract LayoutType getLayoutType();

    /**
     * Runs before setContentView, so no views can be found while it executes.
     */
    public abstract void initComponents();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = this;
        registerNetworkReceiver();
        initComponents();
        setupLayout();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    /**
     * MENU_LEFT uses the drawer layout plus a toolbar; NAVI uses the nav layout plus a toolbar and
     * a back button; NORMAL uses the nav layout with a toolbar but no back button; NONE uses the
     * bare content layout with no toolbar, so toolbar and titleView stay null and setToolbarTitle
     * cannot be used.
     */
    public final void setupLayout() {
        if (getLayoutType() == LayoutType.MENU_LEFT) {
            setContentView(R.layout._base_drawer);

        } else if (getLayoutType() == LayoutType.NAVI) {
            setContentView(R.layout._base_nav);
            setupToolbar();
            setupNavigation();
            return;
        } else if (getLayoutType() == LayoutType.NORMAL) {
            setContentView(R.layout._base_nav);
        } else if (getLayoutType() == LayoutType.NONE) {
            setContentView(R.layout._base_content);
            return;
        } else {
            return;
        }
        setupToolbar();
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.tb_tv_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.color_text_toolbar));
        setSupportActionBar(toolbar);
        // The default title is cleared so that only the text in titleView is shown.
        getSupportActionBar().setTitle("");
    }

    public void setupNavigation() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the activity.
                finish();
            }
        });
    }

    public final void initViews() {
        // Looked up in whichever shell layout was set; BaseContentActivity inflates the subclass
        // layout into it.
        contentContainer = (FrameLayout) findViewById(R.id.content_main);
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    //  Network observer
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetworkConnected = NetworkUtil.isConnected();
            // The state is passed as a string resource id, either the connected message or the
            // notify message.
            onNetworkStateChanged(isNetworkConnected ? R.string.msg_network_connected : R.string.msg_network_notify);
        }
    };

    public void registerNetworkReceiver() {
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Hook that does nothing here; subclasses override it to react to connectivity changes.
     */
    public void onNetworkStateChanged(int resourceID) {

    }
}
