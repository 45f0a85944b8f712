/*
 * Binds one task record to a card in the task list and wires the card's gestures and buttons. The
 * long bind method copies the record's state_name and spread_type into fields and takes the
 * receive and cancel callbacks from the owning TaskCancelAdapter. It then sets listeners and fills
 * the text, icons, colours and action button. Holders are reused for different records, so many
 * views are reset on each bind. Button text, colours and enabled state come from comparing
 * state_name and spread_type with string resources. A horizontal swipe reveals a delete strip that
 * calls the adapter's cancel callback, and a tap opens the task detail screen.
 */
package com.fenretix.spider.adapter.home.holder;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.fenretix.spider.R;
import com.fenretix.spider.adapter.home.TaskCancelAdapter;
import com.fenretix.spider.application.base.BaseAdapter;
import com.fenretix.spider.application.base.BaseHolder;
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
 * Holder for one card of this task list. ButterKnife fills the BindView fields by id, so every id
 * named below must exist in the card layout.
 */
public class TaskCancelHolder extends BaseHolder<TaskListBean.ItemsBean> {

    @BindView(R.id.ll_task_item)
    LinearLayout llTaskItem;
    @BindView(R.id.iv_task)
    ImageView ivTask;
    @BindView(R.id.iv_new_icon)
    ImageView ivNewIcon;
    @BindView(R.id.tv_task_name)
    TextView tvTaskName;
    @BindView(R.id.tv_failure_reason)
    TextView tvFailureReason;
    @BindView(R.id.tv_task_start_end_time)
    TextView tvTaskStartEndTime;
    @BindView(R.id.tv_task_price)
    TextView tvTaskPrice;
    @BindView(R.id.ll_task_qudao)
    LinearLayout ll_task_qudao;
    @BindView(R.id.iv_weibo)
    ImageView iv_weibo;
    @BindView(R.id.iv_weixin)
    ImageView iv_weixin;
    @BindView(R.id.iv_douban)
    ImageView iv_douban;
    @BindView(R.id.iv_xiaohongshu)
    ImageView iv_xiaohongshu;
    @BindView(R.id.iv_miya)
    ImageView iv_miya;
    @BindView(R.id.iv_zhihu)
    ImageView iv_zhihu;
    @BindView(R.id.tv_task_time)
    TextView tvTaskTime;
    @BindView(R.id.iv_already_receive)
    ImageView ivAlreadyReceive;
    @BindView(R.id.tv_task_state)
    TextView tvTaskState;
    @BindView(R.id.iv_task_type)
    ImageView iv_task_type;
    @BindView(R.id.tv_already_join_num)
    TextView tvAlreadyJoinNum;
    @BindView(R.id.ll_join_info)
    LinearLayout ll_join_info;
    @BindView(R.id.ll_join_img)
    LinearLayout llJoinImg;
    /**
     * Delete strip, kept hidden until a swipe on this card reveals it.
     */
    @BindView(R.id.ll_delete)
    LinearLayout ll_delete;
    @BindView(R.id.btn_join)
    Button btnJoin;
    @BindView(R.id.ibtn_share)
    ImageButton ibtnShare;

