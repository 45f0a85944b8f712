/*
 * Runs the settings screen: it shows the image cache size and app version, and sends each row tap
 * through one onClick switch. The rows clear caches, check for an update, open the agreement,
 * privacy and about pages, log out, or go back. While the activity exists, a local broadcast
 * receiver waits for "ACTION_SYSTEM_EIGHT". On that action it offers to open the system screen for
 * installing from unknown sources. When that screen returns RESULT_OK, the update task starts
 * again.
 */
package com.fenretix.spider.person;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenretix.spider.R;
import com.fenretix.spider.constant.BottleConstant;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.FileUtils;
import com.fenretix.spider.tools.GlideCatchUtil;
import com.fenretix.spider.tools.PackageUtils;
import com.fenretix.spider.tools.StringUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.tools.version.UIRefreshHelper;
import com.fenretix.spider.tools.version.UpdateDialog;

/**
 * The activity is the click listener for every bound row, so all taps go through the single
 * onClick switch keyed on view id.
 */
public class SettingActivity extends FragmentActivity implements View.OnClickListener {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.rl_clear_cache)
    RelativeLayout rlClearCache;
    @BindView(R.id.rl_update_version)
    RelativeLayout rlUpdateVersion;
    @BindView(R.id.btn_login_out)
    Button btnLoginOut;
    @BindView(R.id.tv_cache)
    TextView tvCache;
    /**
     * Set in onCreate and used to read and clear the image cache; it stays null until onCreate
     * runs.
     */
    private GlideCatchUtil instance;

    @BindView(R.id.rl_about_our)
    RelativeLayout rlAboutOur;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.rl_user_protocol)
    RelativeLayout rlUserProtocol;
    @BindView(R.id.rl_privacy)
    RelativeLayout rlPrivacy;

    /**
     * Reacts only to the action "ACTION_SYSTEM_EIGHT" and ignores any other action it is given.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_SYSTEM_EIGHT".equals(action)) {
                DialogUtils.showMdDialog(SettingActivity.this, "获取未知来源安装权限", "安装应用需要打开未知来源权限，请去设置中开启权限", UIUtils.getString(R.string.cancel_ed),
                        UIUtils.getString(R.string.confirm_ing), new DialogUtils.OnClickConfirmListener() {
                            @RequiresApi(api = Build.VERSION_CODES.O)
                            @Override
                            public void onConfirm() {
                                // The annotation does not check anything at runtime, so this check
                                // makes confirm do nothing on releases before O.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startInstallPermissionSettingActivity();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        }
    };

    /**
     * Registers with the in-process LocalBroadcastManager for that one action; every call must be
     * paired with unRegistReceiver.
     */
    protected void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SYSTEM_EIGHT");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }


    protected void unRegistReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding must happen before any @BindView field is touched; initListener and the setText
        // calls below would otherwise hit null views.
        ButterKnife.bind(this);
        // The receiver stays registered from here until onDestroy, so the install-permission
        // dialog can appear at any point while the activity exists.
        registReceiver();
        initListener();
        tvTitle.setText(R.string.setting);
        instance = GlideCatchUtil.getInstance();
        // The size label is read once here and read again only after a clear that reported a
        // non-"0KB" size.
        tvCache.setText(instance.getCacheSize());
        tvVersion.setText(PackageUtils.getVersionName());
        ivLeft.setImageResource(R.drawable.back_btn_black);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here lets LocalBroadcastManager release its reference to this activity's
        // receiver.
        unRegistReceiver();
    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);
        rlClearCache.setOnClickListener(this);
        rlUpdateVersion.setOnClickListener(this);
        rlAboutOur.setOnClickListener(this);
        rlUserProtocol.setOnClickListener(this);
        rlPrivacy.setOnClickListener(this);
        btnLoginOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.rl_clear_cache:
                DialogUtils.showMdDialog(SettingActivity.this, getResources().getString(R.string.clear_cache), getResources().getString(R.string.sure_clear), getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The size is captured before clearing so the toast reports what was
                        // freed: for example "2.5MB" is formatted into clear_glide_cache_size and
                        // the label is then re-read, while exactly "0KB" gives the no-cache toast
                        // and leaves the label unchanged.
                        String glideSize = instance.getCacheSize();
                        instance.clearCacheDiskSelf();
                        instance.cleanCatchDisk();
                        instance.clearCacheMemory();
                        // The WebView cache is cleared too, but it is not part of the size that is
                        // captured or reported.
                        FileUtils.clearWebViewCache(SettingActivity.this);
                        if (StringUtils.isEquals("0KB", glideSize)) {
                            UIUtils.showToastSafe(R.string.no_cache_data);
                        } else {
                            UIUtils.showToastSafe(String.format(getString(R.string.clear_glide_cache_size), glideSize));
                            tvCache.setText(instance.getCacheSize());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.rl_update_version:
                // The read and write storage permissions are checked separately, and each one not
                // granted triggers a request with the same permission array and request code.
                try {
                    // requestPermissions does not wait for the user's answer, so the update task
                    // below starts straight away whatever the answer turns out to be.
                    int permission = ActivityCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permession_read = ActivityCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SettingActivity.this, BottleConstant.PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                    }
                    if (permession_read != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SettingActivity.this, BottleConstant.PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                    }
                } catch (Exception e) {
                    // Any exception from the checks is printed and swallowed, so the update task
                    // still starts.
                    e.printStackTrace();
                }

                // The listener is empty, so everything after the task starts is left to
                // UIRefreshHelper and its dialog.
                UIRefreshHelper.startTask(SettingActivity.this, new UpdateDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(boolean isBefore, boolean hasNewVersion) {
                    }
                });
                break;
            case R.id.rl_user_protocol:
                // Both this row and the privacy row open the same activity; this one passes
                // isUserAgreement true and the privacy row passes false.
                Bundle bundle_protocol = new Bundle();
                bundle_protocol.putBoolean("isUserAgreement",true);
                UIUtils.startActivity(this, UserAgreementActivity.class, false,bundle_protocol);
                break;
            case R.id.rl_privacy:
                Bundle bundle_privacy = new Bundle();
                bundle_privacy.putBoolean("isUserAgreement",false);
                UIUtils.startActivity(this, UserAgreementActivity.class, false,bundle_privacy);
                break;
            case R.id.rl_about_our:
                UIUtils.startActivity(this, AboutOurActivity.class, false, null);
                break;
            case R.id.btn_login_out:
                DialogUtils.showMdDialog(SettingActivity.this, getResources().getString(R.string.login_out), getResources().getString(R.string.sure_logout), "否", "是", new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Logs out first, then closes the personal screen through its static
                        // instance when one is set, then closes this screen.
                        UserUtils.logout(SettingActivity.this);
                        // The static field may be null, for example when no personal screen
                        // instance is set, so it is checked before finish is called on it.
                        if (PersonalActivity.personInstance != null) {
                            PersonalActivity.personInstance.finish();
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.rl_left_back:
                finish();
                break;
        }
    }

    /**
     * Opens the system screen for this app's unknown-source install permission; request code 10086
     * is the one onActivityResult matches.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        startActivityForResult(intent, 10086);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but RESULT_OK leaves the update task unstarted.
        if (resultCode == RESULT_OK) {
            // Only request code 10086 is handled, and the update task is started again with an
            // empty listener.
            switch (requestCode) {
                case 10086:
                    UIRefreshHelper.startTask(SettingActivity.this, new UpdateDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(boolean isBefore, boolean hasNewVersion) {
                            // Do Nothing
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Request code sent with both storage permission requests.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
}
