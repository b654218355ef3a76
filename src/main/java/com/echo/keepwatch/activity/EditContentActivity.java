/*
 * Runs the screen for writing a post about a movie, a standalone post, or an edit of an existing
 * post passed in the intent. It gathers text, a horizontal list of labels, a three-column grid of
 * up to nine pictures, and two switches. The picture list holds both already uploaded AVFiles and
 * newly picked content Uris. On save, uploadImg walks that list in order: it uploads each Uri as a
 * PNG AVFile, carries existing AVFiles over into picFileList, and calls submitContent only after
 * the last picture. Removed pictures that were already uploaded are queued in needDelList and
 * deleted once the content saves. The picker, crop and label screens report back through
 * onActivityResult using the request codes held in fields.
 */
package com.echo.keepwatch.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.logic.ContentType;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.util.AndroidBug5497Workaround;
import com.echo.keepwatch.util.BitmapHelper;
import com.echo.keepwatch.util.FilesHelper;
import com.echo.keepwatch.util.SPManager;
import com.echo.navigationbar.utils.UiUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Both adapters are inner classes that read and change imgList and labelList directly, so any
 * change to those lists must be followed by a notify call on the matching adapter.
 */
public class EditContentActivity extends BaseActivity implements View.OnClickListener {

    private View rootView;
    private MovieObj movie;
    private ContentObj myContent;
    private ImageView ivFinish;
    private TextView tvPageTitle;
    private ImageView ivSave;
    private EditText etArticleContent;
    private RecyclerView rvContentLabel;
    private RecyclerView rvContentImg;
    private SwitchCompat switchOpen;
    private SwitchCompat switchAnonymity;

    /**
     * The default true is overwritten in setContentView before initView reads it.
     */
    private boolean isWithMovie = true;//标记是否跟随电影
    private LabelAdapter labelAdapter;
    private ImgAdapter imgAdapter;
    /**
     * Holds AVFile entries taken from the edited content and Uri entries picked on this screen.
     * The adapter and uploadImg branch on instanceof, so no other type may be added.
     */
    private List<Object> imgList;
    private List<ContentLabelObj> labelList = new ArrayList<>();
    private GridLayoutManager mLayoutManager;

    /**
     * These request codes are compared with == in onRequestPermissionsResult and onActivityResult.
     * Any code other than ADD_LABEL falls into the picture branch there.
     */
    private int REQUEST_PERMISSION = 0;
    private int CHOOSE_PIC = 1;
    private int CROP_PIC = 2;
    private int ADD_LABEL = 3;
    /**
     * Built by uploadImg in the same order as imgList and reset to null at the start of every
     * submit. It stays null when there are no pictures.
     */
    private List<AVFile> picFileList;
    /**
     * Name of the crop output file, taken from uptimeMillis plus ".png", so each crop writes a new
     * file.
     */
    private String imgName = "";
    /**
     * Created lazily the first time an uploaded picture is removed. Its files are deleted only
     * after a successful save.
     */
    private List<AVFile> needDelList;

    @Override
    public View setContentView() {
        hideToolbar(true);
        movie = getIntent().getParcelableExtra("movie");
        myContent = getIntent().getParcelableExtra("myContent");
        if (movie != null) {
            //是跟随电影来评论的
            isWithMovie = true;
        } else {
            isWithMovie = false;
        }
        rootView = View.inflate(activity, R.layout.activity_edit_content, null);
        initView();
        return rootView;
    }

