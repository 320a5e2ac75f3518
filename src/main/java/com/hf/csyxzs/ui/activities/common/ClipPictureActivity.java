package com.hf.csyxzs.ui.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture named by the extra "path" to its centre square, scales it to an avatar size
 * and returns the JPEG written to the cache dir under the extra "path".
 */
public class ClipPictureActivity extends Activity {

    private static final int SIZE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        // A missing extra and an undecodable file both end with RESULT_CANCELED.
        Bitmap src = path == null ? null : BitmapFactory.decodeFile(path);
        if (src == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int side = Math.min(src.getWidth(), src.getHeight());
        // The square is taken from the centre. For example, 4000x3000 gives side 3000 with offsets
        // x=500 and y=0.
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
        Bitmap avatar = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        // The timestamp gives every run a new file, and earlier files stay in the cache dir.
        File out = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // The picture is written as a JPEG at quality 90.
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", out.getAbsolutePath()));
        finish();
    }
}
