/*
 * Holds one page of task listings as read by Gson: each item carries a task's display text, status
 * flags, timestamps and a nested assignment record. Gson fills public fields by name, so a field
 * must equal its JSON key exactly unless @SerializedName overrides it.
 */
package com.fenretix.spider.bean;

import com.google.gson.annotations.SerializedName;
import com.fenretix.spider.application.base.BaseBrickModel;

import java.util.List;

public class TaskListBean extends BaseBrickModel {

    /**
     * MetaBean declares no fields, so Gson drops whatever the meta object contains and only
     * whether it was present is kept.
     */
    public MetaBean meta;
    /**
     * With no declared element type, Gson fills this with its generic maps, lists, strings and
     * doubles.
     */
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean {
    }

    public static class ItemsBean {

        public int id;
        public String name;
        public String front_url;
        public String type;
        public String recruit_number;
        public String has_recruit;
        public String commission_range;
        public String countdown;
        public String countdown_closed;
        public String countdown_ended;
        public String detail;
        public String state_name;
        public String started_at;
        public String ended_at;
        public String commission_type;
        public String execution_reason;
        public String spread_type;
        public boolean is_new;
        public boolean is_received;
        public boolean is_sm_feedback;
        public boolean is_sm_screenshot;
        /**
         * These timestamps are int, so a value above 2147483647 fails to parse.
         */
        public int updated_at;
        public int created_at;
        public MissionAssignBean mission_assign;
        public String attachment_url_etc;
        public String attachment_type_name;
        public String attachment_url_title;
        public String attachment_url;
        public String attachment_url_image;
        public String material_name;
        public List<String> channels;
        public List<String> avatar_list;


        public static class MissionAssignBean {

            @SerializedName("id")
            public int idX;
            @SerializedName("type")
            public String typeX;
            public String goods;
            public String commission;
            public String integration;
            public String execution_detail;
            @SerializedName("created_at")
            public int created_atX;
            @SerializedName("updated_at")
            public int updated_atX;
        }
    }
}
