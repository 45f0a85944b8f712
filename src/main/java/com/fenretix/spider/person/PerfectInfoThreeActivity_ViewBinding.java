/*
 * Binds thirty-six views of a PerfectInfoThreeActivity's inflated layout into the activity's
 * fields and clears them on unbind(). Twenty-nine of them are TextViews or RelativeLayouts. The
 * rest are two ImageViews, a CircleImageView, two ContainsEmojiEditText inputs, a Button and a
 * ScrollView. The constructor assigns them one by one from the source view. unbind() nulls the
 * same thirty-six in the same order, then nulls target, so the binding can be released only once.
 */
package com.fenretix.spider.person;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.view.CircleImageView;
import com.fenretix.spider.view.ContainsEmojiEditText;

import com.fenretix.spider.R;

public class PerfectInfoThreeActivity_ViewBinding<T extends PerfectInfoThreeActivity> implements Unbinder {
  /**
   * The activity being bound. It is cleared last in unbind(), and a null here marks the binding as
   * already released.
   */
  protected T target;

  /**
   * Call on the UI thread with the root of the activity's inflated layout as source, so that every
   * id below can be found under it.
   */
  @UiThread
  public PerfectInfoThreeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required and typed. A missing id, or a view of another class, throws at that
    // line, leaving the fields above it set and the ones below it unset.
    target.tvCompleteTips = Utils.findRequiredViewAsType(source, R.id.tv_complete_tips, "field 'tvCompleteTips'", TextView.class);
    target.tvTitleNum = Utils.findRequiredViewAsType(source, R.id.tv_title_num, "field 'tvTitleNum'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.rlBind = Utils.findRequiredViewAsType(source, R.id.rl_bind, "field 'rlBind'", RelativeLayout.class);
    target.ivTabLine = Utils.findRequiredViewAsType(source, R.id.iv_tab_line, "field 'ivTabLine'", ImageView.class);
    // The view with this id must be a CircleImageView or a subclass of it, not just any ImageView,
    // for the cast inside the lookup to succeed.
    target.ivPersonalImg = Utils.findRequiredViewAsType(source, R.id.iv_personal_img, "field 'ivPersonalImg'", CircleImageView.class);
    target.rlPicture = Utils.findRequiredViewAsType(source, R.id.rl_picture, "field 'rlPicture'", RelativeLayout.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
    target.rlSelectAge = Utils.findRequiredViewAsType(source, R.id.rl_select_age, "field 'rlSelectAge'", RelativeLayout.class);
    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
    target.rlSelectSex = Utils.findRequiredViewAsType(source, R.id.rl_select_sex, "field 'rlSelectSex'", RelativeLayout.class);
    target.tvMarryState = Utils.findRequiredViewAsType(source, R.id.tv_marry_state, "field 'tvMarryState'", TextView.class);
    target.rlSelectMarryState = Utils.findRequiredViewAsType(source, R.id.rl_select_marry_state, "field 'rlSelectMarryState'", RelativeLayout.class);
    target.tvEducation = Utils.findRequiredViewAsType(source, R.id.tv_education, "field 'tvEducation'", TextView.class);
    target.rlSelectEducation = Utils.findRequiredViewAsType(source, R.id.rl_select_education, "field 'rlSelectEducation'", RelativeLayout.class);
    // Declared as ContainsEmojiEditText, so the layout must use that class for this id; the same
    // holds for edtEmail below.
    target.edtNickname = Utils.findRequiredViewAsType(source, R.id.edt_nickname, "field 'edtNickname'", ContainsEmojiEditText.class);
    target.tvIndustry = Utils.findRequiredViewAsType(source, R.id.tv_industry, "field 'tvIndustry'", TextView.class);
    target.rlSelectIndustry = Utils.findRequiredViewAsType(source, R.id.rl_select_industry, "field 'rlSelectIndustry'", RelativeLayout.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.rlSelectAddress = Utils.findRequiredViewAsType(source, R.id.rl_select_address, "field 'rlSelectAddress'", RelativeLayout.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", ContainsEmojiEditText.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.rlLabel = Utils.findRequiredViewAsType(source, R.id.rl_label, "field 'rlLabel'", RelativeLayout.class);
    target.tvFansLabel = Utils.findRequiredViewAsType(source, R.id.tv_fans_label, "field 'tvFansLabel'", TextView.class);
    target.rlFansLabel = Utils.findRequiredViewAsType(source, R.id.rl_fans_label, "field 'rlFansLabel'", RelativeLayout.class);
    target.tvBabyInfo = Utils.findRequiredViewAsType(source, R.id.tv_baby_info, "field 'tvBabyInfo'", TextView.class);
    target.rlBabyInfo = Utils.findRequiredViewAsType(source, R.id.rl_baby_info, "field 'rlBabyInfo'", RelativeLayout.class);
    target.tvPersonalSlogan = Utils.findRequiredViewAsType(source, R.id.tv_personal_slogan, "field 'tvPersonalSlogan'", TextView.class);
    target.rlPersonSlogan = Utils.findRequiredViewAsType(source, R.id.rl_person_slogan, "field 'rlPersonSlogan'", RelativeLayout.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ScrollView.class);
    target.rlPersonalInfo = Utils.findRequiredViewAsType(source, R.id.rl_personal_info, "field 'rlPersonalInfo'", RelativeLayout.class);
    // rl_phone and tv_phone keep underscore names, unlike the fields above. The quoted labels
    // follow the field names, so errors name them as written.
    target.rl_phone = Utils.findRequiredViewAsType(source, R.id.rl_phone, "field 'rl_phone'", RelativeLayout.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() lands here, since the first one ended by nulling target. The throw
    // replaces the NullPointerException the first assignment below would otherwise raise.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing each field lets the activity drop its references to these views once unbind()
    // returns. This list must stay in step with the constructor, or a field bound there keeps its
    // view.
    target.tvCompleteTips = null;
    target.tvTitleNum = null;
    target.tvTitle = null;
    target.ivLeft = null;
    target.rlLeftBack = null;
    target.rlBind = null;
    target.ivTabLine = null;
    target.ivPersonalImg = null;
    target.rlPicture = null;
    target.tvAge = null;
    target.rlSelectAge = null;
    target.tvSex = null;
    target.rlSelectSex = null;
    target.tvMarryState = null;
    target.rlSelectMarryState = null;
    target.tvEducation = null;
    target.rlSelectEducation = null;
    target.edtNickname = null;
    target.tvIndustry = null;
    target.rlSelectIndustry = null;
    target.tvAddress = null;
    target.rlSelectAddress = null;
    target.edtEmail = null;
    target.tvLabel = null;
    target.rlLabel = null;
    target.tvFansLabel = null;
    target.rlFansLabel = null;
    target.tvBabyInfo = null;
    target.rlBabyInfo = null;
    target.tvPersonalSlogan = null;
    target.rlPersonSlogan = null;
    target.btnSave = null;
    target.sv = null;
    target.rlPersonalInfo = null;
    target.rl_phone = null;
    target.tv_phone = null;

    // Done after the fields, through the local copy, so the guard above sees null on any later
    // call.
    this.target = null;
  }
}
