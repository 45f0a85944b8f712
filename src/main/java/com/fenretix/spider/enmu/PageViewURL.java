/*
 * Lists the server endpoints the app calls, each constant carrying a name, a group and an absolute
 * URL, plus a generated URL that starts out null. Enum constants exist once per process, so the
 * setters below change the value that every caller of that constant sees from then on, and a
 * changed URL stays in effect for all later requests that read it.
 */
package com.fenretix.spider.enmu;

/**
 * @className: PageViewURL
 * @classDescription: 请求URL地址
 */
public enum PageViewURL {
    /**
     * CAPTCHA is the only constant given a non-empty name and group; every other one passes empty
     * strings for both, so code that keys on name or group can only tell CAPTCHA apart.
     */
    CAPTCHA("captcha", "main", "http://admin.example/api/captcha"),
    GET_MSG_CODE("", "", "http://admin.example/api/captcha/login_sms_by_captcha"),
    LOGIN_BY_TOKEN("", "", "http://admin.example/api/users/login_in_by_token"),
    JPUSH_ID("", "", "http://admin.example/api/users/jpush_regist"),
    LOGIN_OUT("", "", "http://admin.example/api/users/sign_out"),
    UPLOAD_AVATAR("", "", "http://admin.example/api/kols/avatar"),
    BUSINESS_LIST("", "", "http://admin.example/api/categories/business_list"),
    EDUCATION_LIST("", "", "http://admin.example/api/categories/education_list"),
    LABEL_INFO("", "", "http://admin.example/api/categories/tags_arr"),
    FANS_LABEL_INFO("", "", "http://admin.example/api/categories/fans_tags_arr"),
    SPECIAL_INFO("", "", "http://admin.example/api/categories/specialty_arr"),
    MARRIAGE_ARR("", "", "http://admin.example/api/categories/marriage_arr"),
    AGE_ARR("", "", "http://admin.example/api/categories/age_arr"),
    HOBBY_INFO("", "", "http://admin.example/api/categories/hobby_arr"),
    GOOD_AT_INFO("", "", "http://admin.example/api/categories/good_at"),
    KOL_IDENTITY_INFO("", "", "http://admin.example/api/kols/identity_info"),
    WHETHER_CONSIGNEES("", "", "http://admin.example/api/kols/whether_consignees"),
    ADD_SHIPPING_ADDRESS("", "", "http://admin.example/api/kols/add_shipping_address"),
    USER_CERTIFICATION("", "", "http://admin.example/api/user_authentications/user_real_name_auth"),
    HOME_BANNER_STATISTIC("", "", "http://admin.example/api/home/banner_statistics"),
    TASK_LIST("", "", "http://admin.example/api/missions/missions_list"),
    MY_TASK_LIST("", "", "http://admin.example/api/kols/my_missions_list"),
    RECOMMEND_TASK_LIST("", "", "http://admin.example/api/missions/recommend_list"),
    RECEIVE_TASK("", "", "http://admin.example/api/missions/receive_by_id"),
    GET_TASK_NUM("", "", "http://admin.example/api/missions/assign_num"),
    MANAGE_VEST("", "", "http://admin.example/api/vests/manage_vest_by_channel"),
    BINDED_CHANNEL_VESTS("", "", "http://admin.example/api/vests/channel_vests"),
    DEL_CHANNEL_VESTS("", "", "http://admin.example/api/vests/del_vest_by_channel"),
    UPDATE_CHANNEL_VESTS("", "", "http://admin.example/api/vests/update_vest_by_channel"),
    MISSION_SPREAD_TYPE("", "", "http://admin.example/api/categories/mission_spread_type_list"),
    HOME_MISSION_STATE("", "", "http://admin.example/api/categories/home_mission_state_list"),
    MY_TASK_STATE("", "", "http://admin.example/api/categories/my_mission_state_list"),
    SCREENSHOT_BY_ID("", "", "http://admin.example/api/missions/screenshot_by_id"),
    SETTING_VERSION_UDPATE("", "", "http://admin.example/api/app_versions/get_version"),
    TASK_FEEDBACK_SINGLE("", "", "http://admin.example/api/missions/feedback_single"),
    USER_AUTHENTICATIONS("", "", "http://admin.example/api/user_authentications/auth_info"),
    CANCEL_MISSION_ASSIGN("", "", "http://admin.example/api/missions/cancel_mission_assign"),
    MISSIONS_SAMPLE_CREATE_ORDER("", "", "http://admin.example/api/missions/create_order"),
    MISSIONS_SAMPLE_PAY_SUCCESS("", "", "http://admin.example/api/missions/receive_by_specification_id"),
    PAY_STATE("", "", "http://admin.example/api/missions/order_status"),
    SERVE_STATE("", "", "http://admin.example/api/service_status");
	
	private String name;
	private String group;
	private String url;//api url
	/**
	 * The constructor never sets genUrl, so getGenUrl returns null for every constant until
	 * setGenUrl is called.
	 */
	private String genUrl;//get rq api
    
    private PageViewURL(String name, String group, String url) {
        this.name = name;
        this.group = group;
        this.url = url;
    }
    
    @Override
	public String toString() {
		// Leaves genUrl out; for CAPTCHA the result is name:captcha,group:main,url: followed by
		// its address, and for the others the name and group parts are empty.
		return "name:" + name + ",group:" + group + ",url:" +url;
	}

	public String getName() {
		return name;
	}

	/**
	 * Renaming changes what toString prints for this constant; the enum's own name() stays the
	 * same.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Rewrites the shared constant, not a copy, so the new address applies to every later getUrl
	 * call anywhere in the process.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGenUrl() {
		return genUrl;
	}

	/**
	 * The only place genUrl gets a value; it is not derived from url, so the two can disagree.
	 */
	public void setGenUrl(String genUrl) {
		this.genUrl = genUrl;
	}

}
