/*
 * List response whose items each give one image as four URLs; meta has no fields, and only the
 * outer class extends BaseBrickModel.
 */
package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

import java.util.List;

public class ScreenhotBean extends BaseBrickModel {

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean {
    }

    public static class ItemsBean {

        public String small_url;
        public String large_url;
        public String org_url;
        public String thumbnail_url;
    }
}
