/*
 * Base activity for the signed-in screens. setscreen builds the shared drawer frame, puts a
 * subclass layout into its content area and registers the screen with intermediary, while the
 * drawer's menu items hand navigation to intermediary's server calls. A subclass must call
 * setscreen in onCreate after super.onCreate, since onBackPressed and onNavigationItemSelected
 * look up the drawer, which only the drawerscreen layout supplies. dollars formats the amounts
 * those screens show.
 */
package com.evtevio.mercer;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * A signed-in screen with the navigation drawer, as claimlist, viewclaim and editclaim have it:
 * Home, Personal Info, Balance and Calculator fill its content with their own layout.
 */
public class drawerscreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    void setscreen(int layout, String title) {
        setContentView(R.layout.drawerscreen);
        // Making this screen the current one lets intermediary open the next screen and show
        // dialogs from it. Clearing nextview drops the tag of the answer that led here.
        intermediary.currentactivity = this;
        intermediary.nextview = "";
        ((TextView) findViewById(R.id.screentitle)).setText(title);
        // The subclass layout is inflated straight into the screencontent frame, so its views are
        // found with this activity's findViewById.
        getLayoutInflater().inflate(layout, (FrameLayout) findViewById(R.id.screencontent));
        ImageButton menu = (ImageButton) findViewById(R.id.menubutton);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is registered as the drawer listener and synced to the drawer's state.
        // Opening is done by the menu button below, not by the toggle.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume because a screen reached by Back would otherwise leave intermediary
        // pointing at the screen that was closed.
        intermediary.currentactivity = this;
    }

    /**
     * Two decimals with thousands grouping, as the claim screens show amounts: 1234.5 is
     * "$1,234.50".
     */
    static String dollars(double amount) {
        // The 0 before the point keeps a leading zero, so 0.5 shows as "$0.50". A negative amount
        // puts the minus after the dollar sign, as "$-5.00".
        return "$" + new DecimalFormat("#,###,##0.00").format(amount);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each item only starts a server call; the new screen opens later, when the answer reaches
        // intermediary.done. An id outside this chain does nothing but close the drawer.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            intermediary.home(null);
        } else if (id == R.id.nav_personal_info) {
            intermediary.updateuser = false;
            intermediary.memberinfo(null);
        } else if (id == R.id.nav_balance) {
            intermediary.memberHRAinfo(null);
        } else if (id == R.id.nav_claims) {
            intermediary.claims(null);
        } else if (id == R.id.nav_calculator) {
            intermediary.calculator(null);
        } else if (id == R.id.nav_log_out) {
            intermediary.logout(null);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled, so the navigation view shows it as the
        // selected item.
        return true;
    }
}
