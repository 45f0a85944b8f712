/*
 * List response whose items combine profile strings, state flags, counters, and a list of
 * MetricsBean entries. Only the outer class extends BaseBrickModel; ItemsBean, MetaBean and
 * MetricsBean are plain nested types.
 */
package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

import java.util.List;

public class ChannelListBean extends BaseBrickModel {

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean {
    }

    public static class ItemsBean {

        public boolean is_show_data;
        public int change_count;
        public boolean is_change;
        public String avatar_url;
        public int created_at;
        public int updated_at;
        public boolean is_binding_vest;
        public String channel_level;
        public int binding_type;
        /**
         * vest_metrics is typed Object, so whatever JSON structure it holds stays untyped and must
         * be cast or inspected by callers.
         */
        public Object vest_metrics;
        public String code;
        public String name;
        public String vest_id;
        public String nick_name;
        public String introduction;
        public int id;
        public String account;
        public String icon_img;
        public int count;
        public String type;
        /**
         * Each metric carries its own is_show_data flag and type, separate from the flag and type
         * on the item that holds it.
         */
        public List<MetricsBean> metrics;


        public static class MetricsBean {

            public boolean is_show_data;
            public String feedback_type;
            public String sample_img;
            public int created_at;
            public int updated_at;
            public String type;
            public int id;
            public String name;
        }
    }
}
