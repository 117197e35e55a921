/*
 * Builds the home screen from three parts: five tab fragments added once to one container and
 * switched by hiding and showing, a drawer menu built from icons and string titles, and a local
 * broadcast receiver that opens the drawer. onCreate also posts a first-run tour task when the
 * tour flag is unset. It shows a reminder popup if the launching intent carries one, and
 * onNewIntent does the same for later intents. homeInstance exposes the live instance and is
 * cleared in onDestroy, but only while it still points here.
 */
package net.brirotix.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import app.adapters.DrawerAdapter;
import app.boards.ChallengeFragment;
import app.boards.MeditationFragment;
import app.boards.MotivationalFragment;
import app.boards.PlannerFragment;
import app.boards.VisionBoardFragment;
import app.codec.MultiTaskRunnable;
import app.core.SessionActivity;
import app.listeners.HomeTabClickListener;
import app.listeners.HomeTourListener;
import models.DrawerItem;

import net.brirotix.android.R;

/**
 * Home: five tabs under a bottom navigation, switched by hiding and showing their fragments, and
 * the drawer menu that opens from the end side.
 */
public class HomeActivity extends SessionActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate so other classes can reach the live home screen; it becomes null after that
     * screen is destroyed.
     */
    public static HomeActivity homeInstance;

    public FragmentManager fragmentManager;
    /**
     * activeFragment always names the tab currently shown, so a switch knows which fragment to
     * hide.
     */
    public Fragment activeFragment, motivationalFragment, challengeFragment, plannerFragment,
            meditationFragment, visionBoardFragment;
    public BottomNavigationView bottomNavigation;
    public DrawerLayout drawer;
    public RecyclerView menuRecyclerView;

    /**
     * The tabs' hamburger buttons send HOME_DRAWER to open the drawer.
     */
    public final BroadcastReceiver drawerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            drawer.openDrawer(Gravity.END);
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeInstance = this;

        fragmentManager = getSupportFragmentManager();
        motivationalFragment = new MotivationalFragment();
        challengeFragment = new ChallengeFragment();
        plannerFragment = new PlannerFragment();
        meditationFragment = new MeditationFragment();
        visionBoardFragment = new VisionBoardFragment();
        // The shown tab is added first, so that a search of the screen for a view finds its own.
        fragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, motivationalFragment)
                .add(R.id.fragmentContainer, visionBoardFragment).hide(visionBoardFragment)
                .add(R.id.fragmentContainer, meditationFragment).hide(meditationFragment)
                .add(R.id.fragmentContainer, plannerFragment).hide(plannerFragment)
                .add(R.id.fragmentContainer, challengeFragment).hide(challengeFragment)
                .commit();
        // Must match the one fragment left visible above, or the first tab switch hides the wrong
        // fragment.
        activeFragment = motivationalFragment;

        bottomNavigation = findViewById(R.id.bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        drawer = findViewById(R.id.drawerLayout);
        drawer.addDrawerListener(new HomeTourListener(this));
        menuRecyclerView = findViewById(R.id.menuRecyclerView);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuRecyclerView.setAdapter(new DrawerAdapter(createDrawerItems(), drawer, this));
        // Registered here and unregistered in onDestroy; the action string must match the one the
        // tabs send.
        LocalBroadcastManager.getInstance(this).registerReceiver(drawerReceiver,
                new IntentFilter("net.brirotix.android.activities.HOME_DRAWER"));

        // The tour runs only while main_tour_shown is false or unset. It is posted, so it runs
        // after onCreate returns and the layout is in place.
        if (!getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).getBoolean("main_tour_shown", false)) {
            new Handler(getMainLooper()).post(new MultiTaskRunnable(this, 1));
        }
        // Handles a reminder carried by the intent that started the screen.
        showReminder(getIntent());
    }

    /**
     * In the order that DrawerAdapter's click switch serves them.
     */
    private List<DrawerItem> createDrawerItems() {
        // Fourteen icons in menu order; the title array must have at least as many entries, or the
        // loop below throws.
        int[] icons = {R.drawable.ic_drawer_profile, R.drawable.ic_drawer_inbox, R.drawable.ic_drawer_settings,
                R.drawable.ic_drawer_consult, R.drawable.ic_drawer_shop, R.drawable.ic_drawer_representatives,
                R.drawable.ic_drawer_subscription, R.drawable.ic_drawer_rate, R.drawable.ic_drawer_suggestion,
                R.drawable.ic_drawer_help, R.drawable.ic_drawer_sources, R.drawable.ic_drawer_about,
                R.drawable.ic_drawer_invite, R.drawable.ic_drawer_logout};
        String[] titles = getResources().getStringArray(R.array.drawer_titles);
        List<DrawerItem> items = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            // Lines split the menu into groups: account, services, the app, leaving.
            items.add(new DrawerItem(icons[i], titles[i], i == 3 || i == 7 || i == 12));
        }
        return items;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showReminder(intent);
    }

    /**
     * A reminder opens home with its model (daily_planner or daily_meditation), title and message
     * (in the slug extra); the popup's button switches to that tab.
     */
    public final void showReminder(Intent intent) {
        String model = intent.getStringExtra("model");
        // An intent with no model, such as a plain start, shows no popup.
        if (model == null) {
            return;
        }
        // A new dialog is built for each reminder, so two reminders show two popups.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_reminder);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(intent.getStringExtra("title"));
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(intent.getStringExtra("slug"));
        dialog.findViewById(R.id.btnContinue).setOnClickListener(new HomeTabClickListener(this, model, dialog));
        dialog.show();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment target;
        // Unknown item ids fall through to the motivational tab.
        switch (item.getItemId()) {
            case R.id.action_challenge:
                target = challengeFragment;
                break;
            case R.id.action_planner:
                target = plannerFragment;
                break;
            case R.id.action_meditation:
                target = meditationFragment;
                break;
            case R.id.action_vision_board:
                target = visionBoardFragment;
                break;
            default:
                target = motivationalFragment;
                break;
        }
        // Reselecting the shown tab does nothing. Otherwise one transaction hides the old tab and
        // shows the new one; no fragment is removed, so both keep their views.
        if (target != activeFragment) {
            fragmentManager.beginTransaction().hide(activeFragment).show(target).commit();
            activeFragment = target;
        }
        // Returning true lets the bottom bar mark the tapped item as selected.
        return true;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(drawerReceiver);
        // Clears the shared reference only if no newer home screen has replaced it.
        if (homeInstance == this) {
            homeInstance = null;
        }
        super.onDestroy();
    }
}
