/*
 * Builds a two-tab screen of product lists: SellProductFragment and NeedProductListFragment. Both
 * get the same Bundle, holding a one-based id derived from the "index" argument plus the
 * spinnerDisplayType argument. FragmentTabAdapter receives the children, the realtabcontent
 * container and the radio group. Create this fragment through newInstance so the arguments exist
 * before onCreateView reads them.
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

public class BranchTabListFragment extends BFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mLayout = (LinearLayout) inflater.inflate(R.layout.branch_tab_list_fragment, null);
        Bundle bundle = new Bundle();
        // Index 0 maps to id 1 and index 2 to id 3; the children read this id, not the raw index.
        bundle.putInt("id", getArguments().getInt("index") + 1);
        bundle.putInt("spinnerDisplayType", getArguments().getInt("spinnerDisplayType"));

        // The list order is the order given to the adapter, and unlike the area screen there is no
        // user list here.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        SellProductFragment  productActivity = new SellProductFragment ();
        productActivity.setArguments(bundle);
        NeedProductListFragment needProductListActivity = new NeedProductListFragment();
        needProductListActivity.setArguments(bundle);
        fragments.add(productActivity);
        fragments.add(needProductListActivity);

        RadioGroup mRadioGroup = (RadioGroup) mLayout.findViewById(R.id.product_list_tab_radiogroup);
        @SuppressWarnings("unused")
        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getActivity(), fragments,
                R.id.realtabcontent, mRadioGroup);
        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public static BranchTabListFragment newInstance(int spinnerDisplayType, int index) {
        BranchTabListFragment details = new BranchTabListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("spinnerDisplayType", spinnerDisplayType);
        details.setArguments(args);
        return details;
    }

    /**
     * Returns 0 when no index was stored.
     */
    public int getShownIndex() {
        return getArguments().getInt("index", 0);
    }

}
