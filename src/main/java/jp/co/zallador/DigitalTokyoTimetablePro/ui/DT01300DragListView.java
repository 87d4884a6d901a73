/*
 * A ListView whose rows the user reorders by dragging a handle. On a press, onInterceptTouchEvent
 * checks whether the touch falls in the handle's horizontal band while the adapter's imgDVisible
 * flag is false. If so, it snapshots the row into a bitmap, and startDrag shows that bitmap in a
 * translucent floating window. While that window exists, onTouchEvent takes every event: a move
 * calls onDrag to follow the finger and auto-scroll near the edges, a release calls stopDrag then
 * onDrop to move the item in the adapter and save it, and a cancel only removes the window. The
 * press sets dragPoint, dragOffset and the two positions that the later steps read.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

public class DT01300DragListView extends ListView {
     
    /**
     * 自分自身のアニメーション時間
     */
    private static final int ANIMATION_DURATION = 200;
 
    /**
     * ドラッグしたItemを表示するImageView(ウィンドウ)
     */
    private ImageView dragImageView;    
 
    /**
     * WindowManager
     */
    private WindowManager windowManager;
 
    /**
     * ウィンドウの設定
     */
    private WindowManager.LayoutParams windowParams;    
 
    /**
     * ドラッグ中のアイテムの位置
     */
    private int dragPosition;   
 
    /**
     * ドラッグ開始時のアイテムの位置
     */
    private int dragSrcPosition;

    /**
     * ドラッグ開始時のアイテム内でのタッチ位置のY座標
     */
    private int dragPoint;      
 
    /**
     * 画面上でのリストのY座標のオフセット
     */
    private int dragOffset;
 
    /**
     * スクロールのためのボーダー
     */
    private int upScrollBounce;
 
    /**
     * スクロールのためのボーダー
     */
    private int downScrollBounce;
    
    private int lastFlag = - 1;
    private int lastPosition;
    private int startPosition;
    private int holdPosition;
    private int turnUpPosition;
    private int turnDownPosition;
 
    private int mFirstVisiblePosition;//最初に見えている項目のポジション
    private int mLastVisiblePosition;//最後に見えている項目のポジション
    private int mItemVerticalSpacing = 0;
 
    private boolean isSameDragDirection = true;
    private int scaledTouchSlop;//ドラッグするための閾値
	
    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public DT01300DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The touch slop widens the scroll borders around the press point, so a drag that starts
        // near an edge does not scroll at once.
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
 
    /**
     * ドラッグハンドルが押された場合、ドラッグを開始する。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int)ev.getX();
        int y = (int)ev.getY();
         
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // pointToPosition gives an adapter position, or INVALID_POSITION when the touch is not
            // on a row; in that case the list handles the press as usual.
            dragPosition = dragSrcPosition = pointToPosition(x, y);
            startPosition = dragPosition;
            lastPosition = dragPosition;
            if (dragPosition == INVALID_POSITION) {
                return super.onInterceptTouchEvent(ev);
            }
             
            // getChildAt counts only visible children, so the adapter position is shifted by the
            // first visible one: position 12 with first visible 10 gives child 2.
            ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
            // dragPoint is the touch's offset inside the row and dragOffset is the list's top on
            // screen; startDrag uses both to put the floating image over the row, e.g. row top
            // 100, touch y 130, raw y 330 gives 30 and 200, so window y = 130 - 30 + 200 = 300.
            dragPoint = y - item.getTop();
            dragOffset = (int) (ev.getRawY() - y);
            View dragHandler = item.findViewById(R.id.dt01300_imgDrag);
            DT01300DeletableAdapter dt01300DeletableAdapter = (DT01300DeletableAdapter) getAdapter();
            int[] dragHandlerLocation = new int[2];
            dragHandler.getLocationOnScreen(dragHandlerLocation);
            // A drag starts only if the handle is visible, the adapter flag is false, and the
            // local x lies between the handle's screen left minus 90 and that plus its width.
            if (dragHandler.getVisibility() == View.VISIBLE && !dt01300DeletableAdapter.imgDVisible 
            		&& (x >= (dragHandlerLocation[0] - 90) && x <= (dragHandlerLocation[0] + dragHandler.getWidth() - 90))) {
                item.setFocusable(false);
                item.setClickable(false);
                // Clearing the cache first makes getDrawingCache below render the row as it looks
                // now.
                item.destroyDrawingCache();
                // Example with height 900, slop 24: a press at y 450 gives borders min(426, 30) =
                // 30 and max(474, 870) = 870; a press at y 15 gives an upper border of -9, so
                // there is no upward scroll.
                upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 30);
                downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 29 / 30);
                item.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache(true));
                startDrag(bitmap, y);
            }
            break;
        default:
            break;
        }
 
        // Interception stays with ListView; the drag itself runs from onTouchEvent once
        // dragImageView is set.
        return super.onInterceptTouchEvent(ev);
    }
 
    /**
     * Builds the floating window for the dragged row at list y and adds it through the
     * WindowManager; dragPoint and dragOffset must already be set by the press.
     */
    public void startDrag(Bitmap bitmap, int y) {
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = y - dragPoint + dragOffset;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so touches pass to the list below; layout in screen
        // lets y use the raw screen offset taken at the press.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        windowParams.alpha = 0.8f;
 
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
 
        windowManager = (WindowManager)getContext()
            .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, windowParams);
        // A non-null dragImageView marks a drag in progress for onTouchEvent and onDrag.
        dragImageView = imageView;
    }
 
    /**
     * Removes the floating window if there is one, so a second call leaves the window alone, and
     * resets the direction state to its start values.
     */
    public void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }

        isSameDragDirection = true;
        lastFlag = - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only during a drag on a valid row does this view take the events itself and return true;
        // otherwise ListView handles them.
        if (dragImageView != null && dragPosition != INVALID_POSITION) {
            int action = ev.getAction();    
            switch (action) {
            case MotionEvent.ACTION_UP:
                int upY = (int) ev.getY();
                // The window goes first, then onDrop reorders using the release y.
                stopDrag();
                onDrop(upY);
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getY();
                onDrag(moveY);
                break;
            default:
                break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
    
    private void testAnimation(int y) {
    	DT01300DeletableAdapter dt01300DeletableAdapter = (DT01300DeletableAdapter) getAdapter();
        int currentPosition = pointToPosition(0, y);
        if (currentPosition == INVALID_POSITION || currentPosition == lastPosition) {
            return ;
        }
        mFirstVisiblePosition = getFirstVisiblePosition();
        dragPosition = currentPosition;
 
        int moveCount = Math.abs(dragPosition - lastPosition);
        ViewGroup moveView;
        Animation moveAnimation;
        for (int index = 1; index <= moveCount; index++) {
        	int movePosition = 0;
        	if((dragPosition - lastPosition) > 0){
        		if(lastFlag == -1){
        			lastFlag = 0;
        			isSameDragDirection = true;
        		}

        		if (lastFlag == 1) {
        			turnUpPosition = dragPosition;
        			lastFlag = 0;
        			isSameDragDirection = !isSameDragDirection;
        		}
        		
        			if(isSameDragDirection){
    	    			holdPosition = lastPosition + 1;
    	    		}else if(startPosition < dragPosition){
    	    			holdPosition = lastPosition + 1;
    	    			isSameDragDirection = !isSameDragDirection;
    	    		}else{
    	    			holdPosition = lastPosition;
    	    		}
        		
	       		movePosition = - mItemVerticalSpacing;
	       		lastPosition++;
        	}else{
        		if(lastFlag == -1){
        			lastFlag = 1;
        			isSameDragDirection = true;
	    		}
        		if (lastFlag == 0) {
        			turnDownPosition = dragPosition;
        			lastFlag = 1;
        			isSameDragDirection = !isSameDragDirection;
        		}
        		if(isSameDragDirection){
	    			holdPosition = lastPosition - 1;
	    		}else if(startPosition > dragPosition){
	    			holdPosition = lastPosition - 1;
	    			isSameDragDirection = !isSameDragDirection;
	    		}else{
	    			holdPosition = lastPosition;
	    		}
    		
        		movePosition = mItemVerticalSpacing;
        		lastPosition--;
        	}
        	
       		moveView = (ViewGroup)getChildAt(holdPosition - getFirstVisiblePosition());
       		moveAnimation = isSameDragDirection ? getFromSelfAnimation(0, movePosition) : getToSelfAnimation(0, -movePosition);
       		
        	moveView.startAnimation(moveAnimation);        	
        } 	
	}
    
    /**
     * Moves the view from where it is to an offset of (left, top) pixels and holds it there after
     * the animation ends.
     */
    public Animation getFromSelfAnimation(int left, int top) {
		TranslateAnimation go = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, left,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, top);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(ANIMATION_DURATION);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}
    
    /**
     * Moves the view from an offset of (left, top) pixels back to where it is and holds the end
     * state.
     */
    public Animation getToSelfAnimation(int left, int top) {
		TranslateAnimation go = new TranslateAnimation(
				 Animation.ABSOLUTE, left,Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, top,
				 Animation.RELATIVE_TO_SELF, 0);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(ANIMATION_DURATION);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}
    
    /**
     * Moves the floating image with the finger using the startDrag formula, tracks the row under
     * it, and scrolls when y passes a border.
     */
    public void onDrag(int y) {
        if (dragImageView != null) {
            windowParams.y = y - dragPoint + dragOffset;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
 
        // x 0 probes the row at the left edge; between rows or outside, the last valid
        // dragPosition is kept.
        int tempPosition = pointToPosition(0, y);
        if (tempPosition != INVALID_POSITION) {
            dragPosition = tempPosition;
        }
 
        // Above the upper border the row is placed 20 px lower, so content slides down and shows
        // earlier rows; below the lower border it moves 20 px up.
        int scrollStep = 0;
        if (y < upScrollBounce) {
            scrollStep = 20;
        } else if (y > downScrollBounce) {
            scrollStep = -20;
        }
 
        if (scrollStep != 0) {
            // The row's current top plus the step is passed to setSelectionFromTop: top 40 with
            // step 20 gives setSelectionFromTop(dragPosition, 60).
            int index = dragPosition - getFirstVisiblePosition();
            View child = getChildAt(index);
            int top = child.getTop() + scrollStep;
            setSelectionFromTop(dragPosition, top);
        }
    }
 
    /**
     * Finds the target position for the release y and moves the dragged item there in the adapter,
     * then has the adapter write its data.
     */
    public void onDrop(int y) {
        int tempPosition = pointToPosition(0, y);
 
        if (tempPosition != INVALID_POSITION) {
            dragPosition = tempPosition;
        }
 
        // 一番上を過ぎた場合の処理。一番下を過ぎた場合の処理
        if (y <= getChildAt(0).getTop()) {
            dragPosition = 0;
        } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
            dragPosition = getAdapter().getCount() - 1;    
        }
 
        if (dragPosition >= 0 && dragPosition < getAdapter().getCount()) {
        	DT01300DeletableAdapter dt01300DeletableAdapter = (DT01300DeletableAdapter) getAdapter();
            // Remove then insert: with A,B,C,D, source 1 and target 3, removing B gives A,C,D and
            // inserting at 3 gives A,C,D,B.
            Object tmpStr = dt01300DeletableAdapter.getItem(dragSrcPosition);
            dt01300DeletableAdapter.remove(tmpStr);
            dt01300DeletableAdapter.insert(tmpStr, dragPosition);
            dt01300DeletableAdapter.writeData();
        }
    }
}
