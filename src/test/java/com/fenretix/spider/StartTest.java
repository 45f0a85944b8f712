/*
 * Finds the launcher activity the way a home screen would, by querying the app's package for
 * MAIN/LAUNCHER activities. It then builds that activity through Robolectric's lifecycle with the
 * launcher intent. ApiServer.start() is called before anything is created. After printing the
 * visible view tree with the recursive print helper, it checks that the activity is still open and
 * shows the guide ViewPager on its first page with at least one page view.
 */
package com.fenretix.spider;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a launcher does: the manifest's MAIN/LAUNCHER activity, from its launcher
 * intent, with the API stand-in up. Prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsFirstScreen() throws Exception {
        ApiServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher activity must be declared; its class name then serves both for the
        // explicit intent and to load the class.
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        launch.setClassName(RuntimeEnvironment.getApplication(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // setup() drives the activity through create, start, resume and becoming visible, so its
        // views are attached before they are inspected.
        Activity first = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("first screen: " + first.getClass().getName());
        print(first.getWindow().getDecorView(), "  ");

        assertFalse(first.isFinishing());
        ViewPager guide = (ViewPager) first.findViewById(R.id.lanuch_pager);
        assertTrue(guide.isShown());
        assertEquals(0, guide.getCurrentItem());
        assertTrue(guide.getChildCount() > 0);
    }

    /** Prints the on-screen views that show something: texts, and images by their resource. */
    private static void print(View view, String indent) {
        // Views that are hidden or have no visible area on screen are skipped together with all
        // their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Robolectric records the resource id a drawable was loaded from; 0 or less means it
            // did not come from a resource and prints as ?.
            int res = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + "image: " + (res > 0 ? view.getResources().getResourceEntryName(res) : "?"));
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            // Children get the same indent, so the printed tree is flat rather than nested.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
