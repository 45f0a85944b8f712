/*
 * Binds a TaskRcvHolder's view fields to the child views of one item layout, and later releases
 * them. The constructor looks up each id in source and assigns the result to the matching field of
 * target. It keeps target so that unbind can null those same fields. unbind works once per
 * binding: a second call finds target already cleared and throws. The type parameter lets one
 * binder serve any subclass of TaskRcvHolder while keeping the exact holder type.
 */
package com.fenretix.spider.adapter.home.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.R;

public class TaskRcvHolder_ViewBinding<T extends TaskRcvHolder> implements Unbinder {
  /**
   * Holder being bound. It becomes null after unbind, and that is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Must run on the UI thread. Each lookup uses Utils.findRequiredViewAsType, which throws an
   * exception naming the quoted field if the id is absent from source or the view is not of the
   * given class. A failure partway through leaves the fields assigned before it already set on the
   * holder.
   */
  @UiThread
  public TaskRcvHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.ivTask = Utils.findRequiredViewAsType(source, R.id.iv_task, "field 'ivTask'", ImageView.class);
    target.tvTaskPrice = Utils.findRequiredViewAsType(source, R.id.tv_task_price, "field 'tvTaskPrice'", TextView.class);
    target.tvTaskState = Utils.findRequiredViewAsType(source, R.id.tv_task_state, "field 'tvTaskState'", TextView.class);
    target.tvTaskTime = Utils.findRequiredViewAsType(source, R.id.tv_task_time, "field 'tvTaskTime'", TextView.class);
    target.tvTaskName = Utils.findRequiredViewAsType(source, R.id.tv_task_name, "field 'tvTaskName'", TextView.class);
    target.tvTaskStartEndTime = Utils.findRequiredViewAsType(source, R.id.tv_task_start_end_time, "field 'tvTaskStartEndTime'", TextView.class);
    target.llJoinImg = Utils.findRequiredViewAsType(source, R.id.ll_join_img, "field 'llJoinImg'", LinearLayout.class);
    target.tvAlreadyJoinNum = Utils.findRequiredViewAsType(source, R.id.tv_already_join_num, "field 'tvAlreadyJoinNum'", TextView.class);
    target.btnJoin = Utils.findRequiredViewAsType(source, R.id.btn_join, "field 'btnJoin'", Button.class);
    target.llTaskItem = Utils.findRequiredViewAsType(source, R.id.ll_task_item, "field 'llTaskItem'", LinearLayout.class);
    target.ibtnShare = Utils.findRequiredViewAsType(source, R.id.ibtn_share, "field 'ibtnShare'", ImageButton.class);
    target.ivNewIcon = Utils.findRequiredViewAsType(source, R.id.iv_new_icon, "field 'ivNewIcon'", ImageView.class);
    target.ivAlreadyReceive = Utils.findRequiredViewAsType(source, R.id.iv_already_receive, "field 'ivAlreadyReceive'", ImageView.class);
    target.tvFailureReason = Utils.findRequiredViewAsType(source, R.id.tv_failure_reason, "field 'tvFailureReason'", TextView.class);
    // The quoted strings are used only in error messages. They must be kept in step with the field
    // names by hand, including these underscore-style names.
    target.ll_task_qudao = Utils.findRequiredViewAsType(source, R.id.ll_task_qudao, "field 'll_task_qudao'", LinearLayout.class);
    target.iv_weibo = Utils.findRequiredViewAsType(source, R.id.iv_weibo, "field 'iv_weibo'", ImageView.class);
    target.iv_weixin = Utils.findRequiredViewAsType(source, R.id.iv_weixin, "field 'iv_weixin'", ImageView.class);
    target.iv_xiaohongshu = Utils.findRequiredViewAsType(source, R.id.iv_xiaohongshu, "field 'iv_xiaohongshu'", ImageView.class);
    target.iv_zhihu = Utils.findRequiredViewAsType(source, R.id.iv_zhihu, "field 'iv_zhihu'", ImageView.class);
    target.iv_douban = Utils.findRequiredViewAsType(source, R.id.iv_douban, "field 'iv_douban'", ImageView.class);
    target.iv_miya = Utils.findRequiredViewAsType(source, R.id.iv_miya, "field 'iv_miya'", ImageView.class);
    target.ll_join_info = Utils.findRequiredViewAsType(source, R.id.ll_join_info, "field 'll_join_info'", LinearLayout.class);
    target.iv_task_type = Utils.findRequiredViewAsType(source, R.id.iv_task_type, "field 'iv_task_type'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call, or any call after clearing, throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field drops the holder's references to the item views, so the holder no longer
    // keeps that layout reachable.
    target.ivTask = null;
    target.tvTaskPrice = null;
    target.tvTaskState = null;
    target.tvTaskTime = null;
    target.tvTaskName = null;
    target.tvTaskStartEndTime = null;
    target.llJoinImg = null;
    target.tvAlreadyJoinNum = null;
    target.btnJoin = null;
    target.llTaskItem = null;
    target.ibtnShare = null;
    target.ivNewIcon = null;
    target.ivAlreadyReceive = null;
    target.tvFailureReason = null;
    target.ll_task_qudao = null;
    target.iv_weibo = null;
    target.iv_weixin = null;
    target.iv_xiaohongshu = null;
    target.iv_zhihu = null;
    target.iv_douban = null;
    target.iv_miya = null;
    target.ll_join_info = null;
    target.iv_task_type = null;

    // Cleared last, so the guard above trips on any later call.
    this.target = null;
  }
}
