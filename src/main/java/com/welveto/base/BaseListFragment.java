/*
 * Adds no members to the support ListFragment; subclasses get its list handling unchanged.
 */
package com.welveto.base;

import android.support.v4.app.ListFragment;

public class BaseListFragment extends ListFragment {
}
