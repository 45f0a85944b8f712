/*
 * Shows every image MediaStore lists, newest first, in one flat three-column grid, and returns the
 * ticked paths under KEY_SELECTED_PHOTOS when the done label is tapped. The PhotoPicker library's
 * picker instead sorts the images by folder and lets the user switch folders from a popup list.
 */
package me.iwf.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Stand-in for the PhotoPicker library's picker screen (the library is not on Maven Central).
 * Here it lists the images MediaStore knows on the device's storage (photos passed in as already
 * ticked come first), lets the user tick up to the set count, can take a new photo with the
 * camera app, and on "完成" returns the ticked paths under PhotoPicker.KEY_SELECTED_PHOTOS.
 * Its UI is built in code.
 */
public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_STORAGE = 2;

    private int maxCount;
    private boolean showCamera;
    private boolean previewEnabled;
    private final ArrayList<String> photos = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private final PhotoAdapter adapter = new PhotoAdapter();
    private TextView doneView;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        showCamera = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        previewEnabled = intent.getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, true);
        ArrayList<String> original = intent.getStringArrayListExtra(PhotoPicker.EXTRA_ORIGINAL_PHOTOS);
        if (original != null) {
            selected.addAll(original);
        }

        doneView = barText(this, "");
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(dp(this, 2));
        grid.setVerticalSpacing(dp(this, 2));
        grid.setAdapter(adapter);
        // A tap on a photo ticks or unticks it here. In the PhotoPicker library a tap on the photo
        // opens the preview, and only the check box in its corner ticks it.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    toggle(photos.get(position - (showCamera ? 1 : 0)));
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!previewEnabled || (showCamera && position == 0)) {
                    return false;
                }
                ArrayList<String> one = new ArrayList<>();
                one.add(photos.get(position - (showCamera ? 1 : 0)));
                // Previews only the pressed photo. The library's picker opens its preview over the
                // whole folder, starting at the pressed position.
                PhotoPreview.builder().setPhotos(one).start(PhotoPickerActivity.this);
                return true;
            }
        });
        setContentView(screen(this, "选择图片", doneView, grid));
        updateDone();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        loadPhotos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    /** Ticked photos first (they may lie outside MediaStore), then MediaStore's images, newest first. */
    private void loadPhotos() {
        LinkedHashSet<String> paths = new LinkedHashSet<>(selected);
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">0", null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    paths.add(cursor.getString(0));
                }
            }
        } catch (RuntimeException e) {
            // Storage not readable: only the photos passed in are listed.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        photos.clear();
        photos.addAll(paths);
        adapter.notifyDataSetChanged();
    }

    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        doneView.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    /** The camera app writes into a new MediaStore row; its path is added and ticked. */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (RuntimeException e) {
            cameraUri = null;
        }
        if (cameraUri == null || intent.resolveActivity(getPackageManager()) == null) {
            dropCameraRow();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK) {
            Cursor cursor = getContentResolver().query(cameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (path == null) {
            dropCameraRow();
            return;
        }
        cameraUri = null;
        photos.add(0, path);
        if (selected.size() < maxCount) {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void dropCameraRow() {
        if (cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    TextView camera = barText(context, "拍照");
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(Color.rgb(0x55, 0x55, 0x55));
                    convertView = new SquareFrame(context);
                    ((SquareFrame) convertView).addView(camera, new FrameLayout.LayoutParams(-1, -1));
                }
                return convertView;
            }
            SquareFrame cell = (SquareFrame) convertView;
            if (cell == null) {
                cell = new SquareFrame(context);
                cell.image = new ImageView(context);
                cell.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.image.setBackgroundColor(Color.LTGRAY);
                cell.addView(cell.image, new FrameLayout.LayoutParams(-1, -1));
                cell.mark = new TextView(context);
                cell.mark.setGravity(Gravity.CENTER);
                cell.mark.setTextColor(Color.WHITE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(context, 24), dp(context, 24), Gravity.TOP | Gravity.END);
                lp.setMargins(0, dp(context, 4), dp(context, 4), 0);
                cell.addView(cell.mark, lp);
            }
            String path = photos.get(position - (showCamera ? 1 : 0));
            Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into(cell.image);
            int order = selected.indexOf(path);
            // Ticked: its order number on blue; not ticked: an empty grey mark.
            cell.mark.setText(order >= 0 ? String.valueOf(order + 1) : "");
            cell.mark.setBackgroundColor(order >= 0 ? Color.rgb(0x1E, 0x88, 0xE5) : Color.argb(0x88, 0, 0, 0));
            return cell;
        }
    }

    /** A grid cell as tall as it is wide. */
    static class SquareFrame extends FrameLayout {

        ImageView image;
        TextView mark;

        SquareFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static TextView barText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setPadding(dp(context, 12), 0, dp(context, 12), 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    /** A dark title bar ("返回", title, optional action) over the content. */
    static LinearLayout screen(final Activity activity, String title, TextView action, View content) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        TextView back = barText(activity, "返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        bar.addView(back, new LinearLayout.LayoutParams(-2, -1));
        TextView titleView = barText(activity, title);
        titleView.setId(android.R.id.title);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, -1, 1));
        if (action != null) {
            bar.addView(action, new LinearLayout.LayoutParams(-2, -1));
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        root.addView(bar, new LinearLayout.LayoutParams(-1, dp(activity, 48)));
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
        return root;
    }
}
