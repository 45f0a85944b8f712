/*
 * Serializable base model with a single int, viewPos, reached through its getter and setter; many
 * beans here extend it.
 */
package com.fenretix.spider.application.base;

import java.io.Serializable;

public class BaseBrickModel implements Serializable{
    private int viewPos;

    public int getViewPos() {
        return viewPos;
    }

    public void setViewPos(int viewPos) {
        this.viewPos = viewPos;
    }
}
