/*
 * Shows a grid of remote image files in a RecyclerView, sizing each cell from the window width and
 * the span count. The constructor collects every file's URL into picsUrl in list order, so an
 * adapter position also indexes that list when a tapped image opens PictureBrowserActivity. A
 * single-column grid keeps each image's aspect ratio from its width and height metadata, while
 * wider grids use square cells. setControllerListener is a separate helper that resizes a view
 * after Fresco reports the loaded image's real size.
 */
package com.echo.keepwatch.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.avos.avoscloud.AVFile;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.PictureBrowserActivity;
import com.echo.navigationbar.utils.UiUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;

public class NineGridImageAdapter extends RecyclerView.Adapter<NineGridImageAdapter.ImgViewHolder> {

    private Context context;
    private ArrayList<AVFile> pics;
    private int spanCount;
    /**
     * Amount in dp subtracted from the window width before it is split into spanCount cells.
     */
    private int needMinus;

    /**
     * Filled once in the constructor and handed whole to the browser activity, which receives the
     * tapped position alongside it.
     */
    private ArrayList<String> picsUrl = new ArrayList<>();

    public NineGridImageAdapter(Context context, ArrayList<AVFile> pics, int needMinus, int spanCount) {
        this.context = context;
        this.pics = pics;
        this.needMinus = needMinus;
        this.spanCount = spanCount;
        for (AVFile file : pics) {
            picsUrl.add(file.getUrl());
        }
    }

    @Override
    public ImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_content_img, parent, false);
        return new ImgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImgViewHolder holder, int position) {
        // Cell side in pixels; for example, a 1080 px window, a margin converting to 60 px and
        // spanCount 3 give 340.
        int imgSize = (UiUtils.getWindowWidth(context) - UiUtils.dip2px(context, needMinus)) / spanCount;
        holder.flImgAdd.setVisibility(View.GONE);
        holder.ivImgDel.setVisibility(View.GONE);

        AVFile file = pics.get(position);
        int width = (int) file.getMetaData("width");
        int height = (int) file.getMetaData("height");
        int size = (int) file.getMetaData("size");

        // The cast assumes the image view sits inside a FrameLayout in item_content_img.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.sdvImg.getLayoutParams();
        if (spanCount == 1){
            float ratio = (float) height / (float) width;
            int imgWidth;
            int imgHeight;
            // Wide images fill the cell width: 800x400 metadata with imgSize 1000 gives ratio 0.5
            // and a 1000x500 view.
            if (ratio < 1) { //宽图
                imgWidth = imgSize;
                imgHeight = (int) (ratio * imgWidth);
            } else { //长图
                // Tall and square images are capped at half the cell size in height: 400x800 with
                // imgSize 1000 gives ratio 2, height 500 and width 250.
                imgHeight = imgSize / 2;
                imgWidth = (int) (imgHeight / ratio);
            }
            layoutParams.width = imgWidth;
            layoutParams.height = imgHeight;
            holder.sdvImg.setLayoutParams(layoutParams);
            // The thumbnail is requested at the computed view size rather than the full image.
            holder.sdvImg.setImageURI(Uri.parse(file.getThumbnailUrl(true, imgWidth, imgHeight)));
        } else {
            layoutParams.width = imgSize;
            layoutParams.height = imgSize;
            holder.sdvImg.setLayoutParams(layoutParams);
            // The add icon reuses the same params object, so it gets the same square size.
            holder.ivImgAdd.setLayoutParams(layoutParams);
            holder.sdvImg.setImageURI(Uri.parse(file.getThumbnailUrl(true, imgSize, imgSize)));
        }


        holder.sdvImg.setOnClickListener(view -> {
            Intent intent = new Intent(context, PictureBrowserActivity.class);
            // position is captured per bind, so each tap sends the index of the image that was
            // tapped.
            intent.putExtra("currentItem", position);
            intent.putExtra("picsUrl", picsUrl);
            // On Lollipop and later the shared element transition named "shareTransition" is used,
            // which needs context to be an Activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) context, holder.sdvImg, "shareTransition").toBundle());
            } else {
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {

        return pics == null ? 0 : pics.size();
    }

    public static class ImgViewHolder extends RecyclerView.ViewHolder{

        public SimpleDraweeView sdvImg;
        public ImageView ivImgDel;
        public FrameLayout flImgAdd;
        public ImageView ivImgAdd;

        public ImgViewHolder(View view) {
            super(view);
            sdvImg = view.findViewById(R.id.sdv_img);
            ivImgDel = view.findViewById(R.id.iv_img_del);
            flImgAdd = view.findViewById(R.id.fl_img_add);
            ivImgAdd = view.findViewById(R.id.iv_img_add);
        }
    }

    /**
     * 给SimpleDraweeView添加监听，实现自适应缩放，朋友圈九宫格效果
     *
     * @param simpleDraweeView
     * @param imgUrl
     */
    private void setControllerListener(SimpleDraweeView simpleDraweeView, String imgUrl, int maxWidth) {
        // The params object is captured by the listener and changed in place once the final image
        // arrives.
        final ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // Without image info the view keeps whatever size it already had.
                if (imageInfo == null) {
                    return;
                }

                float height = imageInfo.getHeight();
                float width = imageInfo.getWidth();
                Log.i("ImageInfoTest", "height：" + height);
                Log.i("ImageInfoTest", "width：" + width);


                // The longer side is scaled to maxWidth: a 600x300 image with maxWidth 200 becomes
                // 200x100, and a 300x600 one becomes 100x200.
                float ratio = height / width;
                float w;
                float h;
                if (ratio < 1) { //宽图
                    w = maxWidth;
                    h = ratio * w;
                } else { //长图
                    h = maxWidth;
                    w = h / ratio;
                }

                Log.i("ImageInfoTest", "height：" + h);
                Log.i("ImageInfoTest", "width：" + w);

                layoutParams.width = (int) w;
                layoutParams.height = (int) h;

                simpleDraweeView.setLayoutParams(layoutParams);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                Log.d("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };

        // The controller carries both the URL and the listener, so the resize happens when this
        // particular load finishes.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(Uri.parse(imgUrl))
                .build();
        simpleDraweeView.setController(controller);
    }
}
