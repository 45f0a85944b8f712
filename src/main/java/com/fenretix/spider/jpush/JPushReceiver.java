/*
 * Handles broadcasts from the JPush push SDK, branching on the intent action. A custom message
 * becomes a NotificationInfo tagged with the logged-in user's id; two commission-style types are
 * forwarded as a local "lamp" broadcast and every other type is saved to the message database. A
 * displayed notification is always saved, may trigger a mission broadcast, and opens
 * PushInfoActivity when the app is in the foreground. An opened notification is looked up by
 * message id in that database and routed to a screen chosen by link_type first, then by type. Both
 * received paths finish with a local new-message broadcast.
 */
package com.fenretix.spider.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.fenretix.spider.bean.NotificationInfo;
import com.fenretix.spider.db.MessageDBHelper;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.person.BindSocialAccountActivity;
import com.fenretix.spider.person.CertificationWebActivity;
import com.fenretix.spider.person.HelpCenterdActivity;
import com.fenretix.spider.person.MessageActivity;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.person.RecommendRewardActivity;
import com.fenretix.spider.person.ThirdBindInfoActivity;
import com.fenretix.spider.person.WithdrawDetailActivity;
import com.fenretix.spider.task.GoodsIncomDetailActivity;
import com.fenretix.spider.task.RecommendDetailActivity;
import com.fenretix.spider.task.TaskDetailActivity;
import com.fenretix.spider.tools.AppUtils;
import com.fenretix.spider.tools.UserUtils;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Reused as the new-message broadcast at the end of both received branches, with its
        // action set only there.
        Intent broadIntent = new Intent();
        // Registration events are accepted and ignored.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

            NotificationInfo info = new NotificationInfo();
            info.setTitle(bundle.getString("cn.jpush.android.TITLE"));
            info.setContent(bundle.getString("cn.jpush.android.MESSAGE"));
            info.setExtras(bundle.getString("cn.jpush.android.EXTRA"));

            // Ties the stored message to the account currently saved in preferences.
            info.setUser_id(UserUtils.loadUserFromSp().getId() + "");
            info.setMsgId(bundle.getString("cn.jpush.android.MSG_ID"));

            if (info != null) {
                // The types receive_by_kol and commission_to_kol are not stored; their raw message
                // text is sent as the "msg" extra of a local lamp broadcast. Every other type, or
                // no type, is saved to the database.
                if (info.getExtrasObj().type != null && (info.getExtrasObj().type.equals("receive_by_kol") || info.getExtrasObj().type.equals("commission_to_kol"))) {
                    Intent intentAction = new Intent();
                    intentAction.setAction("com.fenretix.spider.action.msg.lamp");
                    intentAction.putExtra("msg", bundle.getString("cn.jpush.android.MESSAGE"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentAction);
                } else {
                    MessageDBHelper.getInstance(context).saveNotificationInfo(info);
                }
            }
            // Sent for every custom message, whether or not it was stored.
            broadIntent.setAction("com.fenretix.spider.action.new.message");
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            NotificationInfo info = new NotificationInfo();
            info.setTitle(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
            info.setContent(bundle.getString("cn.jpush.android.ALERT"));
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            info.setUser_id(UserUtils.loadUserFromSp().getId() + "");
            info.setMsgId(bundle.getString("cn.jpush.android.MSG_ID"));

            info.setExtras(extras);
            // Saved before any routing, so that a later NOTIFICATION_OPENED for the same message
            // id can find this row.
            MessageDBHelper.getInstance(context).saveNotificationInfo(info);

            if (info != null && info.getExtrasObj() != null) {
                // lead_mission sends its result under "getResult" to local listeners. This happens
                // regardless of the foreground checks below.
                if (info.getExtrasObj().type != null && info.getExtrasObj().type.equals("lead_mission")) {
                    Intent intentGetmission = new Intent();
                    intentGetmission.setAction("ACTION_GET_MISSION_NOTIFICATION");
                    intentGetmission.putExtra("getResult", info.getExtrasObj().result);
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intentGetmission);
                }
                // Three foreground cases, tried in order: link_type set, else type set, else a raw
                // extra of exactly "{}". Each opens PushInfoActivity with the id, title and alert
                // text, and only the last adds isJpush=true. FLAG_ACTIVITY_NEW_TASK is required
                // because a receiver context is not an Activity.
                if (AppUtils.isRunningForeground(context) && info.getExtrasObj().link_type != null) {
                    Intent intentAction = new Intent(context, PushInfoActivity.class);
                    intentAction.putExtra("id", bundle.getString("cn.jpush.android.MSG_ID"));
                    intentAction.putExtra("title", bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
                    intentAction.putExtra("content", bundle.getString("cn.jpush.android.ALERT"));
                    intentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentAction);
                } else if (AppUtils.isRunningForeground(context) && info.getExtrasObj().type != null) {
                    Intent intentAction = new Intent(context, PushInfoActivity.class);
                    intentAction.putExtra("id", bundle.getString("cn.jpush.android.MSG_ID"));
                    intentAction.putExtra("title", bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
                    intentAction.putExtra("content", bundle.getString("cn.jpush.android.ALERT"));
                    intentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentAction);
                } else if (AppUtils.isRunningForeground(context) && bundle.getString("cn.jpush.android.EXTRA").equals("{}")) {
                    Intent intentAction = new Intent(context, PushInfoActivity.class);
                    intentAction.putExtra("id", bundle.getString("cn.jpush.android.MSG_ID"));
                    intentAction.putExtra("title", bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
                    intentAction.putExtra("content", bundle.getString("cn.jpush.android.ALERT"));
                    intentAction.putExtra("isJpush", true);
                    intentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentAction);
                }
            }
            broadIntent.setAction("com.fenretix.spider.action.new.message");
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // Depends on the row saved when the notification was received; if no row matches this
            // message id, nothing is opened.
            NotificationInfo info = MessageDBHelper.getInstance(context).selectByMsgId(intent.getExtras().getString("cn.jpush.android.MSG_ID"));
            if (info != null && info.getExtrasObj() != null) {
                // When link_type is present it decides the route, and the type-only switch below
                // is skipped.
                if (info.getExtrasObj().link_type != null) {
                    if (info.getExtrasObj().link_type.equals("page_link")) {
                        // For page_link, when UserUtils.isAny() holds, any type except
                        // "missioin_detail" sends the user to the login screen instead. The type
                        // string is compared exactly as written here.
                        if (UserUtils.isAny() && info.getExtrasObj().type != null && !info.getExtrasObj().type.equals("missioin_detail")) {
                            Intent intent1 = new Intent(context, LoginActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        } else if (info.getExtrasObj().type != null) {
                            if (info.getExtrasObj().type.equals("missioin_detail")) {
                                Intent intent1 = new Intent(context, TaskDetailActivity.class);
                                // link_id must be numeric, because Integer.parseInt throws
                                // NumberFormatException otherwise.
                                intent1.putExtra("extra.task.id", Integer.parseInt(info.getExtrasObj().link_id));
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } else if (info.getExtrasObj().type.equals("vest_bind")) {
                                Intent intent1 = new Intent(context, BindSocialAccountActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } else if (info.getExtrasObj().type.equals("help")) {
                                Intent intent1 = new Intent(context, HelpCenterdActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } else if (info.getExtrasObj().type.equals("recommend_prize")) {
                                Intent intent1 = new Intent(context, RecommendRewardActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } else if (info.getExtrasObj().type.equals("user_auth")) {
                                Intent intent1 = new Intent(context, CertificationWebActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } else if (info.getExtrasObj().type.equals("vest_metric")) {
                                // vest_metric opens the info screen with personal=info and
                                // notification=true.
                                Intent intent1 = new Intent(context, PerfectInfoThreeActivity.class);
                                intent1.putExtra("personal", "info");
                                intent1.putExtra("notification", true);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }
                        }
                    } else if (info.getExtrasObj().link_type.equals("link_outer")) {
                        // link_outer opens the external link screen with the url and title taken
                        // from the extras.
                        Intent intent1 = new Intent(context, OutLinkActivity.class);
                        intent1.putExtra("url", info.getExtrasObj().url);
                        intent1.putExtra("title", info.getExtrasObj().title);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else {
                        // Any other link_type falls back to the message list.
                        Intent intent1 = new Intent(context, MessageActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                } else if (info.getExtrasObj().type != null) {

                    // Without link_type, the type alone selects the screen, and a type not listed
                    // here opens nothing.
                    if (info.getExtrasObj().type.equals("user_authentication")) {
                        Intent intent1 = new Intent(context, CertificationWebActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (info.getExtrasObj().type.equals("mission_assign") || info.getExtrasObj().type.equals("commission") || info.getExtrasObj().type.equals("mission_to_kol") || info.getExtrasObj().type.equals("mission_task") || info.getExtrasObj().type.equals("cancel_mission") || info.getExtrasObj().type.equals("processing_mission") || info.getExtrasObj().type.equals("unsubmited") || info.getExtrasObj().type.equals("mission_all_kol")) {
                        Intent intent1 = new Intent(context, TaskDetailActivity.class);
                        intent1.putExtra("extra.task.id", Integer.parseInt(info.getExtrasObj().id));
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (info.getExtrasObj().type.equals("lead_mission")) {
                        // lead_mission opens the task only when has_link is set; otherwise it
                        // shows the message list.
                        if (info.getExtrasObj().has_link) {
                            Intent intent1 = new Intent(context, TaskDetailActivity.class);
                            intent1.putExtra("extra.task.id", Integer.parseInt(info.getExtrasObj().id));
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(context, MessageActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        }
                    } else if (info.getExtrasObj().type.equals("withdraw_cash_record")) {
                        Intent intent1 = new Intent(context, WithdrawDetailActivity.class);
                        // The withdrawal record id is passed as an int under extra.withdraw.id.
                        intent1.putExtra("extra.withdraw.id", Integer.parseInt(info.getExtrasObj().id));
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (info.getExtrasObj().type.equals("user_authentication_revision")) {
                        Intent intent1 = new Intent(context, CertificationWebActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (info.getExtrasObj().type.equals("channel_data")) {
                        // channel_data passes channel_id and channel_name as they are, with
                        // notification=true.
                        Intent intent1 = new Intent(context, ThirdBindInfoActivity.class);
                        intent1.putExtra("id", info.getExtrasObj().channel_id);
                        intent1.putExtra("channel", info.getExtrasObj().channel_name);
                        intent1.putExtra("notification", true);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (info.getExtrasObj().type.equals("shipment") || info.getExtrasObj().type.equals("refund")) {
                        // shipment and refund both open the goods income detail, using the id
                        // parsed as an int.
                        Intent intent1 = new Intent(context, GoodsIncomDetailActivity.class);
                        intent1.putExtra("id", Integer.parseInt(info.getExtrasObj().id));
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (info.getExtrasObj().type.equals("recommend")) {
                        Intent intent1 = new Intent(context, RecommendDetailActivity.class);
                        // recommend passes id as a string, whereas the other id branches parse it
                        // to an int.
                        intent1.putExtra("id", info.getExtrasObj().id);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (info.getExtrasObj().type.equals("user_lock")) {
                        Intent intent1 = new Intent(context, MessageActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                } else {
                    // With neither link_type nor type, only a raw extra of exactly "{}" opens the
                    // message list.
                    if (bundle.getString("cn.jpush.android.EXTRA").equals("{}")) {
                        Intent intent1 = new Intent(context, MessageActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                }
            }
        }
    }
}
