/*
 * Builds the app's confirmation dialogs and full-screen popups, and runs the account-binding flow
 * behind one of them. Confirmation dialogs report the pressed button through
 * OnClickConfirmListener. The two share popups first check that the target app is installed, then
 * pass the share to ShareUtils or the WeChat SDK. In the bind popup, tv_weixin and tv_weibo go
 * through Umeng OAuth, then a profile request, then a post to PageViewURL.MANAGE_VEST; the other
 * entries open a nickname dialog whose input is posted to the same endpoint. Listeners read the
 * static popup, dialog and input fields only when clicked, so those fields are assigned before
 * anything is shown.
 */
package com.fenretix.spider.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenretix.spider.R;
import com.fenretix.spider.enmu.ErrorType;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.RestClient;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.view.MaterialDialog;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the app's dialogs and popups. The md dialogs' buttons close their own dialog;
 * each other kind of dialog or popup is tracked in one static field, so a new call replaces the
 * reference that earlier listeners read when clicked.
 */
public class DialogUtils {

    private static MaterialDialog materialDialog;
    /**
     * Shared by showPopuwindow, showTopPopuwindow and showBindPopuwindow. Their backdrop and share
     * or bind listeners call dismiss on whatever this field holds at click time.
     */
    private static PopupWindow popupWindow;
    /**
     * The channel entries below are assigned in showBindPopuwindow. They are read later by
     * showBindVest and by that popup's click listeners, so showBindVest must not run before they
     * are assigned.
     */
    private static TextView tv_weixin;
    private static TextView tv_weibo;
    private static TextView tv_xiaohongshu;
    private static TextView tv_douban;
    private static TextView tv_zhihu;
    private static TextView tv_miya;


    /**
     * Assigned only by showBindUser. Its close button and a successful startBindVestTask or
     * startBindWeixinWeiboVestTask dismiss the dialog through this field.
     */
    private static AlertDialog alertDialog;
    /**
     * The nickname field of the latest showBindUser dialog. startBindVestTask reads it when the
     * bind button is pressed, not when the dialog is built.
     */
    private static EditText edt_input;


    /**
     * onConfirm belongs to the positive (right-hand) button and onCancel to the negative
     * (left-hand) button. Closing the dialog by touching outside goes through neither button
     * listener.
     */
    public interface OnClickConfirmListener {
        void onConfirm();

        void onCancel();
    }


