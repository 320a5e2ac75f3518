/*
 * Lets a logged-in user write a rating and review for the app given by the appId extra, optionally
 * with up to four photos, and upload it. init wires the rating bar and text box into a rule that
 * enables the send button, then builds the photo grid. The grid and the picker result share the
 * imageWrappers list, where an entry with a null photo is the "add" cell. publish compresses large
 * photos on a worker thread before submit sends the multipart request, posts the new comment on
 * the EventBus and closes the screen.
 */
package com.hf.csyxzs.ui.activities.comment;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.event.UserCreateProductCommentEvent;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.ui.activities.account.ActLogin_;
import com.hf.csyxzs.utils.BitmapUtils;
import com.hf.csyxzs.utils.DisplayUtils;
import com.hf.csyxzs.utils.HardwareUtils;
import com.jakewharton.rxbinding.widget.RxRatingBar;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_app_comment_create_v2)
public class ActCommentCreate extends BaseActivity{

    private static final int SELECT_IMAGE = 999;

    /**
     * The fields below are injected by AndroidAnnotations, and only after that can init run.
     */
    @ViewById(R.id.btn_send) Button btnSend;
    @ViewById(R.id.rb) RatingBar rb;
    @ViewById(R.id.edit_content) EditText editContent;
    @ViewById(R.id.grid) GridView gv;

    /**
     * Sent to the server as app_id and copied onto the returned comment.
     */
    @Extra int appId;

    private Observable<Float> obRating;
    private Observable<CharSequence> obContent;

    private KProgressHUD loadingDialog;

    private ImageGridAdapter adapter;
    private int[] gridItemWH;

    private List<String> photoModels;
    private List<ImageWrapper> imageWrappers;


    @AfterViews
    void init(){
        // A guest is sent to the login screen and this screen closes; overridePendingTransition(0,
        // 0) turns off the close animation.
        if(!isLogin()){
            ActLogin_.intent(context).start();
            finish();
            overridePendingTransition(0, 0);
        } else {
            // The shared stream connects only once it has two subscribers: combineLatest below and
            // the clamp that keeps the rating above 0. Until then neither of them gets rating
            // changes.
            obRating = RxRatingBar.ratingChanges(rb).publish().autoConnect(2);
            obContent = RxTextView.textChanges(editContent);

            // btn_send Enable 校验提交
            Observable.combineLatest(
                    obRating, obContent,
                    (rating, content) -> rating > 0 && content.length() >= 3 && content.length() <= 300)
                    .subscribe(enable -> btnSend.setEnabled(enable));

            // 保证评分大于0
            obRating.subscribe(rating -> {
                // A rating of 0 is pushed back to 1, so the send button's rating > 0 rule can only
                // fail before the first change.
                if(rating == 0){
                    rb.setRating(1f);
                }
            });

            initGridImages();

            btnSend.setOnClickListener(view -> publish());
        }
    }

