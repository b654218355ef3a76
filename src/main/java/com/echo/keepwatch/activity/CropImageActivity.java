/*
 * Lets the user crop the image at the intent's data URI to a square and use it as their profile
 * picture. Pressing save chains three steps through callbacks: the cropped bitmap is uploaded as
 * an AVFile, its URL is stored in the current user's "headerUrl" field, and the user is saved.
 * Only after both saves succeed does it return result code 1 and finish. The loading indicator
 * shown on press is hidden in each callback branch.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.util.BitmapHelper;
import com.edmodo.cropper.CropImageView;

public class CropImageActivity extends BaseActivity {
	CropImageView civCropImg;

	@Override
	public View setContentView() {
		final Uri imgUri = getIntent().getData();
		// Captured as a final local so the nested anonymous callbacks can refer to this activity.
		final CropImageActivity activity = this;
		setTitle("裁剪图片");
		final View view = View.inflate(this, R.layout.activity_crop_image, null);
		civCropImg = view.findViewById(R.id.civ_crop_img);
		// A fixed 1:1 ratio keeps the crop window, and so the uploaded image, square.
		civCropImg.setFixedAspectRatio(true);
		civCropImg.setAspectRatio(1, 1); //默认设置为1比1，该属性可更改
		civCropImg.setImageURI(imgUri);
		TextView tvTitleRight = getToolbarTextView(2);
		tvTitleRight.setText("保存");
		tvTitleRight.setOnClickListener(v -> {
			showLoading();
			// The file name is built from the current user's username, and the bytes come from the
			// crop area as it is at the moment of the press.
			final AVFile file = new AVFile(AVUser.getCurrentUser().getUsername() + "-header.png", BitmapHelper.getBitmapByte(civCropImg.getCroppedImage()));
			file.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (e == null) {
						AVUser user = AVUser.getCurrentUser();
						// Runs only after the file upload succeeded, and stores the URL that
						// upload gave the file.
						user.put("headerUrl", file.getUrl());
						user.saveInBackground(new SaveCallback() {
							@Override
							public void done(AVException e) {
								activity.hideLoading();
								if (e == null) {
									Intent data = new Intent();
									// The crop is saved to the media store so the caller gets a
									// URI it can load directly; result code 1 marks success. When
									// the store refuses it, the result carries no URI.
									String imgPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), civCropImg.getCroppedImage(), null, null);
									if (imgPath != null) data.setData(Uri.parse(imgPath));
									activity.setResult(1, data);
									activity.finish();
								} else {
									Toast.makeText(activity, "上传失败，请重试", Toast.LENGTH_SHORT).show();
								}
							}
						});
					} else {
						// Upload failure stops the chain here: the user is not changed and the
						// activity stays open.
						activity.hideLoading();
						Toast.makeText(activity, "上传失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			});
		});
		return view;
	}


}
