/*
 * Response holder for task details. Items carry the task's schedule, state, deposit and shipping
 * flags, recruitment rule, specification with its nested thing, billing options, and channel
 * lists. Only the outer class and ItemsBean extend BaseBrickModel; the rule, specification and
 * billing classes are plain nested types.
 */
package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

import java.util.List;

public class TaskDetailBean extends BaseBrickModel {

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean {
    }

    public static class ItemsBean extends BaseBrickModel {

        public String deposit_amount;
        public int updated_at;
        public int id;
        /**
         * started_at and ended_at are strings, while created_at and updated_at are ints, so the
         * two kinds of time need different handling.
         */
        public String started_at;
        public String recruit_number;
        public String ended_at;

        public String business_store_alias;//商家
        /**
         * is_deposit and is_receive are strings, whereas is_receive_record, is_received and the
         * other is_ flags further down are booleans. Both styles coexist in one item.
         */
        public String is_deposit;
        public String is_receive;
        public String feedback_type;
        public String spread_type;

        public String is_specification;//规格
        public String countdown_ended;
        /**
         * countdown_closed and countdown are typed Object, so their JSON shape stays untyped and
         * callers must inspect it.
         */
        public Object countdown_closed;
        public Object countdown;
        public RecruitRuleBean recruit_rule;

        public String state_name;//任务状态
        public String has_recruit;//是否有招募限制
        public SpecificationBean specification;//规格

        public String attachment_type_name;
        public String attachment_url;
        public String attachment_url_etc;
        public String attachment_url_image;
        public String attachment_url_title;

        public String choose_setting;
        public String commission_type;//计费方式
        public String cutoffed_at;
        public String front_url;
        public String explain;
        public String type;
        public String material_name;
        public String channel_example_img;//达人素材实例图
        public String commission_billing;
        public boolean is_receive_record;
        public List<BillingWayListBean> billing_way_list;
        /**
         * A nested list: each entry is itself a list of strings.
         */
        public List<List<String>> channels;
        public int created_at;
        public List<String> all_kols;

        public String postage_type;
        public List<?> avatar_list;
        public Object thing;

        public Object receive_record_state;

        public Object execution_detail;

        public boolean is_sm_screenshot;
        public boolean is_sm_feedback;
        public boolean is_ma_records;
        public boolean is_deposit_amount;
        public boolean is_shipment;
        /**
         * is_credit is typed Object, unlike the boolean flags just above it.
         */
        public Object is_credit;

        /**
         * Separate from the string is_receive and the boolean is_receive_record; each is read on
         * its own.
         */
        public boolean is_received;



        public Object credit_points;

        /**
         * commission_range is a single string, while per-channel amounts live in billing_way_list.
         */
        public String commission_range;

        public String platform;
        public Object mission_assign;
        public Object commission_etc;

        public String introduction;
        public String detail;
        public String name;
        public String sample_type;

        public Object execution_reason;

        public static class SpecificationBean {

            public ThingBean thing;
            public String bulk;
            /**
             * In this class created_at is a string and updated_at an int, unlike the int pair used
             * in ItemsBean.
             */
            public String created_at;
            public String unit;
            public int updated_at;
            public String bulk_img;
            public String type;
            public String price;
            public int id;
            public String name;

            public static class ThingBean {

                public int updated_at;
                public String name;
                public String type;
                public int id;
                public String detail;
                public int created_at;
            }
        }

        public static class RecruitRuleBean {

            public String level;
            public int updated_at;
            public String channel_level;
            public String type;
            /**
             * count, good_at, age and gender are typed Object, so each may hold any JSON value.
             */
            public Object count;
            public Object good_at;
            public int id;
            public String is_auth;
            public int created_at;
            public Object age;
            public Object gender;
            public String is_new;
        }

        public static class BillingWayListBean {

            public String channel_name;
            /**
             * frequency is an int and amount a string. goods and rule_name are left as Object.
             */
            public int frequency;
            public int id;
            public String commission_type;
            public int created_at;
            public String amount;
            public Object goods;
            public Object rule_name;
            public int updated_at;
            public String type;
        }
    }


}
