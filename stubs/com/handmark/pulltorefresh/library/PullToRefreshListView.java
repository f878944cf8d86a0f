// Stand-in for the Handmark pull-to-refresh library's PullToRefreshListView: a ListView whose first
// row is the refresh header (so item positions start at 1); tapping the header stands in for the pull.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private final TextView header;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new ListView(context));
		header = new TextView(context);
		header.setPadding(0, 20, 0, 20);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (header.isEnabled()) {
					header.setText("正在刷新…");
					header.setEnabled(false);
					refresh();
				}
			}
		});
		getRefreshableView().addHeaderView(header, null, false);
		onRefreshComplete();
	}

	public void onRefreshComplete() {
		header.setText("下拉刷新");
		header.setEnabled(true);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
