/*
 * Follows the launcher's round trip. It opens MainActivity and checks one row per entry of
 * activity_000_classes, with the first row titled after Audio533929. It then clicks that row,
 * starts the screen from the captured intent and checks that Up starts MainActivity again.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheScreensByTitleOpensTheChosenOneAndUpComesBack() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        // One row for each class name in the array.
        assertEquals(launcher.getResources().getStringArray(R.array.activity_000_classes).length, list.getCount());
        assertEquals(launcher.getString(R.string.Audio533929_activity_title), list.getItemAtPosition(0));

        // The row is clicked with a null view, position 0 and id 0. The shadow records the started
        // intent instead of launching the activity.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Audio533929.class.getName(), intent.getComponent().getClassName());

        // The screen binds AudioService
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(launcher, AudioService.class), Robolectric.setupService(AudioService.class).onBind(new Intent()));
        // The screen is built from the launcher's own intent, so it receives the same component
        // and extras.
        Audio533929 screen = Robolectric.buildActivity(Audio533929.class, intent).setup().get();
        assertEquals(launcher.getString(R.string.Audio533929_activity_title), screen.getTitle());
        // android.R.id.home is the Up button in the action bar.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
