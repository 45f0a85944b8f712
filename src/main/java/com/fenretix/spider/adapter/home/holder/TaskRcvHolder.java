/*
 * Binds one task item to a reused list row, filling in its cover image, name, dates, price, status
 * badges, channel icons, joined-user avatars and main action button. The button's label, icon,
 * share-button visibility and enabled state come from the item's spread_type and state_name, which
 * are matched against the text of string resources. So editing those resource strings changes
 * which branch runs. Click listeners send row taps to the task detail screen. Action-button taps
 * go to login, the picture commit screen, the original web screen or the adapter's receive-task
 * callback. Because rows are reused, many branches first reset views before applying the current
 * item.
 */
package com.fenretix.spider.adapter.home.holder;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.fenretix.spider.R;
import com.fenretix.spider.adapter.home.TaskRcvAdapter;
import com.fenretix.spider.application.base.SuperRcvAdapter;
import com.fenretix.spider.application.base.SuperRcvHolder;
import com.fenretix.spider.bean.TaskListBean;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.task.CommitPictureActivity;
import com.fenretix.spider.task.TaskDetailActivity;
import com.fenretix.spider.task.TaskOriginalWebActivity;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.view.CircleImageView;

import java.util.List;

/**
 * Row holder for TaskListBean.ItemsBean. All of the work happens in the seven-argument
 * assignDatasAndEvents, which the adapter calls for each position.
 */
public class TaskRcvHolder extends SuperRcvHolder<TaskListBean.ItemsBean> {
    @BindView(R.id.ll_task_item)
    public LinearLayout llTaskItem;
    @BindView(R.id.btn_join)
    public Button btnJoin;
    @BindView(R.id.iv_weibo)
    ImageView iv_weibo;
    @BindView(R.id.iv_weixin)
    ImageView iv_weixin;
    @BindView(R.id.iv_xiaohongshu)
    ImageView iv_xiaohongshu;
    @BindView(R.id.iv_douban)
    ImageView iv_douban;
    @BindView(R.id.iv_miya)
    ImageView iv_miya;
    @BindView(R.id.iv_zhihu)
    ImageView iv_zhihu;
    @BindView(R.id.ibtn_share)
    ImageButton ibtnShare;
    @BindView(R.id.iv_task)
    ImageView ivTask;
    @BindView(R.id.iv_new_icon)
    ImageView ivNewIcon;
    @BindView(R.id.tv_task_name)
    TextView tvTaskName;
    @BindView(R.id.tv_task_start_end_time)
    TextView tvTaskStartEndTime;
    @BindView(R.id.tv_task_price)
    TextView tvTaskPrice;
    @BindView(R.id.tv_task_state)
    TextView tvTaskState;
    @BindView(R.id.tv_failure_reason)
    TextView tvFailureReason;
    @BindView(R.id.tv_already_join_num)
    TextView tvAlreadyJoinNum;
    @BindView(R.id.iv_already_receive)
    ImageView ivAlreadyReceive;
    @BindView(R.id.tv_task_time)
    TextView tvTaskTime;
    @BindView(R.id.ll_join_img)
    LinearLayout llJoinImg;
    @BindView(R.id.ll_join_info)
    LinearLayout ll_join_info;
    @BindView(R.id.ll_task_qudao)
    LinearLayout ll_task_qudao;
    @BindView(R.id.iv_task_type)
    ImageView iv_task_type;

    /**
     * Copied from the bean at the start of each binding so the action-button listener can read
     * them when it is clicked. They always hold the values of the item most recently bound to this
     * holder.
     */
    private String spread_type;
    private String state_name;
    /**
     * Fetched from the adapter on every binding rather than once, so the listener calls whatever
     * callback the adapter holds at bind time. It may be null.
     */
    private TaskRcvAdapter.OnStartReceiveTask taskClick;

    public TaskRcvHolder(View itemView) {
        super(itemView);
    }

    /**
     * Leaves every view unchanged. The row is filled only by the overload below, which also
     * receives the adapter.
     */
    @Override
    public void assignDatasAndEvents(Activity context, TaskListBean.ItemsBean data) {

    }

