/*
 * Response holder for profile items. Each item nests avatar URLs, an address, business and
 * education categories, a wallet, and a list of BabyInfo.BabiesBean entries. Unlike most beans
 * here, every nested class extends BaseBrickModel and so is Serializable. Every nested class
 * except MetaBean also declares its own serialVersionUID. references and the Object-typed fields
 * carry no declared element type.
 */
package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

import java.util.List;

public class KolInfoBean extends BaseBrickModel {

    /**
     * Fixing this value keeps serialized instances readable after compatible class changes.
     * Changing it makes older serialized data fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 2855573265682255L;

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean extends BaseBrickModel{
    }

    public static class ItemsBean extends BaseBrickModel{

        private static final long serialVersionUID = 7026357658459944L;

        /**
         * Several descriptive values, such as age, gender, level and marriage, are strings, while
         * points and bind_social_sum are ints.
         */
        public String age;
        public AvatarBean avatar;
        public String nick_name;
        public String contact_email;
        public String tags;
        public int points;
        public String level;
        public int id;
        public String type;
        public String fans_tags;
        public AddressBean address;
        public String specialty;
        public BusinessCategoryBean business_category;
        public EducationCategoryBean education_category;
        public String gender;
        public WalletBean wallet;
        public String real_verified;
        public String marriage;
        public Object career;
        public String introduction;
        public String hobby;
        public String good_at;
        public int bind_social_sum;
        public int created_at;
        public int updated_at;
        /**
         * The element type comes from BabyInfo, so whether a whole item can be Java-serialized
         * also depends on that class.
         */
        public List<BabyInfo.BabiesBean> babies;

        public static class AddressBean  extends BaseBrickModel{

            private static final long serialVersionUID = 2138214574652365L;

            public int district_code;
            public String country_name;
            public String province_name;
            public String city_name;
            public String district_name;
            /**
             * street, longitude and latitude are typed Object, so they keep whatever form the JSON
             * parser gives them. district_code is a plain int.
             */
            public Object street;
            public Object longitude;
            public String type;
            public Object latitude;
            public int id;
            public int created_at;
            public int updated_at;
        }

        public static class BusinessCategoryBean extends BaseBrickModel{

            private static final long serialVersionUID = 9969495176661723L;

            public int updated_at;
            public String name;
            public String type;
            public int created_at;
            public int id;
        }

        public static class EducationCategoryBean extends BaseBrickModel{

            private static final long serialVersionUID = 7639521583696681L;

            public String name;
            public String type;
            public int created_at;
            public int updated_at;
            public int id;
        }

        public static class WalletBean extends BaseBrickModel{

            private static final long serialVersionUID = 8775530542652195L;

            public int id;
            public int created_at;
            public int updated_at;
            /**
             * amount and usable_amount are strings, so any arithmetic on them needs parsing first.
             * has_password and is_locked are independent boolean flags.
             */
            public String amount;
            public String usable_amount;
            public String state;
            public Object reason;
            public boolean has_password;
            public boolean is_locked;
            public String type;
        }

        public static class AvatarBean extends BaseBrickModel{

            private static final long serialVersionUID = 6818603980602514L;

            /**
             * Four separate URL fields for the avatar; each may be set or missing independently.
             */
            public String org_url;
            public String small_url;
            public String large_url;
            public String remote_url;
        }
    }



}
