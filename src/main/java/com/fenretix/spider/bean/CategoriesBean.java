/*
 * List response of category items, each with an id, name, type and int created_at and updated_at.
 * meta has no fields, and references is untyped.
 */
package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

import java.util.List;

public class CategoriesBean extends BaseBrickModel {

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean {
    }

    public static class ItemsBean {

        public String name;
        public int updated_at;
        public String type;
        public int id;
        public int created_at;
    }
}
