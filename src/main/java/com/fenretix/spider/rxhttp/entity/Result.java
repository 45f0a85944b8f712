package com.fenretix.spider.rxhttp.entity;

import java.util.List;

/**
 * Body of the api replies: {"meta":{…},"references":[…],"items":[…]}. A refusal carries a
 * "message" instead, so a non-null message means the server refused the call.
 */
public class Result<T> {

    private List<T> items;
    private String message;

    public List<T> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }
}
