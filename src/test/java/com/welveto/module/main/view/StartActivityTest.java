/*
 * Starts the main tab activity with no one logged in and checks three things: it opens on the home
 * tab, checking a tab's radio button swaps the hosted activity, and returnThePoint brings back the
 * home tab.
 */
package com.welveto.module.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.module.vipcenter.view.UserCentreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class StartActivityTest {
    @Test
    public void startsOnHomeAndSwitchesTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MiaomutongApp);
        // The application object and its HTTP client must exist before any screen starts, because
        // the tab activities rely on them.
        assertNotNull(((MiaomutongApp) RuntimeEnvironment.getApplication()).getHttpClient());
        MiaomutongApp.isLogin = false; // a first start: no one logged in (other tests may have left it set)
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Tab setup is posted to the main looper, so the looper is idled before the current tab is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("home", start.getTabHost().getCurrentTabTag());
        assertTrue(start.getCurrentActivity() instanceof HomeFragment);

        ((RadioButton) start.findViewById(R.id.main_tab_nearby)).setChecked(true);
        assertEquals("nearby", start.getTabHost().getCurrentTabTag());
        assertTrue(start.getCurrentActivity() instanceof NearbyActivity);

        ((RadioButton) start.findViewById(R.id.main_tab_user)).setChecked(true);
        assertTrue(start.getCurrentActivity() instanceof UserCentreFragment);

        // returnThePoint resets the tab host to "home" from whatever tab is showing.
        start.returnThePoint();
        assertEquals("home", start.getTabHost().getCurrentTabTag());
    }
}
