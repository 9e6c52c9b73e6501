/*
 * Tests three simple screens on their own, with no backend data. The about screen shows the
 * version and its title bar closes it, and the help screen shows its title and closes from toolbar
 * navigation. The guide screen takes its orientation and button layout from an intent extra.
 */
package com.sybenix.video.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenix.video.pad.R;
import com.velravik.localfile.ui.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @Test
    public void aboutShowsTheVersionAndItsBackImageCloses() {
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        assertEquals("v1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        TitleBar titleBar = (TitleBar) about.findViewById(R.id.title_bar);
        // Clicking the title bar's right text leaves the screen open. Only its first child, the
        // back image, closes it.
        titleBar.getRightTextView().performClick();
        assertFalse(about.isFinishing());
        titleBar.getChildAt(0).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void helpShowsItsTitleAndNavigationCloses() {
        SurportActivity help = Robolectric.setupActivity(SurportActivity.class);
        assertEquals("Help and feedback",
                ((TextView) help.findViewById(com.velravik.cloud.R.id.title)).getText().toString());
        Toolbar toolbar = (Toolbar) help.findViewById(R.id.toolbar);
        // The toolbar's own title stays empty. The visible title is a separate TextView from the
        // cloud library's layout.
        assertEquals("", toolbar.getTitle().toString());
        // Every ImageButton child of the toolbar is clicked, which includes the navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(help.isFinishing());
    }

    @Test
    public void guideTakesItsLayoutFromTheOrientationAndOkCloses() {
        // Without a SCREEN_ORIENTATION extra the guide requests portrait and stacks its controls
        // vertically.
        GuideActivity portrait = Robolectric.setupActivity(GuideActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) portrait.findViewById(R.id.ok).getParent()).getOrientation());

        // A landscape extra changes both the requested orientation and the button row, which
        // becomes horizontal.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        GuideActivity landscape = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) landscape.findViewById(R.id.ok).getParent()).getOrientation());
        landscape.findViewById(R.id.ok).performClick();
        assertTrue(landscape.isFinishing());
    }
}