    /**
     * Handles the image picker's reply, which carries the selected file paths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && requestCode == SELECT_IMAGE){
            List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            // Each path becomes a new wrapper after the existing ones. sortImageGrids then moves
            // the "add" cell to the end, or drops it once four photos are held.
            if(paths != null && paths.size() > 0) {
                for (String path : paths) {
                    ImageWrapper iw = new ImageWrapper();
                    iw.photo = path;
                    imageWrappers.add(iw);
                }
                sortImageGrids();
                gv.setAdapter(adapter);
            }
        }
    }

    /**
     * Also bound by setOnClickListener in init. Both reach this method.
     */
    @Click(R.id.btn_send)
    void publish(){
        String content = editContent.getText().toString();
        loadingDialog = KProgressHUD.create(this)
                .setLabel("发表评价中...")
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();

        Map<String, TypedString> params = new HashMap<>();
        params.put("app_id", new TypedString("" + appId));
        params.put("content", new TypedString(content));
        params.put("star", new TypedString("" + rb.getRating()));
        params.put("phone_model", new TypedString(HardwareUtils.getPhoneModel()));

        // Scans the photos first, so the worker thread starts only when a file needs shrinking.
        boolean isNeedZip = false;
        if(imageWrappers != null){
            for(int i = 0; i < imageWrappers.size(); i++){
                ImageWrapper iw = imageWrappers.get(i);
                if(iw.photo != null){
                    File file = new File(iw.photo);
                    // 500 * 1024 = 512000 bytes. A 600 KB photo is marked for compression, while a
                    // 400 KB photo is sent as it is.
                    if(file.length() >= 500 * 1024){
                        iw.needZip = true;
                        isNeedZip = true;
                    }
                }
            }
        }
        // Compression runs off the UI thread. submit goes back to it through runOnUiThread because
        // it touches the dialog and the activity.
        if(isNeedZip){
            new Thread(() -> {
                for(int i = 0; i < imageWrappers.size(); i++){
                    ImageWrapper iw = imageWrappers.get(i);
                    // isZip stops a photo that was already replaced by its compressed copy from
                    // being compressed again if publish runs a second time.
                    if(iw.photo != null && iw.needZip && !iw.isZip){
                        UUID uuid = UUID.randomUUID();
                        String outputFileDir = getFilesDir().getAbsolutePath() + "/uploads/compresses/";
                        File file = new File(outputFileDir);
                        if (!file.exists()){
                            file.mkdirs();
                        }
                        // The random UUID gives each compressed copy its own file name in the
                        // app's files dir.
                        String outputFilePath = outputFileDir + uuid.toString() + ".jpg";
                        BitmapUtils.compressImage(iw.photo, outputFilePath);
                        iw.photo = outputFilePath;
                        iw.isZip = true;
                    }
                }
                runOnUiThread(() -> submit(params));
            }).start();
        } else {
            submit(params);
        }
    }

