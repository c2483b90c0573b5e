/*
 * Abstract base activity that places a bottom sheet over a main page container and manages the
 * sheet's peek height and top bar. onCreate wires three pieces. A one-shot layout listener sizes
 * the sheet to the coordinator height minus the bar. Another listener waits for the main page's
 * image and then recomputes the peek height from the top content. A sheet callback drives the
 * bar's fade and state handling. The sheet callback, closeSheetBehavior and hideSheetBehavior all
 * go through updateBehaviorStatus, which reports expansion to subclasses through onStateChanged.
 */
package com.briroto.videogif.news;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.briroto.videogif.BaseActivity;
import com.briroto.videogif.R;

public abstract class SheetBehaviorActivity extends BaseActivity {

    private RelativeLayout mDesignBottomSheetLayout;
    private RelativeLayout mDesignBottomSheetBarLayout;
    private BottomSheetBehavior mDesignBottomSheetBehavior;
    /**
     * Peek height for every state except expanded and hidden; it starts at 4/7 of the screen and
     * is replaced once the top content is measured.
     */
    private int mNewsDefaultHeight;
    private View mMainFragmentContainer;
    private View mMainTopImageView;
    /**
     * Guards the sheet sizing so it runs only once, together with removing its listener.
     */
    private boolean isSetBottomSheetHeight;
    private int mScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views looked up below must exist once super.onCreate returns, since their observers
        // and listeners are used at once.
        super.onCreate(savedInstanceState);
        int[] screenSize = DeviceUtils.getScreenSize(getApplicationContext());
        // Taking the larger dimension gives the long side in either orientation, e.g. 1080x1920
        // gives 1920.
        mScreenHeight = Math.max(screenSize[0], screenSize[1]);
        // Division happens first, so 1920 gives 1920 / 7 = 274, then 274 * 4 = 1096.
        mNewsDefaultHeight = mScreenHeight / 7 * 4;
        mDesignBottomSheetBarLayout = findViewById(R.id.design_bottom_sheet_bar);
        mDesignBottomSheetBarLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The sheet field is assigned later in onCreate but before any layout
                        // pass, so it is set when this runs; a zero bar height means the bar is
                        // not measured yet, so the listener waits.
                        if (!isSetBottomSheetHeight && mDesignBottomSheetBarLayout.getHeight() > 0) {
                            CoordinatorLayout.LayoutParams params =
                                    (CoordinatorLayout.LayoutParams) mDesignBottomSheetLayout.getLayoutParams();
                            // Taking off the bar height makes the fully expanded sheet stop below
                            // the bar, e.g. 1800 - 120 = 1680.
                            params.height = findViewById(R.id.bottom_sheet_coordinator_layout).getHeight() -
                                    mDesignBottomSheetBarLayout.getHeight();
                            mDesignBottomSheetLayout.setLayoutParams(params);
                            isSetBottomSheetHeight = true;
                            mDesignBottomSheetBarLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });
        findViewById(R.id.back_hdr_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSheetBehavior();
            }
        });
        mDesignBottomSheetLayout = findViewById(R.id.design_bottom_sheet);
        mDesignBottomSheetBehavior = BottomSheetBehavior.from(mDesignBottomSheetLayout);
        mDesignBottomSheetBehavior.setPeekHeight(mNewsDefaultHeight);
        mMainFragmentContainer = findViewById(R.id.main_page_container);
        mMainFragmentContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Keeps listening until the main page has inflated bg_main, then hands off
                        // to setNewsDefaultHeight.
                        mMainTopImageView = mMainFragmentContainer.findViewById(R.id.bg_main);
                        if (mMainTopImageView != null) {
                            mMainFragmentContainer.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            setNewsDefaultHeight();
                        }
                    }
                });
        mDesignBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior
                .BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                updateBehaviorStatus(newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Fade in the top bar once the sheet comes close to the top
                if (bottomSheet.getTop() < mDesignBottomSheetBarLayout.getHeight() * 2) {
                    mDesignBottomSheetBarLayout.setVisibility(View.VISIBLE);
                    mDesignBottomSheetBarLayout.setAlpha(slideOffset);
                    // Uses the sheet top minus twice the bar height, e.g. top 150 and bar 100 give
                    // -50, so the bar moves down as the sheet rises; alpha follows slideOffset.
                    mDesignBottomSheetBarLayout.setTranslationY(bottomSheet.getTop() -
                            mDesignBottomSheetBarLayout.getHeight() * 2);
                } else {
                    mDesignBottomSheetBarLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Peek height becomes screen height minus top content height minus status bar, e.g. 1920 - 600
     * - 72 = 1248; if the image is unmeasured or the top content is absent, the work is deferred
     * to a listener on the image.
     */
    private void setNewsDefaultHeight() {
        View topContentLayout = mMainFragmentContainer.findViewById(R.id.top_content_layout);
        if (mMainTopImageView.getHeight() > 0 && topContentLayout != null) {
            mNewsDefaultHeight = mScreenHeight - topContentLayout.getHeight() -
                    DeviceUtils.getStatusBarHeight(getApplicationContext());
            if (mDesignBottomSheetBehavior != null) {
                mDesignBottomSheetBehavior.setPeekHeight(mNewsDefaultHeight);
            }
        } else {
            mMainTopImageView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mMainTopImageView.getHeight() > 0) {
                                mMainTopImageView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                View topContentLayout = mMainFragmentContainer.findViewById(
                                        R.id.top_content_layout);
                                // If the top content is still absent here, the peek height keeps
                                // its previous value and no further attempt is made.
                                if (topContentLayout != null) {
                                    mNewsDefaultHeight = mScreenHeight - topContentLayout.getHeight() -
                                            DeviceUtils.getStatusBarHeight(getApplicationContext());
                                    if (mDesignBottomSheetBehavior != null) {
                                        mDesignBottomSheetBehavior.setPeekHeight(mNewsDefaultHeight);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    protected void closeSheetBehavior() {
        if (mDesignBottomSheetBehavior != null) {
            // Called directly before setState so the peek height and the subclass notification
            // apply at once rather than only through the callback.
            updateBehaviorStatus(BottomSheetBehavior.STATE_COLLAPSED);
            mDesignBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    protected void hideSheetBehavior() {
        if (mDesignBottomSheetBehavior != null) {
            // Hiding is enabled first because the behavior only accepts STATE_HIDDEN when
            // hideable.
            mDesignBottomSheetBehavior.setHideable(true);
            updateBehaviorStatus(BottomSheetBehavior.STATE_HIDDEN);
            mDesignBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Expanded sets the peek to the full screen; hidden sets it to 0; any other state restores the
     * default peek and turns hiding off again. It can run twice for one change, once directly and
     * once from the callback.
     */
    private void updateBehaviorStatus(int newState) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            mDesignBottomSheetBehavior.setPeekHeight(mScreenHeight);
            mDesignBottomSheetBehavior.setHideable(false);
        } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            mDesignBottomSheetBehavior.setPeekHeight(0);
        } else {
            mDesignBottomSheetBehavior.setPeekHeight(mNewsDefaultHeight);
            mDesignBottomSheetBehavior.setHideable(false);
        }
        onStateChanged(newState == BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Subclass hook with an empty default; isExpand is true only for STATE_EXPANDED.
     */
    protected void onStateChanged(boolean isExpand) {

    }
}
