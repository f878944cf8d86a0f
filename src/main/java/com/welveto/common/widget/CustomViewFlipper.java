/*
 * A ViewFlipper whose pages the user swipes between, with a row of dot ImageViews marking the
 * shown page. Touch events pass through dispatchTouchEvent into a GestureDetector. Its onFling
 * callback picks the previous or next page with matching slide animations, updates currentItem
 * through ViewChange and repaints the dots. setDotImage must be called before the first fling,
 * since onFling and ViewChange index dotImages directly.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welveto.R;

/**
 * 带循环滚动和手动滑动的FlipView
 *
 */
public class CustomViewFlipper extends ViewFlipper implements
		GestureDetector.OnGestureListener {
	private Context mContext;
	private GestureDetector gestureDetector;
	/**
	 * Minimum horizontal travel in pixels between the down and up events for a fling to change
	 * page; minVelocity is the minimum horizontal fling speed in pixels per second.
	 */
	private int verticalMinDistance = 30;
	private int minVelocity = 20;
	/**
	 * 当前页
	 */
	private int currentItem;

	public interface getIndexCallBack{
		void setindex(int index);
	}

	private OnPageChangedListener onPageChangedListener;
	private ImageView[] dotImages;
	public interface OnPageChangedListener {
		void page2OtherPage(int from, int to);
	}

	public CustomViewFlipper(Context context) {
		super(context);
		this.currentItem = 0;
		this.onPageChangedListener = null;
		mContext = context;
		gestureDetector = new GestureDetector(context, this);
	}

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		gestureDetector = new GestureDetector(context, this);
		this.currentItem = 0;
		this.onPageChangedListener = null;
	}
	
	

	public void setDotImage(ImageView[] dotImages){
		this.dotImages= dotImages;
	}
	public void setAdvImage(Integer[] imgs) {
		// 添加视图
		if (imgs != null) {
			for (int i = 0; i < imgs.length; i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setTag(i);
				imageView.setImageResource(imgs[i]);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Passing -1 for width and height means MATCH_PARENT, so each image fills the
				// flipper; children are appended in array order with tags 0, 1, 2 and so on.
				addView(imageView, -1, -1);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ScrollView 禁止拦截子 View 的 Touch 消息

		getParent().requestDisallowInterceptTouchEvent(true);
		// The parent is told not to intercept, so an enclosing scroll container does not take
		// horizontal swipes. The event is then passed to onTouchEvent directly and true is
		// returned, so the detector sees every event of a gesture whatever the children return.
		super.dispatchTouchEvent(ev);
		onTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch clears the auto-start flag before the event reaches the detector.
		setAutoStart(false);
		return gestureDetector.onTouchEvent(event);
	}

	

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false here does not cut the gesture off, because dispatchTouchEvent calls
		// onTouchEvent for every event itself.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e){
		Toast.makeText(mContext, "onLongPress", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		stopFlipping();
		// A rightward swipe longer than 30 pixels and faster than 20 pixels per second goes back
		// one page; for example, down at x=100 and up at x=200 is 100 pixels to the right.
		if (e2.getX() - e1.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			Animation rInAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.push_right_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.push_right_out);
			
			ViewChange(getDisplayedChild()- 1);
			setInAnimation(rInAnim);
			setOutAnimation(rOutAnim);
			showPrevious();
		} else if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			Animation lInAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.push_left_out);
			ViewChange(getDisplayedChild()+ 1);
			setInAnimation(lInAnim);
			setOutAnimation(lOutAnim);
			showNext();
		}
		// The dot highlighted is the child this fling shows.
		int cur = getDisplayedChild();
		for(int i=0;i<dotImages.length;i++){
			dotImages[i].setBackgroundResource(R.drawable.indicator_n);
		}
		dotImages[cur].setBackgroundResource(R.drawable.indicator_h);
		return true;
	}

	public void ViewChange(int to){
		// Requests outside 0 to dotImages.length-1, or equal to the current page, are ignored, so
		// ViewChange(-1) from the first page leaves currentItem at 0.
		if (to < 0 || to> dotImages.length -1 || currentItem == to)
        {
            return; 
        } 
        else 
        {
        	Log.d("com.welveto","ViewChange");
            dotImages[currentItem].setEnabled(false);
            dotImages[to].setEnabled(true);

            currentItem=to;
       } 
	
	}
	

	public OnPageChangedListener getOnPageChangedListener() {
		return onPageChangedListener;
	}

	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}
	
	
}
