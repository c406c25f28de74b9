/*
 * One page of medical-record indexes from a paged query: the page number and the items on that
 * page. currentPage defaults to 0 when never set, and content may be null.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分页返回的病历索引
 */
public class DocIndexWrapper implements Serializable {
    private int currentPage;//当前页
    private ArrayList<DocIndex> content;//当前页的病历索引

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public ArrayList<DocIndex> getContent() {
        return content;
    }

    public void setContent(ArrayList<DocIndex> content) {
        this.content = content;
    }
}
