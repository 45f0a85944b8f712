/*
 * Describes an account: its id, names and phone, an auth token, verification and binding flags, an
 * avatar in several image sizes, and a lock state with message texts. Most fields are private
 * behind plain getters and setters. avatar, has_information and has_channel_data are public and
 * also have accessors, while lock_message is public only, so code may reach these either way. The
 * accessors do no checks or conversion.
 */
package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

public class User extends BaseBrickModel {
    /**
     * Fixes the serialization version; keep it when adding or removing fields so earlier
     * serialized instances still read back, and change it only to make them unreadable.
     */
    private static final long serialVersionUID = -1828355428911456551L;
    public AvatarBean avatar;

    public static class AvatarBean {
        public String org_url;
        public String remote_url;
        public String small_url;
        public String large_url;


    }

    private int id;
    /**
     * These timestamps are long, unlike the int ones in TaskListBean items, so values past
     * 2147483647 still fit.
     */
    private long created_at;
    private long updated_at;
    private String nick_name;
    private String login_name;
    private String phone;
    private boolean has_password;
    private String auth_token;
    private boolean has_bind_social;
    private boolean has_verified;
    private String verified_state;
    /**
     * Stored as text, so a numeric use needs the caller to parse it and to handle null.
     */
    private String sign_in_count;
    /**
     * Its accessors are isAny() and setAny(), following the JavaBean rule that drops the is prefix
     * from a boolean property.
     */
    private boolean isAny;
    private boolean is_first_regist;// 是否是第一次注册
    private int lock;
    public boolean has_information;
    public boolean has_channel_data;
    public LockMessageBean lock_message;

    public static class LockMessageBean {
        public String message;
        public String title;
        public String left_btn;
        public String right_btn;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    /**
     * These boolean getters use a get prefix, while the ones further down use is; keep the names
     * callers already use when renaming.
     */
    public boolean getHas_information() {
        return has_information;
    }

    public void setHas_information(boolean has_information) {
        this.has_information = has_information;
    }

    public boolean getHas_channel_data() {
        return has_channel_data;
    }

    public void setHas_channel_data(boolean has_channel_data) {
        this.has_channel_data = has_channel_data;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isHas_password() {
        return has_password;
    }

    public void setHas_password(boolean has_password) {
        this.has_password = has_password;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public boolean isHas_bind_social() {
        return has_bind_social;
    }

    public void setHas_bind_social(boolean has_bind_social) {
        this.has_bind_social = has_bind_social;
    }

    public boolean isHas_verified() {
        return has_verified;
    }

    public void setHas_verified(boolean has_verified) {
        this.has_verified = has_verified;
    }

    public String getVerified_state() {
        return verified_state;
    }

    public void setVerified_state(String verified_state) {
        this.verified_state = verified_state;
    }

    public String getSign_in_count() {
        return sign_in_count;
    }

    public void setSign_in_count(String sign_in_count) {
        this.sign_in_count = sign_in_count;
    }

    public boolean isAny() {
        return isAny;
    }

    public void setAny(boolean any) {
        isAny = any;
    }

    public AvatarBean getAvatar() {
        return avatar;
    }

    public void setAvatar(AvatarBean avatar) {
        this.avatar = avatar;
    }

    /**
     * A bean introspector treats this is-prefixed method as a property named _first_regist, not
     * is_first_regist.
     */
    public boolean is_first_regist() {
        return is_first_regist;
    }

    public void setIs_first_regist(boolean is_first_regist) {
        this.is_first_regist = is_first_regist;
    }
}
