/*
 * Lets the user write a new Markdown article or movie comment, or edit an existing one, then save
 * it to the AVOS Cloud backend. setContentView reads the movie and the existing content from the
 * intent, builds the views, starts the folder query and then fills the fields from any existing
 * content. Toolbar taps go through onClick and mViewTypeMap: undo and redo go to PerformEdit, and
 * formatting goes to MarkdownEditor. Inserting an image chains a permission check, the picker,
 * UCrop, an upload and finally a URL insert. labelList and folderList feed two adapters that each
 * add a trailing "add" row, and submitArticle reads them together with selectFolder when saving.
 */
package com.echo.keepwatch.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.logic.ContentType;
import com.echo.keepwatch.object.ContentFolderObj;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.util.AndroidBug5497Workaround;
import com.echo.keepwatch.util.BitmapHelper;
import com.echo.keepwatch.util.EditorActionType;
import com.echo.keepwatch.util.FileIOUtil;
import com.echo.keepwatch.util.FilesHelper;
import com.echo.keepwatch.util.MarkdownEditor;
import com.echo.keepwatch.util.PerformEdit;
import com.echo.navigationbar.view.UiSheetView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑文章
 */
public class EditArticleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Title text doubles as the header and the tap target for opening the folder popup; tvWatch
     * saves a draft and opens its preview, and is hidden when editing existing content.
     */
    private TextView tvPageTitle, tvWatch, tvSelectFolderTitle;
    /**
     * ivSave saves the content as published (not a draft) and closes the screen on success.
     */
    private ImageView ivFinish, ivSave;
    private EditText etTitle, etArticleCcontent;

    private HorizontalScrollView hsvEditorMenu;
    /**
     * Toolbar icons, each registered with this activity as click listener; the action a tap
     * triggers is looked up by view id in mViewTypeMap.
     */
    private ImageView ivActionUndo, ivActionRedo, ivActionBold, ivActionItalic, ivActionStrikeThrough, ivActionBlockquote,
            ivActionCode, ivActionCodeBlock, ivActionH1, ivActionH2, ivActionH3, ivActionH4, ivActionH5, ivActionH6,
            ivActionBullets, ivActionNumbers, ivActionInsertImage, ivActionInsertLink, ivActionInsertLine;

    //标签
    private RecyclerView rvContentLabel;
    /**
     * Created once in initView and reused; it renders labelList and must exist before initData
     * calls notifyDataSetChanged on it.
     */
    private LabelAdapter labelAdapter;

    private LinearLayout llCheckFolder;
    private View rootView;

    /**
     * Built on the first tap of the folder row and then reused, so later taps show the window
     * built with the first inflated popup view.
     */
    private PopupWindow popupWindow;
    private FolderAdapter folderAdapter;

    private PerformEdit performEdit;
    private MarkdownEditor markdownEditor;

    /**
     * A non-null movie makes the content a comment on that movie; it also decides the page title
     * and the saved content type.
     */
    private MovieObj movie;
    /**
     * Non-null means an existing item is being edited; when null, submitArticle creates it on the
     * first save and later saves update that same object.
     */
    private ContentObj contentObj;

    /**
     * Chosen folder, read at save time; set from existing content, else the first folder from
     * initFolder, else a pick in the popup, and it can stay null if no folder ever loads.
     */
    private ContentFolderObj selectFolder;

    /**
     * Returns the inflated root to BaseActivity; intent extras must be read before the init steps,
     * because all three branch on movie and contentObj.
     */
    @Override
    public View setContentView() {
        hideToolbar(true);
        movie = getIntent().getParcelableExtra("movie");
        contentObj = getIntent().getParcelableExtra("myContent");
        if (movie != null) {
            isWithMovie = true;
        } else {
            isWithMovie = false;
        }

        rootView = View.inflate(activity, R.layout.activity_edit_article, null);
        // initView runs first because initFolder's callback and initData both use the views and
        // labelAdapter it creates; initFolder only picks a default folder while selectFolder is
        // still null, so a folder that initData sets first is kept.
        initView();
        initFolder();
        initData();
        return rootView;
    }

    /**
     * Fills the page title and, in edit mode, copies title, content, folder and labels from
     * contentObj into the screen state.
     */
    @SuppressWarnings("unchecked")
    private void initData() {
        if (contentObj != null) {
            // The preview-draft button is hidden in edit mode, leaving only the save button.
            tvWatch.setVisibility(View.GONE);
            if (isWithMovie) {
                tvPageTitle.setText("编辑评论");
            } else {
                tvPageTitle.setText("编辑文章");
            }
            String title = contentObj.getTitle();
            if (title != null) {
                etTitle.setText(title);
            }
            String content = contentObj.getContent();
            if (content != null) {
                // Appended into the field's own buffer, the one MarkdownEditor already holds.
                etArticleCcontent.append(content);
            }
            // An item saved without a folder resets the selector to its placeholder text, so
            // initFolder's callback may still pick the first folder for it.
            ContentFolderObj folder = contentObj.getFolder();
            if (folder != null) {
                selectFolder = folder;
                tvSelectFolderTitle.setText(folder.getTitle());
            } else {
                selectFolder = null;
                tvSelectFolderTitle.setText("选择专栏");
            }
            List<ContentLabelObj> label = contentObj.getLabel();
            if (label != null) {
                // labelList now refers to the content's own list, so adding or removing labels
                // here changes that list directly.
                labelList = label;
                labelAdapter.notifyDataSetChanged();
            }
        } else {
            if (isWithMovie) {
                // New movie comment: the title embeds the movie name, for example a movie titled X
                // gives 评论《X》.
                tvPageTitle.setText("评论《" + movie.getTitle() + "》");
            } else {
                tvPageTitle.setText("发表文章");
            }
        }
    }

    private boolean isWithMovie = false;

    /**
     * Finds all views and wires the label strip, the folder popup, the toolbar and the finish,
     * preview and save buttons.
     */
    @SuppressWarnings("unchecked")
    private void initView() {
        ivFinish = rootView.findViewById(R.id.iv_finish);
        tvPageTitle = rootView.findViewById(R.id.tv_title);
        tvWatch = rootView.findViewById(R.id.tv_watch);
        ivSave = rootView.findViewById(R.id.iv_save);
        etTitle = rootView.findViewById(R.id.et_title);
        etArticleCcontent = rootView.findViewById(R.id.et_article_content);
        hsvEditorMenu = rootView.findViewById(R.id.hsv_editor_menu);
        ivActionUndo = rootView.findViewById(R.id.iv_action_undo);
        ivActionRedo = rootView.findViewById(R.id.iv_action_redo);
        tvSelectFolderTitle = rootView.findViewById(R.id.tv_select_folder_title);
        rvContentLabel = rootView.findViewById(R.id.rv_content_label);
        // The labels scroll horizontally in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvContentLabel.setLayoutManager(layoutManager);
        if (labelAdapter == null) {
            labelAdapter = new EditArticleActivity.LabelAdapter();
        }
        rvContentLabel.setAdapter(labelAdapter);

        llCheckFolder = rootView.findViewById(R.id.ll_check_folder);
        llCheckFolder.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_listview, null);
                RecyclerView rvContentFolder = popupView.findViewById(R.id.rv_content_folder);
                // Each tap inflates a fresh popup view and sets the shared folderAdapter on it,
                // but only the view from the first tap is shown by the reused window.
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvContentFolder.setLayoutManager(layoutManager);
                if (folderAdapter == null) {
                    folderAdapter = new FolderAdapter();
                }
                rvContentFolder.setAdapter(folderAdapter);
                if (popupWindow == null) {
                    // Created focusable so that a tap outside the popup closes it; the empty
                    // background drawable goes with that setup.
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setAnimationStyle(R.style.PopupAnimation);
                    popupWindow.showAsDropDown(v);
                } else {
                    popupWindow.showAsDropDown(v);
                }
            }
        });

        // Both helpers wrap the same EditText: PerformEdit tracks edits for undo and redo, and
        // MarkdownEditor inserts Markdown around the cursor or selection.
        performEdit = new PerformEdit(etArticleCcontent);
        markdownEditor = new MarkdownEditor(etArticleCcontent);
        // The formatting toolbar is visible only while the content field has focus.
        etArticleCcontent.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hsvEditorMenu.setVisibility(View.VISIBLE);
            } else {
                hsvEditorMenu.setVisibility(View.GONE);
            }
        });

        ivFinish.setOnClickListener(view -> {
            finish();
        });
        tvWatch.setOnClickListener(v -> {
            // Saves as a draft and then opens the saved item's details screen, without closing
            // this editor.
            submitContent(2, true);
        });
        ivSave.setOnClickListener(view -> {
            submitContent(2, false);
        });
        //富文本编辑器
        ivActionBold = rootView.findViewById(R.id.iv_action_bold);
        ivActionItalic = rootView.findViewById(R.id.iv_action_italic);
        ivActionStrikeThrough = rootView.findViewById(R.id.iv_action_strikethrough);
        ivActionBlockquote = rootView.findViewById(R.id.iv_action_blockquote);
        ivActionCode = rootView.findViewById(R.id.iv_action_code);
        ivActionCodeBlock = rootView.findViewById(R.id.iv_action_code_block);
        ivActionH1 = rootView.findViewById(R.id.iv_action_h1);
        ivActionH2 = rootView.findViewById(R.id.iv_action_h2);
        ivActionH3 = rootView.findViewById(R.id.iv_action_h3);
        ivActionH4 = rootView.findViewById(R.id.iv_action_h4);
        ivActionH5 = rootView.findViewById(R.id.iv_action_h5);
        ivActionH6 = rootView.findViewById(R.id.iv_action_h6);
        ivActionBullets = rootView.findViewById(R.id.iv_action_insert_bullets);
        ivActionNumbers = rootView.findViewById(R.id.iv_action_insert_numbers);
        ivActionInsertImage = rootView.findViewById(R.id.iv_action_insert_image);
        ivActionInsertLink = rootView.findViewById(R.id.iv_action_insert_link);
        ivActionInsertLine = rootView.findViewById(R.id.iv_action_line);

        // Every view registered here needs an id in mViewTypeMap, because onClick switches on the
        // type that map returns.
        ivActionUndo.setOnClickListener(this);
        ivActionRedo.setOnClickListener(this);
        ivActionBold.setOnClickListener(this);
        ivActionItalic.setOnClickListener(this);
        ivActionStrikeThrough.setOnClickListener(this);
        ivActionBlockquote.setOnClickListener(this);
        ivActionCode.setOnClickListener(this);
        ivActionCodeBlock.setOnClickListener(this);
        ivActionH1.setOnClickListener(this);
        ivActionH2.setOnClickListener(this);
        ivActionH3.setOnClickListener(this);
        ivActionH4.setOnClickListener(this);
        ivActionH5.setOnClickListener(this);
        ivActionH6.setOnClickListener(this);
        ivActionBullets.setOnClickListener(this);
        ivActionNumbers.setOnClickListener(this);
        ivActionInsertImage.setOnClickListener(this);
        ivActionInsertLink.setOnClickListener(this);
        ivActionInsertLine.setOnClickListener(this);

        if (contentObj != null) {
            setTitle("修改评论");
        }
        if (isWithMovie) {
            movie.getImagesLUrl();
        }
        AndroidBug5497Workaround.assistActivity(this);
    }

    /**
     * Starts empty so the folder popup shows only its "new folder" row until the query returns.
     */
    private List<ContentFolderObj> folderList = new ArrayList<>();

    /**
     * 获取专栏列表
     */
    @SuppressWarnings("unchecked")
    final void initFolder() {
        // Loads the current user's folders in the background; if the user has none, it creates a
        // default one and queries again.
        AVQuery<ContentFolderObj> query = AVQuery.getQuery(ContentFolderObj.class);
        query.whereEqualTo("owner", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<ContentFolderObj>() {
            @Override
            public void done(List<ContentFolderObj> list, AVException e) {
                if (e == null) {
                    // The query result replaces folderList, and the first folder becomes the
                    // default only if no folder was already chosen.
                    if (list != null && list.size() > 0) {
                        folderList = list;
                        if (selectFolder == null) {
                            selectFolder = folderList.get(0);
                            tvSelectFolderTitle.setText(selectFolder.getTitle());
                        }
                        // The adapter exists only once the popup has been opened, so before that
                        // there is nothing to refresh.
                        if (folderAdapter != null) {
                            folderAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The user has no folders yet, so a public default folder is created;
                        // after it saves, initFolder runs again, finds it and selects it, and if
                        // the save fails selectFolder stays null.
                        ContentFolderObj obj = new ContentFolderObj();
                        obj.setTitle("默认专栏");
                        obj.setMark("");
                        obj.setInvisible(false);
                        obj.setOwner(AVUser.getCurrentUser());
                        obj.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    initFolder();
                                }
                            }
                        });
                    }
                } else {
                    // A query error only shows a toast; folderList keeps its previous contents.
                    Toast.makeText(activity, "未知错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 添加新栏目
     */
    private void showAddFolder() {
        // Bottom sheet for a new folder; it reuses the favorites form layout and only changes its
        // hints.
        final UiSheetView sheetView = new UiSheetView(activity, 0);
        @SuppressLint("InflateParams")
        View contentView = View.inflate(activity, R.layout.layout_add_favorite, null);

        EditText etTitle = contentView.findViewById(R.id.et_favorite_title);
        etTitle.setHint("专栏名称");
        EditText etMark = contentView.findViewById(R.id.et_favorite_mark);
        etMark.setHint("对专栏的描述");
        Switch switchVisual = contentView.findViewById(R.id.switch_favorite);
        TextView tvSave = contentView.findViewById(R.id.tv_favorite_save);
        // The switch label tracks its state: checked shows 公开 (public), unchecked shows 私密
        // (private).
        switchVisual.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switchVisual.setText("公开");
            } else {
                switchVisual.setText("私密");
            }
        });
        tvSave.setOnClickListener(view -> {
            String title = etTitle.getText().toString().trim();
            String mark = etMark.getText().toString();
            // The name is trimmed, so a name of only spaces is refused with a toast.
            if (title != null && !title.isEmpty()) {
                ContentFolderObj obj = new ContentFolderObj();
                obj.setTitle(title);
                obj.setMark(mark);
                // Invisible is the inverse of the switch, so an unchecked switch creates a private
                // folder.
                obj.setInvisible(!switchVisual.isChecked());
                obj.setOwner(AVUser.getCurrentUser());
                obj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // Re-querying refreshes folderList and the popup list; an existing
                            // selection is kept, so the new folder is not selected automatically.
                            initFolder();
                            Toast.makeText(EditArticleActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditArticleActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The sheet closes right away, before the save result arrives, and the result is
                // reported later by toast.
                sheetView.dismiss();
            } else {
                Toast.makeText(activity, "请输入专栏名称", Toast.LENGTH_SHORT).show();
            }
        });
        sheetView.setView(contentView);
        sheetView.show();
    }

    /**
     * Handles every toolbar tap: the view id is mapped to an editor action and passed to the
     * helper that performs it.
     */
    @Override
    public void onClick(View view) {
        EditorActionType actionType = mViewTypeMap.get(view.getId());
        switch (actionType) {
            case UNDO:
                performEdit.undo();
                break;
            case REDO:
                performEdit.redo();
                break;
            case BOLD:
                markdownEditor.bold();
                break;
            case ITALIC:
                markdownEditor.italic();
                break;
            case STRIKETHROUGH:
                markdownEditor.strikeThrough();
                break;
            case H1:
                markdownEditor.h1();
                break;
            case H2:
                markdownEditor.h2();
                break;
            case H3:
                markdownEditor.h3();
                break;
            case H4:
                markdownEditor.h4();
                break;
            case H5:
                markdownEditor.h5();
                break;
            case H6:
                markdownEditor.h6();
                break;
            case BULLETS:
                markdownEditor.bullets();
                break;
            case NUMBERS:
                markdownEditor.numbers();
                break;
            case BLOCK_QUOTE:
                markdownEditor.blockQuote();
                break;
            case BLOCK_CODE:
                markdownEditor.blockCode();
                break;
            case CODE_VIEW:
                markdownEditor.code();
                break;
            case LINE:
                markdownEditor.insertLine();
                break;
            case IMAGE:
                // Storage permission must be granted before picking; if it is missing, the flow
                // resumes in onRequestPermissionsResult, which calls choosePic when the user
                // grants it.
                if (ContextCompat.checkSelfPermission(EditArticleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(EditArticleActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION);

                } else {
                    choosePic();
                }
                break;
        }
    }

    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult; ADD_LABEL marks
     * results from SelectLabelActivity.
     */
    private int REQUEST_PERMISSION = 0;
    private int CHOOSE_PIC = 1;
    private int CROP_PIC = 2;
    private int ADD_LABEL = 3;

    /**
     * 选取图片
     */
    private void choosePic() {
        // Opens the system image picker; the chosen URI comes back in onActivityResult under
        // CHOOSE_PIC.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PIC);
    }

    /**
     * Name of the crop output file, replaced on every crop.
     */
    private String imgName = "";

    /**
     * 裁剪图片
     *
     * @param uri 图片的uri
     */
    private void cropPic(Uri uri) {
        // Sets up UCrop to write a free-form PNG crop; the result returns to onActivityResult
        // under UCrop.REQUEST_CROP.
        UCrop.Options options = new UCrop.Options();
        // 顶部应用栏颜色
        options.setToolbarColor(getResources().getColor(R.color.colorMainStart));
        // 状态栏颜色
        options.setStatusBarColor(getResources().getColor(R.color.colorMainStart));
        options.setToolbarTitle("裁剪图片");
        //设置底部工具控件是否隐藏
        options.setHideBottomControls(false);
        //设置图片格式
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        //设置压缩质量
        options.setCompressionQuality(100);
        //设置是否让用户自由裁剪
        options.setFreeStyleCropEnabled(true);

        // The output name comes from uptime in milliseconds, for example 5234871.png, placed in
        // the app's file directory so each crop gets its own file.
        imgName = SystemClock.uptimeMillis() + ".png";
        UCrop.of(uri, Uri.fromFile(new File(FilesHelper.getAppFilePath(activity), imgName)))
                .withOptions(options)
                .start(EditArticleActivity.this);
    }

    /**
     * Completes the image flow after the storage permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePic();
            } else {
                Toast.makeText(activity, "没有权限选取您的图片哦", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sorts incoming results: a picked label, a picked image to crop, or a finished crop to
     * upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_LABEL) {
            if (data != null) {
                ContentLabelObj label = data.getParcelableExtra("label");
                if (label != null) {
                    // Duplicates are skipped as far as ContentLabelObj's equals recognizes them;
                    // the list is refreshed either way.
                    if (!labelList.contains(label))
                        labelList.add(label);
                    labelAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (data != null) {
                // Both the picker and the crop results carry data, so a null data (for example a
                // cancelled pick) skips the image steps.
                Uri uri = data.getData();
                if (requestCode == CHOOSE_PIC) {
                    // A picked image always goes through the cropper before upload, whatever the
                    // result code.
                    cropPic(uri);
                }
                // After a successful crop, the cropped bitmap is read, converted to bytes by
                // BitmapHelper and uploaded; once the upload succeeds, its URL is inserted as a
                // Markdown image.
                if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                    showLoading();
                    final Uri resultUri = UCrop.getOutput(data);
                    try {
                        final AVFile file = new AVFile(SystemClock.currentThreadTimeMillis() + ".png",
                                BitmapHelper.getBitmapByte(MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri)));
                        file.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    markdownEditor.insertImg(file.getUrl());
                                }
                                // Loading is hidden whether or not the upload succeeded.
                                hideLoading();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //图片转base64
    @SuppressWarnings("unused")
    private static String encodeFileToBase64Binary(String fileName) {
        byte[] encoded = Base64.encode(FileIOUtil.readFile2BytesByStream(fileName), Base64.NO_WRAP);
        return new String(encoded);
    }

    private String htmlContent = "";

    /**
     * 提交内容，type 为 1 或 2 时发布文章
     */
    private void submitContent(int type, boolean isDraft) {
        // Both callers pass 2, so every save reaches submitArticle, and only isDraft differs
        // between the preview and save buttons.
        if (type == 1 || type == 2)
            submitArticle(isDraft);
    }

    /**
     * 发布文章
     */
    private void submitArticle(boolean isDraft) {
        // The title is not trimmed, so a title of only spaces passes this check, while the content
        // must just be non-empty.
        String title = etTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }
        String content = etArticleCcontent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        // Reusing contentObj means a second save, for example after previewing a draft, updates
        // the same backend record instead of creating a new one.
        if (contentObj == null) {
            contentObj = new ContentObj();
        }
        contentObj.setTitle(title);
        contentObj.setContent(content);

        contentObj.setFolder(selectFolder);
        // Visibility follows the folder: a private folder makes the content not open; with no
        // folder the previous isOpen value stays.
        if (selectFolder != null) {
            contentObj.setIsOpen(!selectFolder.getInvisible());
        }

        // The list itself is stored, so later label edits on this screen change what the next save
        // sends.
        contentObj.setLabel(labelList);
        contentObj.setOwner(AVUser.getCurrentUser());
        // The movie presence alone picks the type: COMMENT_ARTICLE with the movie attached,
        // otherwise ARTICLE.
        if (movie != null) {
            contentObj.setIsWithMovie(true);
            contentObj.setType(ContentType.COMMENT_ARTICLE);
            contentObj.setMovie(movie);
        } else {
            contentObj.setIsWithMovie(false);
            contentObj.setType(ContentType.ARTICLE);
        }
        contentObj.setIsDraft(isDraft);
        contentObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                hideLoading();
                if (e == null) {
                    // A draft opens the details screen by objectId, which the save has just
                    // assigned, and this editor stays open for further edits.
                    if (isDraft) {
                        Intent intent = new Intent(activity, ArticleDetailsActivity.class);
                        String objectId = contentObj.getObjectId();
                        if (objectId != null && objectId.length() > 0) {
                            intent.putExtra("contentObjId", objectId);
                        }
                        startActivity(intent);
                    } else {
                        // Result code 100 tells the caller that a published save succeeded.
                        setResult(100);
                        finish();
                    }

                } else {
                    Toast.makeText(EditArticleActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Labels attached to the content; this list is shown by LabelAdapter, grown by
     * onActivityResult and trimmed by the delete icons.
     */
    private List<ContentLabelObj> labelList = new ArrayList<>();

    /**
     * Holds the title and the delete icon of one label chip.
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
     * Shows one chip per label plus a trailing "add label" chip; with two labels the count is 3,
     * positions 0 and 1 are labels and position 2 is the add chip.
     */
    private class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {

        @Override
        public EditArticleActivity.LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_content_label, parent, false);
            return new EditArticleActivity.LabelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EditArticleActivity.LabelViewHolder holder, final int position) {
            if (getItemViewType(position) == 1) {
                holder.tvLabelTitle.setText("添加标签");
                holder.ivLabelDel.setVisibility(View.GONE);
                // The add chip opens SelectLabelActivity; its chosen label returns under
                // ADD_LABEL.
                holder.tvLabelTitle.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, SelectLabelActivity.class);
                    startActivityForResult(intent, ADD_LABEL);
                });
            } else {
                final String title = labelList.get(position).getTitle();
                holder.tvLabelTitle.setText(title);
                holder.ivLabelDel.setVisibility(View.VISIBLE);
                holder.ivLabelDel.setOnClickListener(v -> {
                    // The position was captured at bind time; notifyDataSetChanged rebinds every
                    // chip, so the captured positions stay in step with the list after a removal.
                    labelList.remove(position);
                    labelAdapter.notifyDataSetChanged();
                });
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the add chip, at position 0 when there are no labels and after the last
            // label otherwise.
            if (labelList.size() == 0)
                return 1;//添加
            else if (position == labelList.size())
                return 1;
            else
                return 0;
        }

        @Override
        public int getItemCount() {
            // One more than the label count, or 1 when the list is empty or null so that the add
            // chip is always shown.
            return labelList != null && labelList.size() > 0 ? labelList.size() + 1 : 1;
        }
    }

    /**
     * Holds one folder row: its title, type icon and privacy icon.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llFolder;
        public TextView tvFolderTitle;
        public ImageView ivFolderType;
        public ImageView ivFolderVisual;

        public ViewHolder(View itemView) {
            super(itemView);
            llFolder = itemView.findViewById(R.id.ll_folder);
            tvFolderTitle = itemView.findViewById(R.id.tv_folder_title);
            ivFolderType = itemView.findViewById(R.id.iv_folder_type);
            ivFolderVisual = itemView.findViewById(R.id.iv_folder_visual);
        }
    }

    /**
     * Lists folderList in the popup, followed by a final "new folder" row; with 3 folders,
     * positions 0 to 2 are folders and position 3 opens the add sheet.
     */
    private class FolderAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_content_folder, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            if (getItemViewType(position) == 1) {
                holder.tvFolderTitle.setText("新建专栏");
                holder.ivFolderType.setImageResource(R.mipmap.icon_item_menu);
                holder.ivFolderVisual.setVisibility(View.GONE);
                // The popup closes before the add-folder sheet opens, so the two are not shown
                // together.
                holder.llFolder.setOnClickListener(view -> {
                    popupWindow.dismiss();
                    showAddFolder();
                });
            } else {
                final ContentFolderObj obj = folderList.get(position);
                String title = obj.getTitle();
                // The privacy icon is shown only for private folders.
                if (obj.getInvisible()) {
                    holder.ivFolderVisual.setVisibility(View.VISIBLE);
                } else {
                    holder.ivFolderVisual.setVisibility(View.GONE);
                }
                holder.ivFolderType.setImageResource(R.mipmap.icon_content_folder);
                holder.tvFolderTitle.setText(title);
                // Picking a folder updates selectFolder, which the next save uses, and the
                // selector text.
                holder.llFolder.setOnClickListener(view -> {
                    popupWindow.dismiss();
                    selectFolder = obj;
                    tvSelectFolderTitle.setText(selectFolder.getTitle());
                });
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the "new folder" row; it is the only row when folderList is empty.
            if (folderList.size() == 0)
                return 1;
            else if (position == folderList.size())
                return 1;
            else
                return 0;
        }

        @Override
        public int getItemCount() {
            // Always one more than the folder count because of the trailing "new folder" row.
            return folderList.size() + 1;
        }
    }

    /**
     * 控件 id 与编辑动作类型的对应关系
     */
    private Map<Integer, EditorActionType> mViewTypeMap = new HashMap<Integer, EditorActionType>() {
        {
            // Each entry ties a toolbar view id to the action onClick runs, and these ids must
            // match the views registered in initView.
            put(R.id.iv_action_undo, EditorActionType.UNDO);
            put(R.id.iv_action_redo, EditorActionType.REDO);
            put(R.id.iv_action_bold, EditorActionType.BOLD);
            put(R.id.iv_action_italic, EditorActionType.ITALIC);
            put(R.id.iv_action_strikethrough, EditorActionType.STRIKETHROUGH);
            put(R.id.iv_action_code, EditorActionType.CODE_VIEW);
            put(R.id.iv_action_blockquote, EditorActionType.BLOCK_QUOTE);
            put(R.id.iv_action_code_block, EditorActionType.BLOCK_CODE);
            put(R.id.iv_action_h1, EditorActionType.H1);
            put(R.id.iv_action_h2, EditorActionType.H2);
            put(R.id.iv_action_h3, EditorActionType.H3);
            put(R.id.iv_action_h4, EditorActionType.H4);
            put(R.id.iv_action_h5, EditorActionType.H5);
            put(R.id.iv_action_h6, EditorActionType.H6);
            put(R.id.iv_action_insert_bullets, EditorActionType.BULLETS);
            put(R.id.iv_action_insert_numbers, EditorActionType.NUMBERS);
            put(R.id.iv_action_insert_image, EditorActionType.IMAGE);
            put(R.id.iv_action_insert_link, EditorActionType.LINK);
            put(R.id.iv_action_line, EditorActionType.LINE);
        }
    };

}