    /**
     * X of the last ACTION_DOWN on the card, in pixels relative to the card, kept so the swipe
     * length can be measured when the finger lifts.
     */
    private float x;
    /**
     * X at ACTION_UP. Only its distance from x matters, in either direction.
     */
    private float ux;
    /**
     * The delete strip this holder last revealed. A later press on the card hides it and swallows
     * that press instead of starting a tap.
     */
    private LinearLayout tempDel;
    /**
     * Callbacks fetched from the adapter on every bind. Either may be null, and each listener
     * checks before calling it.
     */
    private TaskCancelAdapter.OnStartReceiveTask taskClick;
    private TaskCancelAdapter.OnCancelTask cancelTaskClick;
    /**
     * Copies of the bound record's state and spread type. The button listener reads these fields
     * at click time, and each bind replaces both the fields and the listener, so the two agree.
     */
    private String state_name;
    private String spread_type;
    public TaskCancelHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        // Card layout; it must contain every id named in the BindView fields.
        return R.layout.item_task_list;
    }

    /**
     * Holds no work; all binding happens in the overload that also receives the position and the
     * adapter.
     */
    @Override
    public void assingDatasAndEvents(Activity context, TaskListBean.ItemsBean bean) {
    }

    /**
     * Fills the card from bean. position, isLast, isListViewFling and datas are not read here. The
     * tvTaskTime visibility picked by the state branch can be overridden later by the
     * is_sm_feedback checks in the button section, so that order must stay.
     */
    @Override
    public void assingDatasAndEvents(final Activity context, final TaskListBean.ItemsBean bean, int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {
        state_name = bean.state_name;
        spread_type = bean.spread_type;
        // The cast throws ClassCastException if this holder is bound through any other adapter
        // type.
        TaskCancelAdapter adapter = (TaskCancelAdapter) baseAdapter;
        taskClick = adapter.getTaskClick();
        cancelTaskClick = adapter.cancelTaskClick();
        //不同的按钮之间切换，需要隐藏 cancel
        llTaskItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, the start X is remembered. If this holder's delete strip is open, the
                // press only closes it and returns true, so no click follows.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    if (tempDel != null && tempDel.getVisibility() == View.VISIBLE) {
                        tempDel.setVisibility(View.GONE);
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: a press at 300 and a release at 220 give |80| > 65, so the strip is
                    // shown and true is returned, which keeps the release from becoming a card
                    // click. A release within 65 pixels returns false and can reach the card's
                    // click listener.
                    ux = event.getX();
                    if (ll_delete != null) {
                        if (Math.abs(x - ux) > 65) {  //65控制距离

                            ll_delete.setVisibility(View.VISIBLE);
                            tempDel = ll_delete;
                            return true;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves are consumed so the card's own touch handling never sees them; only
                    // the press and release positions decide between swipe and tap.
                    return true;
                }
                return false;
            }
        });
        //item 的点击事件,跳转任务详情
        llTaskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen with the task id under extra.task.id, the same key the
                // join button uses for its screens.
                Bundle bundle = new Bundle();
                bundle.putInt("extra.task.id", bean.id);
                UIUtils.startActivity(context, TaskDetailActivity.class, false, bundle);
            }
        });

        // A reused holder starts with its delete strip hidden; only a swipe on this card shows it.
        ll_delete.setVisibility(View.GONE);
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through the adapter's callback with the task id; with no callback
                // set, the tap does nothing.
                if (cancelTaskClick != null) {
                    cancelTaskClick.cancelTask(bean.id);
                }
            }
        });
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //领取任务
                if (UserUtils.loadUserFromSp().isAny()) {
                    UIUtils.startActivity(context, LoginActivity.class, false, null);
                    return;
                } else {
                    // For a received task, the have_received state only shows a not-started toast.
                    // Other states open the screenshot screen for alone_share or the original page
                    // for the other spread types. An unreceived task goes to the adapter's receive
                    // callback.
                    if (bean.is_received) {
                        // Reads the field state_name, which was set at the top of this bind.
                        if (state_name.equals(getString(R.string.have_received))) {

                            UIUtils.showToastSafe(R.string.task_not_start);
                        } else {
                            if (spread_type.equals(getString(R.string.alone_share))) { //独享 （提交截图）
                                Bundle bundle = new Bundle();
                                bundle.putInt("extra.task.id", bean.id);
                                bundle.putBoolean("is_sm_screenshot", bean.is_sm_screenshot);
                                UIUtils.startActivity(context, CommitPictureActivity.class, false, bundle);
                            } else {
                                //去原文链接
                                Bundle bundleOriginal = new Bundle();
                                bundleOriginal.putInt("extra.task.id", bean.id);
                                UIUtils.startActivity(context, TaskOriginalWebActivity.class, false, bundleOriginal);
                            }

                        }

                    } else if (taskClick != null) {
                        // Receiving is left to the adapter. Nothing on this card changes here, so
                        // it shows the new state only after a later bind.
                        taskClick.receiveTask(bean.id);
                    }
                }
            }
        });

        String front_url = bean.front_url;
        //设置任务封面图
        if (front_url != null) { //有图显示图
            // Glide loads the cover into ivTask. Without a URL, an earlier task's cover is cleared
            // and the background shows the placeholder colour.
            Glide.with(context).load(front_url).into(ivTask);
        } else {
            Glide.clear(ivTask);
            ivTask.setBackgroundResource(R.color.background_color);
        }
        //new图标
        if (bean.is_new) {
            ivNewIcon.setVisibility(View.VISIBLE);
        } else {
            ivNewIcon.setVisibility(View.GONE);
        }
        //任务名字
        tvTaskName.setText(bean.name);
        //任务开始结束时开时间
        tvTaskStartEndTime.setText(bean.started_at + "-" + bean.ended_at);
        //任务佣金范围
        tvTaskPrice.setText(bean.commission_range);
        //任务状态
        tvTaskState.setText(state_name);

        // Example: a commision_affirm card is hidden here, then shown again by the commission
        // block below when mission_assign is present. A not_fulfil card is not hidden here, and
        // with no mission_assign it keeps whatever visibility the view already had.
        if (!state_name.equals(getString(R.string.not_fulfil)) || state_name.equals(getString(R.string.commision_affirm))) {
            tvFailureReason.setVisibility(View.GONE);
        }
        //佣金确认
        if (bean.mission_assign != null) {
            if (state_name.equals(getString(R.string.commision_affirm))) {
                Drawable monryWrite = getDrawable(R.drawable.monry_little_icon_write);
                // setCompoundDrawables draws with bounds already set, so each icon gets its
                // minimum size first; without bounds it would draw at zero size.
                monryWrite.setBounds(0, 0, monryWrite.getMinimumWidth(), monryWrite.getMinimumHeight());
                tvFailureReason.setCompoundDrawables(monryWrite, null, null, null);
                tvFailureReason.setVisibility(View.VISIBLE);
                tvFailureReason.setBackgroundResource(R.drawable.purple_radius15_shape);
                // commission_type picks the text: cash appends mission_assign.commission, entity
                // appends mission_assign.goods, and any other type leaves the earlier text.
                if (bean.commission_type.equals(getString(R.string.cash))) { //现金
                    tvFailureReason.setText(getString(R.string.money_already_sure) + bean.mission_assign.commission);
                } else if (bean.commission_type.equals(getString(R.string.entity))) { //实体
                    tvFailureReason.setText(getString(R.string.money_already_sure_goods) + bean.mission_assign.goods);
                }
            }
        }
        //未完成的任务
        if (bean.mission_assign != null && state_name.equals(getString(R.string.not_fulfil))) {
            // Red badge with the execution reason appended to the not-complete text.
            Drawable cutionWrite = getDrawable(R.drawable.caution_little_icon_write);
            cutionWrite.setBounds(0, 0, cutionWrite.getMinimumWidth(), cutionWrite.getMinimumHeight());
            tvFailureReason.setCompoundDrawables(cutionWrite, null, null, null);
            tvFailureReason.setVisibility(View.VISIBLE);
            tvFailureReason.setBackgroundResource(R.drawable.red_radius15_shape);
            tvFailureReason.setText(getString(R.string.task_not_complete) + bean.execution_reason);
        }
        //投放的平台
        if (bean.channels != null) {
            // All six channel icons are hidden first, then initChannels shows one per matching
            // name, so a reused card drops an earlier task's icons. With channels null, the whole
            // row keeps its earlier visibility.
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
        //任务显示时间,对有的时间显示：提前提示？已开始？ 已结束？
        if (bean.countdown != null) {
            tvTaskTime.setText(bean.countdown);
        } else if (bean.countdown_ended != null) {
            tvTaskTime.setText(bean.countdown_ended);
        } else if (bean.countdown_closed != null) {
            tvTaskTime.setText(bean.countdown_closed);
        }
        //是否已领取
        if (bean.is_received) {
            ivAlreadyReceive.setVisibility(View.VISIBLE);
        } else {
            ivAlreadyReceive.setVisibility(View.GONE);
        }
        //显示倒计时的样式
        boolean countDownState = getCountDownState(bean.countdown, bean.countdown_ended, bean.countdown_closed);

        // Only ended tasks are drawn in grey; a reused holder drops an earlier task's filter.
        ivTask.clearColorFilter();
        //任务未开始-将来开始的任务
        if (state_name.equals(getString(R.string.will_come))) {
            // Each active state sets the time label's text colour and outline. It then either
            // hides the time label with the plain state background, or shows it with the
            // left_radius3 state background.
            tvTaskTime.setTextColor(getColor(R.color.yellowff));
            tvTaskTime.setBackgroundResource(R.drawable.yellowff_radius3_stroke);
            if (countDownState) {
                tvTaskTime.setVisibility(View.GONE);
                tvTaskState.setBackgroundResource(R.drawable.yellowff_radius3_shape);
            } else {
                tvTaskTime.setVisibility(View.VISIBLE);
                tvTaskState.setBackgroundResource(R.drawable.yellowff_left_radius3_shape);
            }
            //正在进行的任务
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
            //已领取任务: 未开始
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
            //未完成的任务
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
            //已完成任务
        } else if (state_name.equals(getString(R.string.fulfil)) || state_name.equals(getString(R.string.commision_affirm))) {
            // Completed states hide the time label whatever countDownState says, and the button
            // section never shows it again for these states.
            tvTaskState.setBackgroundResource(R.drawable.purple_radius3_shape);
            tvTaskTime.setVisibility(View.GONE);
            //任务已结束
        } else if (state_name.equals(getString(R.string.state_end))) {
            tvTaskTime.setVisibility(View.GONE);
            tvTaskState.setBackgroundResource(R.drawable.black72_radius3_shape);
            //设置灰色滤镜
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns the cover greyscale. The clearColorFilter call above removes the
            // filter when the holder is next bound to a task in another state.
            matrix.setSaturation(0);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
            ivTask.setColorFilter(colorFilter);
        }

        //参与人数
        tvAlreadyJoinNum.setText(getString(R.string.already_join_task) + bean.has_recruit + "/" + bean.recruit_number);

//        小图标
        Drawable penBlack = getDrawable(R.drawable.pen_btn_black);
        penBlack.setBounds(0, 0, penBlack.getMinimumWidth(), penBlack.getMinimumHeight());
        Drawable uploadBlack = getDrawable(R.drawable.uploading_btn_black);
        uploadBlack.setBounds(0, 0, uploadBlack.getMinimumWidth(), uploadBlack.getMinimumHeight());
//          独享平台
        if (spread_type.equals(getString(R.string.alone_share))) {
            //已领满
            if (bean.has_recruit.equals(bean.recruit_number) && (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come)))) {
                btnJoin.setText(R.string.recurit_num);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
                btnJoin.setCompoundDrawables(null, null, null, null);
                //                立即参与
            } else if (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come))) {
                //            立即加入
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.join_now);
                ibtnShare.setVisibility(View.GONE);
                //btnJoin点击事件set
                btnCanClick(btnJoin);

                //                提交截图
            } else if (state_name.equals(getString(R.string.have_received))) {
                btnJoin.setCompoundDrawables(uploadBlack, null, null, null);
                // is_sm_screenshot picks the resubmit text over the first-submit text.
                if (bean.is_sm_screenshot) {
                    btnJoin.setText(R.string.repeat_commit_picture);
                } else {
                    btnJoin.setText(R.string.commit_picture);
                }
                ibtnShare.setVisibility(View.VISIBLE);
                //btnJoin点击事件set
                btnCanClick(btnJoin);
                //                提交截图
            } else if (state_name.equals(getString(R.string.execute_ing))) {
                btnJoin.setCompoundDrawables(uploadBlack, null, null, null);
                if (bean.is_sm_screenshot)
                    btnJoin.setText(R.string.repeat_commit_picture);
                else
                    btnJoin.setText(R.string.commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                //btnJoin点击事件set
                btnCanClick(btnJoin);
                //                重填截图
            } else if (state_name.equals(getString(R.string.wait_ing)) || state_name.equals(getString(R.string.not_fulfil))) {
                btnJoin.setCompoundDrawables(uploadBlack, null, null, null);
                if (bean.is_sm_screenshot)
                    btnJoin.setText(R.string.repeat_commit_picture);
                else
                    btnJoin.setText(R.string.commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                // In wait_ing and not_fulfil, is_sm_feedback decides both whether the button is
                // usable and whether the time label shows, overriding the visibility chosen by the
                // state branch above.
                if (bean.is_sm_feedback) {
                    tvTaskTime.setVisibility(View.VISIBLE);
                    btnCanClick(btnJoin);
                } else {
                    tvTaskTime.setVisibility(View.GONE);
                    btnCannotClick(btnJoin);
                }
                //                 提交截图已完成
            } else if (state_name.equals(getString(R.string.fulfil))) {
                // Completed and ended states show a final text with no icon and a disabled button.
                // The share button stays visible for this spread type.
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                btnCannotClick(btnJoin);
                //                提交截图已完成
            } else if (state_name.equals(getString(R.string.commision_affirm))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                btnCannotClick(btnJoin);
                //                提交截图已结束
            } else if (state_name.equals(getString(R.string.state_end))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.end_commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                btnCannotClick(btnJoin);
            }
            //            转发、原创
        } else if (spread_type.equals(getString(R.string.type_three)) || spread_type.equals(getString(R.string.type_two))) {
            //            已领满，比如 6/6

            if (bean.has_recruit.equals(bean.recruit_number) && (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come)))) {
                btnJoin.setText(R.string.recurit_num);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
                btnJoin.setCompoundDrawables(null, null, null, null);
                //            未开始,将来开始,变成立即参与
            } else if (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.join_now);
                ibtnShare.setVisibility(View.GONE);
                //btnJoin点击事件set
                btnCanClick(btnJoin);
                //            已领取,执行中,变成填写任务执行情况
            } else if (state_name.equals(getString(R.string.have_received)) || state_name.equals(getString(R.string.execute_ing))) {

                btnJoin.setCompoundDrawables(penBlack, null, null, null);
                if (bean.is_sm_screenshot)
                    btnJoin.setText(R.string.repeat_write_task_execute_detail);
                else
                    btnJoin.setText(R.string.write_task_execute_detail);
                ibtnShare.setVisibility(View.GONE);
                //btnJoin点击事件set
                btnCanClick(btnJoin);
                //                    重填任务执行情况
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
                //                未完成，重填任务执行情况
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
                //            填写任务执行情况 已完成
            } else if (state_name.equals(getString(R.string.fulfil))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
                //            已完成佣金确认
            } else if (state_name.equals(getString(R.string.commision_affirm))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
                //                已结束
            } else if (state_name.equals(getString(R.string.state_end))) {
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.end_commit_picture);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
            }
        }

        //任务详情弹窗
        ibtnShare.setOnClickListener(new View.OnClickListener() {
            // Opens the popup with the task's attachment fields. The listener is set even when the
            // share button is hidden.
            @Override
            public void onClick(View v) {
                DialogUtils.showPopuwindow(context, bean.attachment_url_title, bean.attachment_url_etc, bean.attachment_url, bean.attachment_url_image, "");
            }
        });
        //参与的用户头像列表
        if (bean.has_recruit.equals("0")) {
            ll_join_info.setVisibility(View.GONE);
        } else {
            ll_join_info.setVisibility(View.VISIBLE);
        }

        // Type badge per spread type; an unmatched type leaves the previous badge.
        if (spread_type.equals(getString(R.string.type_three))) {
            iv_task_type.setImageResource(R.drawable.original_icon_write);
        } else if (spread_type.equals(getString(R.string.type_two))) {
            iv_task_type.setImageResource(R.drawable.ration_icon_write);
        } else if (spread_type.equals(getString(R.string.alone_share))) {
            iv_task_type.setImageResource(R.drawable.share_icon_write);
        }
        // Avatars are rebuilt only when avatar_list is present; otherwise the row keeps the views
        // from an earlier bind.
        if (bean.avatar_list != null) {
            //设置参与任务的用户头像
            setAvatarList(context, llJoinImg, bean.avatar_list, bean.has_recruit);
        }
    }

    /**
     * Maps a channel name to its icon. Names not in the switch show nothing, and a switch on a
     * null String throws NullPointerException.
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
     * Clears earlier avatar views, then adds at most five from the list and a more icon when the
     * joined count exceeds five. Example: eight urls with hasRecruit "8" give five avatars and the
     * more icon; three urls with "3" give three and no icon.
     */
    private void setAvatarList(Activity context, LinearLayout llJoinImg, List<String> avatar_list, String hasRecruit) {
        llJoinImg.removeAllViews();
        for (int j = 0; j < avatar_list.size(); j++) {
            // j <= 4 keeps indices 0 to 4; later entries are skipped but the loop still runs over
            // them.
            if (j <= 4) {
                View view = UIUtils.inflate(R.layout.view_avatar_list, null);
                CircleImageView img = (CircleImageView) view.findViewById(R.id.civ_task);
                Glide.with(context).load(avatar_list.get(j)).into(img);
                llJoinImg.addView(view);
            }
        }
        // The more icon depends on the count, not on the list length. parseInt throws
        // NumberFormatException on non-numeric text.
        int hasRecruitNum = Integer.parseInt(hasRecruit);
        if (hasRecruitNum > 5) {
            View view = UIUtils.inflate(R.layout.view_avatar_list, null);
            CircleImageView img = (CircleImageView) view.findViewById(R.id.civ_task);
            img.setImageResource(R.drawable.more_user_icon);
            llJoinImg.addView(view);
        }
    }

    /**
     * Thin wrappers so the bind code reads strings, drawables and colours through UIUtils.
     */
    private String getString(int id) {
        return UIUtils.getString(id);
    }

    private Drawable getDrawable(int id) {
        return UIUtils.getDrawable(id);
    }

    private int getColor(int id) {
        return UIUtils.getColor(id);
    }

    //倒计时是否都不存在
    private boolean getCountDownState(String countdown, String countdown_ended, String countdown_closed) {
        // True only when all three countdown texts are null.
        if (countdown == null && countdown_ended == null && countdown_closed == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Enabled style; setEnabled(true) lets the btnJoin click listener run.
     */
    private void btnCanClick (Button btnJoin) {
        btnJoin.setEnabled(true);
        btnJoin.setBackgroundResource(R.drawable.orange_radius16_shape);
        btnJoin.setTextColor(getColor(R.color.black21));
    }
    /**
     * Disabled style. A disabled button delivers no clicks, so the btnJoin listener does nothing
     * until a later bind calls btnCanClick.
     */
    private void btnCannotClick (Button btnJoin) {
        btnJoin.setEnabled(false);
        btnJoin.setBackgroundResource(R.drawable.blackdf_btn_radius2_shape);
        btnJoin.setTextColor(getColor(R.color.black72));
    }
}