    /**
     * Any null title, leftInfo or rightInfo falls back to the tips, cancel or confirm string
     * resource. Both buttons call the listener first and dismiss afterwards, so a listener that
     * opens another dialog does so while this one is still showing.
     */
    public static void showMdDialog(final Activity context, String title, String content
            , String leftInfo, String rightInfo, final OnClickConfirmListener listener) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog.setTitle(title == null ? UIUtils.getString(R.string.tips) : title)
                .setMessage(content)
                .setPositiveButton(rightInfo == null ? context.getResources().getString(
                        R.string.confirm) : rightInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        mMaterialDialog.dismiss();
                    }
                }).setNegativeButton(leftInfo == null ? context.getResources().getString(
                        R.string.cancel) : leftInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }


    /**
     * Accepts any Context instead of an Activity, and builds the same dialog as showMdDialog. The
     * difference is the negative button: it dismisses before calling onCancel.
     */
    public static void showMdDialogTemp(final Context context, String title, String content,
                                        String leftInfo, String rightInfo, final OnClickConfirmListener listener) {

        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog.setTitle(title == null ? UIUtils.getString(R.string.tips) : title)
                .setMessage(content)
                .setPositiveButton(rightInfo == null ? context.getResources().getString(
                        R.string.confirm) : rightInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        mMaterialDialog.dismiss();
                    }
                }).setNegativeButton(leftInfo == null ? context.getResources().getString(
                        R.string.cancel) : leftInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }

    /**
     * The bind_change_zero_count string needs exactly one placeholder that accepts an int, such
     * as %d.
     */
    public static void showBindCountZero(Activity context, int count) {
        // There is only a positive button and no listener, so the caller is never told how the
        // dialog closed.
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);

        // With count 0, String.format fills the placeholder in bind_change_zero_count with "0".
        // The result becomes the message under the no_hand_bind title.
        mMaterialDialog.setTitle(UIUtils.getString(R.string.no_hand_bind))
                .setMessage(String.format(UIUtils.getString(R.string.bind_change_zero_count), count))
                .setPositiveButton(UIUtils.getString(R.string.konw), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }

    /**
     * Null fallbacks and button order follow showMdDialogTemp: positive calls onConfirm and then
     * dismisses, negative dismisses and then calls onCancel. The message is content, then a line
     * break, then spannable.
     */
    public static void showMdRedDialog(final Activity context, String title, String content, Spannable spannable,
                                       String leftInfo, String rightInfo, final OnClickConfirmListener listener) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog.setTitle(title == null ? UIUtils.getString(R.string.tips) : title)
                .setMessage(content + "\n" + spannable)
                .setPositiveButton(rightInfo == null ? context.getResources().getString(
                        R.string.confirm) : rightInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        mMaterialDialog.dismiss();
                    }
                }).setNegativeButton(leftInfo == null ? context.getResources().getString(
                        R.string.cancel) : leftInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }

    public static void showPopuwindow(final Activity context, final String title, final String description, String url, final String imageUrl, String taskId) {
        final String tempUrl = "uid=" + UserUtils.loadUserFromSp().getId() + "&task_id=" + taskId + "&org_url=" + url;
        final String base64Url = StringUtils.strToBase64(tempUrl);
        // The popup fills the window and has a transparent background, so only the inflated layout
        // is visible. Being focusable and outside-touchable lets back presses and outside taps
        // close it.
        popupWindow = new PopupWindow(context);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        View view = context.getLayoutInflater().inflate(R.layout.view_weixin_share, null);
        TextView tv_weibo_share_friend = (TextView) view.findViewById(R.id.tv_weibo_share_friend);
        TextView tv_weixin_share_friend_circle = (TextView) view.findViewById(R.id.tv_weixin_share_friend_circle);


        // Tapping the full-screen rl_parent backdrop closes the popup.
        view.findViewById(R.id.rl_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // An empty listener still makes ll_one clickable. Taps on it are consumed there and never
        // reach a clickable parent such as rl_parent, so they don't close the popup.
        view.findViewById(R.id.ll_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_weibo_share_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewUtils.isAvailable is given a package name. If that app is missing, a toast
                // appears and nothing is shared, but the popup is closed either way.
                if (!ViewUtils.isAvailable(context, "com.sina.weibo")) {
                    UIUtils.showToastSafe(R.string.weibo_uninstall);
                } else {
                    String shareUrl = "http://h5.share-site.example/share_wb_task/" + base64Url;
                    if (imageUrl != null) {
                        ShareUtils.shareWeb(context, shareUrl, title, description, imageUrl, R.drawable.ic_launcher, SHARE_MEDIA.SINA);
                    } else {
                        ShareUtils.shareWeb(context, shareUrl, title, description, null, R.drawable.ic_launcher, SHARE_MEDIA.SINA);
                    }
                }
                popupWindow.dismiss();
            }
        });

        tv_weixin_share_friend_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the Weibo button, but it checks for the WeChat package and shares
                // to SHARE_MEDIA.WEIXIN_CIRCLE through the share_wx_task path.
                if (!ViewUtils.isAvailable(context, "com.tencent.mm")) {
                    UIUtils.showToastSafe(R.string.weixin_uninstall);
                } else {
                    String shareUrl = "http://h5.share-site.example/share_wx_task/" + base64Url;
                    if (imageUrl != null) {
                        ShareUtils.shareWeb(context, shareUrl, title, description, imageUrl, R.drawable.ic_launcher, SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else {
                        ShareUtils.shareWeb(context, shareUrl, title, description, null, R.drawable.ic_launcher, SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The popup is anchored to the activity's decor view at bottom-start. Because its size is
        // MATCH_PARENT, it covers the whole window.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.START | Gravity.BOTTOM, -1, -1);
    }

    /**
     * tag decides both the heading and the share text. 3 gives the group heading and group
     * description; 1 and 2 give the other texts; any other value shares nothing, although the
     * popup still closes. isMiniWeixin affects only the friend button. The circle button always
     * takes the tag path.
     */
    public static void showTopPopuwindow(final Activity context, final String title, String url, final int tag, boolean isMiniWeixin, String weixinUrl) {
        popupWindow = new PopupWindow(context);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        View view = context.getLayoutInflater().inflate(R.layout.view_weixin_share_top, null);

        TextView tv_share_pop_title = (TextView) view.findViewById(R.id.tv_share_pop_title);
        TextView tv_wexin_share_friend = (TextView) view.findViewById(R.id.tv_wexin_share_friend);
        TextView tv_weixin_share_friend_circle = (TextView) view.findViewById(R.id.tv_weixin_share_friend_circle);

        // Only tag 3 switches the heading to share_into_weixin_group. Every other tag, including 1
        // and 2, shows share_into_weixin.
        if (tag == 3) {
            tv_share_pop_title.setText(R.string.share_into_weixin_group);
        } else {
            tv_share_pop_title.setText(R.string.share_into_weixin);
        }

        view.findViewById(R.id.rl_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.ll_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        tv_wexin_share_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ViewUtils.isAvailable(context, "com.tencent.mm")) {
                    UIUtils.showToastSafe(R.string.weixin_uninstall);
                } else if (isMiniWeixin) {
                    String appId = "YOUR_WEIXIN_APP_ID";
                    IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
                    // url is set as webpageUrl and weixinUrl as the path inside the release build
                    // of the mini program named by userName.
                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    miniProgramObj.webpageUrl = url;
                    miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                    miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
                    miniProgramObj.path = weixinUrl;

                    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                    msg.title = title;
                    msg.description = UIUtils.getString(R.string.group_task_share_desc);

                    // The thumbnail is always the launcher icon: it is decoded to a Bitmap, then
                    // turned into the byte array that thumbData takes.
                    Bitmap thumbBmp = BitmapFactory.decodeResource(UIUtils.getResources(), R.drawable.ic_launcher);
                    msg.thumbData = PictureUtil.Bitmap2Bytes(thumbBmp);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    // WXSceneSession sends the card to a single chat, not to the moments feed.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                } else if (tag == 1) {
                    ShareUtils.shareWeb(context, url, title, UIUtils.getString(R.string.task_detail_share_desc_top), null, R.drawable.ic_launcher, SHARE_MEDIA.WEIXIN);
                } else if (tag == 2) {
                    ShareUtils.shareWeb(context, url, UIUtils.getString(R.string.share_title_top), UIUtils.getString(R.string.share_desc_top), null, R.drawable.ic_launcher, SHARE_MEDIA.WEIXIN);
                } else if (tag == 3) {
                    ShareUtils.shareWeb(context, url, title, UIUtils.getString(R.string.group_task_share_desc), null, R.drawable.ic_launcher, SHARE_MEDIA.WEIXIN);
                }
                popupWindow.dismiss();
            }
        });

        tv_weixin_share_friend_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no mini-program branch here. With isMiniWeixin true, the circle button
                // still shares url as a web page chosen by tag.
                if (!ViewUtils.isAvailable(context, "com.tencent.mm")) {
                    UIUtils.showToastSafe(R.string.weixin_uninstall);
                } else if (tag == 1) {
                    ShareUtils.shareWeb(context, url, title, UIUtils.getString(R.string.task_detail_share_desc_top), null, R.drawable.ic_launcher, SHARE_MEDIA.WEIXIN_CIRCLE);
                } else if (tag == 2) {
                    ShareUtils.shareWeb(context, url, UIUtils.getString(R.string.share_title_top), UIUtils.getString(R.string.share_desc_top), null, R.drawable.ic_launcher, SHARE_MEDIA.WEIXIN_CIRCLE);
                } else if (tag == 3) {
                    ShareUtils.shareWeb(context, url, title, UIUtils.getString(R.string.group_task_share_desc), null, R.drawable.ic_launcher, SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.START | Gravity.BOTTOM, -1, -1);
    }

    /**
     * Appends the current time in milliseconds to type. For example, "webpage" at 1700000000000 ms
     * gives "webpage1700000000000". A null type gives only the digits.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * channels lists the channels to offer. Each entry must match a case label in showBindVest
     * exactly; unmatched entries are ignored, and a null array throws.
     */
    public static void showBindPopuwindow(final Activity context, String[] channels) {
        popupWindow = new PopupWindow(context);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        View view = context.getLayoutInflater().inflate(R.layout.view_bind_popuwindow, null);

        TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        // These assignments fill the static entry fields before showBindVest and the listeners
        // below use them.
        tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);
        tv_weibo = (TextView) view.findViewById(R.id.tv_weibo);
        tv_xiaohongshu = (TextView) view.findViewById(R.id.tv_xiaohongshu);
        tv_douban = (TextView) view.findViewById(R.id.tv_douban);
        tv_zhihu = (TextView) view.findViewById(R.id.tv_zhihu);
        tv_miya = (TextView) view.findViewById(R.id.tv_miya);

        // setTextColor restyles tv_tips and four of the entries, but not tv_weixin or tv_weibo.
        // Each restyled text must contain a full-width （ after trimming.
        SpannableString textSpantips = setTextColor(tv_tips.getText().toString().trim());
        SpannableString textSpanXiaohongshu = setTextColor(tv_xiaohongshu.getText().toString().trim());
        SpannableString textSpanDouban = setTextColor(tv_douban.getText().toString().trim());
        SpannableString textSpanZhihu = setTextColor(tv_zhihu.getText().toString().trim());
        SpannableString textSpanMiya = setTextColor(tv_miya.getText().toString().trim());

        tv_tips.setText(textSpantips);
        tv_xiaohongshu.setText(textSpanXiaohongshu);
        tv_douban.setText(textSpanDouban);
        tv_zhihu.setText(textSpanZhihu);
        tv_miya.setText(textSpanMiya);

        // showBindVest only ever sets entries to VISIBLE, so an entry not named in channels keeps
        // the visibility it was inflated with. A duplicate name simply shows the same entry again.
        for (int i = 0; i < channels.length; i++) {
            showBindVest(channels[i]);
        }
        view.findViewById(R.id.rl_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.ll_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Starts Umeng OAuth for WeChat and closes the popup right away. The result comes back
        // later through the authorization callbacks, while the popup is already gone.
        tv_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorization(context, SHARE_MEDIA.WEIXIN);
                popupWindow.dismiss();
            }
        });

        tv_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorization(context, SHARE_MEDIA.SINA);
                popupWindow.dismiss();
            }
        });
        // The fourth argument of showBindUser picks the channel string that the bind button posts.
        // 1 is used here, 3 for tv_zhihu, 2 for tv_douban and 4 for tv_miya, matching the chain in
        // showBindUser.
        tv_xiaohongshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启小红书绑定账号
                showBindUser(context, UIUtils.getResources().getString(R.string.please_input_xiaohongshu_nickname), UIUtils.getResources().getString(R.string.bind_xiaohongshu_tips), 1);
                popupWindow.dismiss();
            }
        });
        tv_zhihu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindUser(context, UIUtils.getResources().getString(R.string.please_input_zhihu_nickname), UIUtils.getResources().getString(R.string.bind_zhihu_tips), 3);
                popupWindow.dismiss();
            }
        });
        tv_douban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindUser(context, UIUtils.getResources().getString(R.string.please_input_douban_nickname), UIUtils.getResources().getString(R.string.bind_douban_tips), 2);
                popupWindow.dismiss();
            }
        });
        tv_miya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindUser(context, UIUtils.getResources().getString(R.string.please_input_miya_nickname), UIUtils.getResources().getString(R.string.bind_miya_tips), 4);
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.START | Gravity.BOTTOM, -1, -1);
    }

    /**
     * Styles everything from the first full-width （ up to the end: the size becomes 11 dp
     * converted to pixels, and the color becomes #b5b5b5. For "ABC（xyz）", indexOf gives 3 and
     * length is 8, so characters 3 to 7 are restyled. Without （, indexOf returns -1 and setSpan
     * throws IndexOutOfBoundsException.
     */
    private static SpannableString setTextColor(String str) {
        SpannableString textSpan = new SpannableString(str);
        textSpan.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(11.0)), str.indexOf("（"), str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#b5b5b5")), str.indexOf("（"), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpan;
    }

    /**
     * The string switch compares with equals, so a label must match exactly, with no surrounding
     * spaces. A null channel makes the switch throw NullPointerException.
     */
    private static void showBindVest(String channel) {
        switch (channel) {
            case "微信":
                tv_weixin.setVisibility(View.VISIBLE);
                break;
            case "微博":
                tv_weibo.setVisibility(View.VISIBLE);
                break;
            case "小红书":
                tv_xiaohongshu.setVisibility(View.VISIBLE);
                break;
            case "知乎":
                tv_zhihu.setVisibility(View.VISIBLE);
                break;
            case "豆瓣":
                tv_douban.setVisibility(View.VISIBLE);
                break;
            case "蜜芽":
                tv_miya.setVisibility(View.VISIBLE);
                break;
        }
    }

    private static void authorization(final Activity context, final SHARE_MEDIA share_media) {
        // Runs UMShareAPI OAuth for the given platform. The activity must stay alive until the
        // callbacks arrive, because they show toasts on it and pass it on to the profile requests.
        UMShareAPI.get(context).doOauthVerify(context, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int status, Map<String, String> map) {
                Toast.makeText(context, "授权成功", Toast.LENGTH_LONG).show();
                // Only WEIXIN and SINA go on to fetch a profile. For any other platform,
                // onComplete shows the toast and stops there.
                if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                    requestWeixinInfo(context, share_media, map);
                } else if (share_media.equals(SHARE_MEDIA.SINA)) {
                    requestWeiboInfo(context, share_media, map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                // The toast adds throwable.getMessage() to its text, so a throwable without a
                // message shows the word null.
                Toast.makeText(context, "授权失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                Toast.makeText(context, "授权取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void requestWeiboInfo(final Activity activity, final SHARE_MEDIA share_media, final Map<String, String> map) {
        RequestParams params = new RequestParams();
        // access_token and uid are both taken from the OAuth result map and sent as a GET to the
        // Weibo users/show endpoint.
        params.put("access_token", map.get("access_token"));
        params.put("uid", map.get("uid"));

        RestClient.getInstance(activity).doGetRq(activity, "https://api.weibo.com/2/users/show.json", params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                try {
                    // Takes the display name from "name" and the avatar from "avatar_hd". The uid
                    // comes from the OAuth map and is sent as open_id, with the weibo string
                    // resource as the channel.
                    startBindWeixinWeiboVestTask(activity, share_media, jo.getString("name"), UIUtils.getResources().getString(R.string.weibo), jo.getString("avatar_hd"), map.get("uid"));
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });
    }

    private static void requestWeixinInfo(final Activity activity, final SHARE_MEDIA share_media, final Map<String, String> map) {
        RequestParams params = new RequestParams();
        // access_token and openid from the OAuth map are posted to the WeChat sns/userinfo
        // endpoint.
        params.put("access_token", map.get("access_token"));
        params.put("openid", map.get("openid"));

        RestClient.getInstance(activity).doPostRq(activity, "https://api.weixin.qq.com/sns/userinfo", params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                try {
                    // Unlike the Weibo path, open_id here is read from the "openid" field of the
                    // response, not from the map. The nickname comes from "nickname" and the
                    // avatar from "headimgurl".
                    startBindWeixinWeiboVestTask(activity, share_media, jo.getString("nickname"), UIUtils.getResources().getString(R.string.weixin), jo.getString("headimgurl"), jo.getString("openid"));
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });
    }

    /**
     * channelIndex selects the channel sent when the bind button is pressed; values outside 1–4 make the
     * button do nothing. Each call replaces the static alertDialog and edt_input.
     */
    public static void showBindUser(final Activity activity, final String hint, final String title, final int channelIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.progress_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_bind_social_account, null);
        ImageView iv_close_btn = (ImageView) view.findViewById(R.id.iv_close_btn);
        TextView tv_bind_tips = (TextView) view.findViewById(R.id.tv_bind_tips);
        tv_bind_tips.setText(title);
        // edt_input is replaced before the dialog is created. From then on, startBindVestTask
        // reads the field of this newest dialog.
        edt_input = (EditText) view.findViewById(R.id.edt_input);
        edt_input.setHint(hint);
        Button btn_bind_now = (Button) view.findViewById(R.id.btn_bind_now);
        // The bind button never dismisses the dialog itself. The dialog closes only after
        // startBindVestTask gets a response without an "error" key, so a failed attempt leaves it
        // open with its input.
        btn_bind_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelIndex == 1) {
                    startBindVestTask(activity, activity.getResources().getString(R.string.xiaohongshu));
                } else if (channelIndex == 2) {
                    startBindVestTask(activity, activity.getResources().getString(R.string.douabn));
                } else if (channelIndex == 3) {
                    startBindVestTask(activity, activity.getResources().getString(R.string.zhihu));
                } else if (channelIndex == 4) {
                    startBindVestTask(activity, activity.getResources().getString(R.string.miya));
                }
            }
        });
        iv_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // show() is called before setContentView because AlertDialog installs its own layout the
        // first time it is shown. A view set earlier would be replaced.
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setContentView(view);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        // The dialog takes 80% of the screen width and 50% of the height. On a 1080 × 1920 screen
        // that is 864 × 960 pixels, truncated to int.
        lp.width = (int) (UIUtils.getScreenWidth(activity) * 0.8);
        lp.height = (int) (UIUtils.getScreenHeight(activity) * 0.5);
        alertDialog.getWindow().setAttributes(lp);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the nickname EditText receive input from the soft
        // keyboard. SOFT_INPUT_STATE_ALWAYS_VISIBLE then opens the keyboard together with the
        // dialog.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // FLAG_DIM_BEHIND makes the dimAmount of 0.6 set above take effect on the content behind
        // the dialog.
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dialog's own window is transparent, so only the inflated view shows.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    private static void startBindVestTask(final Activity activity, String channel) {
        // The nickname is read from the static edt_input, so showBindUser must have run first.
        // Surrounding whitespace is trimmed, which means input made only of spaces counts as
        // empty.
        String nickname = edt_input.getText().toString().trim();
        RequestParams params = new RequestParams();
        // An empty nickname stops here with a toast. No request is sent and the dialog stays open.
        if (StringUtils.isEmpty(nickname)) {
            UIUtils.showToastSafe("请输入昵称");
        } else {
            params.put("nick_name", nickname);
            params.put("channel", channel);
            // Posts nick_name and channel to MANAGE_VEST. The reply is treated as JSON: if it has
            // an "error" key, that key's text is shown as a toast.
            TaskMgr.doPost(activity, PageViewURL.MANAGE_VEST, params, new DjHttpRespHandler(false) {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    JSONObject jo;
                    try {
                        jo = new JSONObject(content);
                        // Any reply without an "error" key counts as success and closes the
                        // nickname dialog. A reply that isn't valid JSON shows no toast at all.
                        if (jo != null && jo.has("error")) {
                            String error = jo.optString("error");
                            UIUtils.showToastSafe(error);
                        } else {
                            UIUtils.showToastSafe("绑定成功");
                            alertDialog.dismiss();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable ex) {
                    super.onFailure(ex);
                    // The failure toast appends ex.toString(), which puts the exception class name
                    // into the message shown to the user.
                    UIUtils.showToastSafe("绑定失败" + ex.toString());
                }

                @Override
                public void onNetworkError(Context context, ErrorType errorType) {
                    super.onNetworkError(context, errorType);
                    UIUtils.showToastSafe("无网络");
                }

                @Override
                public void onServerError() {
                    super.onServerError();
                    UIUtils.showToastSafe("无服务");
                }
            });
        }
    }

    /**
     * Posts the same fields as startBindVestTask to the same endpoint, plus avatar_url and open_id
     * from the profile. channel here is the weixin or weibo string resource passed in by the
     * caller.
     */
    private static void startBindWeixinWeiboVestTask(final Activity activity, SHARE_MEDIA share_media, String nickname, String channel, String avatar_url, String open_id) {
        RequestParams params = new RequestParams();
        params.put("nick_name", nickname);
        params.put("avatar_url", avatar_url);
        params.put("open_id", open_id);
        params.put("channel", channel);
        TaskMgr.doPost(activity, PageViewURL.MANAGE_VEST, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                JSONObject jo;
                try {
                    jo = new JSONObject(content);
                    // Error and success handling follow startBindVestTask, except that the dialog
                    // is dismissed only when the static field is non-null.
                    if (jo != null && jo.has("error")) {
                        String error = jo.optString("error");
                        UIUtils.showToastSafe(error);
                    } else {
                        UIUtils.showToastSafe("绑定成功");
                        // the WeChat/Weibo flow never opens the nickname dialog
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                UIUtils.showToastSafe("绑定失败" + ex.toString());
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                UIUtils.showToastSafe("无网络");
            }

            @Override
            public void onServerError() {
                super.onServerError();
                UIUtils.showToastSafe("无服务");
            }
        });
    }


}
