/*
 * The adapter and selection decide the single child view shown. A self-reposting runnable advances
 * the selection, and the indicator is told after every change. setAdapter resets to position 0.
 * Attaching restarts the timer if it was started, and detaching stops it without forgetting that
 * it was started.
 */
package com.brilevan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Carousel: shows the adapter's view for the selected position and moves on to the next one
 * every timeSpan milliseconds once the timer is started. The indicator shows position modulo
 * sideBuffer (the number of real items).
 */
public class ViewFlow extends FrameLayout {
	private Adapter adapter;
	/**
	 * Number of dots the indicator shows; 0 or less leaves the indicator untouched.
	 */
	private int sideBuffer = 1;
	private CircleFlowIndicator indicator;
	private long timeSpan = 3000;
	private int position;
	private boolean autoFlow;

	private final Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposts itself after each step, so one start keeps the carousel running until
			// callbacks are removed.
			setSelection(position + 1);
			postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// Showing position 0 happens at once, before any timer tick.
		setSelection(0);
	}

	/**
	 * Affects the indicator from the next update on; the current dots stay until then.
	 */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		updateIndicator();
	}

	public void setTimeSpan(long timeSpan) {
		// Takes effect at the next post; a step already scheduled keeps its old delay.
		this.timeSpan = timeSpan;
	}

	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// Wraps past the end: with 3 items, position 3 becomes 0. Every change rebuilds the child
		// from the adapter, passing no view to reuse.
		this.position = position % adapter.getCount();
		removeAllViews();
		addView(adapter.getView(this.position, null, this));
		updateIndicator();
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Clears any pending step first, so repeated starts never run two timers.
		removeCallbacks(flowRunnable);
		postDelayed(flowRunnable, timeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the steps while detached, but autoFlow stays true so attaching resumes them.
		removeCallbacks(flowRunnable);
		super.onDetachedFromWindow();
	}

	private void updateIndicator() {
		if (indicator != null && sideBuffer > 0) {
			// Example: an adapter of 6 views repeating 3 items with sideBuffer 3. Position 4
			// lights dot 1 of 3.
			indicator.onSwitched(sideBuffer, position % sideBuffer);
		}
	}
}
