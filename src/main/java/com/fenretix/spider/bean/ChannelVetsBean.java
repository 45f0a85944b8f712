/*
 * List response whose items carry channel and nick names, an avatar, ids and timestamps. count and
 * change_count are strings here, unlike the int counters in ChannelListBean, so numeric use needs
 * parsing.
 */
package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

import java.util.List;

public class ChannelVetsBean extends BaseBrickModel {

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean {
    }

    public static class ItemsBean {

        public String channel_name;
        public String count;
        public String change_count;
        public int updated_at;
        public int created_at;
        public String type;
        public String avatar_url;
        public Object account;
        public int id;
        public String nick_name;
    }
}
