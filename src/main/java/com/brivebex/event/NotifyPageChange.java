/*
 * Immutable event naming a pager page; the AditionalInfofragment at that position then validates
 * and submits.
 */
package com.brivebex.event;

public class NotifyPageChange {

    private final int page;

    public NotifyPageChange(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
