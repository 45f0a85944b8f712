/*
 * Shows one stored notification on its own screen and, when confirm is pressed, marks it read and
 * opens a screen chosen from the message's extras. The intent supplies the message id and an
 * isJpush flag. The id loads the record from MessageDBHelper, and that record's title and content
 * fill the two text views. setData uses the extras (link_type first, then type) to decide whether
 * to hide cancel and relabel confirm, then wires both buttons. Cancel only closes; confirm saves
 * the read flag, routes by link_type then type unless isJpush is set, and then finishes.
 */
package com.fenretix.spider.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.bean.NotificationInfo;
import com.fenretix.spider.db.MessageDBHelper;
import com.fenretix.spider.login.LoginActivity;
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
import com.fenretix.spider.tools.UserUtils;

public class PushInfoActivity extends Activity {
    private TextView text_title,content_push;
    private Button cancel,confirm;
    /**
     * Message id used as the lookup key for selectByMsgId; the record it finds supplies everything
     * the screen shows.
     */
    private String id;
    private String title,content;
    /**
     * When true, confirm only marks the message read and closes without routing; it also reduces a
     * message whose extras carry neither link_type nor type to a single "i know" button.
     */
    private boolean isJpush = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_info);
        // Must run before initView, because setData inside it reads id and isJpush.
        getBundle();
        initView();
    }

    private void getBundle() {
        id = getIntent().getExtras().getString("id");
        title =  getIntent().getExtras().getString("title");
        content =  getIntent().getExtras().getString("content");
        if(getIntent().getExtras() != null){
            // getBoolean returns false for a missing key, so an intent without "isJpush" behaves
            // as a non-push open.
            isJpush = getIntent().getExtras().getBoolean("isJpush");
        }
    }

    private void initView() {
        text_title = (TextView) findViewById(R.id.text_title);
        content_push = (TextView) findViewById(R.id.content_push);
        cancel = (Button) findViewById(R.id.cancel);
        confirm = (Button) findViewById(R.id.confirm);
        setData();
    }

    private void setData() {
        // Expects a stored row for id; info is final so both click listeners below can capture the
        // same record.
        final NotificationInfo info = MessageDBHelper.getInstance(this).selectByMsgId(id);
        text_title.setText(info.getTitle());
        content_push.setText(info.getContent());
        // link_type takes precedence over type: type is checked only when link_type is null. For
        // example, link_type "page_link" with type "currency" keeps both buttons, because
        // page_link is not link_nil and the type branch is skipped.
        if (info.getExtrasObj() != null) {
            if (info.getExtrasObj().link_type != null) {
                if (info.getExtrasObj().link_type.equals("link_nil")) {
                    cancel.setVisibility(View.GONE);
                    confirm.setText(R.string.i_know);
                }
            } else if (info.getExtrasObj().type != null) {
                // A revision prompt keeps both buttons and only relabels them.
                if (info.getExtrasObj().type.equals("user_authentication_revision")) {
                    cancel.setText(R.string.hold_on_try);
                    confirm.setText(R.string.go_try);
                }else if (info.getExtrasObj().type.equals("currency")||info.getExtrasObj().type.equals("user_lock")) {
                    cancel.setVisibility(View.GONE);
                    confirm.setText(R.string.i_know);
                } else if(info.getExtrasObj().type.equals("lead_mission")){
                    // lead_mission without a link gets a single button; with a link it keeps the
                    // default pair, matching the confirm branch that opens the task only when
                    // has_link is true.
                    if (!info.getExtrasObj().has_link) {
                        cancel.setVisibility(View.GONE);
                        confirm.setText(R.string.i_know);
                    }
                }
            }else{
                // Extras with neither link_type nor type get a single button only when opened from
                // a push.
                if(isJpush){
                    cancel.setVisibility(View.GONE);
                    confirm.setText(R.string.i_know);
                }
            }
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read state is saved both in memory and in the database, keyed by the record's
                // own getId() rather than the message id, before any navigation.
                info.setRead(true);
                MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
                // Routing uses the same precedence as setData: link_type first, then type only
                // when link_type is null.
                if(!isJpush && info.getExtrasObj() != null) {
                    if (info.getExtrasObj().link_type != null) {
                        if (info.getExtrasObj().link_type.equals("page_link")) {
                            // For page links, when UserUtils.isAny() is true, any type other than
                            // "missioin_detail" opens the login screen instead of its target,
                            // while a task-detail link still opens directly. If isAny is true and
                            // type is null, the else-if also needs a non-null type, so nothing is
                            // opened.
                            if (UserUtils.isAny() && info.getExtrasObj().type != null && !info.getExtrasObj().type.equals("missioin_detail")) {
                                UIUtils.startActivity(PushInfoActivity.this, LoginActivity.class, false, null);
                            } else if (info.getExtrasObj().type != null) {
                                if (info.getExtrasObj().type.equals("missioin_detail")) {
                                    Intent intent = new Intent(PushInfoActivity.this, TaskDetailActivity.class);
                                    // link_id must be a decimal integer string, e.g. "42" becomes
                                    // 42; any other text makes parseInt throw
                                    // NumberFormatException.
                                    intent.putExtra("extra.task.id", Integer.parseInt(info.getExtrasObj().link_id));
                                    startActivity(intent);
                                } else if (info.getExtrasObj().type.equals("vest_bind")) {
                                    UIUtils.startActivity(PushInfoActivity.this, BindSocialAccountActivity.class, false, null);
                                } else if (info.getExtrasObj().type.equals("help")) {
                                    UIUtils.startActivity(PushInfoActivity.this, HelpCenterdActivity.class, false, null);
                                } else if (info.getExtrasObj().type.equals("recommend_prize")) {
                                    UIUtils.startActivity(PushInfoActivity.this, RecommendRewardActivity.class, false, null);
                                } else if (info.getExtrasObj().type.equals("user_auth")) {
                                    UIUtils.startActivity(PushInfoActivity.this, CertificationWebActivity.class, false, null);
                                } else if (info.getExtrasObj().type.equals("vest_metric")) {
                                    Intent intent = new Intent(PushInfoActivity.this, PerfectInfoThreeActivity.class);
                                    intent.putExtra("personal", "info");
                                    intent.putExtra("notification", true);
                                    startActivity(intent);
                                }
                            }
                        } else if (info.getExtrasObj().link_type.equals("link_outer")) {
                            // External links pass the extras' url and title unchanged to
                            // OutLinkActivity.
                            Intent intent = new Intent(PushInfoActivity.this, OutLinkActivity.class);
                            intent.putExtra("url", info.getExtrasObj().url);
                            intent.putExtra("title", info.getExtrasObj().title);
                            startActivity(intent);
                        }
                    } else if (info.getExtrasObj().type != null) {

                        // Type-only messages: "user_authentication" and
                        // "user_authentication_revision" both open the certification page. The
                        // long list of mission-related types that follows all open the same task
                        // detail screen.
                        if (info.getExtrasObj().type.equals("user_authentication")) {
                            Intent intent = new Intent(PushInfoActivity.this, CertificationWebActivity.class);
                            startActivity(intent);
                        } else if (info.getExtrasObj().type.equals("mission_assign") || info.getExtrasObj().type.equals("commission")
                                || info.getExtrasObj().type.equals("mission_to_kol") || info.getExtrasObj().type.equals("mission_task")
                                || info.getExtrasObj().type.equals("cancel_mission") || info.getExtrasObj().type.equals("processing_mission")
                                || info.getExtrasObj().type.equals("unsubmited") || info.getExtrasObj().type.equals("mission_all_kol")) {
                            Intent intent = new Intent(PushInfoActivity.this, TaskDetailActivity.class);
                            // Type-only task messages take the task id from extras id, not from
                            // link_id as the page_link branch does; it must parse as an int.
                            intent.putExtra("extra.task.id", Integer.parseInt(info.getExtrasObj().id));
                            startActivity(intent);
                        } else if (info.getExtrasObj().type.equals("lead_mission")) {
                            if (info.getExtrasObj().has_link) {
                                Intent intent = new Intent(PushInfoActivity.this, TaskDetailActivity.class);
                                intent.putExtra("extra.task.id", Integer.parseInt(info.getExtrasObj().id));
                                startActivity(intent);
                            }
                        } else if (info.getExtrasObj().type.equals("withdraw_cash_record")) {
                            Intent intent = new Intent(PushInfoActivity.this, WithdrawDetailActivity.class);
                            intent.putExtra("extra.withdraw.id", Integer.parseInt(info.getExtrasObj().id));
                            startActivity(intent);
                        } else if (info.getExtrasObj().type.equals("user_authentication_revision")) {
                            Intent intent = new Intent(PushInfoActivity.this, CertificationWebActivity.class);
                            startActivity(intent);
                        } else if (info.getExtrasObj().type.equals("channel_data")) {
                            Intent intent = new Intent(PushInfoActivity.this, ThirdBindInfoActivity.class);
                            // channel_id and channel_name are passed unchanged, with notification
                            // set to true.
                            intent.putExtra("id", info.getExtrasObj().channel_id);
                            intent.putExtra("channel", info.getExtrasObj().channel_name);
                            intent.putExtra("notification", true);
                            startActivity(intent);
                        } else if (info.getExtrasObj().type.equals("shipment")
                                || info.getExtrasObj().type.equals("refund")) {
                            Intent intent = new Intent(PushInfoActivity.this, GoodsIncomDetailActivity.class);
                            // Shipment and refund messages share one goods detail screen, and both
                            // need a numeric extras id.
                            intent.putExtra("id", Integer.parseInt(info.getExtrasObj().id));
                            startActivity(intent);
                        }else if (info.getExtrasObj().type.equals("recommend")) {
                        Intent intent = new Intent(PushInfoActivity.this,RecommendDetailActivity.class);
                        // Unlike the other branches, the recommend id is passed as the raw String
                        // without parsing.
                        intent.putExtra("id",info.getExtrasObj().id);
                        startActivity(intent);
                    }
                    }
                }
                // Reached after any branch, including types that match nothing, so confirm closes
                // the screen once the read flag is saved.
                finish();
            }
        });
    }

}
