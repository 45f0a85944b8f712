/*
 * Holds shared constants: the permission groups to request for the camera, phone state and
 * storage, the two sex labels, a device-id list that starts out empty, and the app's private cache
 * path, which is built as the data directory plus /data/, the application id and /cache.
 */
package com.fenretix.spider.constant;

import android.Manifest;
import android.os.Environment;

import com.fenretix.spider.BuildConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BottleConstant {

    //拍照权限
    public static final String[] cameraPer = {Manifest.permission.CAMERA};

    //读取手机设备信息权限
    public static final String[] readPhonePer = {Manifest.permission.READ_PHONE_STATE};

    //读写存储权限
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //性别
    public static final List<String> SEX_LIST = Arrays.asList("男", "女");

    //设备号白名单
    public static final List<String> IMEI = new ArrayList<>();

    //应用私有缓存目录
    public static final String PRIVATE_CACHE_DIR = Environment.getDataDirectory().getPath()
            + "/data/" + BuildConfig.APPLICATION_ID + "/cache";
}
