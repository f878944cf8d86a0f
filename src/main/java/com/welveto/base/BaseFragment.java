/*
 * Adds no members to BFragment; subclasses get exactly its behaviour.
 */
package com.welveto.base;

import com.brilevan.base.BFragment;

public class BaseFragment extends BFragment {
}
