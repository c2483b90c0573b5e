/*
 * Checks a started MainActivity: the main fragment in place, the action bar hidden, the workspace
 * folder made, and storage permissions asked for at start-up until a result grants them.
 */
package com.briroto.videogif;

import android.Manifest;

import com.briroto.videogif.Fragment.MainFragment;
import com.briroto.videogif.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsMainScreenAfterSplash() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(new File(Utils.WORKSPACE).isDirectory());
        // the splash's 0x455 asked for the interstitial 1500 ms later
        assertEquals(2, activity.dsp_type);
    }

    @Test
    public void storageIsAskedForUntilGranted() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        // A second MainActivity is built and set up after the denial, so its start-up sees the
        // permissions missing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);
        // Without the permissions, the camera button answers with a toast.
        main.findViewById(R.id.btn_camera).performClick();
        assertEquals("NO PERMISSION GRANTED", ShadowToast.getTextOfLatestToast());
        // Three zeros are PackageManager.PERMISSION_GRANTED, and granting all three sets the
        // static m_bAgreeAccess.
        main.onRequestPermissionsResult(100, storage, new int[]{0, 0, 0});
        assertTrue(MainActivity.m_bAgreeAccess);
    }
}
