/*
 * Binds a NotificationInfo into a message row showing title, server time string and content, with
 * a new-badge shown only while unread. Tapping the info area hides the badge and marks the message
 * read, both in memory and through MessageDBHelper by id. It then routes on the extras: a
 * page_link link_type picks a screen by type, and link_outer opens OutLinkActivity. With no
 * link_type, the type alone picks the screen. Types matched by no branch open nothing beyond
 * marking the message read.
 */
package com.fenretix.spider.adapter.home.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenretix.spider.R;
import com.fenretix.spider.application.base.BaseHolder;
import com.fenretix.spider.bean.NotificationInfo;
import com.fenretix.spider.db.MessageDBHelper;
import com.fenretix.spider.jpush.OutLinkActivity;
import com.fenretix.spider.person.BindSocialAccountActivity;
import com.fenretix.spider.person.CertificationWebActivity;
import com.fenretix.spider.person.HelpCenterdActivity;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.person.RecommendRewardActivity;
import com.fenretix.spider.person.ThirdBindInfoActivity;
import com.fenretix.spider.person.WithdrawDetailActivity;
import com.fenretix.spider.task.GoodsIncomDetailActivity;
import com.fenretix.spider.task.RecommendDetailActivity;
import com.fenretix.spider.task.TaskDetailActivity;
import com.fenretix.spider.tools.UIUtils;

public class MessageHolder extends BaseHolder<NotificationInfo> {
    /**
     * ButterKnife fills these from the row view, so each id must exist in the layout returned by
     * setLayoutRes.
     */
    @BindView(R.id.iv_new_icon) ImageView ivNewIcon;
    @BindView(R.id.ll_info) LinearLayout ll_info;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.tv_content) TextView tvContent;
    @BindView(R.id.tv_time) TextView tvTime;

    public MessageHolder(Activity context) {
        super(context);
    }

    @Override protected int setLayoutRes() {
        return R.layout.item_message_list;
    }

    /**
     * Every view is rewritten on each bind, and the badge is set in both branches, so a view that
     * showed an earlier item never keeps a stale badge.
     */
    @Override public void assingDatasAndEvents(final Activity context, final NotificationInfo bean) {
        tvTitle.setText(bean.getTitle());
        tvTime.setText(bean.getServerTimeStr());
        tvContent.setText(bean.getContent());
        if (bean.isRead()){
            ivNewIcon.setVisibility(View.GONE);
        }else {
            ivNewIcon.setVisibility(View.VISIBLE);
        }

        // The listener closes over this bean; binding again replaces it, so a click always acts on
        // the most recently bound item.
        ll_info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final NotificationInfo data = bean;
                // Read state is set before any routing, so even clicks that open nothing clear the
                // badge and persist the read flag.
                ivNewIcon.setVisibility(View.GONE);
                data.setRead(true);
                MessageDBHelper.getInstance(context).updateInfoRead(true,data.getId());
                if (data != null && data.getExtrasObj() != null) {
                    // When link_type is present, routing uses it; only when it is null does the
                    // type-only routing below run.
                    if (data.getExtrasObj().link_type != null) {
                        if (data.getExtrasObj().link_type.equals("page_link")) {
                            if (data.getExtrasObj().type != null) {
                                // Opens task detail with link_id parsed to an int under
                                // extra.task.id; a non-numeric link_id makes Integer.parseInt
                                // throw NumberFormatException.
                                if (data.getExtrasObj().type.equals("missioin_detail")) {
                                    final Intent intent = new Intent(context, TaskDetailActivity.class);
                                    intent.putExtra("extra.task.id",Integer.parseInt(data.getExtrasObj().link_id));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }else if (data.getExtrasObj().type.equals("vest_bind")) {
                                    final Intent intent = new Intent(context, BindSocialAccountActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }else if (data.getExtrasObj().type.equals("help")) {
                                    final Intent intent = new Intent(context, HelpCenterdActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }else if (data.getExtrasObj().type.equals("recommend_prize")) {
                                    final Intent intent = new Intent(context, RecommendRewardActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }else if (data.getExtrasObj().type.equals("user_auth")) {
                                    final Intent intent = new Intent(context, CertificationWebActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }else if (data.getExtrasObj().type.equals("vest_metric")) {
                                    // This screen is told it was reached from a notification
                                    // through the personal and notification extras.
                                    final Intent intent = new Intent(context, PerfectInfoThreeActivity.class);
                                    intent.putExtra("personal", "info");
                                    intent.putExtra("notification", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        }else if (data.getExtrasObj().link_type.equals("link_outer")) {
                            final Intent intent = new Intent(context, OutLinkActivity.class);
                            intent.putExtra("url",data.getExtrasObj().url);
                            intent.putExtra("title",data.getExtrasObj().title);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }else if (data.getExtrasObj().type != null) {
                        if (data.getExtrasObj().type.equals("user_authentication")) {
                            Intent intent = new Intent(context, CertificationWebActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UIUtils.startActivity(intent);
                        }else if (data.getExtrasObj().type.equals("welcome_user")) {
                            // welcome messages open nothing
                        }else if (data.getExtrasObj().type.equals("withdraw_cash_record")) {
                            Intent intent = new Intent(context, WithdrawDetailActivity.class);
                            // The withdraw id is parsed from the extras' id, which must be
                            // numeric.
                            intent.putExtra("extra.withdraw.id",Integer.parseInt(data.getExtrasObj().id));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UIUtils.startActivity(intent);
                        }else if (data.getExtrasObj().type.equals("channel_data")) {
                            // Passes channel_id and channel_name as the id and channel extras,
                            // plus a notification flag.
                            Intent intent = new Intent(context, ThirdBindInfoActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("id",data.getExtrasObj().channel_id);
                            intent.putExtra("channel",data.getExtrasObj().channel_name);
                            intent.putExtra("notification",true);
                            UIUtils.startActivity(intent);
                        }else if (data.getExtrasObj().type.equals("shipment")||data.getExtrasObj().type.equals("refund")) {
                            Intent intent = new Intent(context, GoodsIncomDetailActivity.class);
                            intent.putExtra("id",Integer.parseInt(data.getExtrasObj().id));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UIUtils.startActivity(intent);
                        }else if (data.getExtrasObj().type.equals("recommend")) {
                            Intent intent = new Intent(context, RecommendDetailActivity.class);
                            // Unlike the other branches, the id is passed as the raw string
                            // without parsing.
                            intent.putExtra("id",data.getExtrasObj().id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UIUtils.startActivity(intent);

                        }else if (data.getExtrasObj().type.equals("lead_mission")) {
                            // Without has_link, a lead_mission message is only marked read.
                            if (data.getExtrasObj().has_link){
                                Intent intent = new Intent(context, TaskDetailActivity.class);
                                intent.putExtra("extra.task.id",Integer.parseInt(data.getExtrasObj().id));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                UIUtils.startActivity(intent);
                            }
                        }else if (data.getExtrasObj().id != null && data.getExtrasObj().id.matches("\\d+")) {
                            // Other types open the task they carry; without a numeric id the click
                            // only marks the message read.
                            Intent intent = new Intent(context, TaskDetailActivity.class);
                            // The \d+ check admits only digits, so an id such as "42" opens task
                            // 42, while a digit string past int range, such as "3000000000", still
                            // makes parseInt throw.
                            intent.putExtra("extra.task.id",Integer.parseInt(data.getExtrasObj().id));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UIUtils.startActivity(intent);
                        }
                    }
                }
            }
        });
    }
}
