/*
 * Static helpers for Robolectric screen tests: find a list in a view tree, count and read its
 * rows, reach its footer, and follow or build started activities. next and open assert the started
 * class, so a wrong screen fails at once. await polls the application for a start made by
 * background threads and then builds that screen.
 */
package com.welveto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the screen tests share: following a started screen, a shown text, a list's rows and its "load more" footer. */
public final class Screens {
    private Screens() {
    }

    /** The adapter's rows, without header and footer rows. */
    public static int rows(ListView list) {
        // A list with 10 adapter items, one header and one footer gives 8; a list without an
        // adapter gives 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** The list's "load more" footer (the DropDownListView stand-in's). */
    public static View footer(ListView list) {
        // Relies on the footer being the adapter's last item.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The first list view under root. */
    public static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        // Depth-first with children in order, so the first ListView met that way is returned; null
        // if the tree has none.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView list = list(((ViewGroup) root).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The texts row i of the list shows, joined by "|". */
    public static String row(ListView list, int i) {
        StringBuilder sb = new StringBuilder();
        texts(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            // Each text gets a trailing '|', so a row showing "A" then "B" gives "A|B|".
            sb.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The text the screen's TextView shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The intent of the screen started last, which must be of this class. */
    public static Intent next(Activity from, Class<? extends Activity> cls) {
        // getNextStartedActivity removes the intent it returns, so two calls look at two different
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the screen started last, which must be of this class. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        return open(cls, next(from, cls));
    }

    /** Builds the screen with this intent. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app's background work to start a screen, which must be of this class, and builds it. */
    public static <T extends Activity> T await(Class<T> cls) {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return open(cls, next[0]);
    }
}
