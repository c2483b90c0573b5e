/*
 * Sets activity_news as the layout before SheetBehaviorActivity runs its own setup over it. Its
 * only other part is the id of the view that holds the sheet's fragments.
 */
package com.briroto.videogif;

import android.os.Bundle;

import com.briroto.videogif.news.SheetBehaviorActivity;

/**
 * The news screen: a bottom sheet over the app's header.
 */
public class NewsActivity extends SheetBehaviorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SheetBehaviorActivity looks its views up in onCreate, so the layout is set first.
        setContentView(R.layout.activity_news);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.main_page_container;
    }
}