    private void initView() {
        imgList = new ArrayList<>();

        ivFinish = rootView.findViewById(R.id.iv_finish);
        tvPageTitle = rootView.findViewById(R.id.tv_title);
        ivSave = rootView.findViewById(R.id.iv_save);
        etArticleContent = rootView.findViewById(R.id.et_article_content);
        switchOpen = rootView.findViewById(R.id.switch_open);
        switchAnonymity = rootView.findViewById(R.id.switch_anonymity);

        rvContentImg = rootView.findViewById(R.id.rv_content_img);
        // The three columns match the division by 3 in ImgAdapter's cell size.
        mLayoutManager = new GridLayoutManager(activity, 3);
        rvContentImg.setLayoutManager(mLayoutManager);
        if (imgAdapter == null) {
            imgAdapter = new ImgAdapter();
        }
        rvContentImg.setAdapter(imgAdapter);

        rvContentLabel = rootView.findViewById(R.id.rv_content_label);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvContentLabel.setLayoutManager(manager);
        if (labelAdapter == null) {
            labelAdapter = new LabelAdapter();
        }
        rvContentLabel.setAdapter(labelAdapter);

        ivFinish.setOnClickListener(view -> finish());

        ivSave.setOnClickListener(view -> {
            submit();
        });

        // Editing: the title, text, pictures, labels and switches are filled from the passed
        // content.
        if (myContent != null) {
            //是编辑已有的评论
            if (isWithMovie) {
                tvPageTitle.setText("编辑评论");
            } else {
                tvPageTitle.setText("编辑动态");
            }

            String content = myContent.getContent();
            if (content != null) {
                etArticleContent.setText(content);
            }

            // Existing pictures enter imgList as AVFiles. They are therefore reused without upload
            // on save, and removing one queues it for deletion.
            List<AVFile> pics = myContent.getPics();
            if (imgList == null) {
                imgList = new ArrayList<>();
            }
            if (pics != null) {
                imgList.addAll(pics);
            }
            imgAdapter.notifyDataSetChanged();


            List<ContentLabelObj> label = myContent.getLabel();
            if (label != null) {
                // labelList becomes the list returned by getLabel, so later adds and removes work
                // on that list.
                labelList = label;
            }
            labelAdapter.notifyDataSetChanged();

            switchOpen.setChecked(myContent.isOpen());
            switchAnonymity.setChecked(myContent.isAnonymity());
        } else {
            //新评论
            if (isWithMovie) {
                // A new post with a movie relies on movie being non-null, which isWithMovie
                // guarantees here.
                tvPageTitle.setText("评论《" + movie.getTitle() + "》");
            } else {
                tvPageTitle.setText("发表动态");
            }

        }

        AndroidBug5497Workaround.assistActivity(this);
    }


    @Override
    public void onClick(View view) {

    }


    /**
     * The holder has a thumbnail, a delete button, and an add overlay. The overlay is shown only
     * on the add cell.
     */
    public static class ImgViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView sdvImg;
        public ImageView ivImgDel;
        public FrameLayout flImgAdd;
        public ImageView ivImgAdd;

