/*
 * Builds a screen for writing text and saving it to the cloud backend as a ContentObj. The intent
 * extras pick the mode: a "movie" extra shows that movie's poster, title and star rating and links
 * it to the new entry, and a "myContent" extra edits that existing object, with its date and text
 * filled in. The toolbar send icon calls submitComment, which either updates the existing object
 * or builds a new COMMENT owned by the current user. Each branch saves in the background and, only
 * on success, sets result 100 and finishes.
 */
package com.echo.keepwatch.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.logic.ContentType;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.view.RatingBar;
import com.facebook.drawee.view.SimpleDraweeView;

public class AddCommentActivity extends BaseActivity{
	
	private ImageView ivCommentSend;
	
	private ContentObj myContent;
	private MovieObj movie;
	/**
	 * Reassigned in setContentView before initView or submitComment reads it, so the initial value
	 * is never used.
	 */
	private boolean isWithMovie = true;
	
	private LinearLayout llCommentDate;
	private TextView tvCommentDate;
	private LinearLayout llCommentMovie;
	private SimpleDraweeView sdvCommentMovieImg;
	private TextView tvCommentMovieTitle;
	private RatingBar rbCommentStar;
	private EditText etCommentContent;

	@Override
	public View setContentView() {
		// Both extras are read before initView, because initView and submitComment branch on them.
		movie = getIntent().getParcelableExtra("movie");
		myContent = getIntent().getParcelableExtra("myContent");
		if(movie != null){
			isWithMovie = true;
			setTitle("添加评论");
		}else{
			isWithMovie = false;
			setTitle("发表动态");
		}
		View view = View.inflate(activity, R.layout.activity_add_comment, null);
		initView(view);
		return view;
	}
	private void initView(View view){
		ivCommentSend = getToolbarImageView(1);
		ivCommentSend.setImageResource(R.mipmap.icon_suggest_send);
		
		llCommentDate = view.findViewById(R.id.ll_comment_date);
		tvCommentDate = view.findViewById(R.id.tv_comment_date);
		llCommentMovie = view.findViewById(R.id.ll_comment_movie);
		sdvCommentMovieImg = view.findViewById(R.id.iv_comment_movie_img);
		tvCommentMovieTitle = view.findViewById(R.id.tv_comment_movie_title);
		rbCommentStar = view.findViewById(R.id.rb_comment_movie_star);
		etCommentContent = view.findViewById(R.id.et_comment_content);
		
		// Runs after setContentView has set a title, so editing replaces either title, even when a
		// movie is also passed.
		if(myContent != null){
			llCommentDate.setVisibility(View.VISIBLE);
			tvCommentDate.setText(myContent.getDateCreatedAt());
			etCommentContent.setText(myContent.getContent());
			setTitle("修改评论");
		}else{
			llCommentDate.setVisibility(View.GONE);
		}
		if(isWithMovie){
			llCommentMovie.setVisibility(View.VISIBLE);
			if(movie.getImagesLUrl() != null)
				sdvCommentMovieImg.setImageURI(movie.getImagesLUrl());
			tvCommentMovieTitle.setText(movie.getTitle());
			if(movie.getDbStars() != null){
				// The stored rating is scaled down by 10 for the bar, so "45" becomes 4.5; a
				// non-numeric string makes parseFloat throw NumberFormatException.
				float star = Float.parseFloat(movie.getDbStars()) / 10;
				rbCommentStar.setStar(star);
			}else{
				rbCommentStar.setStar(0);
			}
		}else{
			llCommentMovie.setVisibility(View.GONE);
		}
		ivCommentSend.setOnClickListener(v -> {
			submitComment();
		});
	}
	private void submitComment(){
		String commentContent = etCommentContent.getText().toString();
		// Empty input saves nothing and only shows a tip.
		if(commentContent != null && !commentContent.isEmpty()){
			if(myContent != null){
				myContent.setContent(commentContent);
				myContent.setLastModifyAt();
				myContent.saveInBackground(new SaveCallback() {
					@Override
					public void done(AVException avException) {
						if(avException == null){
							// Result code 100 reports a successful save to the caller; on an error
							// neither branch sets a result, and the screen stays open.
							setResult(100);
							finish();
						}
					}
				});
			}else{
				ContentObj comment = new ContentObj();
				comment.setContent(commentContent);
				comment.setOwner(AVUser.getCurrentUser());
				comment.setIsWithMovie(isWithMovie);
				// With no movie extra this passes null, matching isWithMovie being false.
				comment.setMovie(movie);
				comment.setType(ContentType.COMMENT);
				comment.saveInBackground(new SaveCallback() {
					@Override
					public void done(AVException avException) {
						if(avException == null){
							setResult(100);
							finish();
						}
					}
				});
			}
		}else{
			showTip("请输入内容");
		}
	}
}
