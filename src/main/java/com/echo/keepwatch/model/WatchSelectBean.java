/*
 * Pairs a watch entry with two UI flags, selected and open, both false until set. Each setter
 * returns this, so calls chain, e.g. new WatchSelectBean().setWatchObj(obj).setSelect(true).
 */
package com.echo.keepwatch.model;

import com.echo.keepwatch.object.WatchContentObj;

public class WatchSelectBean {
    private boolean isSelect;
    private boolean isOpen;
    private WatchContentObj watchObj;

    public boolean isSelect() {
        return isSelect;
    }

    public WatchSelectBean setSelect(boolean select) {
        isSelect = select;
        return this;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public WatchSelectBean setOpen(boolean open) {
        isOpen = open;
        return this;
    }

    public WatchContentObj getWatchObj() {
        return watchObj;
    }

    public WatchSelectBean setWatchObj(WatchContentObj watchObj) {
        this.watchObj = watchObj;
        return this;
    }
}
