package com.welveto.module.setting.view;

import static org.junit.Assert.assertNotNull;

import com.welveto.AppTestRunner;
import com.welveto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class FeedBackActivityTest {
    @Test
    public void inflatesItsLayout() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.edittext));
        assertNotNull(activity.findViewById(R.id.send_feedback_button));
    }
}
