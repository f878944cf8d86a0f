// Stand-in for trinea android-common's DropDownListView: a ListView with a footer button that asks
// the bottom listener for the next page. No drop-down header row, so item positions match the adapter's.
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class DropDownListView extends ListView {
	private final Button footer;
	private OnClickListener onBottomListener;
	private boolean hasMore = true;
	private boolean showFooterWhenNoMore = true;

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new Button(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBottomListener != null && footer.isEnabled()) {
					footer.setText("加载中…");
					footer.setEnabled(false);
					onBottomListener.onClick(v);
				}
			}
		});
		addFooterView(footer, null, false);
		onBottomComplete();
	}

	public void setOnBottomListener(OnClickListener listener) {
		onBottomListener = listener;
	}

	/** Takes effect at the next onBottomComplete(). */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setShowFooterWhenNoMore(boolean show) {
		showFooterWhenNoMore = show;
	}

	/** Ends a page load: the footer offers more, or says there is no more (or hides). */
	public void onBottomComplete() {
		footer.setText(hasMore ? "加载更多" : "没有更多了");
		footer.setEnabled(hasMore);
		footer.setVisibility(hasMore || showFooterWhenNoMore ? VISIBLE : GONE);
	}
}
