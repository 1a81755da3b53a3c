/*
 * Immutable event holding a page number; AditionalInfofragment posts it with its pager position
 * after a trip is saved.
 */
package com.brivebex.event;

public class ChangePageEvent {

    private final int pageNumber;

    public ChangePageEvent(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
