/*
 * Prints the app name, the shown fragment's class and then that fragment's view tree, one line per
 * visible text or image view.
 */
package com.briroto.videogif;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start: launches MainActivity as Android would (in AppTestBase) and prints what the
 * main screen shows. Run alone: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println(activity.getString(R.string.app_name) + ": "
                + current().getClass().getSimpleName() + " shows");
        print(current().getView());
    }

    /**
     * A hidden view ends the walk for itself and its children. TextView subclasses print their
     * text, image views print as image buttons, and only view groups are entered.
     */
    void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " (" + activity.getResources().getResourceEntryName(view.getId()) + ")";
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]" + id);
        } else if (view instanceof ImageView) {
            System.out.println("  image button" + id);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
