/*
 * Gives every screen fragment shared hooks: a shown callback and an activity-result handler that
 * do nothing by default, and a back action that finishes the hosting activity.
 */
package com.briroto.videogif.Fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public void onFragmentShown() {
        // override if needed
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // override if needed
    }

}
