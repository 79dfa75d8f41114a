/*
 * Lists the device's images from MediaStore, newest first, in a three-column grid headed by a
 * take-photo cell, and returns the choice to the caller in the "takePhoto" extra. The adapter and
 * the click handler share the paths list and one offset: grid position 0 is the take-photo cell,
 * and position p shows paths[p - 1]. Thumbnails are decoded off the main thread by the shared
 * LocalImageLoader.
 */
package me.gold.day.android.image.photochoice;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.gold.day.util.ScreenUtils;
import me.gold.day.android.base.BaseActivity;
import me.gold.day.android.image.photochoice.loader.LocalImageLoader;

/**
 * Picks a photo: the first cell is 拍照 (extra "takePhoto" = "takePhoto"), the others the phone's photos,
 * newest first (extra "takePhoto" = the photo's path).
 */
public class PhotoSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled once in onCreate, then only read by the adapter and the click handler.
     */
    private List<String> paths = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves the list empty, so the grid shows only the take-photo cell.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new PhotoAdapter());
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With three photos, position 2 returns paths.get(1), while position 0 returns the fixed
        // "takePhoto" marker instead of a path.
        setResult(RESULT_OK, new Intent().putExtra("takePhoto", position == 0 ? "takePhoto" : paths.get(position - 1)));
        finish();
    }

    class PhotoAdapter extends BaseAdapter {

        public int getCount() {
            // One more than the number of photos, to make room for the take-photo cell.
            return paths.size() + 1;
        }

        public Object getItem(int position) {
            return position == 0 ? null : paths.get(position - 1);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is screen width / 3 high, roughly square in three columns; on a
            // 1080-pixel-wide screen that is 360 pixels.
            AbsListView.LayoutParams cell = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.getScreenWidth(PhotoSelectActivity.this) / 3);
            if (position == 0) {
                TextView take = new TextView(PhotoSelectActivity.this);
                take.setText("拍照");
                take.setGravity(Gravity.CENTER);
                take.setBackgroundColor(0xFFDDDDDD);
                take.setLayoutParams(cell);
                return take;
            }
            // convertView may be the take-photo TextView, so it is reused only when it is an
            // ImageView.
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(PhotoSelectActivity.this);
            image.setLayoutParams(cell);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The first call fixes three threads and LIFO order, so the cells the user scrolled to
            // most recently load first.
            LocalImageLoader.getInstance(3, LocalImageLoader.Type.LIFO).loadImage(paths.get(position - 1), image);
            return image;
        }
    }
}
