/*
 * Launches IconPacksActivity by explicit component and checks the icon picker from start to
 * finish. The activity must be exported, and its toolbar must carry the app name. The grid must
 * hold one cell per R.array.icon_list entry. Tapping a cell must finish the activity with
 * RESULT_OK and the icon as a Bitmap in the "icon" extra.
 */
package jp.co.evbelio.android.plus_theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconPacksActivityTest {

    @Test
    public void returnsTheTappedIcon() throws Exception {
        final ComponentName picker = new ComponentName(RuntimeEnvironment.getApplication(),
                IconPacksActivity.class);
        // Exported means that other apps can start the picker by its component name.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(picker, 0).exported);

        final IconPacksActivity activity = Robolectric.buildActivity(IconPacksActivity.class,
                new Intent().setComponent(picker)).setup().get();
        final Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());

        final GridView grid = activity.findViewById(R.id.icon_grid);
        assertEquals(activity.getResources().getStringArray(R.array.icon_list).length,
                grid.getAdapter().getCount());

        // performItemClick returns true only when a click listener handled the click. Position 1
        // is the second icon_list entry, which the result check expects to be
        // R.drawable.icon_lock.
        assertTrue(grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        final Bitmap icon = shadowOf(activity).getResultIntent().getParcelableExtra("icon");
        // The shadow records which drawable resource the returned bitmap was decoded from.
        assertEquals(R.drawable.icon_lock, shadowOf(icon).getCreatedFromResId());
    }
}
