/*
 * Shows the given photo paths as full-screen pages with an "n/total" title and sets no result when
 * left. The PhotoPicker library's preview differs: its back press returns the photo list under
 * KEY_SELECTED_PHOTOS.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the PhotoPicker library's preview screen (the library is not on Maven Central).
 * Here it shows the given photos, one page each, opening at the given one; the title shows
 * "n/total". It changes nothing, so it returns no result. Its UI is built in code.
 */
public class PhotoPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> given = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        final ArrayList<String> photos = given != null ? given : new ArrayList<String>();

        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                container.addView(image, new ViewGroup.LayoutParams(-1, -1));
                Glide.with(PhotoPagerActivity.this).load(new File(photos.get(position))).fitCenter().into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(PhotoPickerActivity.screen(this, "", null, pager));
        final TextView title = (TextView) findViewById(android.R.id.title);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                title.setText((position + 1) + "/" + photos.size());
            }
        });
        int current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);
        pager.setCurrentItem(current, false);
        title.setText(photos.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + photos.size());
    }
}
