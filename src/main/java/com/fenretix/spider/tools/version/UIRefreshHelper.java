/*
 * Shared static helpers: they build the HTML page that shows an article body with the chosen font
 * size and night colours, compare dotted version strings, format times, file sizes, phone and card
 * numbers, and read network and GPS state. The update check runs from startTask, which requests
 * the version endpoint, through isNeedUpdate and compareVersion, to UpdateDialog.showDialog. The
 * outcome is reported through the ConfirmListener and the static HAS_NEW_VERSION flag. getContext
 * and the resource helpers resolve against the application object rather than an activity.
 */
package com.fenretix.spider.tools.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenretix.spider.R;
import com.fenretix.spider.activity.LaunchActivity;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.enmu.ErrorType;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.person.SettingActivity;
import com.fenretix.spider.tools.SPUtils;
import com.fenretix.spider.tools.StringUtils;
import com.fenretix.spider.tools.UIUtils;
import com.loopj.android.http.RequestParams;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UIRefreshHelper {
	public static LoginActivity LOGINACT;
	private static Context mContext;

	public static Context getContext() {
		return BaseApplication.getApplication();
	}
	/**
	 * Maps font choice 0, 1, 2 to 16, 20, 24 px; any other value, such as 3 or -1, keeps the
	 * default 20.
	 */
	public static int getFontSize(int fontPostion) {
		int fontSize = 20;
		if (fontPostion == 0) {
			fontSize = 16;
		} else if (fontPostion == 1) {
			fontSize = 20;
		}

		if (fontPostion == 2) {
			fontSize = 24;
		}
		return fontSize;
	}
	/**
	 * WEB_STYLE puts this script into the page head. AutoResizeImage shrinks each img by the
	 * smaller of its width and height ratios and never enlarges it; a bound of 0 leaves that side
	 * free. Example: an 800x600 image with bounds 400 and 0 gets ratio 0.5 and becomes 400x300.
	 */
	private static String js = "<script type='text/javascript'> "
			+ "function AutoResizeImage(maxWidth,maxHeight){ "
			+ "	var objs = document.getElementsByTagName('img'); "
			+ "	for(var i=0;i<objs.length;i++){ "
			+ "		var img = new Image(); "
			+ "		var objImg = objs[i]; "
			+ "		img.src = objImg.src; "
			+ "		var hRatio; "
			+ "		var wRatio; "
			+ "		var Ratio = 1; "
			+ "		var w = img.width; "
			+ "		var h = img.height; "
			+ "		wRatio = maxWidth / w; "
			+ "		hRatio = maxHeight / h; "
			+ "		if (maxWidth ==0 && maxHeight==0){ "
			+ "		Ratio = 1; "
			+ "		}else if (maxWidth==0){ "
			+ "		if (hRatio<1) Ratio = hRatio; "
			+ "		}else if (maxHeight==0){ "
			+ "		if (wRatio<1) Ratio = wRatio; "
			+ "		}else if (wRatio<1 || hRatio<1){ "
			+ "		Ratio = (wRatio<=hRatio?wRatio:hRatio); "
			+ "		} "
			+ "		if (Ratio<1){ "
			+ "		w = w * Ratio; "
			+ "		h = h * Ratio; "
			+ "		} "
			+ "		objImg.height = h; "
			+ "		objImg.width = w; "
			+ "	} "
			+ "} "
			+ "</script>";
 
	/** h5样式主题 */
	public static final String WEB_STYLE = "<html lang=\"zh\"><head><meta charset=\"UTF-8\">"
			+ "	<title></title>"
			+ "<style>"
			+ "*{line-height:35px !important;font-size:$1px !important;background:$3 !important}"
			+ "p{text-indent:2em;background:$2 !important;line-height:35px;}"
			+ "a{color:#3E62A6;}"
			+ "img.android_default{width:100% !important;height:'auto' !important;}" 
			+ "img.banner{}" 
			+ "img{border:1px solid #ccc;background:#fff;clear:both;display: block;margin:auto;}"
			+ "body{background:$3;color:$4}"
			+ "</style>"+js+"</head><body>$9$8 </body></html>";
	public static int COLUMN_id = 1;
	/**
	 * Shared by parseLongDate; it formats in the device's default time zone.
	 */
	private final static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
	public static int currItem = -1;
	/** 加载需要登录的标记 */
	public static boolean needLogin = false;
	/** 是否有新版本*/
	public static boolean HAS_NEW_VERSION = false;
	public static Integer[] mode;
	public static int index;
	public static Integer[] storeMode;
	public static int  MAX_INPUT= 200;

	/** 将正文和摘要套入 h5 样式模板，按字号与夜间模式替换样式变量 */
	public static String getWebStyle(String body, int fontPostion, boolean isNight, String converUrl, int width,
			int height, String summary) {
		// The body goes in at $8 before the $9 step runs, so a literal $9 inside the body text is
		// also replaced by the summary block. $2 and $3 both take the background colour, and the
		// summary paragraph is added only when summary is non-empty.
		int fontSize = getFontSize(fontPostion);
		return WEB_STYLE.replace("$1", String.valueOf(fontSize))
				.replace("$2", isNight ? "#000000" : "#ffffff")
				.replace("$3", isNight ? "#000000" : "#ffffff")
				.replace("$4", isNight ? "#ffffff" : "#434343")
				.replace("$8", body)
				.replace("$9", StringUtils.isEmpty(summary) ? ""
						: "<p style='margin: 0; padding: 15px 10px;background-color: #f2f2f2 !important; border-left: 4px solid #e04340;'>"
						+ summary + "</p>");
	}
	
	/**
	 * True when fewer than days whole days have passed since the seconds timestamp created.
	 * Formatting now and parsing it back in the default zone only drops the milliseconds. Example:
	 * created 3.5 days ago gives day 3, so days 3 returns false and days 4 returns true. A future
	 * created gives a negative difference and counts as new.
	 */
	public static boolean isNew(long created, int days) {
		String tzId = TimeZone.getDefault().getID();
		TimeZone tz = TimeZone.getTimeZone(tzId);
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String date = sdf.format(new Date());
		try {
			long currTime = sdf.parse(date).getTime();
			// created is in seconds; the long literal makes the product long, so large timestamps
			// do not overflow int.
			long createTime = 1000l * created;
			long time = currTime - createTime;
			long day = time / (1000 * 60 * 60 * 24);
			if (day < days) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/** 判断网络连接状态，true已联网 false未联网 */
	public static boolean isNetworkConnected(Context context) {
		// A null context, or a device with no active network, is reported as not connected.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/** long 转成时间段 start 开始时间 end 结束*/
	public static String parseLongTime(long start, long end) {
		// Whole seconds of the difference. From one minute up only truncated minutes are shown:
		// 125000 ms gives 2分钟, and 45000 ms gives 45秒.
		int second = (int) ((end - start) / 1000);
		return second / 60 >= 1 ? second / 60 + "分钟" : second + "秒";
	}
	
	/** 秒级时间戳格式化为 月-日 时:分*/
	public static String parseLongDate(int updated) {
		// The cast to long comes before the multiply, so second timestamps past the int range of
		// milliseconds do not overflow.
		Date date = new Date((long) updated * 1000);
		return sdf.format(date);
	}
 
	/** 判断订阅是否过期*/
	public static boolean isEnd(int expire_at) {
		
		// expire_at is in seconds; multiplying by a long literal promotes the product to long.
		long expireTime = expire_at * 1000l;
		
		String tzId = TimeZone.getDefault().getID();
		TimeZone tz = TimeZone.getTimeZone(tzId);
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String date = sdf.format(new Date());
		try {
			// Expired only when now is strictly after the expiry time; a parse failure is reported
			// as not expired.
			long currTime = sdf.parse(date).getTime();
			if (currTime > expireTime) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

 
	/** 检测版本 返回服务器最新版本判断*/
	public static boolean isNeedUpdate(Context mContext, String mVersionName) {
		// Splits the installed versionName on dots and compares it with the server value; the
		// result is true only when the installed version is older. Any exception, such as parseInt
		// failing on a non-numeric part or a null server name, ends in the catch and leaves false.
		boolean result = false;
		try {
			String[] localParts = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0)
					.versionName.split("\\.");
			String[] serverParts = mVersionName.split("\\.");
			if (compareVersion(localParts, serverParts) < 0) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/** 本地比服务器年幼 应该下载*/
	public static boolean isNeedUpdateRes(String mLocalVersionName,String mVersionName) {
		// The same comparison as isNeedUpdate, but with both versions passed in. Example: local
		// 1.2 and server 1.10 gives true, because 2 < 10 as numbers.
		boolean result = false;
		try {	
			String[] localParts = mLocalVersionName.split("\\.");
			String[] serverParts = mVersionName.split("\\.");
			if (compareVersion(localParts, serverParts) < 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** Compares versions part by part as numbers, a missing part counting as 0: 2.0 is after 1.9.9.*/
	private static int compareVersion(String[] a, String[] b) {
		// Returns -1, 0 or 1. Integer.parseInt throws NumberFormatException on a part such as an
		// empty string, and the callers catch it.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/** 流关闭*/
	public static boolean close(Closeable io) {
		if (io != null)
			try {
				io.close();
			} catch (IOException e) {
			}
		return true;
	}

	public static String getString(int total_parking_space) {
		int free = 11;
		
		if (free >=10) {
			return Html.fromHtml("<font color=#32d37a>"+free+"</font>").toString();
		}else if (free < 10 && free > 0) {
			return Html.fromHtml("<font color=#f23a3a>"+free+"</font>").toString();
		}
		return "未知";
	}
 
	/**
	 * 0开启 1未打开 2无权限
	 * */
	public static int getGPSState(Context mContext) {
		// Starts at 2 so that a SecurityException from the location lookup leaves the
		// no-permission code. Otherwise the result is 0 when the GPS provider is enabled and 1
		// when it is not.
		int state = 2;
		try {
			LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			 
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			state = gps ? 0 : 1;
		} catch (SecurityException e) {
		}
			return state;
	}

	/** 计算文件或目录大小 单位：字节*/
	public static double getSize(File file) {
		// Adds file lengths recursively, so a directory's size is the total of every file below
		// it; a path that does not exist gives 0.
		double size = 0;
		if (file.exists()) {
			if (!file.isFile()) {
				File[] fl = file.listFiles();
				for (File f : fl) {
					size+=getSize(f);
				}
			}else{
				size = file.length();
			}
		}  
		return size;
	}

	/** 删除File目录下所有文件 不包括本身，跳过 /data/avatar/ 下的文件 */
	public static void deleteAll(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else {
				File[] files = file.listFiles();
				for (File f : files) {
					// Any entry whose path contains /data/avatar/ is kept, together with
					// everything inside it, because the recursion never enters it.
					if(f.getAbsolutePath().contains("/data/avatar/")){
						
					}else{
						// The child is emptied first because File.delete only removes directories
						// that are already empty.
						deleteAll(f);
						f.delete();
					}
				} 
			}
		}
	}
	
	/*-----文件大小换算----*/
	public static String formartFileSize(double fileS) {
		DecimalFormat df = new DecimalFormat("0.0");
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0KB";
			return fileSizeString;
		}
		// The thresholds are 1024*1024 and 1024*1024*1024 bytes, and each unit is shown with one
		// decimal. Example: 1536 bytes gives 1.5KB, and 5242880 gives 5.0MB.
		if (fileS < 1048576) {
			fileSizeString = df.format(fileS / 1024) + "KB";
		}else if (fileS < 1073741824) {
			fileSizeString = df.format(fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format(fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
	

	/** 反射调用 PopupWindow 的 setTouchModal*/
	public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
		if (null == popupWindow) {
			return;
		}
		Method method;
		try {
			// PopupWindow does not expose setTouchModal publicly, so it is looked up by name and
			// made accessible. If the lookup or the call throws, the stack trace is printed and
			// the window is left unchanged.
			method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
			method.setAccessible(true);
			method.invoke(popupWindow, touchModal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Android 调用浏览器*/
	public static void startBrowerView(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// NEW_TASK lets a context that is not an activity, such as the application, start the
		// browser.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Requests the latest version with type android and routes the reply. Network errors and
	 * failures call the listener with (true, false), and server errors only show a toast. A
	 * successful reply either reports that there is no update or opens the update dialog. The
	 * start, server-error and no-update toasts appear only when the caller is SettingActivity.
	 */
	public static void startTask(final Activity mContext, final UpdateDialog.ConfirmListener listener) {
		RequestParams rps = new RequestParams();
		rps.put("type", "android");
		TaskMgr.doGet(mContext, PageViewURL.SETTING_VERSION_UDPATE, rps, new DjHttpRespHandler(false) {

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				if (listener != null)
					listener.onConfirm(true, false);
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				if (listener != null)
					listener.onConfirm(true, false);
			}

			@Override
			public void onPrepare() {
				super.onPrepare();
				if (mContext instanceof SettingActivity)
					UIUtils.showToastSafe(mContext.getResources().getString(R.string.setting_update_going));
			}

			@Override
			public void onServerError() {
				super.onServerError();

				if (mContext instanceof SettingActivity)
					UIUtils.showToastSafe(mContext.getResources().getString(R.string.server_error));
			}

			@Override
			public void onSuccess(String content) {
				try {
					// The literal text null in the reply means there is nothing to offer. The
					// stored update notice is cleared and the listener gets the same (true, false)
					// as after an error.
					if (content.equals("null")) {
						if (mContext instanceof SettingActivity) {
							SPUtils.remove(mContext, "app.update.notice");
							Toast.makeText(mContext, R.string.setting_no_update_version, Toast.LENGTH_SHORT).show();
						}
						HAS_NEW_VERSION =false;
						if (listener != null)
							listener.onConfirm(true, false);
					} else {
						JSONObject jo = new JSONObject(content);
						String versionName = jo.optString("version");
						String url = jo.optString("url");
						// is_update_version is the forced-update threshold. A JSON null value
						// comes back from optString as the text null, which is tested below.
						String isUpdate = jo.optString("is_update_version");
						String[] mUpdate = isUpdate.split("\\.");
						// getString throws JSONException when etc is absent. The catch below then
						// ends the handler without showing a dialog or calling the listener.
						String etc=jo.getString("etc");
						
						// The listener gets (false, true) before the dialog opens. On
						// LaunchActivity the app.update.notice preference is also saved as true.
						if (isNeedUpdate(mContext, versionName)) { // 有新版本
							
							if (listener != null)
								listener.onConfirm(false, true);
							
							if (mContext instanceof LaunchActivity) { // 首页
								SPUtils.remove(mContext, "app.update.notice");
								SPUtils.saveString("app.update.notice", "true");
							}
							
								String[] mVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0)
										.versionName.split("\\.");
								if (isUpdate.equals("null")) { // 为空 忽略强制更新
									UpdateDialog.showDialog(mContext, "", url, versionName, listener, false, etc);
								} else if (compareVersion(mVersion, mUpdate) <= 0) {
									UpdateDialog.showDialog(mContext, "", url, versionName, listener, true, etc);
								} else {
									UpdateDialog.showDialog(mContext, "", url, versionName, listener, false, etc);
								}
								HAS_NEW_VERSION  =true;
						} else {
								if (mContext instanceof SettingActivity) {
									SPUtils.remove(mContext, "app.update.notice");
									Toast.makeText(mContext, R.string.setting_no_update_version, Toast.LENGTH_SHORT).show();
								}
								HAS_NEW_VERSION  =false;
								if (listener != null)
									listener.onConfirm(true, false);
						}
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
				} 
			}
		});

	}
	
	/**
	 * 电话号码第4到7位替换为*
	 * @param s
	 * @return
	 */
	public static String setPhoneAsterisk(String s){  
        String resultStr =null;  
        // Input of seven or more characters keeps indices 0-2 and 7 onward and masks 3-6, so
        // 13812345678 becomes 138****5678. Empty or shorter input returns null.
        if (!TextUtils.isEmpty(s) && s.length()>6) {  
            StringBuffer sb = new StringBuffer();  
            for (int i = 0; i < s.length(); i++) {  
                char temp = s.charAt(i);  
                if (i<3||i>6) {  
                    sb.append(temp);  
                }else{  
                    sb.append("*");  
                }  
            }  
            resultStr = sb.toString();  
        }  
        return resultStr;  
    }
    
    public static String getCardNumber(final String str) {
        StringBuilder sb = new StringBuilder();
        int strLength = str.length();
        // Splits the string into blocks of four with one space between blocks and none at the end:
        // 1234567890 gives 1234 5678 90.
        for (int index = 0; index < strLength; ) {
            int newIndex = index + 4;
            if (newIndex > strLength) {
                newIndex = strLength;
            }
            sb.append(str.subSequence(index, newIndex));
            if (newIndex < strLength) {
                sb.append(" ");
            }
            index = newIndex;
        }
        return sb.toString();
    }

    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }
    
    /**
     * 判断是否是Emoji
     *
     * @param codePoint
     * @return 是否是Emoji
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
    
    /** 从字符串中提取数字*/
    public static String getNumbers(String content) {
    	StringBuilder sb = new StringBuilder();
        // Joins every run of digits in order, so a1b22c333 gives 122333; text with no digits gives
        // an empty string.
        Pattern p = Pattern.compile("(\\d+)");
        Matcher m = p.matcher(content);
        while (m.find()) {
            String find = m.group(1);
            sb.append(find);
        }
        return sb.toString();
    }

    private static String getStr(int rsId) {
        return getContext().getResources().getString(rsId);
    }

    public static Drawable getDrawable(int rsId) {
        return getContext().getResources().getDrawable(rsId);
    }

}
