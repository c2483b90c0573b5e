package com.briroto.videogif;

import com.briroto.videogif.Fragment.MainFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsMainScreenAfterSplash() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        // the splash's 0x455 asked for the interstitial 1500 ms later
        assertEquals(2, activity.dsp_type);
    }
}
