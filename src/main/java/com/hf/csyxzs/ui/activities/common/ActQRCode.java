/*
 * Scans a chosen picture for a QR code and acts on the text it holds. A path from the intent or
 * from the picker's result flows into scan, which loads the file, shows it in iv and passes the
 * bitmap to decode. When text comes back it is shown in tvResult and passed to open, which routes
 * it by kind of link. iv and tvResult must already be bound, which holds because init() runs only
 * after the views are set.
 */
package com.hf.csyxzs.ui.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.common.ActWebHtml;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Reads a QR code from a picture and opens the link it holds. The picture comes from the extra
 * "path" or from the image picker, which offers the camera.
 */
@EActivity(R.layout.act_qrcode)
public class ActQRCode extends BaseActivity {

    /**
     * Request code that ties the picker's result in onActivityResult back to pick().
     */
    private static final int SELECT_IMAGE = 997;

    @ViewById(R.id.iv)
    ImageView iv;
    @ViewById(R.id.tv_result)
    TextView tvResult;

    @AfterViews
    void init() {
        // With no "path" extra the screen just waits for the pick button.
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            scan(path);
        }
    }

    @Click(R.id.btn_pick)
    void pick() {
        Intent it = new Intent(context, MultiImageSelectorActivity.class);
        it.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // Limits the picker to one picture, so only one path is expected back.
        it.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        it.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, 0);
        startActivityForResult(it, SELECT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is ignored if the user cancelled, if data is missing or if the request code
        // belongs to another request.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            // Only the first path is scanned; an empty list does nothing.
            if (paths != null && paths.size() > 0) {
                scan(paths.get(0));
            }
        }
    }

    private void scan(String path) {
        // decodeFile gives null for a missing or unreadable file, and that case ends the scan with
        // a toast before any view changes.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            toast("无法读取图片");
            return;
        }
        iv.setImageBitmap(bitmap);
        String text = decode(bitmap);
        // On a null result the picture stays shown with a notice, and open is not called.
        if (text == null) {
            tvResult.setText("未识别到二维码");
            return;
        }
        tvResult.setText(text);
        open(text);
    }

    /**
     * Returns the text of the code in the bitmap, or null when none is found.
     */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel; for example, a 1000×800 picture needs 800,000 ints, about 3.2 MB.
        int[] pixels = new int[width * height];
        // The stride equals width, so the rows are packed end to end, which is the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader spend more time looking for a code in the picture.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * A web link opens in the app's web page screen; another link goes to the system. Plain text
     * stays shown on the screen.
     */
    private void open(String text) {
        // isNetworkUrl is true for http and https links, which go to ActWebHtml with a fixed
        // title.
        if (URLUtil.isNetworkUrl(text)) {
            Intent it = new Intent(context, ActWebHtml.class);
            it.putExtra("title", "扫一扫");
            it.putExtra("url", text);
            startActivity(it);
        } else {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
            // Text with no scheme, such as "hello", or one no installed app handles, is not
            // started. A link such as "tel:123" has the scheme "tel" and opens if some app
            // resolves it.
            if (Uri.parse(text).getScheme() != null && it.resolveActivity(getPackageManager()) != null) {
                startActivity(it);
            }
        }
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }
}