        public ImgViewHolder(View itemView) {
            super(itemView);
            sdvImg = itemView.findViewById(R.id.sdv_img);
            ivImgDel = itemView.findViewById(R.id.iv_img_del);
            flImgAdd = itemView.findViewById(R.id.fl_img_add);
            ivImgAdd = itemView.findViewById(R.id.iv_img_add);
        }
    }

    /**
     * Positions 0 to size-1 show pictures. While fewer than nine are present, one extra add cell
     * sits at position size.
     */
    private class ImgAdapter extends RecyclerView.Adapter<ImgViewHolder> {

        @Override
        public ImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_content_img, parent, false);
            return new ImgViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImgViewHolder holder, final int position) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.sdvImg.getLayoutParams();
            // Cells take the window width less 48dp, split three ways. If 48dp is 144px on a
            // 1080px screen, each cell is (1080-144)/3 = 312px square.
            final int imgSize = (UiUtils.getWindowWidth(activity) - UiUtils.dip2px(activity, 48.0F)) / 3;
            layoutParams.width = imgSize;
            layoutParams.height = imgSize;
            holder.sdvImg.setLayoutParams(layoutParams);
            holder.ivImgAdd.setLayoutParams(layoutParams);
            // Recycled holders may come from either cell kind, so flImgAdd is set VISIBLE or GONE
            // on every bind.
            if (getItemViewType(position) == 1) {
                //最后一行显示一个添加图片按钮
                holder.flImgAdd.setVisibility(View.VISIBLE);
                holder.flImgAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without storage permission a request is made instead, and
                        // onRequestPermissionsResult opens the picker once it is granted.
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_PERMISSION);
                        } else {
                            choosePic();
                        }
                    }
                });
            } else {
                // obj and position are captured at bind time. Every removal calls
                // notifyDataSetChanged, which rebinds all cells, so the captured positions are
                // refreshed.
                final Object obj = imgList.get(position);
                holder.flImgAdd.setVisibility(View.GONE);
                holder.ivImgDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only uploaded AVFiles need a server-side delete. A picked Uri was never
                        // uploaded, so it is just dropped from the list.
                        if (obj instanceof AVFile) {
                            //如果删除的不是刚刚选取的图片，而是已上传过的图片
                            if (needDelList == null) {
                                needDelList = new ArrayList<>();
                            }
                            needDelList.add((AVFile) obj);
                        }
                        imgList.remove(position);
                        imgAdapter.notifyDataSetChanged();
                    }
                });
                //加载缩略图
                if (obj instanceof Uri) {
                    // Local Uris are decoded by Fresco at cell size, and the old controller is
                    // passed in so the view reuses it.
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource((Uri) obj)
                            .setLocalThumbnailPreviewsEnabled(true)
                            .setResizeOptions(new ResizeOptions(imgSize, imgSize))
                            .build();
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                            .setOldController(holder.sdvImg.getController()).build();
                    holder.sdvImg.setController(draweeController);
                } else {
                    AVFile avFile = (AVFile) obj;
                    // Uploaded files are shown through a thumbnail URL sized to the cell instead
                    // of the full image.
                    holder.sdvImg.setImageURI(Uri.parse(avFile.getThumbnailUrl(true, imgSize, imgSize)));
                }
            }
        }


        @Override
        public int getItemViewType(int position) {
            // An empty list gives a single add cell at position 0. Otherwise only the position
            // just past the last picture is the add cell.
            if (imgList.size() == 0 || position == imgList.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // With 4 pictures the count is 5 and position 4 is the add cell. With 9 pictures the
            // count is 9 and no add cell remains.
            if (imgList == null) {
                return 1;
            } else if (imgList.size() < 9) {
                return imgList.size() + 1;
            } else {
                return imgList.size();
            }
        }
    }

    private void choosePic() {
        // The result returns to onActivityResult under CHOOSE_PIC. Camera capture goes through the
        // named file provider.
        Matisse.from(activity)
                .choose(MimeType.ofImage())// 选择 mime 的类型
                .countable(true)
                .maxSelectable(SPManager.instance(activity).getOpenUCrop() ? 1
                        : imgList != null ? 9 - imgList.size() : 9)// 图片选择的最多数量，裁剪时一张
                .capture(true)
                .originalEnable(true)
                .theme(R.style.Matisse_Dracula)
                .captureStrategy(new CaptureStrategy(false, "com.echo.keepwatch.fileProvider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.75F)
                .imageEngine(new GlideEngine())
                .forResult(CHOOSE_PIC);
    }

    /**
     * Writes a lossless PNG into the app file path. UCrop.start(this) returns under
     * UCrop.REQUEST_CROP, which onActivityResult handles.
     */
    private void cropPic(Uri fileUri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorMainStart));
        options.setStatusBarColor(getResources().getColor(R.color.colorMainStart));
        options.setToolbarTitle("裁剪图片");
        options.setHideBottomControls(false);
        //设置压缩参数
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        //设置自由裁剪
        options.setFreeStyleCropEnabled(true);
        imgName = SystemClock.uptimeMillis() + ".png";
        UCrop.of(fileUri, Uri.fromFile(new File(FilesHelper.getAppFilePath(activity), imgName)))
                .withOptions(options)
                .start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Only index 0 is read, matching the single permission requested in ImgAdapter.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePic();
            } else {
                Toast.makeText(activity, "没有权限选取您的图片哦", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_LABEL && data != null) {
            ContentLabelObj labelObj = data.getParcelableExtra("label");
            if (labelObj != null) {
                // A label already present, as judged by contains, is not added twice, but the list
                // is still refreshed.
                if (!labelList.contains(labelObj)) {
                    labelList.add(labelObj);
                }
                labelAdapter.notifyDataSetChanged();
            }
        } else {
            if (data != null) {
                // Picker results are added as content Uris (with the crop switch on, the one picked
                // goes through uCrop first). They stay unuploaded until submit.
                if (requestCode == CHOOSE_PIC) {
                    if (imgList == null) {
                        imgList = new ArrayList<>();
                    }
                    // The crop setting is read again here, so it decides whether the single picked
                    // picture is cropped or added at once.
                    if (SPManager.instance(activity).getOpenUCrop()) {
                        cropPic(Matisse.obtainResult(data).get(0));
                    } else {
                        imgList.addAll(Matisse.obtainResult(data));
                        imgAdapter.notifyDataSetChanged();
                    }
                }
                // A cancelled crop does not add anything. Only RESULT_OK with a crop result
                // appends the output Uri.
                if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                    Uri captureUri = UCrop.getOutput(data);
                    imgList.add(captureUri);
                    imgAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void submit() {
        // Empty text blocks submitting. With pictures present, the upload chain runs first and
        // submits at its end. Each try collects its pictures afresh, so a failed one adds none twice.
        picFileList = null;
        if (TextUtils.isEmpty(etArticleContent.getText().toString())) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (imgList != null && imgList.size() > 0) {
            uploadImg(0);
        } else {
            submitContent();
        }
    }

    /**
     * Reads the file path and the stored rotation from the media provider and returns the decoded
     * bitmap turned upright. With no cursor or no readable path (uCrop's file Uri, a camera capture
     * from the file provider) the picture is read from the Uri itself. Returns null when that fails.
     */
    private Bitmap getBitmap(Uri fileUri) {
        // Uris that the provider cannot describe give a null cursor or missing columns, and those
        // cases fall through to the stream read below.
        Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
        int degree;
        if (null != cursor) {
            cursor.moveToFirst();
            // getColumnIndex returns -1 for a missing column, which the checks below turn into
            // null.
            int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int orientationColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            String path = pathColumn < 0 ? null : cursor.getString(pathColumn);
            String orientation = orientationColumn < 0 ? null : cursor.getString(orientationColumn);
            cursor.close();
            if (path != null && new File(path).canRead()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // The orientation column holds degrees as text. Null or empty is treated as 0,
                // which skips the rotation.
                degree = (orientation != null && !"".equals(orientation)) ? Integer.parseInt(orientation) : 0;
                //旋转图片
                if (degree != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    // 创建新图像
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }
                return bitmap;
            }
        }
        // try-with-resources closes the stream on both return paths.
        try (InputStream in = getContentResolver().openInputStream(fileUri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Callbacks chain the uploads one after another instead of running them in parallel, so
     * picFileList keeps imgList's order. For 5 pictures the loading text runs from (1/5) to (5/5).
     */
    private void uploadImg(final int imgPosition) {
        showLoading("正在上传图片，请稍侯" + "(" + (imgPosition + 1) + "/" + imgList.size() + ")");
        if (picFileList == null) {
            picFileList = new ArrayList<>();
        }
        final AVFile avFile;
        Object obj = imgList.get(imgPosition);
        if (obj instanceof Uri) {
            Bitmap bitmap = getBitmap((Uri) obj);
            // Each upload gets a name from uptimeMillis plus ".png", with the bytes produced by
            // BitmapHelper.getBitmapByte.
            avFile = new AVFile(SystemClock.uptimeMillis() + ".png", BitmapHelper.getBitmapByte(bitmap));
            // Pixel width and height go into the file's metadata alongside the upload.
            avFile.addMetaData("width", bitmap.getWidth());
            avFile.addMetaData("height", bitmap.getHeight());
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // The next step starts only inside the success callback. On failure the
                        // chain stops, the loading is hidden, and the pictures already collected
                        // are dropped at the next submit.
                        picFileList.add(avFile);
                        if (imgPosition == imgList.size() - 1) {
                            //最后一张
                            submitContent();
                        } else {
                            uploadImg(imgPosition + 1);
                        }
                    } else {
                        hideLoading();
                        Toast.makeText(EditContentActivity.this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // An already uploaded picture is carried over without any network call, and the chain
            // continues at once.
            avFile = (AVFile) obj;
            picFileList.add(avFile);
            if (imgPosition == imgList.size() - 1) {
                //最后一张
                submitContent();
            } else {
                uploadImg(imgPosition + 1);
            }
        }
    }

    private void submitContent() {
        showLoading("发布中");

        String articleContent = etArticleContent.getText().toString();
        // Editing keeps the existing object and updates its modify time. A new post gets its movie
        // link, type and owner just once here.
        if (myContent != null) {
            //myContent != null是更改原评论的内容
            myContent.setLastModifyAt();
        } else {
            myContent = new ContentObj();
            // A post with a movie is typed COMMENT and linked to the movie. A post without one is
            // typed CONTENT.
            myContent.setIsWithMovie(isWithMovie);
            if (isWithMovie) {
                myContent.setMovie(movie);
                myContent.setType(ContentType.COMMENT);
            } else {
                myContent.setType(ContentType.CONTENT);
            }
            // The owner is the user logged in at the time of saving.
            myContent.setOwner(AVUser.getCurrentUser());
        }

        myContent.setContent(articleContent);
        myContent.setLabel(labelList);
        // picFileList is null when the post has no pictures, because submit reset it and skipped
        // uploadImg.
        myContent.setPics(picFileList);
        myContent.setIsOpen(switchOpen.isChecked());
        myContent.setIsAnonymity(switchAnonymity.isChecked());
        myContent.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                hideLoading();
                // The loading is hidden before the branch, so both success and failure clear it.
                if (e == null) {
                    // Removed pictures are deleted only now that the saved content no longer
                    // refers to them.
                    //删除图片
                    if (needDelList != null) {
                        for (AVFile file : needDelList) {
                            file.deleteInBackground();
                        }
                    }
                    // The screen returns result code 100 before closing, and only after a
                    // successful save.
                    setResult(100);
                    finish();
                } else {
                    Toast.makeText(EditContentActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The holder has the label title and a delete icon. The icon is hidden on the add cell.
     */
    public static class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLabelTitle;
        public ImageView ivLabelDel;


        public LabelViewHolder(View itemView) {
            super(itemView);
            tvLabelTitle = itemView.findViewById(R.id.label_title);
            ivLabelDel = itemView.findViewById(R.id.label_del);
        }
    }

    /**
     * Unlike the picture grid, the label list has no cap, so one add cell always sits after the
     * last label.
     */
    private class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {

        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_content_label, parent, false);
            return new LabelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LabelViewHolder holder, final int position) {
            if (getItemViewType(position) == 1) {
                //最后一行显示一个添加标签按钮
                holder.tvLabelTitle.setText("添加标签");
                holder.ivLabelDel.setVisibility(View.GONE);
                // Opens SelectLabelActivity. Its "label" extra comes back through onActivityResult
                // under ADD_LABEL.
                holder.tvLabelTitle.setOnClickListener(view -> {
                    Intent intent = new Intent(activity, SelectLabelActivity.class);
                    startActivityForResult(intent, ADD_LABEL);
                });
            } else {
                //不是最后一行，则是展示文章的标签
                String title = labelList.get(position).getTitle();
                holder.tvLabelTitle.setText(title);
                holder.ivLabelDel.setVisibility(View.VISIBLE);
                holder.ivLabelDel.setOnClickListener(view -> {
                    // Removes the label at the position captured when the cell was bound. The full
                    // refresh rebinds every cell, so the captured positions stay current.
                    labelList.remove(position);
                    labelAdapter.notifyDataSetChanged();
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // An empty label list shows only the add cell. Otherwise position size, the last one,
            // is the add cell.
            if (labelList.size() == 0 || position == labelList.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the add cell. Three labels give four items, with the add cell at
            // position 3.
            return labelList.size() + 1;
        }
    }
}
