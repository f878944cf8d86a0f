/*
 * Hosts three tabbed lists for one area: products for sale, needed products, and users in that
 * area. onCreateView turns the "index" argument into a one-based "id" and passes it, along with
 * spinnerDisplayType, to each child fragment. It then hands the children, the content container
 * and the radio group to FragmentTabAdapter. Create this fragment through newInstance, because
 * onCreateView reads its arguments without a null check.
 */
package com.welveto.module.product.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.brilevan.base.BFragment;
import com.welveto.R;
import com.welveto.common.widget.FragmentTabAdapter;

import java.util.ArrayList;

public class AreaTabListFragment extends BFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mLayout = (LinearLayout) inflater.inflate(R.layout.area_tab_list_fragment, null);
        Bundle bundle = new Bundle();
        // Positions are zero-based but area ids start at 1, so index 0 becomes id 1 and index 4
        // becomes id 5.
        bundle.putInt("id", getArguments().getInt("index") + 1);
        bundle.putInt("spinnerDisplayType", getArguments().getInt("spinnerDisplayType"));

        // All three children receive the same Bundle object, and the order of this list is the
        // order handed to the adapter.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        SellProductFragment productListFragment = new SellProductFragment();
        productListFragment.setArguments(bundle);
        NeedProductListFragment needProductListFragment = new NeedProductListFragment();
        needProductListFragment.setArguments(bundle);
        AreaUserListFragment userListFragment = new AreaUserListFragment();
        userListFragment.setArguments(bundle);
        fragments.add(productListFragment);
        fragments.add(needProductListFragment);
        fragments.add(userListFragment);

        RadioGroup mRadioGroup = (RadioGroup) mLayout.findViewById(R.id.product_list_tab_radiogroup);
        // Only the constructor call is needed here; the returned reference is not kept.
        @SuppressWarnings("unused")
        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getActivity(), fragments,
                R.id.realtabcontent, mRadioGroup);
        return mLayout;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public static AreaTabListFragment newInstance(int spinnerDisplayType, int index) {
        AreaTabListFragment details = new AreaTabListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("spinnerDisplayType", spinnerDisplayType);
        details.setArguments(args);
        return details;
    }

    /**
     * Falls back to 0 when no index was stored.
     */
    public int getShownIndex() {
        return getArguments().getInt("index", 0);
    }

}
