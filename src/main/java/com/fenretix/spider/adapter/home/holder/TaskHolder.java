/*
 * Binds one reward-task row of a list. The overload of assingDatasAndEvents that also receives the
 * adapter reads a TaskListBean.ItemsBean and sets the cover, title, times, commission, status
 * colours, channel icons, countdown, join button, type icon and joined-user avatars, then wires
 * three click listeners. A row click opens the task detail screen. The join button sends the user
 * to login, asks the adapter's OnStartReceiveTask callback to receive the task, or opens a
 * submission screen chosen by the spread type. Because a holder is reused for other beans, most
 * branches set a view's state both ways, and status and spread type are matched by comparing the
 * bean's strings with string resources.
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
import com.fenretix.spider.adapter.home.TaskAdapter;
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
 * 悬赏任务列表条目
 */

public class TaskHolder extends BaseHolder<TaskListBean.ItemsBean> {

    /**
     * 任务图标
     */
    @BindView(R.id.iv_task)
    ImageView ivTask;
    /**
     * 新任务标识
     */
    @BindView(R.id.iv_new_icon)
    ImageView ivNewIcon;
    /**
     * 是否领取图标
     */
    @BindView(R.id.iv_already_receive)
    ImageView ivAlreadyReceive;
    /**
     * 分享按钮
     */
    @BindView(R.id.ibtn_share)
    ImageButton ibtnShare;
    /**
     * 任务条目区域
     */
    @BindView(R.id.ll_task_item)
    LinearLayout llTaskItem;
    /**
     * 任务名字
     */
    @BindView(R.id.tv_task_name)
    TextView tvTaskName;
    /**
     * 任务起止时间
     */
    @BindView(R.id.tv_task_start_end_time)
    TextView tvTaskStartEndTime;
    /**
     * 任务价格
     */
    @BindView(R.id.tv_task_price)
    TextView tvTaskPrice;
    /**
     * 任务状态
     */
    @BindView(R.id.tv_task_state)
    TextView tvTaskState;
    /**
     * 返回失败消息
     */
    @BindView(R.id.tv_failure_reason)
    TextView tvFailureReason;
    /**
     * 任务类型
     */
    @BindView(R.id.iv_task_type)
    ImageView iv_task_type;
    /**
     * 微信图标
     */
    @BindView(R.id.iv_weixin)
    ImageView iv_weixin;
    /**
     * weibo图标
     */
    @BindView(R.id.iv_weibo)
    ImageView iv_weibo;
    /**
     * 小红书图标
     */
    @BindView(R.id.iv_xiaohongshu)
    ImageView iv_xiaohongshu;
    /**
     * 蜜芽图标
     */
    @BindView(R.id.iv_miya)
    ImageView iv_miya;
    /**
     * 知乎图标
     */
    @BindView(R.id.iv_zhihu)
    ImageView iv_zhihu;
    /**
     * 豆瓣图标
     */
    @BindView(R.id.iv_douban)
    ImageView iv_douban;
    /**
     * 领取信息
     */
    @BindView(R.id.ll_join_info)
    LinearLayout ll_join_info;
    /**
     * 领取头像
     */
    @BindView(R.id.ll_join_img)
    LinearLayout llJoinImg;
    /**
     * 已领取任务数量
     */
    @BindView(R.id.tv_already_join_num)
    TextView tvAlreadyJoinNum;
    /**
     * 倒计时
     */
    @BindView(R.id.tv_task_time)
    TextView tvTaskTime;
    /**
     * 领取按钮
     */
    @BindView(R.id.btn_join)
    Button btnJoin;

    /**
     * 渠道，是否显示Item变量
     */
    @BindView(R.id.ll_task_qudao)
    LinearLayout ll_task_qudao;

    /**
     * Callback fetched from the TaskAdapter on every bind. The join button calls its receiveTask
     * with the task id only for a task not yet received, and does nothing when the callback is
     * null.
     */
    private TaskAdapter.OnStartReceiveTask taskClick;
    /**
     * Status name of the bean bound last. Every status branch and the join listener call equals on
     * it, so the bean must supply a non-null value or those calls throw NullPointerException.
     */
    private String state_name;
    /**
     * Spread type of the bean bound last, likewise required to be non-null. It chooses the screen
     * opened on click, the button texts and the type icon.
     */
    private String spread_type;


