/*
 * Lists the logged-in user's stored notifications from the local message database, 10 per page,
 * with pull-down refresh and pull-up load-more. The PtrFrameLayout handler sets pageId, resetting
 * it to 0 on refresh and incrementing it on load-more, then calls setInfoListData. That method
 * queries one page synchronously and either replaces the adapter (page 0) or appends to it.
 * canLoadMore, set from the size of each page, decides whether a pull-up is allowed. An empty
 * refresh shows a placeholder view inside fl_default.
 */
package com.fenretix.spider.person;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenretix.spider.R;
import com.fenretix.spider.adapter.home.MessageAdapter;
import com.fenretix.spider.bean.NotificationInfo;
import com.fenretix.spider.db.MessageDBHelper;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.tools.ViewUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public class MessageActivity extends FragmentActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {

  @BindView(R.id.iv_left)            ImageView          ivLeft;
  @BindView(R.id.rl_left_back)       RelativeLayout     rlLeftBack;
  @BindView(R.id.tv_title)           TextView           tvTitle;
  @BindView(R.id.lv_message)         ListView           lvMessage;
  @BindView(R.id.fl_default)         FrameLayout        fl_default;
  /**
   * Pull-to-refresh container that wraps the list and owns both the refresh header and the
   * load-more footer.
   */
  @BindView(R.id.rl_refresh_parent)         PtrFrameLayout        ptrFrameLayout;

  private MessageAdapter adapter;
  /**
   * Zero-based page index; 0 on the first load.
   */
  private int pageId;
  private View               infoNull;
  private FrameLayout.LayoutParams flLayout;
  /**
   * Gates pull-up loading; it becomes false after an empty page or one with fewer than 10 rows.
   */
  private boolean canLoadMore = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message);
    ButterKnife.bind(this);
    // Must run before initData, because the first setInfoListData call can add infoNull using
    // flLayout.
    initDefaultView();
    initData();
    initListener();
  }

  private void initListener() {
    rlLeftBack.setOnClickListener(this);
    lvMessage.setOnItemClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void initDefaultView() {
    // Created once and re-added to fl_default each time an empty result is shown.
    infoNull = ViewUtils.getDefaultView("NULL");
    flLayout = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
  }

  private void initData() {
    ivLeft.setImageResource(R.drawable.back_btn_black);
    tvTitle.setText(R.string.message_title);

    //加载信息列表数据
    setInfoListData(true, true);

    // The first page is loaded before these are set up. Header and footer each come from the same
    // helper and are registered as UI handlers, so they animate during pulls.
    MaterialHeader header = UIUtils.getMdRefreshView(this, ptrFrameLayout);
    ptrFrameLayout.setHeaderView(header);
    ptrFrameLayout.addPtrUIHandler(header);
    MaterialHeader footer = UIUtils.getMdRefreshView(this, ptrFrameLayout);
    ptrFrameLayout.setFooterView(footer);
    ptrFrameLayout.addPtrUIHandler(footer);
    ptrFrameLayout.setKeepHeaderWhenRefresh(true);
    ptrFrameLayout.disableWhenHorizontalMove(true);
    ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
      @Override public void onLoadMoreBegin(PtrFrameLayout frame) {
        // The page index is advanced before the query, so the query fetches the next page.
        pageId++;
        setInfoListData(false, true);
      }

      @Override public void onRefreshBegin(PtrFrameLayout frame) {
        // Refresh starts over at page 0, which makes setInfoListData build a new adapter.
        pageId = 0;
        setInfoListData(true, true);
      }

      // Load-more needs both canLoadMore and a list that is scrolled to its bottom.
      @Override public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return canLoadMore
            && PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
      }

      @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
      }
    });
  }

  /**
   * The query runs synchronously, so refreshComplete is called first to end any running pull
   * animation.
   */
  private void setInfoListData(boolean isPull, boolean isLoaded) {
    ptrFrameLayout.refreshComplete();
    // Reads up to 10 rows for the current user and page; the same 10 is the threshold for
    // canLoadMore below.
    List<NotificationInfo> mDatas = MessageDBHelper.getInstance(this)
        .selectPageLimit(UserUtils.loadUserFromSp().getId(), pageId, 10);
    // An empty first page or refresh empties the list and shows the placeholder. An empty
    // load-more hides it. Either way paging stops. Rows hide it too.
    if (mDatas.size() == 0) { // 没有数据时不再加载更多
      if (isPull) {
        if (adapter != null) adapter.clear();
        fl_default.removeAllViews();
        fl_default.addView(infoNull, flLayout);
        fl_default.setVisibility(View.VISIBLE);
        canLoadMore = false;
      } else {
        fl_default.setVisibility(View.GONE);
        canLoadMore = false;
      }
    } else {
      fl_default.setVisibility(View.GONE);
      // A full page of 10 suggests there may be more rows; a page of 7 stops load-more.
      canLoadMore = mDatas.size() >= 10;
      // Page 0 replaces the adapter, which drops the old rows on refresh; later pages append to
      // the existing adapter.
      if (adapter == null || pageId == 0) {
        adapter = new MessageAdapter(mDatas,this);
        lvMessage.setAdapter(adapter);
      } else {
        adapter.addAll(mDatas);
      }
    }
  }

  /**
   * Only the back button is handled; it closes the screen.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_left_back:
        finish();
        break;
      default:
        break;
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }
}