    /**
     * Builds the file part from the current photo paths, which may now point to compressed copies,
     * and sends everything in one request.
     */
    private void submit(Map<String, TypedString> params){
        // An identity map with a new String for each key allows several entries all named
        // "pics[]". A HashMap would keep only the last one.
        Map<String, TypedFile> files = new IdentityHashMap<>();
        if(imageWrappers != null){
            for(int i = 0; i < imageWrappers.size(); i++){
                ImageWrapper iw = imageWrappers.get(i);
                if(iw.photo != null){
                    files.put(new String("pics[]"), new TypedFile("image/jpeg", new File(iw.photo)));
                }
            }
        }
        api.createComment(params, files)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ar -> {
                    // The progress dialog is dismissed on every path: success, server error and
                    // network failure.
                    loadingDialog.dismiss();
                    if(ar.isSuccess()){
                        ar.getResult().setAppId(appId);
                        // Other screens can learn of the new comment, which now carries the app
                        // id, through this event.
                        EventBus.getDefault().post(new UserCreateProductCommentEvent(ar.getResult()));

                        finish();
                    } else {
                        toast("发表评价失败：" + ar.getError());
                    }
                }, throwable -> {
                    loadingDialog.dismiss();
                    toastNetworkError();
                    throwable.printStackTrace();
                });
    }

    /**
     * Asks before leaving only when text was entered or imageWrappers holds a photo; otherwise
     * closes directly.
     */
    @Click(R.id.btn_view_back)
    void back(){
        boolean hasImage = false;
        if(imageWrappers != null){
            for(ImageWrapper iw : imageWrappers){
                // TextUtils.isEmpty treats the null "add" cell as no photo.
                if(!TextUtils.isEmpty(iw.photo)){
                    hasImage = true;
                    break;
                }

            }
        }
        if(!TextUtils.isEmpty(editContent.getText().toString()) || hasImage){
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("您的评论尚未发布，确定退出吗？")
                    .setPositiveButton("退出", (di, i) -> finish())
                    .setNegativeButton("取消", (di, i) -> {})
                    .create().show();
        } else {
            finish();
        }
    }

    /**
     * Sizes the grid cells and builds the starting list, which ends with an "add" cell while it
     * holds fewer than four entries.
     */
    private void initGridImages(){
        gridItemWH = BitmapUtils.getDrawableWH(this, R.drawable.plus_picuter);
        // The cell is square and is a quarter of the screen width after five 10dp gaps. With a
        // 1080px screen where 10dp is 30px, (1080 - 150) / 4 = 232px.
        gridItemWH[0] = (int)((DimenProvider.getInstance().getScreenSize()[0] - DisplayUtils.dip2px(context, 10.0F) * 5) / 4.0F);
        gridItemWH[1] = gridItemWH[0];

        imageWrappers = new ArrayList<>();
        if(photoModels != null && photoModels.size() > 0){
            for(String photo : photoModels){
                ImageWrapper wrapper = new ImageWrapper();
                wrapper.photo = photo;
                imageWrappers.add(wrapper);
            }
        }

        if(imageWrappers.size() < 4){
            imageWrappers.add(new ImageWrapper());
        }

        adapter = new ImageGridAdapter();

        gv.setColumnWidth(gridItemWH[0]);
        gv.setAdapter(adapter);

        gv.setOnItemClickListener((parent, view, position, id) -> {
            ImageWrapper iw = imageWrappers.get(position);
            // Tapping the "add" cell opens the multi-image picker. It allows only as many picks as
            // free slots, so with one photo held, 4 - 1 = 3.
            if(iw.photo == null){
                int imagesCount = 0;
                for(ImageWrapper imageWrapper : imageWrappers){
                    if(imageWrapper.photo != null){
                        imagesCount++;
                    }
                }
                Intent it = new Intent(context, MultiImageSelectorActivity.class);
                it.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                it.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 4 - imagesCount);
                it.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);

                startActivityForResult(it, SELECT_IMAGE);
            } else {
                List<String> paths = new ArrayList<>();
                for(ImageWrapper imageWrapper: imageWrappers){
                    if(imageWrapper.photo != null){
                        paths.add(imageWrapper.photo);
                    }
                }
            }
        });
    }

    /**
     * Keeps at most one "add" cell, always at the end. It removes the first empty wrapper, then
     * appends a new one only while the list has fewer than four entries. If no empty wrapper is
     * found, for example after a delete from a full grid, one is appended.
     */
    private void sortImageGrids(){
        ImageWrapper needRemoveImageWrapper = null;
        for(ImageWrapper iw : imageWrappers){
            if(TextUtils.isEmpty(iw.photo)){
                needRemoveImageWrapper = iw;
                break;
            }
        }
        if(needRemoveImageWrapper != null){
            imageWrappers.remove(needRemoveImageWrapper);
            if(imageWrappers.size() < 4){
                imageWrappers.add(new ImageWrapper());
            }
        } else {
            imageWrappers.add(new ImageWrapper());
        }
    }

    /**
     * Renders imageWrappers directly, so any change to the list needs the adapter to be reset on
     * gv.
     */
    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageWrappers.size();
        }

        @Override
        public Object getItem(int position) {
            return imageWrappers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageWrapper iw = imageWrappers.get(position);
            ImageView img; Button btnDelete;
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.holder_publish_comment_grid, parent, false);
                img = (ImageView) convertView.findViewById(R.id.img);
                btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
            } else{
                img = (ImageView) convertView.findViewById(R.id.img);
                btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
            }

            // Forces each cell's image to the square size found in initGridImages, including
            // recycled views.
            if(img.getLayoutParams().width != gridItemWH[0]) {
                img.getLayoutParams().width = gridItemWH[0];
                img.getLayoutParams().height = gridItemWH[1];
            }

            if(TextUtils.isEmpty(iw.photo)){
                btnDelete.setVisibility(View.GONE);
                img.setScaleType(ImageView.ScaleType.CENTER);
                img.setImageResource(R.drawable.sel_btn_publish_comment_grid_photo);
            } else{
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                btnDelete.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("file://" + iw.photo, img);
            }

            // Set again on every bind because recycled views would otherwise delete the wrong
            // wrapper. Resetting the adapter redraws all cells after the list shrinks.
            btnDelete.setOnClickListener(v -> {
                imageWrappers.remove(iw);
                sortImageGrids();
                gv.setAdapter(adapter);
            });

            return convertView;
        }
    }

    /**
     * photo is a local file path, or null for the "add" cell. needZip marks a file of at least
     * 512000 bytes, and isZip marks that photo already points at its compressed copy.
     */
    public static class ImageWrapper{
        public String photo;

        protected boolean needZip;
        protected boolean isZip;
    }
}
