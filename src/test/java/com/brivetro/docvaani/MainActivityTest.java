package com.brivetro.docvaani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivetro.docvaani.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the home screen the way the launcher does. */
    private static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brivetro.docvaani");
        return Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
    }

    @Test
    public void homeScreenShowsEmptyStripAndDisabledStudio() {
        Activity home = launch();
        assertEquals("Choose Slides", ((Button) home.findViewById(R.id.btn_choose_file)).getText().toString());
        assertEquals("Add Slides to continue!", ((TextView) home.findViewById(R.id.tv_file_path)).getText().toString());
        assertFalse(home.findViewById(R.id.studioButton).isEnabled());
        assertFalse(home.findViewById(R.id.remove_all).isEnabled());
        assertTrue(home.findViewById(R.id.share_app).isEnabled());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recyclerHorizontal)).getAdapter().getItemCount());
        assertTrue(home.findViewById(R.id.share_carousel).isShown());
        Menu menu = new PopupMenu(home, home.findViewById(R.id.share_sub)).getMenu();
        assertTrue(home.onCreateOptionsMenu(menu));
        assertEquals(5, menu.size());
    }
}
