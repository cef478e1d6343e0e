/*
 * Base screen that fixes the setup order in onCreate. The subclass's setContentView runs first;
 * then the support action bar is hidden or kept, and its Up arrow is enabled according to the
 * subclass's abstract answers. Up always returns to MainActivity and finishes this screen. The
 * toolbar colour, delayed-ad and menu hooks do nothing here, so subclasses override only the ones
 * they need.
 */
package com.mivorio.dev854418.app973990;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before getSupportActionBar so that the subclass's layout is in place when the
        // action bar is read.
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hiding the bar does not skip the Up setting below; both are applied whenever a bar
            // exists.
            if (!isToolbarEnabled())
                actionBar.hide();
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    void setToolbarTitle(int res) {
        setTitle(res);
    }

    // Called with a colour picked from the toolbar image; this base shows no such image.
    protected void onToolbarSwatchReady(int swatchColor, int itemsColor) {
    }

    public void onDelayedAdLoad() {
    }

    /**
     * addItems is ignored; this only returns the platform's default menu result.
     */
    boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addItems) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up: back to the launcher's list of screens
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and drops the screens
            // above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ParentChecker {
        // The parent of every screen is the launcher: reachable when it is declared.
        boolean isReachable(Activity activity, String style) {
            // resolveActivity returns null when no activity matches the intent; the style argument
            // has no effect on the result.
            return new Intent(activity, MainActivity.class).resolveActivity(activity.getPackageManager()) != null;
        }
    }
}
