/*
 * Custom view that turns raw touches into gestures for a GestureListener. On down it starts new
 * pointer tracks and schedules a long-press check. On each move it records points and reports
 * horizontal slide steps, and on up it asks GestureRecognizer to classify the tracks as a swipe.
 * Touches below the view are rerouted to the listener with shifted coordinates, and the bottom
 * tenth of the view is ignored. firstPointers and secondPointers are shared by the recorders, the
 * long-press runnable and the recognizer, and are reset on every down.
 */
package com.elvator.phonepackage.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.GestureRecognizer;
import com.elvator.common.TouchPoint;

import java.util.ArrayList;
import java.util.List;

public class GestureView extends View {
    protected float downX;
    protected float downY;
    protected long  downTime;

    protected float moveX;
    protected float moveY;
    protected long moveTime;

    private int lastStep = -1;

    protected List<TouchPoint> firstPointers = new ArrayList<>();
    protected List<TouchPoint> secondPointers = new ArrayList<>();

    private GestureListener listener;

    public GestureView(Context context) {
        super(context);
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts new tracks: the first finger always gets one point, and a second finger gets one only
     * if it is already down.
     */
    void recordDown(MotionEvent event) {
        downX = event.getX(0);
        downY = event.getY(0);
        downTime = System.currentTimeMillis();

        firstPointers.clear();
        firstPointers.add(new TouchPoint((int) downX, (int) downY,
                downTime));

        secondPointers.clear();
        if(event.getPointerCount() > 1) {
            secondPointers.add(new TouchPoint((int)
                    event.getX(1), (int) event.getY(1), downTime));
        }
    }

    /**
     * Appends the first finger on every move, and the second finger when two or more are down; the
     * second track uses the event's own timestamp rather than wall-clock time.
     */
    void recordMove(MotionEvent event, boolean end) {
        moveX = event.getX(0);
        moveY = event.getY(0);
        moveTime = System.currentTimeMillis();

        if(event.getPointerCount() == 1) {
            firstPointers.add(new TouchPoint((int) moveX,
                    (int) moveY, moveTime));
        }
        else {
            firstPointers.add(new TouchPoint((int) moveX,
                    (int) moveY, moveTime));
            if(event.getPointerCount() >= 2) {
                secondPointers.add(new TouchPoint((int)
                        event.getX(1), (int) event.getY(1), event.getEventTime()));
            }
        }
    }

    /**
     * Runs 1000 ms after a down, and counts as a long press only if no move has been recorded and
     * no second finger has joined.
     */
    private Runnable longPressRunnable = () -> {
        if(firstPointers.size() == 1 && secondPointers.isEmpty() && listener != null) {
            listener.onLongPress();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events below the view's bottom edge go to the listener shifted up by the view height, so
        // they arrive in the coordinates of whatever lies below; they never reach normal dispatch.
        if(event.getY() > getHeight()){
            if (listener != null) {
                MotionEvent newEvent = MotionEvent.obtain(event);
                newEvent.offsetLocation(0, -getHeight());
                listener.onTouchBelow(newEvent);
            }
            return true;
        } else if(event.getY() > getHeight() * 0.9f) {
            return true;
        }

        // Gesture codes are the values returned by GestureRecognizer.recognize
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(event);
                lastStep = -1;
                postDelayed(longPressRunnable, 1000);
                break;
            case MotionEvent.ACTION_MOVE:
                recordMove(event, false);
                int dx = (int) event.getX() - firstPointers.get(0).getX();
                int dy = (int) event.getY() - firstPointers.get(0).getY();
                // Sliding starts after more than 10 points, more than 300 ms and mostly horizontal
                // motion. Each 40 px of dx is one step, so dx 95 gives step 2. Going from step 1
                // to 2 reports onSlide(true). Because down resets lastStep to -1, the first
                // qualifying move only sets the baseline.
                if (firstPointers.size() > 10 && (moveTime - downTime) > 300 && Math.abs(dx) > Math.abs(dy)) {
                    int step = dx / 40;
                    if(lastStep != -1 && listener != null) {
                        if(step > lastStep){
                            listener.onSlide(true);
                        }
                        else if(step < lastStep) {
                            listener.onSlide(false);
                        }
                    }
                    lastStep = step;
                }
                if (GestureRecognizer.recognize(firstPointers, secondPointers) == 267 && listener != null) {
                    listener.onLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Cancels the pending long press, so the runnable cannot fire after the finger
                // lifts.
                removeCallbacks(longPressRunnable);
                recordMove(event, true);
                if (listener != null) {
                    switch (GestureRecognizer.recognize(firstPointers, secondPointers)) {
                        case 257:
                            listener.onSwipeLeft();
                            break;
                        case 258:
                            listener.onSwipeRight();
                            break;
                        case 261:
                            listener.onSwipeDown();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setOnGestureListener(GestureListener gestureListener) {
        this.listener = gestureListener;
    }
}
