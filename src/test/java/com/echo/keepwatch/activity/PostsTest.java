/*
 * Robolectric tests that drive the app's posting flows through its real screens. Each test signs
 * up through AppHost and reaches a film's details page from search. From there it picks a short or
 * a long review in the bottom sheet, fills the editor, and adds pictures, tags and columns by
 * injecting activity results through Robolectric shadows. It then saves, checks the stored
 * ContentObj with an AVQuery, and asserts on the screens that show or edit it. The helpers are
 * chained in a set order: write opens an editor, pickPicture, crop and insertPicture answer the
 * pickers it starts, and returnTo hands a finished screen's result back to its caller. PhoneMedia
 * is a content provider under the authority "media" whose static path list turns picker Uris back
 * into files.
 */
package com.echo.keepwatch.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.fragment.MenuFragment;
import com.echo.keepwatch.object.ContentFolderObj;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.ContentLikeObj;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.util.SPManager;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15-J19 and J22: short posts, articles, tags, reading a post, pictures, my columns and posts,
 * each reached from the app's start through the title details page, the menu tab and the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    // ---------------------------------------------------------------- J15 short post

    @Test
    public void shortPostWithPictureAndNewTagIsSavedAsType0OfTheTitle() throws Exception {
        // Sign-up returns the main screen, from which openTitle reaches the film's details page;
        // the post is tied to that film, so its title is checked on the stored post further down.
        MovieDetailsActivity details = openTitle(AppHost.signUp("writer", "secret1"));
        EditContentActivity edit = write(details, R.id.tvSelectTv, EditContentActivity.class);

        AppHost.type(edit, R.id.et_article_content, "一部好看的片子");
        // The uCrop preference is set before the picture is picked, because crop expects the next
        // activity started for a result to be UCropActivity.
        SPManager.instance(edit).setOpenUCrop(true);
        pickPicture(edit, 60, 50);
        // The crop writes 40x30 while the picked file is 60x50, so the width and height metadata
        // checked below show that the cropped file was uploaded, not the original.
        crop(edit, 40, 30);
        addNewTag(edit, "科幻");
        ((android.widget.CompoundButton) edit.findViewById(R.id.switch_open)).setChecked(true);
        ((android.widget.CompoundButton) edit.findViewById(R.id.switch_anonymity)).setChecked(true);
        AppHost.click(edit, R.id.iv_save);
        AppHost.await(edit::isFinishing);
        // 100 is the result code the editor finishes with after a save; the tests below hand the
        // same code back to the details page through receiveResult.
        assertEquals(100, shadowOf(edit).getResultCode());

        // onlyPost includes movie, label, pics and folder, so the getters below read loaded
        // objects.
        ContentObj post = onlyPost();
        assertEquals(0, post.getType());
        assertEquals("一部好看的片子", post.getContent());
        assertEquals("星海拾遗", post.getMovie().getTitle());
        // withMovie comes from posting from a title page; open and anonymity come from the two
        // switches set above.
        assertTrue(post.isWithMovie() && post.isOpen() && post.isAnonymity());
        assertEquals("科幻", post.getLabel().get(0).getTitle());
        AVFile pic = post.getPics().get(0);
        assertEquals(40, pic.getMetaData("width"));
        assertEquals(30, pic.getMetaData("height"));
    }

    /**
     * A picture without text is refused. Once the post is stored, a second short post on the same
     * title edits it and keeps its picture.
     */
    @Test
    public void emptyTextIsRefusedAndEditingKeepsThePictures() throws Exception {
        MovieDetailsActivity details = openTitle(AppHost.signUp("writer", "secret1"));
        EditContentActivity edit = write(details, R.id.tvSelectTv, EditContentActivity.class);
        pickPicture(edit, 20, 20);
        AppHost.click(edit, R.id.iv_save);
        // The refusal happens before anything is stored, which the empty query on the next line
        // confirms.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.results(AVQuery.getQuery(ContentObj.class)).size());

        AppHost.type(edit, R.id.et_article_content, "第一版");
        AppHost.click(edit, R.id.iv_save);
        AppHost.await(edit::isFinishing);
        String url = onlyPost().getPics().get(0).getUrl();
        // The page gets result 100 as if the editor had returned to it, so it reloads and finds
        // the stored post; the next write then opens that post in edit mode.
        shadowOf(details).receiveResult(new Intent(details, EditContentActivity.class), 100, null);
        AppHost.settle();

        // A second short post of the same title opens the stored one for editing.
        EditContentActivity again = write(details, R.id.tvSelectTv, EditContentActivity.class);
        // The editor's title text marks edit mode, as opposed to a new post.
        assertTrue(AppHost.shows(again.getWindow().getDecorView(), "编辑评论"));
        AppHost.type(again, R.id.et_article_content, "第二版");
        AppHost.click(again, R.id.iv_save);
        AppHost.await(again::isFinishing);
        ContentObj post = onlyPost();
        assertEquals("第二版", post.getContent());
        assertEquals(1, post.getPics().size());
        // The same URL after the second save shows that the stored picture was kept on the post
        // while its text changed.
        assertEquals(url, post.getPics().get(0).getUrl());
    }


    // ---------------------------------------------------------------- J16 article

    @Test
    public void articleWithToolbarPictureAndNewColumnIsPreviewedAsDraftThenPublishedAsType1() throws Exception {
        MovieDetailsActivity details = openTitle(AppHost.signUp("critic", "secret1"));
        EditArticleActivity edit = write(details, R.id.tvSelectMovie, EditArticleActivity.class);
        // The default column's name appearing shows that the column list has loaded before the
        // popup is used.
        AppHost.await(() -> AppHost.shows(edit.getWindow().getDecorView(), "默认专栏"));

        AppHost.type(edit, R.id.et_title, "星海长评");
        EditText body = edit.findViewById(R.id.et_article_content);
        body.requestFocus();
        // The text is appended and the cursor is put at its end, because the toolbar inserts at
        // the selection; "开头" followed by bold gives "开头****".
        body.getText().append("开头");
        body.setSelection(body.length());
        AppHost.click(edit, R.id.iv_action_bold);
        assertEquals("开头****", body.getText().toString());
        // Undo takes the bold marks away and redo puts them back, so the heading button then adds
        // "\n## " after "开头****".
        AppHost.click(edit, R.id.iv_action_undo);
        assertEquals("开头", body.getText().toString());
        AppHost.click(edit, R.id.iv_action_redo);
        AppHost.click(edit, R.id.iv_action_h2);
        assertEquals("开头****\n## ", body.getText().toString());

        insertPicture(edit);
        assertTrue(body.getText().toString().matches("(?s)开头\\*\\*\\*\\*\\n## \\n!\\[\\]\\(file://.+\\.png\\)\\n"));

        // Creating the column is followed by chooseColumn, which picks the new row by its text so
        // the check below follows that choice.
        newColumn(edit, "长评专栏");
        chooseColumn(edit, "长评专栏");
        assertTrue(AppHost.shows(edit.getWindow().getDecorView(), "长评专栏"));

        // The preview button stores the article as a draft, which is why onlyPost finds exactly
        // one draft while the editor is still open.
        AppHost.click(edit, R.id.tv_watch);
        ArticleDetailsActivity preview = AppHost.expect(ArticleDetailsActivity.class);
        AppHost.await(() -> AppHost.text(preview, R.id.tv_content).startsWith("星海长评\n\n开头"));
        assertTrue(onlyPost().isDraft());

        // Saving after the preview still leaves exactly one post, so the draft record is published
        // in place, with isDraft now false.
        AppHost.click(edit, R.id.iv_save);
        AppHost.await(edit::isFinishing);
        ContentObj article = onlyPost();
        assertFalse(article.isDraft());
        assertEquals(1, article.getType());
        assertEquals("星海长评", article.getTitle());
        assertEquals("长评专栏", article.getFolder().getTitle());
        assertEquals("星海拾遗", article.getMovie().getTitle());
        // The sheet's switch left at private: the column is invisible and its article not open.
        assertTrue(article.getFolder().getInvisible());
        // The column stays private, as the sheet's switch was left at private, so the article is
        // not open either.
        assertFalse(article.isOpen());
    }

    /**
     * The checks run in order: title first, then body; a column name of only spaces is refused
     * too.
     */
    @Test
    public void articleRefusesEmptyTitleBodyAndColumnNameAndItsToolbarWorksWhenEditing() throws Exception {
        MovieDetailsActivity details = openTitle(AppHost.signUp("critic", "secret1"));
        EditArticleActivity edit = write(details, R.id.tvSelectMovie, EditArticleActivity.class);
        AppHost.await(() -> AppHost.shows(edit.getWindow().getDecorView(), "默认专栏"));
        // With the title empty, saving stops at the title check, so the body check is only reached
        // once a title is typed.
        AppHost.click(edit, R.id.iv_save);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        AppHost.type(edit, R.id.et_title, "标题");
        AppHost.click(edit, R.id.iv_save);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        newColumn(edit, "  ");
        assertEquals("请输入专栏名称", ShadowToast.getTextOfLatestToast());
        // The naming sheet is still open after the refusal, so it is dismissed by hand before the
        // test goes on.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, AppHost.results(AVQuery.getQuery(ContentObj.class)).size());

        AppHost.type(edit, R.id.et_article_content, "旧文");
        AppHost.click(edit, R.id.iv_save);
        AppHost.await(edit::isFinishing);
        // The result is handed back as if the editor had returned, so the page knows a long review
        // exists and the next write reopens it.
        shadowOf(details).receiveResult(new Intent(details, EditArticleActivity.class), 100, null);
        AppHost.settle();

        // The stored long review opens again in the editor, its text set in the body.
        EditArticleActivity again = write(details, R.id.tvSelectMovie, EditArticleActivity.class);
        EditText body = again.findViewById(R.id.et_article_content);
        assertEquals("旧文", body.getText().toString());
        body.requestFocus();
        body.setSelection(body.length());
        // With the cursor at the end of "旧文", the line button appends a blank line, "---" and
        // another blank line, giving "旧文\n\n---\n\n".
        AppHost.click(again, R.id.iv_action_line);
        assertEquals("旧文\n\n---\n\n", body.getText().toString());
        AppHost.click(again, R.id.iv_save);
        AppHost.await(again::isFinishing);
        assertEquals("旧文\n\n---\n\n", onlyPost().getContent());
    }

    // ---------------------------------------------------------------- J17 tags

    @Test
    public void tagSearchPicksAStoredTagOnceAndRefusesAnEmptyNewOne() throws Exception {
        MovieDetailsActivity details = openTitle(AppHost.signUp("tagger", "secret1"));
        EditContentActivity edit = write(details, R.id.tvSelectTv, EditContentActivity.class);
        SelectLabelActivity empty = openTags(edit);
        // With nothing typed, the add row still shows; pressing it is refused with a toast and the
        // picker stays open, so the test finishes it by hand.
        AppHost.await(() -> empty.findViewById(R.id.tv_label_add).getVisibility() == View.VISIBLE);
        AppHost.click(empty, R.id.tv_label_add);
        assertEquals("请输入标签", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        empty.finish();

        // A stored tag is made first, so the loop below can only find it, not create it.
        addNewTag(edit, "科幻片");
        for (int i = 0; i < 2; i++) {
            SelectLabelActivity select = openTags(edit);
            AppHost.type(select, R.id.et_label_search, "科幻");
            ListView found = select.findViewById(R.id.lv_label_list);
            // Searching "科幻" finds the stored "科幻片", and once something matches the add row is
            // hidden.
            AppHost.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
            assertEquals(View.GONE, select.findViewById(R.id.tv_label_add).getVisibility());
            View row = found.getAdapter().getView(0, null, found);
            assertEquals("科幻片", AppHost.text(row, R.id.tv_label_title));
            row.findViewById(R.id.ll_label_select).performClick();
            AppHost.await(select::isFinishing);
            // The picker's own result code and data go back to the editor, which adds the chosen
            // tag.
            returnTo(edit, SelectLabelActivity.class, select);
        }
        // The stored tag was picked twice: one tag on the post, one ContentLabel row.
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.rv_content_label)).getAdapter().getItemCount());
        // Picking the stored tag twice creates no second ContentLabel row.
        assertEquals(1, AppHost.results(AVQuery.getQuery(ContentLabelObj.class)).size());
    }

    // ---------------------------------------------------------------- J18 reading a post

    @Test
    public void ownerSeesEditAndDeleteAndDeletesThePost() throws Exception {
        MovieDetailsActivity details = openTitle(AppHost.signUp("writer", "secret1"));
        // One picture and the tag "科幻" are added; shortPost returns the result to the details
        // page, so its comment list holds the post.
        shortPost(details, "我的短评", 1);
        ContentDetailsActivity post = openComment(details, ContentDetailsActivity.class);
        View root = post.getWindow().getDecorView();
        AppHost.await(() -> AppHost.shows(root, "我的短评"));
        assertTrue(AppHost.shows(root, "电影：星海拾遗") && AppHost.shows(root, "writer") && AppHost.shows(root, "科幻"));
        // The owner sees the picture list and the edit action but not the like action.
        assertEquals(View.VISIBLE, post.findViewById(R.id.rv_content_img).getVisibility());
        assertEquals(View.VISIBLE, post.findViewById(R.id.ll_details_edit).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.ll_details_like).getVisibility());

        AppHost.click(post, R.id.ll_details_edit);
        EditContentActivity edit = AppHost.expect(EditContentActivity.class);
        assertEquals("我的短评", AppHost.text(edit, R.id.et_article_content));
        // Two cells: the one stored picture and, last, the add cell that pickPicture clicks.
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.rv_content_img)).getAdapter().getItemCount());

        // Delete is pressed on the details screen, which is still alive under the editor just
        // opened.
        AppHost.click(post, R.id.ll_details_del);
        AppHost.press("删除");
        AppHost.await(post::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.results(AVQuery.getQuery(ContentObj.class)).size());
    }

    @Test
    public void readerLikesUnlikesAndCopiesAnotherUsersPost() throws Exception {
        shortPost(openTitle(AppHost.signUp("writer", "secret1")), "别人的短评", 1);
        // Logging out lets the second sign-up create a different user, so the post belongs to
        // someone other than the reader.
        AVUser.logOut();
        MovieDetailsActivity details = openTitle(AppHost.signUp("reader", "secret1"));
        ContentDetailsActivity post = openComment(details, ContentDetailsActivity.class);
        AppHost.await(() -> AppHost.shows(post.getWindow().getDecorView(), "别人的短评"));
        assertEquals(View.GONE, post.findViewById(R.id.ll_details_del).getVisibility());

        // The first tap stores one like, owned by the reader and pointing at the post; the second
        // tap removes it again.
        AppHost.click(post, R.id.ll_details_like);
        List<ContentLikeObj> likes = AppHost.results(AVQuery.getQuery(ContentLikeObj.class));
        assertEquals(1, likes.size());
        assertEquals(AVUser.getCurrentUser(), likes.get(0).getOwner());
        assertEquals(onlyPost(), likes.get(0).getContent());
        AppHost.click(post, R.id.ll_details_like);
        assertEquals(0, AppHost.results(AVQuery.getQuery(ContentLikeObj.class)).size());

        AppHost.click(post, R.id.ll_details_copy);
        AppHost.press("复制文本内容");
        // The copy action puts the post's text on the system clipboard and confirms it with a
        // toast.
        ClipboardManager clipboard = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("别人的短评", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已经将内容复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J19 pictures and trailer

    @Test
    public void pictureOfAPostOpensTheBrowserAtThatPicture() throws Exception {
        MovieDetailsActivity details = openTitle(AppHost.signUp("writer", "secret1"));
        shortPost(details, "两张图", 2);
        ContentDetailsActivity post = openComment(details, ContentDetailsActivity.class);
        RecyclerView pics = post.findViewById(R.id.rv_content_img);
        AppHost.await(() -> pics.getAdapter() != null);
        // Row 1 is the second of the two pictures, so the browser must open at index 1 with both
        // URLs in its pager.
        AppHost.laidOut(pics, 1).findViewById(R.id.sdv_img).performClick();
        PictureBrowserActivity browser = AppHost.expect(PictureBrowserActivity.class);
        ViewPager pager = browser.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The URL list passed in the "picsUrl" extra keeps the post's picture order.
        assertEquals(onlyPost().getPics().get(1).getUrl(),
                browser.getIntent().getStringArrayListExtra("picsUrl").get(1));
    }

    @Test
    public void trailerPlayerPlaysTheUrlItIsGivenAndPausesOnItsButton() {
        AppHost.signUp("viewer", "secret1");
        // Started as the title page's trailer poster starts it (MovieDetailsActivity.PosterAdapter).
        String url = "http://127.0.0.1/trailer.mp4";
        VideoPlayerActivity player = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videoUrl", url));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // A tap on the controller area shows the bottom bar, and its start button then pauses the
        // playing video.
        AppHost.click(player, R.id.fl_player_controller);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_player_bottom).getVisibility());
        AppHost.click(player, R.id.iv_player_start);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
    }

    // ---------------------------------------------------------------- J22 my columns and posts

    @Test
    public void myPostsFromTheMenuAndMyColumnListOpenEachInItsDetails() throws Exception {
        NavMainActivity main = AppHost.signUp("author", "secret1");
        MovieDetailsActivity details = openTitle(main);
        // No pictures here; the post only needs to exist next to the article.
        shortPost(details, "短评一则", 0);
        EditArticleActivity article = write(details, R.id.tvSelectMovie, EditArticleActivity.class);
        AppHost.await(() -> AppHost.shows(article.getWindow().getDecorView(), "默认专栏"));
        AppHost.type(article, R.id.et_title, "长评一篇");
        AppHost.type(article, R.id.et_article_content, "长评正文");
        AppHost.click(article, R.id.iv_save);
        AppHost.await(article::isFinishing);

        // The menu's comments row lists the short and the long post; row 1 opens details with a
        // post id extra.
        CommentActivity all = menuRow(main, R.id.ll_menu_comment, CommentActivity.class);
        RecyclerView allRows = all.findViewById(R.id.rv_creation_content);
        AppHost.await(() -> allRows.getAdapter() != null && allRows.getAdapter().getItemCount() == 2);
        AppHost.laidOut(allRows, 1).findViewById(R.id.cv_comment_content).performClick();
        assertNotNull(AppHost.expect(ContentDetailsActivity.class).getIntent().getStringExtra("contentObjId"));

        ContentFolderActivity columns = menuRow(main, R.id.ll_menu_folder, ContentFolderActivity.class);
        RecyclerView columnRows = columns.findViewById(R.id.rv_content_folder);
        AppHost.await(() -> columnRows.getAdapter() != null);
        // Saving the article into the default column made it the only column listed.
        assertEquals(1, columnRows.getAdapter().getItemCount());
        View column = AppHost.laidOut(columnRows, 0);
        assertTrue(AppHost.shows(column, "默认专栏"));
        column.findViewById(R.id.ll_folder).performClick();
        CommentActivity inColumn = AppHost.expect(CommentActivity.class);
        // The chosen column's name becomes the list screen's title.
        assertEquals("默认专栏", inColumn.getTitle().toString());
        RecyclerView columnPosts = inColumn.findViewById(R.id.rv_creation_content);
        AppHost.await(() -> columnPosts.getAdapter() != null && columnPosts.getAdapter().getItemCount() == 1);
        AppHost.laidOut(columnPosts, 0).findViewById(R.id.cv_comment_content).performClick();
        ArticleDetailsActivity read = AppHost.expect(ArticleDetailsActivity.class);
        // Details show the title, a blank line, then the body.
        AppHost.await(() -> AppHost.shows(read.getWindow().getDecorView(), "长评一篇\n\n长评正文"));
        AppHost.click(read, R.id.ll_details_edit);
        EditArticleActivity edit = AppHost.expect(EditArticleActivity.class);
        assertEquals("长评一篇", AppHost.text(edit, R.id.et_title));
    }

    @Test
    public void aDefaultColumnIsMadeOnceAndDraftsStayOutOfMyLists() throws Exception {
        NavMainActivity main = AppHost.signUp("author", "secret1");
        for (int i = 0; i < 2; i++) {
            ContentFolderActivity columns = menuRow(main, R.id.ll_menu_folder, ContentFolderActivity.class);
            RecyclerView rows = columns.findViewById(R.id.rv_content_folder);
            AppHost.await(() -> rows.getAdapter() != null);
            assertEquals(1, rows.getAdapter().getItemCount());
        }
        assertEquals(1, AppHost.results(AVQuery.getQuery(ContentFolderObj.class)).size());

        MovieDetailsActivity details = openTitle(main);
        EditArticleActivity article = write(details, R.id.tvSelectMovie, EditArticleActivity.class);
        AppHost.await(() -> AppHost.shows(article.getWindow().getDecorView(), "默认专栏"));
        AppHost.type(article, R.id.et_title, "草稿");
        AppHost.type(article, R.id.et_article_content, "未完");
        // The preview stores a draft, and the comments list must not show it.
        AppHost.click(article, R.id.tv_watch);
        AppHost.expect(ArticleDetailsActivity.class);
        assertTrue(onlyPost().isDraft());

        CommentActivity all = menuRow(main, R.id.ll_menu_comment, CommentActivity.class);
        // The list is counted only after the loading indicator is gone, otherwise an empty adapter
        // would prove nothing.
        AppHost.await(() -> all.findViewById(R.id.aiv).getVisibility() != View.VISIBLE);
        assertEquals(0, ((RecyclerView) all.findViewById(R.id.rv_creation_content)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, all.findViewById(R.id.ll_content_null).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** From the main screen, searches the TMDB stand-in on the search tab and opens the film. */
    private static MovieDetailsActivity openTitle(NavMainActivity main) {
        // The search helper's result is read with get() to obtain the opened details screen.
        return AppHost.openFromSearch(main, "星海拾遗").get();
    }

    /** "写剧评" on the details page, then the sheet's short (tvSelectTv) or long (tvSelectMovie) choice. */
    private static <T extends Activity> T write(MovieDetailsActivity details, int choice, Class<T> cls) {
        // The write action shows a bottom sheet; choice picks its short or long row, and cls is
        // the editor that row must start.
        AppHost.click(details, R.id.ll_add_comment);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(choice).performClick();
        AppHost.settle();
        return AppHost.expect(cls);
    }

    /** The add-picture cell, the picker answering with one photo of the phone's media store. */
    private static void pickPicture(EditContentActivity edit, int width, int height) throws IOException {
        // The storage permission is granted first so that the click starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView pics = edit.findViewById(R.id.rv_content_img);
        // The add cell is the last item of the picture list, after any pictures already added.
        View add = pics.findViewHolderForAdapterPosition(pics.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.fl_img_add);
        add.performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // PhoneMedia.add files the PNG and returns a content Uri that the editor resolves back to
        // a path through query.
        Intent data = new Intent().setData(PhoneMedia.add(AppHost.png(width, height)));
        // The picker's own intent is answered, so the editor matches the result to the request it
        // made.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, data);
        AppHost.settle();
    }

    /** The add-tag cell opens SelectLabelActivity; a title that matches nothing is created there. */
    private static void addNewTag(EditContentActivity edit, String title) {
        SelectLabelActivity select = openTags(edit);
        AppHost.type(select, R.id.et_label_search, title);
        AppHost.await(() -> select.findViewById(R.id.tv_label_add).getVisibility() == View.VISIBLE);
        AppHost.click(select, R.id.tv_label_add);
        AppHost.await(select::isFinishing);
        returnTo(edit, SelectLabelActivity.class, select);
    }

    /** The toolbar's picture button: the platform picker, then uCrop; the cropped file is uploaded. */
    private static void insertPicture(EditArticleActivity edit) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.click(edit, R.id.iv_action_insert_image);
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppHost.png(50, 50))));
        AppHost.settle();
        crop(edit, 30, 30);
        // Waiting for "![](" means the upload has finished and the Markdown image was inserted.
        AppHost.await(() -> ((EditText) edit.findViewById(R.id.et_article_content)).getText().toString().contains("![]("));
    }

    /** uCrop was started: it writes its output at this size and returns it. */
    private static void crop(Activity edit, int width, int height) throws IOException {
        // This reads the next activity started for a result, so it must run right after the step
        // that started uCrop.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A PNG of the given size is written at the output path that uCrop was handed.
        AppHost.png(new File(output.getPath()), width, height);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    /** The column popup's last row, "新建专栏", and the sheet that names the new column. */
    private static void newColumn(EditArticleActivity edit, String title) {
        RecyclerView rows = openColumns(edit);
        // The last row of the column popup is the one that creates a column and opens the naming
        // sheet.
        AppHost.laidOut(rows, rows.getAdapter().getItemCount() - 1).findViewById(R.id.ll_folder).performClick();
        AppHost.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_favorite_title)).setText(title);
        sheet.findViewById(R.id.tv_favorite_save).performClick();
        AppHost.settle();
    }

    /**
     * Rows are scanned in order and the first one showing the text is clicked; an AssertionError
     * reports a missing column.
     */
    private static void chooseColumn(EditArticleActivity edit, String title) {
        RecyclerView rows = openColumns(edit);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = AppHost.laidOut(rows, i);
            if (AppHost.shows(row, title)) {
                row.findViewById(R.id.ll_folder).performClick();
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no column " + title);
    }

    /**
     * Clicking the column picker shows a popup window, whose list is read from Robolectric's
     * latest popup.
     */
    private static RecyclerView openColumns(EditArticleActivity edit) {
        AppHost.click(edit, R.id.ll_check_folder);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.rv_content_folder);
    }


    /** A short post on the title page with some pictures and the new tag "科幻", saved and listed. */
    private static void shortPost(MovieDetailsActivity details, String text, int pictures) throws IOException {
        EditContentActivity edit = write(details, R.id.tvSelectTv, EditContentActivity.class);
        AppHost.type(edit, R.id.et_article_content, text);
        // Widths 40+i keep the pictures apart: two pictures are 40x30 and 41x30.
        for (int i = 0; i < pictures; i++) pickPicture(edit, 40 + i, 30);
        addNewTag(edit, "科幻");
        AppHost.click(edit, R.id.iv_save);
        AppHost.await(edit::isFinishing);
        // Handing back the result makes the details page reload, so openComment then finds the
        // post.
        returnTo(details, EditContentActivity.class, edit);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    private static void returnTo(Activity caller, Class<? extends Activity> started, Activity finished) {
        // The intent only names the started class; the code and data come from what the finished
        // screen set.
        shadowOf(caller).receiveResult(new Intent(caller, started),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.settle();
    }

    /** The first post in the title page's comment list, opened in its details screen. */
    private static <T extends Activity> T openComment(MovieDetailsActivity details, Class<T> cls) {
        ListView list = details.findViewById(R.id.lv_md_comment);
        // The adapter counts header and footer views, so the first post sits at the header count.
        int first = list.getHeaderViewsCount();
        // The list is waited on until it holds at least one row beyond headers and footers.
        AppHost.await(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
        list.getAdapter().getView(first, null, list).findViewById(R.id.ll_comment).performClick();
        return AppHost.expect(cls);
    }

    private static SelectLabelActivity openTags(EditContentActivity edit) {
        RecyclerView labels = edit.findViewById(R.id.rv_content_label);
        // The last label cell opens the tag picker; tags added before it come first.
        AppHost.laidOut(labels, labels.getAdapter().getItemCount() - 1).findViewById(R.id.label_title).performClick();
        return AppHost.expect(SelectLabelActivity.class);
    }

    /** A row of the "我的" tab. */
    private static <T extends Activity> T menuRow(NavMainActivity main, int id, Class<T> cls) {
        // Tab index 3 is the menu tab that hosts MenuFragment.
        AppHost.tab(main, 3);
        AppHost.fragment(main, MenuFragment.class).getView().findViewById(id).performClick();
        AppHost.settle();
        return AppHost.expect(cls);
    }

    /**
     * The asserted size of 1 makes every caller also check that no extra post was stored.
     */
    private static ContentObj onlyPost() throws Exception {
        AVQuery<ContentObj> query = AVQuery.getQuery(ContentObj.class);
        query.include("movie");
        query.include("label");
        query.include("pics");
        query.include("folder");
        List<ContentObj> all = AppHost.results(query);
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The phone's media store as a picker's content Uri reaches it: the file path and rotation. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * PATHS is static, so it is shared by every use in the JVM; a Uri id is a 1-based index
         * into it.
         */
        private static final List<String> PATHS = new ArrayList<>();

        static Uri add(File file) {
            // The provider is set up under "media" on each add, so the picker Uri resolves through
            // it.
            Robolectric.setupContentProvider(PhoneMedia.class, "media");
            PATHS.add(file.getPath());
            // The id is the list size after adding: the first file gives .../media/1, which query
            // maps to PATHS.get(0).
            return Uri.parse("content://media/external/images/media/" + PATHS.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the path and orientation columns are offered, the two fields a picker's
            // consumer reads here.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION});
            // The last path segment minus one indexes PATHS; orientation "0" means the picture
            // needs no rotation.
            cursor.addRow(new Object[]{PATHS.get(Integer.parseInt(uri.getLastPathSegment()) - 1), "0"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/png, matching the PNG files that AppHost.png writes.
            return "image/png";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPictureFromTheFileProviderIsUploadedWithThePost() throws Exception {
        MovieDetailsActivity details = openTitle(AppHost.signUp("writer", "secret1"));
        EditContentActivity edit = write(details, R.id.tvSelectTv, EditContentActivity.class);
        AppHost.type(edit, R.id.et_article_content, "现场拍的");
        // The photo sits in the app's external files directory, which the FileProvider below
        // serves.
        File photo = AppHost.png(new File(edit.getExternalFilesDir(null), "capture.png"), 30, 20);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView pics = edit.findViewById(R.id.rv_content_img);
        // With no pictures yet, position 0 is the add cell.
        AppHost.laidOut(pics, 0).findViewById(R.id.fl_img_add).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The Uri is built under the app's provider authority, as a camera capture would be.
        Uri capture = FileProvider.getUriForFile(edit, "com.echo.keepwatch.fileProvider", photo);
        // its bytes as the provider serves them (no file descriptors under Robolectric here)
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // The editor reads the photo through an input stream on this Uri, served from the bytes
        // read above.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(capture, () -> new ByteArrayInputStream(bytes));
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(capture));
        AppHost.click(edit, R.id.iv_save);
        AppHost.await(edit::isFinishing);
        // Width 30 shows that the camera photo itself was uploaded with the post.
        assertEquals(30, onlyPost().getPics().get(0).getMetaData("width"));
    }
}
