package com.renmevia.shangcheng.toutiao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * Snaps horizontal scrolling to the children of its single ViewGroup child, one item per page.
 */
public class HScrollViewPaging extends HorizontalScrollView {
    private final String TAG = "HScrollViewPaging";
    private int winW;
    private int childW;
    private int childOffset;
    private int subChildCount = 0;
    private ViewGroup firstChild = null;
    private int downX = -1;
    private int currentPage = 0;
    private ArrayList<Integer> pointList = new ArrayList<Integer>();

    public HScrollViewPaging(Context context) {
        super(context);
        init();
    }

    public HScrollViewPaging(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HScrollViewPaging(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HScrollViewPaging(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        setHorizontalScrollBarEnabled(false);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Snap points depend on the children's laid-out positions, so they are recomputed on every
        // measure.
        receiveChildInfo();
    }

    public void receiveChildInfo(){
        this.pointList.clear();
        // Page 0 always snaps to scroll position 0.
        this.pointList.add(0);
        this.firstChild = (ViewGroup)this.getChildAt(0);
        if(this.firstChild != null){
            this.subChildCount = this.firstChild.getChildCount();
            int _offset;
            for(int i=1; i<this.subChildCount; i++){
                // Middle items are shifted by childOffset so they appear centred, while the last
                // item snaps to its left edge. For example, an item at left 900 with offset 90
                // snaps to 810.
                _offset = this.childOffset;
                if(i == this.subChildCount-1){
                    _offset = 0;
                }
                // Children with zero width get no snap point.
                if(this.firstChild.getChildAt(i).getWidth()>0){
                    this.pointList.add(this.firstChild.getChildAt(i).getLeft() - _offset);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A movement of more than 10 px counts as a swipe. Dragging right goes to the
                // previous page, and a shorter movement snaps back.
                if(Math.abs(ev.getX() - this.downX) > 10){
                    if(ev.getX() - this.downX > 0){
                        this.smoothScrollToPrePage();
                    }else{
                        this.smoothScrollToNextPage();
                    }
                }else {
                    this.smoothScrollToCurrent();
                }
                this.downX = -1;
                // Consuming the up event keeps the base class from flinging, so only the snap
                // scroll runs.
                return true;
            case MotionEvent.ACTION_MOVE:
                // If the down event went elsewhere, the first move event sets the start position.
                if(this.downX < 0){
                    this.downX = (int) ev.getX();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    // 滚动到当前条目
    private void smoothScrollToCurrent(){
        this.smoothScrollTo(this.pointList.get(this.currentPage), 0);
    }
    // 滚动到下个条目
    private void smoothScrollToNextPage(){
        // Pages are the snap points; children without width have none.
        if(this.currentPage < this.pointList.size()-1) {
            this.currentPage++;
            this.smoothScrollTo(this.pointList.get(this.currentPage), 0);
        }
    }
    // 滚动到前一个条目
    private void smoothScrollToPrePage(){
        if(this.currentPage > 0){
            this.currentPage--;
            this.smoothScrollTo(this.pointList.get(this.currentPage), 0);
        }
    }
    public void nextPage(){
        this.smoothScrollToNextPage();
    }
    public void prePage(){
        this.smoothScrollToPrePage();

    }
    public boolean gotoPage(int pageIndex){
            // Only interior pages are accepted. The first and last pages return false and do not
            // scroll.
            if(pageIndex>0 && pageIndex<this.pointList.size()-1){
                this.smoothScrollTo(this.pointList.get(pageIndex), 0);
                this.currentPage = pageIndex;
                return true;
            }else {
                return false;
            }
    }

    public void setWidthParam(int winW, int itemW){
        this.winW = winW;
        this.childW = itemW;
        // For example, winW 1080 and itemW 900 give an offset of 90. It applies from the next
        // measure onward.
        this.childOffset = (this.winW - this.childW)/2;
    }
}
