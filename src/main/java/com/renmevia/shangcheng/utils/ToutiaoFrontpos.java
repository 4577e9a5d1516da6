package com.renmevia.shangcheng.utils;

/**
 * 每个自媒体文章的位置
 */

public class ToutiaoFrontpos implements Comparable<ToutiaoFrontpos>{
    public int index=0;
    public int frontpost=0;

    public ToutiaoFrontpos(int index, int frontpost) {
        this.index = index;
        this.frontpost=frontpost;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFrontpost() {
        return frontpost;
    }

    public void setFrontpost(int frontpost) {
        this.frontpost = frontpost;
    }

    /**
     * Orders by frontpost, ascending. Equal positions put the later index first, so that the front
     * list, which inserts each article at its position, shows them in config order.
     */
    public int compareTo(ToutiaoFrontpos anotherInstance){
        if(this.frontpost == anotherInstance.frontpost){
            return anotherInstance.index - this.index;
        }
        return this.frontpost > anotherInstance.frontpost ? 1 : -1;
    }
}
