/*
 * A WebView whose gesture callbacks all report events as not consumed. It passes touches to the
 * base view while returning false from onTouchEvent, and it swallows long clicks. sizeState is set
 * to 2 once the view's size changes.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class RemoWebView extends WebView implements GestureDetector.OnGestureListener {

    int sizeState=0;
    
    public boolean onDown(MotionEvent e) {
        return false;
    }
    
    protected RemoWebView() {
        super(null);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    
    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
        
    }
    
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * The base view still handles the event, but returning false reports it as not consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event); 
        return false;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        sizeState = 2;
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public boolean performLongClick() {
    	return true;
    }
}
