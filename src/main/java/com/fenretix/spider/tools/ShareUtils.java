/*
 * Builds a Umeng web card from a link, a title, a description and a thumbnail, sends it to one
 * chosen platform, and reports the result as a toast. The toasts go through UIUtils.showToastSafe,
 * which also works off the main thread.
 */
package com.fenretix.spider.tools;

import android.app.Activity;

import com.fenretix.spider.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Web link share through Umeng.
 */
public class ShareUtils {

    /**
     * Shares url as a web card (title, description, thumbnail) to platform. The thumbnail is
     * imageUrl, or the defaultImageRes drawable when imageUrl is null. The outcome is toasted.
     */
    public static void shareWeb(final Activity activity, String url, String title, String description,
                                String imageUrl, int defaultImageRes, SHARE_MEDIA platform) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        // A null imageUrl falls back to the drawable resource. UIHelper passes null with the
        // launcher icon.
        if (imageUrl != null) {
            web.setThumb(new UMImage(activity, imageUrl));
        } else {
            web.setThumb(new UMImage(activity, defaultImageRes));
        }
        // The callback must be set before share(), otherwise the outcome would not be toasted.
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    // The start of a share is not reported to the user.
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // This is the success case; the platform passed in is not used in the
                        // message.
                        UIUtils.showToastSafe(R.string.share_success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // A null throwable, or one with a null or empty message, shows no toast,
                        // because showToastSafe(String) returns early on such text.
                        UIUtils.showToastSafe(throwable == null ? null : throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        UIUtils.showToastSafe(R.string.share_cancel);
                    }
                })
                .share();
    }
}
