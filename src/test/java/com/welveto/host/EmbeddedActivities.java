/*
 * Robolectric shadow for LocalActivityManager that lets embedded activities run in tests.
 * startActivity builds each id's activity once through an ActivityController, takes the parent
 * from the real manager, drives the child to resumed and records it as current. The dispatch
 * methods then run pause, resume or stop and destroy on every stored controller. A paused flag
 * makes a repeated pause or resume do nothing.
 */
package com.welveto.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the host: Robolectric runs no LocalActivityManager, so this shadow starts an embedded activity (a tab of
 * StartActivity, NearbyActivity's list and map) with Robolectric as a child of its group, as the framework does, and
 * passes the group's pause, resume and destroy on to the activities it started.
 */
@Implements(LocalActivityManager.class)
public class EmbeddedActivities {
    /**
     * The real manager, used only to read its parent activity field.
     */
    @RealObject
    private LocalActivityManager real;
    /**
     * One controller per id, so a second start with a known id reuses the live child instead of
     * building another one.
     */
    private final Map<String, ActivityController<?>> controllers = new HashMap<>();
    /**
     * Starts false, because startActivity leaves each child resumed.
     */
    private boolean paused;
    private Activity current;

    @Implementation
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Activity parent = ReflectionHelpers.getField(real, "mParent");
        Activity child = getActivity(id);
        if (child == null) {
            Class cls = Class.forName(intent.getComponent().getClassName());
            ActivityController controller = Robolectric.buildActivity(cls, intent);
            child = (Activity) controller.get();
            ((ShadowActivity) Shadow.extract(child)).setParent(parent);
            // The child goes through create, start, postCreate and resume before it is stored, so
            // the window returned below belongs to a running activity.
            controller.create().start().postCreate(null).resume();
            controllers.put(id, controller);
        }
        current = child;
        // Only an ActivityGroup parent tracks its current child. Other parents keep just this
        // manager's current field.
        if (parent instanceof ActivityGroup) {
            ((ShadowActivityGroup) Shadow.extract(parent)).setCurrentActivity(child);
        }
        return child.getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<?> controller = controllers.get(id);
        return controller == null ? null : (Activity) controller.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }

    @Implementation
    protected void dispatchResume() {
        if (paused) {
            controllers.values().forEach(ActivityController::resume);
            paused = false;
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (!paused) {
            controllers.values().forEach(ActivityController::pause);
            paused = true;
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // Pausing first keeps the usual pause, stop, destroy order. Clearing the map makes
        // getActivity return null afterwards, so a later start builds a new child.
        dispatchPause(finishing);
        controllers.values().forEach(c -> c.stop().destroy());
        controllers.clear();
    }
}
