/*
 * Lets a user attach up to five photos to a task and upload them. On creation it reads the task id
 * and tip flag from the intent extras, shows a loading overlay and asks the server for the task's
 * existing screenshots. Each screenshot is downloaded on its own thread and added to
 * selectedPhotos. Once every download has either succeeded or failed, a handler message removes
 * the overlay and rebuilds the grid. Grid taps open the photo picker or preview, and their results
 * replace selectedPhotos. On commit each photo is shrunk, Base64-encoded and posted together with
 * its path, and the downloaded copies listed in urlPhotos are deleted in onDestroy.
 */
package com.fenretix.spider.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenretix.spider.R;
import com.fenretix.spider.bean.ScreenhotBean;
import com.fenretix.spider.enmu.ErrorType;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.ImageUtils;
import com.fenretix.spider.tools.PictureUtil;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.ViewUtils;
import com.fenretix.spider.tools.save.DownLoadImageService;
import com.fenretix.spider.tools.save.ImageDownLoadCallBack;
import com.fenretix.spider.view.WrapGridView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;
import me.iwf.photopicker.utils.AndroidLifecycleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitPictureActivity extends FragmentActivity implements View.OnClickListener {

    public static final String TAG = CommitPictureActivity.class.getSimpleName();
    /**
     * Read from the "extra.task.id" extra and stays 0 when there are no extras; it is sent as "id"
     * both in the screenshot query and in the upload.
     */
    private int taskId;
    @BindView(R.id.gv_photo)
    WrapGridView gvPhoto;
    @BindView(R.id.btn_commit)
    Button btnCommit;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_bottom_tips)
    TextView tv_bottom_tips;
    /**
     * Cap handed to the picker as its photo count, and used by the adapter to decide whether a
     * trailing add cell is shown.
     */
    private final int MAXCOUNT = 5;
    //准备提交的照片路径集合
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Holds only the paths of downloaded screenshot files, kept apart from selectedPhotos so
     * onDestroy deletes these files and never the gallery photos the user picked.
     */
    private ArrayList<String> urlPhotos = new ArrayList<>();

    //上传照片固定格式
    private LinkedList<String> fill_name = new LinkedList<>();
    /**
     * Parallel to fill_name: the encoded image at index i belongs to the path at index i of
     * fill_name; both lists are cleared and rebuilt on every commit.
     */
    private LinkedList<String> fill_data = new LinkedList<>();

    /**
     * Replaced with a new instance every time the photo list changes, instead of being notified.
     */
    private GridAdapter adapter;

    private View loadingView;
    @BindView(R.id.ll_loading)
    LinearLayout ll_loading;
    /**
     * Created lazily on the first onDownLoad call and shared by every download, so a single
     * counter of answers covers all of them.
     */
    private ImageDownLoadCallBack callBack;
    /**
     * Comes from the "is_sm_screenshot" extra and defaults to false; it only decides whether the
     * bottom tip is visible.
     */
    private boolean isShow;

    /**
     * Screenshot items returned by the server; their count is the target that the download
     * callbacks compare answers against.
     */
    private List<ScreenhotBean.ItemsBean> urlItem;
    // Screenshot downloads that failed; they count as answered
    private int failedDownloads;

    public CommitPictureActivity() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_picture);
        ButterKnife.bind(this);
        // Must run before startCommitResult, which sends taskId, and before initLoad, which reads
        // isShow.
        getBundle();
        startCommitResult();
        initLoad();
        ivLeft.setImageResource(R.drawable.back_btn_black);
        tvTitle.setText(R.string.submit_task_execute_picture);
        initListener();
    }

    private void initLoad() {
        ll_loading.setVisibility(View.VISIBLE);
        // Registering this activity as the listener makes the overlay clickable, so it takes taps
        // meant for the grid beneath it; onClick has no case for its id, so nothing else happens.
        ll_loading.setOnClickListener(this);
        loadingView = ViewUtils.getLoadingView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_loading.addView(loadingView, params);
        if (isShow) {
            tv_bottom_tips.setVisibility(View.VISIBLE);
        } else {
            tv_bottom_tips.setVisibility(View.GONE);
        }
    }

    /**
     * Reached once per load: when no screenshots exist, on any request failure, or from the
     * handler after the last download answers.
     */
    private void removeLoad() {
        ll_loading.setVisibility(View.GONE);
        ll_loading.removeView(loadingView);
    }

    /**
     * Starts one background download for url and reports back through the shared callback, which
     * runs off the main thread.
     */
    private void onDownLoad(String url) {
        if (callBack == null) {
            callBack = new ImageDownLoadCallBack() {
                @Override
                public void onDownLoadSuccess(File file) {
                    selectedPhotos.add(file.getPath());
                    urlPhotos.add(file.getPath());
                    // When every item has answered, the view update is posted to the handler. For
                    // example, with 3 items, 2 successes and 1 failure, 3 == 2 + 1, so whichever
                    // answer arrives last posts MSG_VISIBLE.
                    if (urlItem.size() == selectedPhotos.size() + failedDownloads) {
                        Message message = new Message();
                        message.what = MSG_VISIBLE;
                        handler.sendMessageDelayed(message, 0);
                    }
                }

                @Override
                public void onDownLoadSuccess(Bitmap bitmap) {

                }

                @Override
                public void onDownLoadFailed() {
                    // Failures are counted as answers so the grid still appears when some
                    // screenshots cannot be fetched.
                    failedDownloads++;
                    if (urlItem.size() == selectedPhotos.size() + failedDownloads) {
                        handler.sendEmptyMessage(MSG_VISIBLE);
                    }
                }
            };
        }
        // 下载图片
        DownLoadImageService service = new DownLoadImageService(getApplicationContext(), url, callBack);
        // 启动图片下载线程
        new Thread(service).start();
    }

    /**
     * Fetches the task's screenshots by id; a non-empty list keeps the overlay up until all
     * downloads answer.
     */
    private void startCommitResult() {
        RequestParams params = new RequestParams();
        params.put("id", taskId);
        TaskMgr.doGet(this,
                PageViewURL.SCREENSHOT_BY_ID,
                params, new DjHttpRespHandler(false) {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            Gson gson = new Gson();
                            ScreenhotBean screenhotBean = gson.fromJson(response, ScreenhotBean.class);
                            urlItem = screenhotBean.items;
                            if (urlItem != null && urlItem.size() > 0) {
                                for (ScreenhotBean.ItemsBean itemsBean : urlItem) {
                                    onDownLoad(itemsBean.large_url);
                                }
                            } else {
                                // With no screenshots the grid shows only the add cell, and the
                                // overlay goes away at once.
                                adapter = new GridAdapter(CommitPictureActivity.this, selectedPhotos);
                                gvPhoto.setAdapter(adapter);
                                removeLoad();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // Each failure path removes the overlay so the user can still pick photos
                        // by hand.
                        removeLoad();
                    }

                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                        removeLoad();
                    }

                    @Override
                    public void onServerError() {
                        super.onServerError();
                        removeLoad();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Deletes only the downloaded screenshot files, including ones the user later
            // deselected. The delete result is ignored and exceptions are swallowed so teardown
            // carries on.
            if (urlPhotos != null && urlPhotos.size() > 0) {
                for (String path : urlPhotos) {
                    File file = new File(path);
                    file.delete();
                }
            }
        } catch (Exception e) {

        }
    }

    private void getBundle() {
        Bundle bd = getIntent().getExtras();
        // Without extras, taskId stays 0 and isShow stays false.
        if (bd != null) {
            taskId = bd.getInt("extra.task.id");
            isShow = bd.getBoolean("is_sm_screenshot", false);
        }
    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        //设置监听器，在监听器中打开图库
        gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With nothing selected, the grid holds just the add cell, so the picker opens
                // with no preselection.
                if (selectedPhotos.size() == 0 || selectedPhotos == null) {
                    PhotoPicker.builder()
                            .setPhotoCount(MAXCOUNT)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(CommitPictureActivity.this, PhotoPicker.REQUEST_CODE);
                } else {
                    //判断是否是添加按钮
                    if (position == selectedPhotos.size()) {
                        // The cell at index size is the add cell; the picker is preloaded with the
                        // current selection so the user edits it up to MAXCOUNT, while any other
                        // cell opens the preview at that photo.
                        PhotoPicker.builder()
                                .setPhotoCount(MAXCOUNT)
                                .setShowCamera(true)
                                .setPreviewEnabled(false)
                                .setSelected(selectedPhotos)
                                .start(CommitPictureActivity.this, PhotoPicker.REQUEST_CODE);
                    } else {

                        PhotoPreview.builder()
                                .setPhotos(selectedPhotos)
                                .setCurrentItem(position)
                                .start(CommitPictureActivity.this);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE) {
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    selectedPhotos.clear();
                    selectedPhotos.addAll(photos);
                }
                adapter = new GridAdapter(this, selectedPhotos);
                gvPhoto.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                //点击提交按钮上传图片给服务器，上传路径为selectedPhotos
                if (selectedPhotos.size() == 0 || selectedPhotos == null) {
                    btnCommit.setEnabled(true);
                    UIUtils.showToastSafe(R.string.least_picture_count);
                } else {
                    // The button stays disabled until the post answers; the error branch and each
                    // failure callback enable it again, and success finishes the activity.
                    btnCommit.setEnabled(false);
                    fill_data.clear();
                    fill_name.clear();
                    if (selectedPhotos != null && selectedPhotos.size() != 0) {
                        // For each selected path, the image is shrunk by
                        // PictureUtil.getSmallBitmap and Base64-encoded, and the full local path
                        // is used as its file name.
                        for (int i = 0; i < selectedPhotos.size(); i++) {
                            Bitmap temp = PictureUtil.getSmallBitmap(selectedPhotos.get(i));
                            if (temp != null) {
                                fill_data.add(ImageUtils.Bitmap2StrByBase64(temp));
                                fill_name.add(selectedPhotos.get(i));
                            } else {
                                fill_data.add(ImageUtils.Bitmap2StrByBase64(temp));
                                fill_name.add(selectedPhotos.get(i));
                            }
                        }
                    }
                    for (int i = 0; i < fill_data.size(); i++) {
                        Log.e("CommitPictureActivity", fill_data.toArray()[i].toString());
                    }

                    UIUtils.showToastSafe("图片正在上传中");
                    // Sends the whole selection in one request to TASK_FEEDBACK_SINGLE.
                    startCommitPicture(PageViewURL.TASK_FEEDBACK_SINGLE);
                }
                break;
            case R.id.rl_left_back:

                // The back arrow asks for confirmation; only Confirm finishes the activity, and
                // Cancel leaves the screen as it is.
                DialogUtils.showMdDialog(this, null, getResources().getString(R.string.not_submit_tips)
                        , null, null,
                        new DialogUtils.OnClickConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                break;
        }
    }

    //按返回键弹出提示框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only if the dialog is
        // confirmed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //执行具体操作
            DialogUtils.showMdDialog(this, null, getResources().getString(R.string.not_submit_tips)
                        , null, null,
                new DialogUtils.OnClickConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            // 由对话框决定是否退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the task id with the name and data lists as arrays. A response with "error" shows that
     * text and enables the button again; one with "result" broadcasts an "action_login" intent,
     * shows "message" and finishes.
     */
    private void startCommitPicture(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        params.put("id", taskId);
        params.put("file_name", fill_name.toArray());
        params.put("file_data", fill_data.toArray());
        TaskMgr.doPost(this,
                pvu,
                params, new DjHttpRespHandler(false) {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            if (responseJson != null && responseJson.has("error")) {
                                btnCommit.setEnabled(true);
                                UIUtils.showToastSafe(responseJson.optString("error"));
                            } else if (responseJson != null && responseJson.has("result")) {
                                sendBroadcast(new Intent("action_login"));
                                UIUtils.showToastSafe(responseJson.optString("message"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        btnCommit.setEnabled(true);
                        Log.i("123456", "onFailure: " + error.toString());
                    }

                    @Override
                    public void onServerError() {
                        super.onServerError();
                        btnCommit.setEnabled(true);
                    }

                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                        btnCommit.setEnabled(true);
                    }
                });
    }

    /**
     * 照片适配器
     */
    public class GridAdapter extends BaseAdapter {

        /**
         * In this activity it is always given selectedPhotos itself, so a deletion here also
         * removes the photo from what commit uploads.
         */
        private ArrayList<String> photoPaths = new ArrayList<>();
        private boolean shape;
        private boolean isClick = true; // 防重复点击
        private Context mContext;

        public GridAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        public GridAdapter(Context context, ArrayList<String> photoPaths) {
            this.photoPaths = photoPaths;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        private LayoutInflater inflater;
        private List<ScreenhotBean.ItemsBean> list = new ArrayList<ScreenhotBean.ItemsBean>();
        private boolean isCommit = false;

        @Override
        public int getCount() {
            // Adds one cell for the add button until MAXCOUNT is reached; for example, 3 photos
            // give 4 cells, and 5 photos give 5 cells with no add cell.
            return photoPaths.size() >= MAXCOUNT ? photoPaths.size() : photoPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Recycled views keep their ViewHolder in the tag, so the lookups run only when a cell
            // is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_state, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //如果路径集合为空，则只显示加号按钮
            if (photoPaths.size() == 0) {
                if (position == 0) {
                    holder.iv_delete.setVisibility(View.GONE);
                } else {
                    holder.iv_delete.setVisibility(View.VISIBLE);
                }
            } else if (photoPaths.size() < MAXCOUNT) {
                if (position == photoPaths.size()) {
                    holder.iv_delete.setVisibility(View.GONE);
                } else {
                    holder.iv_delete.setVisibility(View.VISIBLE);
                }
            } else {
                holder.iv_delete.setVisibility(View.VISIBLE);
            }

            //点击删除图片
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClick) {
                        isClick = false;
                        if (photoPaths.size() > 0) {
                            photoPaths.remove(photoPaths.get(position));
                            notifyDataSetChanged();
                        }
                        isClick = true;
                    }
                }
            });

            // The cell right after the last photo gets the add-button image, stretched with
            // FIT_XY.
            if (position == photoPaths.size()) {
                if (position == MAXCOUNT) {
                    holder.image.setVisibility(View.GONE);
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.add_picture_btn));
                }
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Photo cells load the local file through Glide with a 10% thumbnail first;
                // loading is skipped when AndroidLifecycleUtils.canLoadImage rejects the view's
                // context.
                Uri uri = Uri.fromFile(new File(photoPaths.get(position)));
                boolean loadImageEnable = AndroidLifecycleUtils.canLoadImage(holder.image.getContext());
                if (loadImageEnable) {
                    Glide.with(mContext)
                            .load(uri)
                            .centerCrop()
                            .thumbnail(0.1f)
                            .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                            .error(R.drawable.__picker_ic_broken_image_black_48dp)
                            .into(holder.image);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public ImageView iv_delete;
        }

    }

    /**
     * The only message the handler acts on; it is sent by the download callback once every
     * screenshot has answered.
     */
    private static final int MSG_VISIBLE = 1;


    /**
     * Created with no Looper argument while the activity is being constructed, so it runs on the
     * main thread; this lets the download threads hand view updates over to it.
     */
    private Handler handler = new Handler() {// handler接收到消息后就会执行此方法
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_VISIBLE:
                    removeLoad();
                    adapter = new GridAdapter(CommitPictureActivity.this, selectedPhotos);
                    gvPhoto.setAdapter(adapter);
                    break;
            }
        }
    };
}