    @Override
    public void assignDatasAndEvents(Activity context, TaskListBean.ItemsBean bean, int position, boolean isLast, boolean isListViewFling, List datas, SuperRcvAdapter superRecyAdapter) {
        this.state_name = bean.state_name;
        this.spread_type = bean.spread_type;
        // Precondition: the holder must be used with a TaskRcvAdapter, because the cast throws a
        // ClassCastException for any other SuperRcvAdapter.
        TaskRcvAdapter adapter = (TaskRcvAdapter) superRecyAdapter;
        taskClick = adapter.getTaskClick();
        // A tap anywhere on the row opens the detail screen, passing only the task id under the
        // key "extra.task.id".
        llTaskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra.task.id", bean.id);
                UIUtils.startActivity(context, TaskDetailActivity.class, false, bundle);
            }
        });
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When isAny() on the user loaded from storage returns true, the login screen
                // opens and none of the task logic below runs.
                if (UserUtils.loadUserFromSp().isAny()) {
                    UIUtils.startActivity(context, LoginActivity.class, false, null);

                } else {
                    // For a task already received, the action depends on state and type. The
                    // have_received state only shows a toast. An alone_share task opens the
                    // picture commit screen, which also gets is_sm_screenshot. Any other type
                    // opens the original web screen. For example, a received type_two task in
                    // execute_ing lands in TaskOriginalWebActivity.
                    if (bean.is_received) {
                        if (TaskRcvHolder.this.state_name.equals(getString(R.string.have_received))) {
                            UIUtils.showToastSafe(R.string.task_not_start);

                        } else if (spread_type.equals(getString(R.string.alone_share))) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra.task.id", bean.id);
                            bundle.putBoolean("is_sm_screenshot", bean.is_sm_screenshot);
                            UIUtils.startActivity(context, CommitPictureActivity.class, false, bundle);
                        } else {
                            Bundle bundleOriginal = new Bundle();
                            bundleOriginal.putInt("extra.task.id", bean.id);
                            UIUtils.startActivity(context, TaskOriginalWebActivity.class, false, bundleOriginal);
                        }

                    } else {

                        // For a task not yet received, the tap is passed to the adapter's callback
                        // with the task id. The null check keeps the tap a no-op when no callback
                        // was set.
                        if (taskClick != null) {
                            taskClick.receiveTask(bean.id);
                        }
                    }
                }
            }
        });
        String front_url = bean.front_url;
        // A null front_url clears an earlier task's cover and shows a plain background color.
        if (front_url != null) {
            Glide.with(context).load(front_url).into(ivTask);
        } else {
            Glide.clear(ivTask);
            ivTask.setBackgroundResource(R.color.background_color);
        }
        // Both branches set visibility explicitly, so a reused row never keeps the "new" badge of
        // an earlier task. The same pattern holds for ivAlreadyReceive below.
        if (bean.is_new) {
            ivNewIcon.setVisibility(View.VISIBLE);
        } else {
            ivNewIcon.setVisibility(View.GONE);
        }
        tvTaskName.setText(bean.name);
        // The start and end values are joined as they arrive, with a single hyphen and no
        // formatting, e.g. "a" and "b" give "a-b".
        tvTaskStartEndTime.setText(bean.started_at + "-" + bean.ended_at);
        tvTaskPrice.setText(bean.commission_range);
        tvTaskState.setText(state_name);
        // The reason line is hidden here unless the state text matches not_fulfil. The two blocks
        // that follow then show it, with an icon and background, when mission_assign is present.
        if (!state_name.equals(getString(R.string.not_fulfil)) || state_name.equals(getString(R.string.commision_affirm))) {
            tvFailureReason.setVisibility(View.GONE);
        }
        // Confirmed-commission notice. A cash commission shows the commission amount and an entity
        // commission shows the goods. For any other commission_type the text is left unchanged
        // while the line is still made visible.
        if (bean.mission_assign != null && state_name.equals(getString(R.string.commision_affirm))) {
            Drawable moneyWrite = getDrawable(R.drawable.monry_little_icon_write);
            // setCompoundDrawables draws a drawable only within its bounds, so each icon is given
            // bounds equal to its minimum size before being attached.
            moneyWrite.setBounds(0, 0, moneyWrite.getMinimumWidth(), moneyWrite.getMinimumHeight());
            tvFailureReason.setCompoundDrawables(moneyWrite, null, null, null);
            tvFailureReason.setVisibility(View.VISIBLE);
            tvFailureReason.setBackgroundResource(R.drawable.purple_radius15_shape);
            if (bean.commission_type.equals(getString(R.string.cash))) {
                tvFailureReason.setText(getString(R.string.money_already_sure) + bean.mission_assign.commission);
            } else if (bean.commission_type.equals(getString(R.string.entity))) {
                tvFailureReason.setText(getString(R.string.money_already_sure_goods) + bean.mission_assign.goods);
            }

        }
        // Not-fulfilled notice: red background with a caution icon, and the server's
        // execution_reason appended to the fixed prefix.
        if (bean.mission_assign != null && state_name.equals(getString(R.string.not_fulfil))) {
            Drawable cautionWrite = getDrawable(R.drawable.caution_little_icon_write);
            cautionWrite.setBounds(0, 0, cautionWrite.getMinimumWidth(), cautionWrite.getMinimumHeight());
            tvFailureReason.setCompoundDrawables(cautionWrite, null, null, null);
            tvFailureReason.setVisibility(View.VISIBLE);
            tvFailureReason.setBackgroundResource(R.drawable.red_radius15_shape);
            tvFailureReason.setText(getString(R.string.task_not_complete) + bean.execution_reason);

        }
        // Only a non-empty list resets the six channel icons to hidden and then re-shows one icon
        // per listed name. An empty list hides the whole channel row, and a null list leaves the
        // row as it was.
        if (bean.channels != null) {
            if (bean.channels.size() != 0) {
                ll_task_qudao.setVisibility(View.VISIBLE);
                iv_weibo.setVisibility(View.GONE);
                iv_weixin.setVisibility(View.GONE);
                iv_xiaohongshu.setVisibility(View.GONE);
                iv_douban.setVisibility(View.GONE);
                iv_miya.setVisibility(View.GONE);
                iv_zhihu.setVisibility(View.GONE);

                for (String channel : bean.channels) {
                    initChannels(channel);
                }
            } else {
                ll_task_qudao.setVisibility(View.GONE);
            }

        }

        // Shows the first non-null of countdown, countdown_ended and countdown_closed. When all
        // three are null, the time text is not updated.
        if (bean.countdown != null) {
            tvTaskTime.setText(bean.countdown);
        } else if (bean.countdown_ended != null) {
            tvTaskTime.setText(bean.countdown_ended);
        } else if (bean.countdown_closed != null) {
            tvTaskTime.setText(bean.countdown_closed);
        }

        if (bean.is_received) {
            ivAlreadyReceive.setVisibility(View.VISIBLE);

        } else {
            ivAlreadyReceive.setVisibility(View.GONE);
        }

        // True only when all three countdown strings are null. The state branches below then hide
        // the time badge and give the state label a fully rounded shape instead of the
        // left-rounded variant that sits beside the badge.
        boolean countDownState = getCountDownState(bean.countdown, bean.countdown_ended, bean.countdown_closed);
        // Only ended tasks are drawn in grey; a reused holder drops an earlier task's filter.
        ivTask.clearColorFilter();
        // Each active state gets its own colour for the time badge text and outline, with a
        // matching state-label background. The countDownState choice between full and left-rounded
        // shape is repeated in every branch.
        if (state_name.equals(getString(R.string.will_come))) {
            tvTaskTime.setTextColor(getColor(R.color.yellowff));
            tvTaskTime.setBackgroundResource(R.drawable.yellowff_radius3_stroke);
            if (countDownState) {
                tvTaskTime.setVisibility(View.GONE);
                tvTaskState.setBackgroundResource(R.drawable.yellowff_radius3_shape);
            } else {
                tvTaskTime.setVisibility(View.VISIBLE);
                tvTaskState.setBackgroundResource(R.drawable.yellowff_left_radius3_shape);
            }
        } else if (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.execute_ing)) || state_name.equals(getString(R.string.wait_ing))) {
            tvTaskTime.setTextColor(getColor(R.color.green));
            tvTaskTime.setBackgroundResource(R.drawable.green_radius3_stroke);
            if (countDownState) {
                tvTaskTime.setVisibility(View.GONE);
                tvTaskState.setBackgroundResource(R.drawable.green_radius3_shape);
            } else {
                tvTaskTime.setVisibility(View.VISIBLE);
                tvTaskState.setBackgroundResource(R.drawable.green_left_radius3_shape);
            }
        } else if (state_name.equals(getString(R.string.have_received))) {
            tvTaskTime.setTextColor(getColor(R.color.blue));
            tvTaskTime.setBackgroundResource(R.drawable.blue_radius3_stroke);
            if (countDownState) {
                tvTaskTime.setVisibility(View.GONE);
                tvTaskState.setBackgroundResource(R.drawable.blue_radius3_shape);
            } else {
                tvTaskTime.setVisibility(View.VISIBLE);
                tvTaskState.setBackgroundResource(R.drawable.blue_left_radius3_shape);
            }
        } else if (state_name.equals(getString(R.string.not_fulfil))) {
            tvTaskTime.setTextColor(getColor(R.color.red));
            tvTaskTime.setBackgroundResource(R.drawable.red_radius3_stroke);
            if (countDownState) {
                tvTaskTime.setVisibility(View.GONE);
                tvTaskState.setBackgroundResource(R.drawable.red_radius3_shape);
            } else {
                tvTaskTime.setVisibility(View.VISIBLE);
                tvTaskState.setBackgroundResource(R.drawable.red_left_radius3_shape);
            }
        } else if (state_name.equals(getString(R.string.fulfil)) || state_name.equals(getString(R.string.commision_affirm))) {
            tvTaskState.setBackgroundResource(R.drawable.purple_radius3_shape);
            tvTaskTime.setVisibility(View.GONE);
        } else if (state_name.equals(getString(R.string.state_end))) {
            tvTaskTime.setVisibility(View.GONE);
            tvTaskState.setBackgroundResource(R.drawable.black72_radius3_shape);
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 turns every pixel of the cover into its grey equivalent.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            ivTask.setColorFilter(filter);

        }
        // The joined count reads as the prefix followed by has_recruit and recruit_number, e.g.
        // "3/10".
        tvAlreadyJoinNum.setText(getString(R.string.already_join_task) + bean.has_recruit + "/" + bean.recruit_number);
        // Both icons are prepared once per binding and attached to the action button only by the
        // branches that need them. Other branches clear the compound drawables so a reused button
        // loses its old icon.
        Drawable penBlack = getDrawable(R.drawable.pen_btn_black);
        penBlack.setBounds(0, 0, penBlack.getMinimumWidth(), penBlack.getMinimumHeight());

        Drawable uploadBlack = getDrawable(R.drawable.uploading_btn_black);
        uploadBlack.setBounds(0, 0, uploadBlack.getMinimumWidth(), uploadBlack.getMinimumHeight());

        // alone_share tasks follow a picture-upload flow in which the share button is visible once
        // the task is received. type_three and type_two tasks follow a written-feedback flow in
        // which the share button is always hidden.
        if (spread_type.equals(getString(R.string.alone_share))) {
            // Full recruitment is found by comparing the two count strings, e.g. "20" with "20".
            // When it holds for a joinable state, the button is disabled with the recruited-full
            // label before the plain join case can apply.
            if (bean.has_recruit.equals(bean.recruit_number) && (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come)))) {
                btnJoin.setText(R.string.recurit_num);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
                btnJoin.setCompoundDrawables(null, null, null, null);
            } else if (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come))) {
                //可加入
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.join_now);
                ibtnShare.setVisibility(View.GONE);
                btnCanClick(btnJoin);
            } else if (state_name.equals(getString(R.string.have_received))) {
                // In the received, executing, waiting and not-fulfilled states, is_sm_screenshot
                // picks the resubmit label over the first-submit label.
                btnJoin.setCompoundDrawables(uploadBlack, null, null, null);

                if (bean.is_sm_screenshot) {
                    btnJoin.setText(R.string.repeat_commit_picture);
                } else {
                    btnJoin.setText(R.string.commit_picture);

                }
                ibtnShare.setVisibility(View.VISIBLE);
                btnCanClick(btnJoin);
            } else if (state_name.equals(getString(R.string.execute_ing))) {
                btnJoin.setCompoundDrawables(uploadBlack, null, null, null);

                if (bean.is_sm_screenshot) {
                    btnJoin.setText(R.string.repeat_commit_picture);
                } else {
                    btnJoin.setText(R.string.commit_picture);

                }
                ibtnShare.setVisibility(View.VISIBLE);
                btnCanClick(btnJoin);
            } else if (state_name.equals(getString(R.string.wait_ing)) || state_name.equals(getString(R.string.not_fulfil))) {

                btnJoin.setCompoundDrawables(uploadBlack, null, null, null);

                if (bean.is_sm_screenshot) {
                    btnJoin.setText(R.string.repeat_commit_picture);
                } else {
                    btnJoin.setText(R.string.commit_picture);

                }
                ibtnShare.setVisibility(View.VISIBLE);
                // Waiting and not-fulfilled rows depend on is_sm_feedback. When it is true the
                // button is enabled and the time badge shown, and when it is false both are
                // switched off. This overrides the time-badge visibility set earlier in the colour
                // branches.
                if (bean.is_sm_feedback) {
                    tvTaskTime.setVisibility(View.VISIBLE);
                    btnCanClick(btnJoin);
                } else {
                    tvTaskTime.setVisibility(View.GONE);
                    btnCannotClick(btnJoin);
                }

            } else if (state_name.equals(getString(R.string.fulfil))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                btnCannotClick(btnJoin);
            } else if (state_name.equals(getString(R.string.commision_affirm))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                btnCannotClick(btnJoin);
            } else if (state_name.equals(getString(R.string.state_end))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.end_commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                btnCannotClick(btnJoin);
            }
        } else if (spread_type.equals(getString(R.string.type_three)) || spread_type.equals(getString(R.string.type_two))) {
            if (bean.has_recruit.equals(bean.recruit_number) && (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come)))) {
                btnJoin.setText(R.string.recurit_num);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);

                btnJoin.setCompoundDrawables(null, null, null, null);
            } else if (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come))) {
                //可加入
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.join_now);
                ibtnShare.setVisibility(View.GONE);
                btnCanClick(btnJoin);
            } else if (state_name.equals(getString(R.string.have_received)) || state_name.equals(getString(R.string.execute_ing))) {

                //可写任务执行情况
                btnJoin.setCompoundDrawables(penBlack, null, null, null);
                if (bean.is_sm_feedback) {
                    btnJoin.setText(R.string.repeat_write_task_execute_detail);
                } else {
                    btnJoin.setText(R.string.write_task_execute_detail);
                }
                ibtnShare.setVisibility(View.GONE);
                btnCanClick(btnJoin);
            } else if (state_name.equals(getString(R.string.wait_ing))) {
                btnJoin.setCompoundDrawables(penBlack, null, null, null);
                btnJoin.setText(R.string.repeat_write_task_execute_detail);
                ibtnShare.setVisibility(View.GONE);


                if (bean.is_sm_feedback) {
                    tvTaskTime.setVisibility(View.VISIBLE);
                    btnCanClick(btnJoin);
                } else {
                    tvTaskTime.setVisibility(View.GONE);
                    btnCannotClick(btnJoin);
                }
            } else if (state_name.equals(getString(R.string.not_fulfil))) {
                btnJoin.setCompoundDrawables(penBlack, null, null, null);
                ibtnShare.setVisibility(View.GONE);

                if (bean.is_sm_feedback) {
                    btnJoin.setText(R.string.repeat_write_task_execute_detail);
                    tvTaskTime.setVisibility(View.VISIBLE);
                    btnCanClick(btnJoin);
                } else {
                    btnJoin.setText(R.string.write_task_execute_detail);
                    tvTaskTime.setVisibility(View.GONE);
                    btnCannotClick(btnJoin);
                }
            } else if (state_name.equals(getString(R.string.fulfil))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
            } else if (state_name.equals(getString(R.string.commision_affirm))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
            } else if (state_name.equals(getString(R.string.state_end))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.end_commit_picture);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
            }
        }


        // The share popup receives the item's attachment title, extra text, link and image, with
        // an empty string as the last argument.
        ibtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showPopuwindow(context, bean.attachment_url_title,
                        bean.attachment_url_etc, bean.attachment_url, bean.attachment_url_image,"");

            }
        });


        // The join-info block is hidden only when has_recruit is exactly the string "0".
        if (bean.has_recruit.equals("0")) {
            ll_join_info.setVisibility(View.GONE);
        } else {
            ll_join_info.setVisibility(View.VISIBLE);
        }


        // The type icon is set only for the three known spread types. Any other value leaves the
        // image from the previous binding.
        if (spread_type.equals(getString(R.string.type_three))) {
            iv_task_type.setImageResource(R.drawable.original_icon_write);
        } else if (spread_type.equals(getString(R.string.type_two))) {
            iv_task_type.setImageResource(R.drawable.ration_icon_write);
        } else if (spread_type.equals(getString(R.string.alone_share))) {
            iv_task_type.setImageResource(R.drawable.share_icon_write);
        }

        // The avatar strip is rebuilt only when the list is non-null, so a null list skips the
        // call entirely.
        if (bean.avatar_list != null) {
            setAvatarList(context,llJoinImg, bean.avatar_list, bean.has_recruit);
        }
    }

    /**
     * Makes one channel icon visible per recognised name string. Names that match no case show
     * nothing, and a repeated name simply sets the same icon again.
     */
    private void initChannels(String channel) {
        switch (channel) {
            case "微博":
                iv_weibo.setVisibility(View.VISIBLE);

                break;
            case "微信":
                iv_weixin.setVisibility(View.VISIBLE);

                break;
            case "小红书":
                iv_xiaohongshu.setVisibility(View.VISIBLE);
                break;
            case "豆瓣":
                iv_douban.setVisibility(View.VISIBLE);

                break;
            case "蜜芽":
                iv_miya.setVisibility(View.VISIBLE);

                break;
            case "知乎":
                iv_zhihu.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Clears the strip first because the holder is reused, then adds up to five avatar views
     * loaded with Glide. A sixth "more users" icon is added when the recruit count exceeds five.
     */
    private void setAvatarList(Activity context,LinearLayout llJoinImg, List<String> avatar_list, String has_recruit) {
        llJoinImg.removeAllViews();

        // The j <= 4 bound caps the loop at indices 0 to 4. For example, a list of 8 URLs adds 5
        // avatars and a list of 2 adds 2.
        for (int j = 0; j < avatar_list.size() && j <= 4; j++) {
            View view = UIUtils.inflate(R.layout.view_avatar_list, null);
            CircleImageView img = (CircleImageView) view.findViewById(R.id.civ_task);
            Glide.with(context).load(avatar_list.get(j)).into(img);
            llJoinImg.addView(view);
        }

        // has_recruit is parsed as a decimal integer. For example, "7" adds the extra icon after
        // the five avatars, while "5" does not.
        if (Integer.parseInt(has_recruit) > 5) {
            View view = UIUtils.inflate(R.layout.view_avatar_list, null);
            CircleImageView img = (CircleImageView) view.findViewById(R.id.civ_task);
            img.setImageResource(R.drawable.more_user_icon);
            llJoinImg.addView(view);
        }

    }

    /**
     * Resource lookups go through UIUtils, so the holder needs no Context of its own to read
     * strings, drawables or colours.
     */
    private String getString(int id) {
        return UIUtils.getString(id);
    }
    private Drawable getDrawable(int id) { return UIUtils.getDrawable(id); }
    private int getColor(int id) {
        return UIUtils.getColor(id);
    }
    /**
     * Returns true only when no countdown text exists at all, e.g. (null, null, null) gives true
     * and (null, "x", null) gives false.
     */
    private boolean getCountDownState(String countdown, String countdown_ended, String countdown_closed) {
        return (countdown == null) && (countdown_ended == null) && (countdown_closed == null);
    }
    /**
     * Enabling the button and styling it as active are kept in one place so the two always change
     * together.
     */
    private void btnCanClick(Button btnJoin) {
        btnJoin.setEnabled(true);
        btnJoin.setBackgroundResource(R.drawable.orange_radius16_shape);
        btnJoin.setTextColor(getColor(R.color.black21));
    }
    /**
     * Disabled counterpart of btnCanClick. The button stops receiving clicks and switches to the
     * grey background and text colour.
     */
    private void btnCannotClick(Button btnJoin) {
        btnJoin.setEnabled(false);
        btnJoin.setBackgroundResource(R.drawable.blackdf_btn_radius2_shape);
        btnJoin.setTextColor(getColor(R.color.black72));
    }
}
