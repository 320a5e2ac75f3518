// Stand-in for multi-image-selector's MultiImageSelectorActivity: lists the device's images (MediaStore) and returns the chosen paths.
package me.nereo.multi_image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Extras: EXTRA_SELECT_COUNT (most images, default 9), EXTRA_SELECT_MODE (MODE_MULTI, the default,
 * or 0 for one image: a tap returns it), EXTRA_SHOW_CAMERA (a "拍照" button whose photo is returned
 * alone). The result is RESULT_OK with EXTRA_RESULT, an ArrayList of absolute file paths.
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_MULTI = 1;

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;

    private final ArrayList<String> paths = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    private Button done;
    private int maxCount;
    private boolean multi;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        root.addView(bar);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(v -> takePhoto());
            bar.addView(camera);
        }
        // Each image appears only as its file path, as a line of text in a ListView, in this stub,
        // whereas the multi-image-selector library shows a grid of image thumbnails to pick from.
        list = new ListView(this);
        if (multi) {
            done = new Button(this);
            done.setOnClickListener(v -> finishWith(checkedPaths()));
            bar.addView(done);
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths);
        } else {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onImageClick(position));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();

        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[] {permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    /** The newest images first. */
    private void loadImages() {
        paths.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    private void onImageClick(int position) {
        if (!multi) {
            ArrayList<String> result = new ArrayList<>();
            result.add(paths.get(position));
            finishWith(result);
            return;
        }
        if (list.isItemChecked(position) && checkedPaths().size() > maxCount) {
            list.setItemChecked(position, false);
            Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
        }
        updateDone();
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> result = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked != null && checked.get(i)) {
                result.add(paths.get(i));
            }
        }
        return result;
    }

    private void updateDone() {
        if (done != null) {
            done.setText("完成(" + checkedPaths().size() + "/" + maxCount + ")");
        }
    }

    /** The camera app writes the photo into a new MediaStore image, whose file is then returned. */
    private void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (photoUri == null) {
            Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            getContentResolver().delete(photoUri, null, null);
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA || photoUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            getContentResolver().delete(photoUri, null, null);
            return;
        }
        Cursor cursor = getContentResolver().query(photoUri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ArrayList<String> result = new ArrayList<>();
                result.add(cursor.getString(0));
                finishWith(result);
            }
            cursor.close();
        }
    }

    private void finishWith(ArrayList<String> result) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }
}
