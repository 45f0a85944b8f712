/*
 * Push message record holding a title, content, a JSON extras string, and local state such as the
 * read flag, receive time, user id and message id. Gson both parses extras into ExtraMsgObj and
 * renders the whole object in toString. getServerTimeStr prefers the send_time found in extras and
 * falls back to the local receive time. Either way it formats the time as yyyy-MM-dd HH:mm.
 */
package com.fenretix.spider.bean;

import android.app.Activity;

import com.google.gson.Gson;
import com.fenretix.spider.application.base.BaseBrickModel;
import com.fenretix.spider.tools.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationInfo extends BaseBrickModel {
	private static final long serialVersionUID = -3636063630344277316L;
	private int id;
	private String title;
	private String content;
	private String extras;// 额外参数
	private ExtraMsgObj extraMsgObj;
	/**
	 * Defaults to the object's creation time in milliseconds, so a record built without
	 * setReceiveTime still has a time.
	 */
	private long receiveTime = System.currentTimeMillis();// 接收到推送的时间
	private boolean isRead;// 是否已读
	private String user_id;//用户ID
	private String msgId;// 消息id

	private final String ITME_WELCOME = "welcome_user";
	private final String ITME_USER_AUTHENTICATION = "user_authentication";
	private final String ITME_MISSION_ASSIGN = "mission_assign";
	private final String ITME_COMMISSION = "commission";
	private final String ITME_MISSION_TO_KOL = "mission_to_kol";

	private final String ITME_MISSION_TASK = "mission_task";
	private final String ITME_WITHDRAW_CASH_RECORD = "withdraw_cash_record";
	private final String ITME_MISSION_ALL_KOL = "mission_all_kol";
	private final String ITME_RECEIVE_BY_KOL = "receive_by_kol";
	private final String ITME_COMMSSION_TO_KOL = "commission_to_kol";
	private final String CHANNEL_DATA = "channel_data";

	private final String SHIPMENT = "shipment";
	private final String RECOMMEND = "recommend";
	private final String REFUND = "refund";

	private final String CANCEL_MISSION = "cancel_mission";
	private final String CURRENCY = "currency";
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Parses extras afresh on every call and stores the result in extraMsgObj. A parse error is
	 * swallowed and leaves the earlier stored value in place. A null extras makes Gson return
	 * null.
	 */
	public ExtraMsgObj getExtrasObj() {
		try {
			extraMsgObj = new Gson().fromJson(extras, ExtraMsgObj.class);
		} catch (Exception e) {
		}
		return extraMsgObj;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getExtraStr() {
		return extras;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		// Gson writes every non-static, non-transient field. That includes viewPos, the stored
		// extraMsgObj, and the final string constants.
		return new Gson().toJson(this);
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	// 返回服务器真实收到信息的时间, 如果真实发送时间获取不到，直接返回接受时间
	public String getServerTimeStr(){
		// getExtrasObj runs up to three times here, re-parsing extras each time. send_time is in
		// seconds and is multiplied by 1000 as a long, so 60 becomes 60000 ms without int
		// overflow.
		if (getExtrasObj()!=null && getExtrasObj().send_time>0) {
			// A new SimpleDateFormat per call avoids sharing that non-thread-safe class. It
			// formats in the device's default time zone.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return simpleDateFormat.format(new Date(getExtrasObj().send_time * 1000));
		}else {
			return getReceiveTimeStr();
		}
	}

	public String getReceiveTimeStr() {
		// receiveTime is already in milliseconds, so it is formatted without scaling.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return simpleDateFormat.format(new Date(receiveTime));
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing NotificationInfo.
	 */
	public class ExtraMsgObj extends BaseBrickModel{

		private static final long serialVersionUID = -3740977909212986471L;
		public boolean has_link;
		public String url;
		public String id;
		public String channel_id;
		public String type;
		public String state_name;
		public String info;
		public String title;
		public String link_id;
		public String link_type;
		public String status;
		public String result;
		public String link_style;
		public String channel_name;
		public String notice_type;
		/**
		 * Seconds since the epoch. A value of zero or below makes getServerTimeStr use the receive
		 * time instead.
		 */
		public long send_time;


		public Class<? extends Activity> getJumpAct() {
			if (StringUtils.isEmpty(type)){

			}else{
			}
			return null;
		}
	}
}
