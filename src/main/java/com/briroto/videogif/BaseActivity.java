/*
 * Base activity that swaps fragments into a container the subclass names through
 * getFragmentContainerId, and commits each transaction with commitAllowingStateLoss.
 * replaceFragment also records the incoming fragment. Once a fragment has been recorded,
 * onBackPressed hands back presses to it instead of using the default handling.
 */
package com.briroto.videogif;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.briroto.videogif.Fragment.BaseFragment;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set only by replaceFragment, not by addFragment; once it is non-null, onBackPressed
     * delegates to it.
     */
    BaseFragment m_currentFragment;

    public abstract int getFragmentContainerId();

    public void addFragment(Fragment p_fragment, boolean willNeedBack) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.add(getFragmentContainerId(), p_fragment);
        if (willNeedBack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    public void replaceFragment(BaseFragment p_fragment, int anim,
                                boolean willNeedBack) {
        m_currentFragment = p_fragment;
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // anim 1 and 2 pick the left or right slide pair; any other value, such as the 0 used at
        // startup, keeps the default transition.
        if (anim == 1) {
            ft.setCustomAnimations(R.anim.fragment_left_in,
                    R.anim.fragment_left_out);
        } else if (anim == 2) {
            ft.setCustomAnimations(R.anim.fragment_right_in,
                    R.anim.fragment_right_out);
        }

            ft.replace(getFragmentContainerId(), p_fragment);

        if (willNeedBack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
            }



    @Override
    public void onBackPressed() {
        if (m_currentFragment != null) {
             m_currentFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

}