    public TaskHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_task_list;
    }

    /**
     * Left empty because all binding happens in the overload below, which also receives the
     * adapter needed for the receive callback.
     */
    @Override
    public void assingDatasAndEvents(Activity context, TaskListBean.ItemsBean bean) {
    }

    /**
     * baseAdapter must be a TaskAdapter, because it is cast to one to fetch the callback.
     * position, isLast, isListViewFling and datas are not read here.
     */
    @Override
    public void assingDatasAndEvents(Activity context, TaskListBean.ItemsBean bean, int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {

        // Kept in fields rather than locals; the join listener built below reads them at click
        // time, and each bind overwrites them with the current bean's values.
        state_name = bean.state_name;

        spread_type = bean.spread_type;

        //传递的Adapter
        TaskAdapter adapter = (TaskAdapter) baseAdapter;
       //回调
        taskClick = adapter.getTaskClick();

        //任务条目点击
        llTaskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task id travels under the key "extra.task.id", the same key the submission
                // screens below receive.
                Bundle bundle = new Bundle();
                //传递任务列表ID
                bundle.putInt("extra.task.id", bean.id);
                UIUtils.startActivity(context, TaskDetailActivity.class, false, bundle);
            }
        });

        //领取按钮
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断用户状态
                if(UserUtils.loadUserFromSp().isAny()){
                    //跳转至登录页面
                    UIUtils.startActivity(context, LoginActivity.class, false, null);
                }else{
                    // Reached only when isAny() on the user from UserUtils.loadUserFromSp()
                    // returned false. A received task goes on to a screen or a toast; an
                    // unreceived one goes to the receive callback.
                    if (bean.is_received) {//已领取
                        // A received task whose status is still have_received only shows the
                        // task_not_start toast, even though the alone_share branch below leaves
                        // the button enabled for that status. Any other status opens a screen.
                        if (state_name.equals(getString(R.string.have_received))) {
                            //任务未开始
                            UIUtils.showToastSafe(R.string.task_not_start);
                        } else {
                            // Independent sharing opens CommitPictureActivity. Every other spread
                            // type, type_two and type_three included, opens
                            // TaskOriginalWebActivity with only the id.
                            if (spread_type.equals(getString(R.string.alone_share))) {
                                //独立分享
                                //传递任务ID和截图状态
                                Bundle bundle = new Bundle();
                                bundle.putInt("extra.task.id", bean.id);
                                // This is the same flag that makes the button read
                                // repeat_commit_picture instead of commit_picture.
                                bundle.putBoolean("is_sm_screenshot", bean.is_sm_screenshot);
                                UIUtils.startActivity(context, CommitPictureActivity.class, false, bundle);
                            } else {
                                //其他推广类型
                                Bundle bundleOriginal = new Bundle();
                                bundleOriginal.putInt("extra.task.id", bean.id);
                                UIUtils.startActivity(context, TaskOriginalWebActivity.class, false, bundleOriginal);
                            }
                        }
                    } else {
                        // Receiving is delegated to the adapter's callback; with no callback set,
                        // the click has no effect.
                        if (taskClick != null) {
                            //领取任务
                            taskClick.receiveTask(bean.id);
                        }
                    }
                }
            }
        });


        // A null URL clears an earlier task's cover and gives a plain background color instead.
        String front_url = bean.front_url;
        if (front_url != null) {
            Glide.with(context).load(front_url).into(ivTask);
        } else {
            Glide.clear(ivTask);
            ivTask.setBackgroundResource(R.color.background_color);
        }
        if (bean.is_new) {
            ivNewIcon.setVisibility(View.VISIBLE);
        } else {
            ivNewIcon.setVisibility(View.GONE);
        }
        tvTaskName.setText(bean.name);
        // Joins the two fields with a dash, so "09:00" and "18:00" display as "09:00-18:00".
        tvTaskStartEndTime.setText(bean.started_at + "-" + bean.ended_at);
        /**佣金 */
        tvTaskPrice.setText(bean.commission_range);
        tvTaskState.setText(state_name);

        // Hides the badge for every status except not_fulfil, commision_affirm included. The next
        // block shows it again for commision_affirm when mission_assign is present. For
        // not_fulfil, visibility is set by the block after that.
        if (!state_name.equals(getString(R.string.not_fulfil)) || state_name.equals(getString(R.string.commision_affirm))) {
            tvFailureReason.setVisibility(View.GONE);
        }

        // For commision_affirm with an assignment, the badge gets a money icon on a purple
        // background and appends the commission or the goods. Any other commission type keeps the
        // text the view already held.
        if (bean.mission_assign != null && state_name.equals(getString(R.string.commision_affirm))) {//已完成，佣金支付
            Drawable moneyWrite = getDrawable(R.drawable.monry_little_icon_write);
            // setCompoundDrawables draws nothing for a drawable without bounds, so each compound
            // drawable in this method is first sized to its minimum width and height.
            moneyWrite.setBounds(0, 0, moneyWrite.getMinimumWidth(), moneyWrite.getMinimumHeight());
            tvFailureReason.setCompoundDrawables(moneyWrite, null, null, null);
            tvFailureReason.setVisibility(View.VISIBLE);
            tvFailureReason.setBackgroundResource(R.drawable.purple_radius15_shape);
            if (bean.commission_type.equals(getString(R.string.cash))) {
                // Plain concatenation: the resource text followed directly by the value, e.g. text
                // plus "12.5" with no separator added.
                tvFailureReason.setText(getString(R.string.money_already_sure) + bean.mission_assign.commission);
            } else if (bean.commission_type.equals(getString(R.string.entity))) {
                tvFailureReason.setText(getString(R.string.money_already_sure_goods) + bean.mission_assign.goods);
            }
        }

        // For not_fulfil with an assignment, the badge turns red with a caution icon and appends
        // execution_reason to the task_not_complete text.
        if (bean.mission_assign != null && state_name.equals(getString(R.string.not_fulfil))) {//未完成
            Drawable cautionWrite = getDrawable(R.drawable.caution_little_icon_write);
            cautionWrite.setBounds(0, 0, cautionWrite.getMinimumWidth(), cautionWrite.getMinimumHeight());
            tvFailureReason.setCompoundDrawables(cautionWrite, null, null, null);
            tvFailureReason.setVisibility(View.VISIBLE);
            tvFailureReason.setBackgroundResource(R.drawable.red_radius15_shape);
            tvFailureReason.setText(getString(R.string.task_not_complete) + bean.execution_reason);
        }

        // An empty channel list hides the whole channel area; a non-empty one shows it and
        // rebuilds the icons.
        if (bean.channels!=null){
            if (bean.channels.size()!=0){
                //显示渠道区域
                ll_task_qudao.setVisibility(View.VISIBLE);
                //隐藏图标
                iv_weibo.setVisibility(View.GONE);
                iv_weixin.setVisibility(View.GONE);
                iv_xiaohongshu.setVisibility(View.GONE);
                iv_douban.setVisibility(View.GONE);
                iv_miya.setVisibility(View.GONE);
                iv_zhihu.setVisibility(View.GONE);
                // All six icons were hidden just above and each name re-shows its own icon. Icons
                // for names missing from the list stay hidden, and a repeated name changes
                // nothing.
                for (String channel:bean.channels){
                    initChannels(channel);
                }
            }else{
                ll_task_qudao.setVisibility(View.GONE);
            }
        }

        //判断时间
        if (bean.countdown != null) {
            // Shows the first non-null of countdown, countdown_ended and countdown_closed, in that
            // order. If all three are null the text is left as it was, but getCountDownState then
            // returns true and the status branches hide the label.
            tvTaskTime.setText(bean.countdown);
        } else if (bean.countdown_ended != null) {
            tvTaskTime.setText(bean.countdown_ended);
        } else if (bean.countdown_closed != null) {
            tvTaskTime.setText(bean.countdown_closed);
        }

        // Toggled both ways so a reused row does not keep the received mark of an earlier task.
        if (bean.is_received) {//领取任务后
            ivAlreadyReceive.setVisibility(View.VISIBLE);
        } else {//领取任务前
            ivAlreadyReceive.setVisibility(View.GONE);
        }

        //任务状态
        boolean countDownState = getCountDownState(bean.countdown, bean.countdown_ended, bean.countdown_closed);
        // Only ended tasks are drawn in grey; a reused holder drops an earlier task's filter.
        ivTask.clearColorFilter();
        // Each coloured status pairs a text colour and stroke for the time label with a state
        // background. With no countdown text the label is hidden and the state takes the
        // radius3_shape drawable; otherwise the label shows and the state takes the
        // left_radius3_shape drawable.
        if (state_name.equals(getString(R.string.will_come))) {//即将到来
            tvTaskTime.setTextColor(getColor(R.color.yellowff));
            tvTaskTime.setBackgroundResource(R.drawable.yellowff_radius3_stroke);
            if (countDownState) {
                tvTaskTime.setVisibility(View.GONE);
                tvTaskState.setBackgroundResource(R.drawable.yellowff_radius3_shape);
            } else {
                tvTaskTime.setVisibility(View.VISIBLE);
                tvTaskState.setBackgroundResource(R.drawable.yellowff_left_radius3_shape);
            }
        } else if (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.execute_ing)) || state_name.equals(getString(R.string.wait_ing))) {//进行中、执行中、待提交
            tvTaskTime.setTextColor(getColor(R.color.green));
            tvTaskTime.setBackgroundResource(R.drawable.green_radius3_stroke);
            if (countDownState) {
                tvTaskTime.setVisibility(View.GONE);
                tvTaskState.setBackgroundResource(R.drawable.green_radius3_shape);
            } else {
                tvTaskTime.setVisibility(View.VISIBLE);
                tvTaskState.setBackgroundResource(R.drawable.green_left_radius3_shape);
            }
        } else if (state_name.equals(getString(R.string.have_received))) {//已领取，待确认
            tvTaskTime.setTextColor(getColor(R.color.blue));
            tvTaskTime.setBackgroundResource(R.drawable.blue_radius3_stroke);
            if (countDownState) {
                tvTaskTime.setVisibility(View.GONE);
                tvTaskState.setBackgroundResource(R.drawable.blue_radius3_shape);
            } else {
                tvTaskTime.setVisibility(View.VISIBLE);
                tvTaskState.setBackgroundResource(R.drawable.blue_left_radius3_shape);
            }
        } else if (state_name.equals(getString(R.string.not_fulfil))) {//未完成
            tvTaskTime.setTextColor(getColor(R.color.red));
            tvTaskTime.setBackgroundResource(R.drawable.red_radius3_stroke);
            if (countDownState) {
                tvTaskTime.setVisibility(View.GONE);
                tvTaskState.setBackgroundResource(R.drawable.red_radius3_shape);
            } else {
                tvTaskTime.setVisibility(View.VISIBLE);
                tvTaskState.setBackgroundResource(R.drawable.red_left_radius3_shape);
            }
        } else if (state_name.equals(getString(R.string.fulfil)) || state_name.equals(getString(R.string.commision_affirm))) {//已完成
            // Completed and commission-confirmation statuses never show the time label and share
            // one purple background.
            tvTaskState.setBackgroundResource(R.drawable.purple_radius3_shape);
            tvTaskTime.setVisibility(View.GONE);
        } else if (state_name.equals(getString(R.string.state_end))) {//已结束
            tvTaskTime.setVisibility(View.GONE);
            tvTaskState.setBackgroundResource(R.drawable.black72_radius3_shape);
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 renders the cover in greyscale. The filter stays on the ImageView until
            // clearColorFilter runs in a later bind.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            ivTask.setColorFilter(filter);
        }

        //已领取任务数量
        tvAlreadyJoinNum.setText(getString(R.string.already_join_task) + bean.has_recruit + "/" + bean.recruit_number);
        //按钮不同状态
        Drawable penBlack = getDrawable(R.drawable.pen_btn_black);
        penBlack.setBounds(0, 0, penBlack.getMinimumWidth(), penBlack.getMinimumHeight());
        Drawable uploadBlack = getDrawable(R.drawable.uploading_btn_black);
        uploadBlack.setBounds(0, 0, uploadBlack.getMinimumWidth(), uploadBlack.getMinimumHeight());
        // Button text, icon, share visibility and enabled state are picked first by spread type
        // and then by status.
        if (spread_type.equals(getString(R.string.alone_share))) {//独立分享
            // A full task is detected with equals on has_recruit and recruit_number, e.g. "20" and
            // "20". This check comes first, so it wins over join_now for task_ing and will_come
            // and disables the button with the recurit_num text.
            if (bean.has_recruit.equals(bean.recruit_number) && (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come)))) {
                btnJoin.setText(R.string.recurit_num);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
                btnJoin.setCompoundDrawables(null, null, null, null);
            } else if (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come))) {//进行中
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.join_now);
                ibtnShare.setVisibility(View.GONE);
                btnCanClick(btnJoin);
            } else if (state_name.equals(getString(R.string.have_received))) {//已领取，待确认
                btnJoin.setCompoundDrawables(uploadBlack, null, null, null);
                // is_sm_screenshot chooses the repeat wording. The same flag is passed to
                // CommitPictureActivity on click.
                if (bean.is_sm_screenshot) {//重传图文
                    btnJoin.setText(R.string.repeat_commit_picture);
                } else {//提交图文
                    btnJoin.setText(R.string.commit_picture);
                }
                ibtnShare.setVisibility(View.VISIBLE);
                btnCanClick(btnJoin);
            } else if (state_name.equals(getString(R.string.execute_ing))) {//已执行
                btnJoin.setCompoundDrawables(uploadBlack, null, null, null);
                if (bean.is_sm_screenshot) {//重传图文
                    btnJoin.setText(R.string.repeat_commit_picture);
                } else {//提交图文
                    btnJoin.setText(R.string.commit_picture);
                }
                ibtnShare.setVisibility(View.VISIBLE);
                btnCanClick(btnJoin);
            } else if (state_name.equals(getString(R.string.wait_ing)) || state_name.equals(getString(R.string.not_fulfil))) {//待提交 或 未完成
                btnJoin.setCompoundDrawables(uploadBlack, null, null, null);
                if (bean.is_sm_screenshot) {//重传图文
                    btnJoin.setText(R.string.repeat_commit_picture);
                } else {//提交图文
                    btnJoin.setText(R.string.commit_picture);
                }
                ibtnShare.setVisibility(View.VISIBLE);
                // is_sm_feedback decides both whether the button is enabled and whether the time
                // label shows. This overrides the visibility set by the status colour block above,
                // so the order of the two blocks matters.
                if (bean.is_sm_feedback) {
                    tvTaskTime.setVisibility(View.VISIBLE);
                    btnCanClick(btnJoin);
                } else {
                    tvTaskTime.setVisibility(View.GONE);
                    btnCannotClick(btnJoin);
                }
            } else if (state_name.equals(getString(R.string.fulfil))) {//已完成
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                btnCannotClick(btnJoin);
            } else if (state_name.equals(getString(R.string.commision_affirm))) {//佣金审核
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                btnCannotClick(btnJoin);
            } else if (state_name.equals(getString(R.string.state_end))) {//任务结束
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.end_commit_picture);
                ibtnShare.setVisibility(View.VISIBLE);
                btnCannotClick(btnJoin);
            }
        } else if (spread_type.equals(getString(R.string.type_three)) || spread_type.equals(getString(R.string.type_two))) {//原创同图、换图任务
            // Same full-task check as for independent sharing. For these two types the share icon
            // stays hidden in every status.
            if (bean.has_recruit.equals(bean.recruit_number) && (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come)))) {
                btnJoin.setText(R.string.recurit_num);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
                btnJoin.setCompoundDrawables(null, null, null, null);
            } else if (state_name.equals(getString(R.string.task_ing)) || state_name.equals(getString(R.string.will_come))) {//进行中
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.join_now);
                ibtnShare.setVisibility(View.GONE);
                btnCanClick(btnJoin);
            } else if (state_name.equals(getString(R.string.have_received)) || state_name.equals(getString(R.string.execute_ing))) {//已领取，待确认、已执行
                btnJoin.setCompoundDrawables(penBlack, null, null, null);
                if (bean.is_sm_screenshot) {//重传执行详情
                    btnJoin.setText(R.string.repeat_write_task_execute_detail);
                } else {//写执行详情
                    btnJoin.setText(R.string.write_task_execute_detail);
                }
                ibtnShare.setVisibility(View.GONE);
                btnCanClick(btnJoin);
            } else if (state_name.equals(getString(R.string.wait_ing))) {//待提交
                // Unlike the received branch, this waiting status always uses the repeat wording,
                // whatever is_sm_screenshot holds.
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
            } else if (state_name.equals(getString(R.string.not_fulfil))) {//未完成
                btnJoin.setCompoundDrawables(penBlack, null, null, null);
                ibtnShare.setVisibility(View.GONE);
                // For not_fulfil, is_sm_feedback also chooses the wording, not is_sm_screenshot.
                if (bean.is_sm_feedback) {
                    btnJoin.setText(R.string.repeat_write_task_execute_detail);
                    tvTaskTime.setVisibility(View.VISIBLE);
                    btnCanClick(btnJoin);
                } else {
                    btnJoin.setText(R.string.write_task_execute_detail);
                    tvTaskTime.setVisibility(View.GONE);
                    btnCannotClick(btnJoin);
                }
            } else if (state_name.equals(getString(R.string.fulfil))) {//已完成
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
            } else if (state_name.equals(getString(R.string.commision_affirm))) {//佣金审核
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.complete_commit_picture);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
            } else if (state_name.equals(getString(R.string.state_end))) {//任务结束
                btnJoin.setCompoundDrawables(null, null, null, null);
                btnJoin.setText(R.string.end_commit_picture);
                ibtnShare.setVisibility(View.GONE);
                btnCannotClick(btnJoin);
            }
        }

        //分享
        ibtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share popup with the bean's four attachment_url fields and an empty
                // string as the last argument.
                DialogUtils.showPopuwindow(context, bean.attachment_url_title, bean.attachment_url_etc, bean.attachment_url, bean.attachment_url_image, "");
            }
        });

        // Compares the string "0" with equals. That value hides the joined-user area and any other
        // value shows it.
        if (bean.has_recruit.equals("0")) {
            ll_join_info.setVisibility(View.GONE);
        } else {
            ll_join_info.setVisibility(View.VISIBLE);
        }

        if (spread_type.equals(getString(R.string.type_three))) {//原创
            iv_task_type.setImageResource(R.drawable.original_icon_write);
        } else if (spread_type.equals(getString(R.string.type_two))) {//换图、换样
            iv_task_type.setImageResource(R.drawable.ration_icon_write);
        } else if (spread_type.equals(getString(R.string.alone_share))) {//独立分享
            iv_task_type.setImageResource(R.drawable.share_icon_write);
        }
        // A null avatar list skips the rebuild of llJoinImg.
        if (bean.avatar_list != null) {
            setAvatarList(context, llJoinImg, bean.avatar_list, bean.has_recruit);
        }
    }

    /**
     * 初始化渠道
     */
    private void initChannels(String channel) {
        // Matches exact channel names; a name outside the six cases shows no icon.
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
     * 加载用户头像和已参与任务用户数量
     */
    private void setAvatarList(Activity context, LinearLayout llJoinImg, List<String> avatar_list, String has_recruit) {
        // Removes the views added by the previous bind so avatars do not pile up on a reused row.
        llJoinImg.removeAllViews();
        for (int j = 0; j < avatar_list.size(); j++) {
            // Only indices 0 to 4 inflate a view, so at most five avatars appear. The loop still
            // walks the remaining entries without adding anything.
            if (j <= 4) {
                View view = UIUtils.inflate(R.layout.view_avatar_list, null);
                CircleImageView img = (CircleImageView) view.findViewById(R.id.civ_task);
                Glide.with(context).load(avatar_list.get(j)).into(img);
                llJoinImg.addView(view);
            }
        }
        // The extra icon depends on has_recruit, not on the list size. With has_recruit "8" and
        // eight URLs the row holds five avatars plus more_user_icon, six views in all; "5" adds no
        // icon. A non-numeric value makes parseInt throw NumberFormatException.
        if (Integer.parseInt(has_recruit) > 5) {
            View view = UIUtils.inflate(R.layout.view_avatar_list, null);
            CircleImageView img = (CircleImageView) view.findViewById(R.id.civ_task);
            img.setImageResource(R.drawable.more_user_icon);
            llJoinImg.addView(view);
        }
    }

    /**
     * Resource lookups in this holder go through UIUtils, here and in the two helpers below.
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

    /**
     * True only when all three countdown strings are null, i.e. no time text was set during this
     * bind. The status branches then hide the time label and use the full radius3_shape state
     * background.
     */
    private boolean getCountDownState(String countdown, String countdown_ended, String countdown_closed) {
        return countdown == null && countdown_ended == null && countdown_closed == null;
    }

    /**
     * Within this holder, this method and btnCannotClick are the only places that change the join
     * button's enabled state. Each pairs that state with its own background and text colour.
     */
    private void btnCanClick(Button btnJoin) {
        btnJoin.setEnabled(true);
        btnJoin.setBackgroundResource(R.drawable.orange_radius16_shape);
        btnJoin.setTextColor(getColor(R.color.black21));
    }

    /**
     * A disabled Button receives no clicks, so the join listener above does not run while this
     * look is applied.
     */
    private void btnCannotClick(Button btnJoin) {
        btnJoin.setEnabled(false);
        btnJoin.setBackgroundResource(R.drawable.blackdf_btn_radius2_shape);
        btnJoin.setTextColor(getColor(R.color.black72));
    }
}
