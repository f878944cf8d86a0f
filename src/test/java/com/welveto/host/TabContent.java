/*
 * A shadow TabHost that, on every tab change, starts the current tab's intent through the host's
 * LocalActivityManager and shows the returned decor view in the tab content. Adding the first tab
 * selects it, so that tab appears without a setCurrentTab call. The nested Activity shadow, an
 * ActivityGroup shadow with no overrides, replaces Robolectric's TabActivity shadow.
 */
package com.welveto.host;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the host: Robolectric's TabHost records tabs but shows none; this one shows the current tab's activity in
 * the tab content through the group's LocalActivityManager, as the framework's TabHost does.
 */
@Implements(TabHost.class)
public class TabContent extends ShadowTabHost {
    @RealObject
    private TabHost host;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        // True only when the first tab has just been added; later tabs leave the current tab as it
        // is.
        if (ReflectionHelpers.<List<?>>getField(this, "tabSpecs").size() == 1) {
            setCurrentTab(0);
        }
    }

    @Implementation
    @Override
    protected void setCurrentTab(int index) {
        super.setCurrentTab(index);
        show();
    }

    @Implementation
    @Override
    protected void setCurrentTabByTag(String tag) {
        super.setCurrentTabByTag(tag);
        show();
    }

    private void show() {
        TabHost.TabSpec spec = getCurrentTabSpec();
        LocalActivityManager manager = ReflectionHelpers.getField(host, "mLocalActivityManager");
        if (manager == null) {
            return; // a FragmentTabHost: its own tab listener shows the fragment
        }
        ShadowTabSpec shadowSpec = Shadow.extract(spec);
        ViewGroup content = host.getTabContentView();
        // The old tab's view is removed, but its activity stays in the manager and is reused when
        // its tag is shown again.
        content.removeAllViews();
        content.addView(manager.startActivity(spec.getTag(), shadowSpec.getContentAsIntent()).getDecorView());
    }

    /** Robolectric's TabActivity hands out a TabHost of its own; this lets the real one, from the layout, be used. */
    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivityGroup {
    }
}
