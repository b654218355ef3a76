/*
 * Lets the user create a TV show, movie or book record, or edit one whose objectId arrives in the
 * intent, and then save it to LeanCloud as a MovieObj. setContentView reads the intent's type,
 * builds the views, fills the choice lists, and for an edit fetches the object in the background
 * to fill the form. Small sheet dialogs and a fragment write their values back into the form's
 * TextViews, and the two director/actor bean lists back the horizontal RecyclerViews. saveMovie
 * turns the form text and those bean lists into MovieObj fields and saves it. A picked image is
 * shrunk and uploaded first, and its URL is stored in imgUrl for the next save.
 */
package com.echo.keepwatch.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.fragment.InputPlotDialogFragment;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.model.DBMovieModel;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.util.BitmapHelper;
import com.echo.navigationbar.view.UiNotifyView;
import com.echo.navigationbar.view.UiSheetView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AddEditMovieActivity extends BaseActivity implements View.OnClickListener, InputPlotDialogFragment.SavePlotListener {

    /**
     * Date currently shown in the date picker. month is zero-based as returned by Calendar and
     * DatePicker, so one is added whenever the date is turned into text.
     */
    int year;
    int month;
    int day;

    private TextView tvAemCountSub;
    private TextView tvAemCountAdd;
    private TextView tvAemCount;
    private TextView tvAemLength;
    private TextView tvAemYears;
    private TextView tvAemDate;
    private ImageView ivAemChooseDate;
    private TextView tvAemCountries;
    private TextView tvAemLanguage;
    private TextView tvAemGenres;
    private TextView tvAemPlot;
    private TextView tvAemCountTitle;
    private TextView tvAemDateTitle;
    private TextView tvAemDirecterTitle;
    private LinearLayout llAemActors;
    private TableRow trAemCount;
    private TableRow trAemLength;
    private TableRow trAemYear;
    private TableRow trAemDate;
    private RecyclerView rvAemDirecter;
    private RecyclerView rvAemActors;
    private EditText etAemTitle;
    private EditText etAemSubTitle;
    private Switch switchEdit;
    private Switch switchAnonymity;
    private SimpleDraweeView sdvMovieBg;
    private SimpleDraweeView sdvMovieImg;
    private ImageView ivSave;

    /**
     * Default cover URL. It is shown until an existing record is loaded or a picked image finishes
     * uploading, and saveMovie writes whatever value it holds into both image fields.
     */
    String imgUrl = "http://file.media-host.example/d5d0bf567995ac208093.png";

    private ActorsAdapter actorAdapter;
    private ActorsAdapter directerAdapter;

    private InputMethodManager imm;

    /**
     * Last date the picker produced, as year-month-day with a one-based month and no zero padding.
     * It is copied into tvAemDate only when the date sheet is confirmed.
     */
    String chooseDate = "";
    /**
     * Which kind of work this is. It starts as the intent's "type" extra, and when a record is
     * loaded its subType replaces it. It decides which rows initData shows and which subType
     * saveMovie writes.
     */
    private int type = WatchType.TV;

    /**
     * Set only when the intent carries an "objectId" extra, which switches the screen into edit
     * mode.
     */
    private String objectId;

    /**
     * Null when adding. When editing it holds the fetched object, so saveMovie updates that object
     * instead of creating a new one.
     */
    private MovieObj movieObj;

    @Override
    public View setContentView() {
        // Type has to be read before initView and initData, because initData hides rows and picks
        // the language and genre lists from it.
        type = getIntent().getIntExtra("type", WatchType.TV);
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = View.inflate(this, R.layout.activity_add_edit_movie, null);
        setTitle("添加");
        ivSave = getToolbarImageView(1);
        ivSave.setImageResource(R.mipmap.icon_save);
        // Saving is wired to the toolbar image at position 1 and not to a button in the layout.
        ivSave.setOnClickListener(v -> saveMovie());
        //初始化view
        initView(view);
        //初始化数据源列表
        initData();

        // The extra is read after initData, so in edit mode the form first shows the add-mode
        // defaults and is filled in later, when the query returns.
        objectId = getIntent().getStringExtra("objectId");

        if (objectId != null) {
            setTitle("修改");
            // The query matches on objectId, so at most one object comes back, and the callback
            // uses the first element of the list.
            AVQuery<MovieObj> movieQuery = AVQuery.getQuery(MovieObj.class);
            movieQuery.whereEqualTo("objectId", objectId);
            movieQuery.findInBackground(new FindCallback<MovieObj>() {
                @Override
                public void done(List<MovieObj> list, AVException e) {
                    if (e == null) {

                        movieObj = list.get(0);

                        // The subType string is mapped back to a WatchType. "tv" and "movie" match
                        // directly and any other value counts as a book. initData has already run
                        // with the intent's type, so the visible rows and the choice lists still
                        // follow that type; this assignment changes only the subType that
                        // saveMovie writes.
                        if (movieObj.getSubType().equals("tv")) {
                            type = WatchType.TV;
                        } else if (movieObj.getSubType().equals("movie")) {
                            type = WatchType.MOVIE;
                        } else {
                            type = WatchType.BOOK;
                        }

                        // Because imgUrl takes the stored cover URL, a later save keeps that cover
                        // unless a new image is uploaded.
                        imgUrl = movieObj.getImagesLUrl();
                        sdvMovieImg.setImageURI(imgUrl);
                        showUrlBlur(sdvMovieBg, imgUrl, 25, 20);

                        etAemTitle.setText(movieObj.getTitle());
                        etAemSubTitle.setText(movieObj.getTitle_en());

                        tvAemCount.setText(movieObj.getCount());
                        if (movieObj.getLength() != null) {
                            // Length is stored with the unit 分钟 on the end. It is stripped here so
                            // the numeric editor sees digits only, and saveMovie appends it again;
                            // for example "120分钟" shows as "120" and is saved as "120分钟".
                            tvAemLength.setText(movieObj.getLength().replaceAll("分钟", ""));
                        }
                        tvAemYears.setText(movieObj.getYear());
                        tvAemDate.setText(movieObj.getPremiere());

                        // Countries can come back as a String[] or as an ArrayList, depending on
                        // how the value was stored, so both shapes are handled. Each is joined
                        // with "/"; for example ["美国","英国"] becomes "美国/英国". An empty array or
                        // list leaves the placeholder text in place.
                        Object countries = movieObj.getCountries();

                        if (countries instanceof String[]) {
                            String[] countryArray = (String[]) countries;
                            if (countryArray != null && countryArray.length > 0) {
                                String countriesStr = "";
                                for (int i = 0; i < countryArray.length; i++) {
                                    countriesStr += countryArray[i];
                                    if (i < countryArray.length - 1) {
                                        countriesStr += "/";
                                    }
                                }
                                tvAemCountries.setText(countriesStr);
                            }
                        }

                        if (countries instanceof ArrayList) {
                            ArrayList<String> countryList = (ArrayList<String>) countries;
                            if (countryList != null && countryList.size() > 0) {
                                String countriesStr = "";
                                for (int i = 0; i < countryList.size(); i++) {
                                    countriesStr += countryList.get(i);
                                    if (i < countryList.size() - 1) {
                                        countriesStr += "/";
                                    }
                                }
                                tvAemCountries.setText(countriesStr);
                            }

                        }

                        // Language is shown as stored. Whatever the value is, it becomes the text
                        // that saveMovie reads back.
                        String language = movieObj.getLanguage();
                        tvAemLanguage.setText(language);

                        // Genres are joined with "/" in the same way as countries, so saveMovie
                        // can split them apart again.
                        List<String> genres = movieObj.getGenres();

                        if (genres != null && genres.size() > 0) {
                            String genreStr = "";
                            for (int i = 0; i < genres.size(); i++) {
                                genreStr += genres.get(i);
                                if (i < genres.size() - 1) {
                                    genreStr += "/";
                                }
                            }
                            tvAemGenres.setText(genreStr);
                        }

                        tvAemPlot.setText(movieObj.getPlot());

                        // The two switches map onto the stored ban-edit and anonymity flags and
                        // are written back unchanged on save.
                        switchEdit.setChecked(movieObj.isBanEdit());
                        switchAnonymity.setChecked(movieObj.isAnonymity());

                        // Each stored director is a JSON object. Its toString form is parsed by
                        // Gson into a DirectorsBean and added to the list that directerAdapter
                        // displays. A JSONException on one element is printed and the loop carries
                        // on with the next.
                        JSONArray directors = movieObj.getJSONArray("directors");
                        if (directors != null) {
                            for (int i = 0; i < directors.length(); i++) {
                                try {
                                    System.out.println("++++++++++++++++++++++++++++++++++：" + directors.get(i));
                                    Gson gson = new Gson();
                                    DBMovieModel.DirectorsBean directorsBean = gson.fromJson(directors.get(i).toString(), DBMovieModel.DirectorsBean.class);
                                    addDirecterList.add(directorsBean);
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                            }
                            // The adapter holds addDirecterList by reference, so one notify after
                            // the loop is enough to show every added bean.
                            directerAdapter.notifyDataSetChanged();
                        }

                        // Casts are handled just like directors, but as CastsBean items in
                        // addActorList, which backs actorAdapter.
                        JSONArray casts = movieObj.getJSONArray("casts");
                        if (casts != null) {
                            for (int i = 0; i < casts.length(); i++) {
                                try {
                                    System.out.println("++++++++++++++++++++++++++++++++++：" + casts.get(i));
                                    Gson gson = new Gson();
                                    DBMovieModel.CastsBean castBean = gson.fromJson(casts.get(i).toString(), DBMovieModel.CastsBean.class);
                                    addActorList.add(castBean);
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                            }
                            actorAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Without the stored object a save would add a second title, so the
                        // screen closes.
                        Toast.makeText(activity, "错误：" + e.getCode() + "，" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Reads every field from the form's current text, not from separate state. Placeholder text is
     * turned into null, and the director and actor beans are flattened into plain name arrays. It
     * then copies everything onto movieObj and saves in the background. The title is the only
     * required value.
     */
    private void saveMovie() {
        String title = etAemTitle.getText().toString().trim();
        String title_en = etAemSubTitle.getText().toString().trim();
        String count = tvAemCount.getText().toString().trim();

        // An empty count or a count of "0" is saved as "1". For example, a count stepped down to
        // "0" is stored as "1".
        if (count == null || count.length() == 0 || count.equals("0")) {
            count = "1";
        }
        String length = tvAemLength.getText().toString().trim();
        // The unit is appended only to a non-empty length, so a blank length is saved as an empty
        // string with no unit.
        if (length != null && length.length() > 0) {
            length += "分钟";
        }
        String years = tvAemYears.getText().toString().trim();
        String date = tvAemDate.getText().toString().trim();
        String countries = tvAemCountries.getText().toString().trim();
        // The "/"-joined text from chooseTag or the loaded record is split back into an array;
        // "美国/英国" becomes ["美国","英国"]. When the view still shows the placeholder "- 请选择 -", the
        // array is set to null so the placeholder is never saved as a country.
        String[] countrieStrs = countries.split("/");
        if (tvAemCountries.getText().toString().equals("- 请选择 -")) {
            countrieStrs = null;
        }
        // A placeholder language becomes null in the same way. Otherwise the whole text, including
        // any "/" between several picked languages, is saved as one string.
        String language = tvAemLanguage.getText().toString().trim();
        if (tvAemLanguage.getText().toString().equals("- 请选择 -")) {
            language = null;
        }
        String genres = tvAemGenres.getText().toString().trim();
        // Genres are split on "/" like countries, and the placeholder gives null.
        String[] genreStrs = genres.split("/");

        if (tvAemGenres.getText().toString().equals("- 请选择 -")) {
            genreStrs = null;
        }

        String plot = tvAemPlot.getText().toString().trim();
        boolean switchEditBoo = switchEdit.isChecked();
        boolean switchAnonymityBoo = switchAnonymity.isChecked();


        // Stays an empty array when there are no directors. Otherwise the bean names are joined
        // with "/" and split again to give a name array in the same order as the beans; for
        // example, directors A and B give "A/B" and then ["A","B"].
        String[] directorStrs = new String[0];

        if (addDirecterList != null && addDirecterList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < addDirecterList.size(); i++) {
                Object items = addDirecterList.get(i);
                // The list is declared as DirectorsBean, but both bean types are checked, so
                // either kind of item contributes its name.
                if (items instanceof DBMovieModel.DirectorsBean) {
                    sb.append(((DBMovieModel.DirectorsBean) items).getName());
                }
                if (items instanceof DBMovieModel.CastsBean) {
                    sb.append(((DBMovieModel.CastsBean) items).getName());
                }
                if (i < addDirecterList.size() - 1) {
                    sb.append("/");
                }
            }
            directorStrs = sb.toString().split("/");
        }

        // Actor names are flattened in the same way into actorStrs, which is left empty when there
        // are no cast beans.
        String[] actorStrs = new String[0];
        if (addActorList != null && addActorList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < addActorList.size(); i++) {
                Object items = addActorList.get(i);
                if (items instanceof DBMovieModel.DirectorsBean) {
                    sb.append(((DBMovieModel.DirectorsBean) items).getName());
                }
                if (items instanceof DBMovieModel.CastsBean) {
                    sb.append(((DBMovieModel.CastsBean) items).getName());
                }
                if (i < addActorList.size() - 1) {
                    sb.append("/");
                }
            }
            actorStrs = sb.toString().split("/");
        }

        // Without a title nothing is saved and only a tip is shown.
        if (title != null && title.length() > 0) {
            // A new object gets the current user as owner. An object loaded for editing keeps its
            // own owner and objectId, so saving it updates the stored record.
            if (movieObj == null) {
                movieObj = new MovieObj();
                movieObj.put("owner", AVUser.getCurrentUser());
            }
            movieObj.setImagesLUrl(imgUrl);
            movieObj.setImagesMUrl(imgUrl);
            movieObj.setTitle(title);
            movieObj.setTitle_en(title_en);
            movieObj.setCount(count.equals("0") ? "1" : count);
            movieObj.setLength(length);
            movieObj.setYear(years);
            movieObj.setPremiere(date);

            movieObj.setCountries(countrieStrs);
            movieObj.setLanguage(language);
            movieObj.setGenres(genreStrs);
            movieObj.setPlot(plot);

            // Directors and actors are written twice: as plain name arrays and as the full bean
            // lists. The bean lists are what the load path reads back.
            movieObj.setDirecter(directorStrs);
            movieObj.setDirectors(addDirecterList);

            movieObj.setActors(actorStrs);
            movieObj.setCasts(addActorList);
            movieObj.setIsBanEdit(switchEditBoo);
            movieObj.setIsAnonymity(switchAnonymityBoo);
            movieObj.setIsAdd(true);

            // The subType strings mirror the ones the load callback recognises, so a saved record
            // maps back to the same type.
            if (type == WatchType.TV) {
                movieObj.setSubType("tv");
            } else if (type == WatchType.MOVIE) {
                movieObj.setSubType("movie");
            } else {
                movieObj.setSubType("book");
            }

            // On success the screen closes and a tip is shown. On failure it stays open with the
            // error code and message, so the user can retry.
            movieObj.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        finish();
                        UiNotifyView.makeTip(activity, "保存成功", R.mipmap.icon_menu_about, 1).show();
                    } else {
                        Toast.makeText(activity, "错误：" + e.getCode() + "，" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            UiNotifyView.makeTip(this, "请至少输入作品名称", R.mipmap.icon_menu_about, 1).show();
        }
    }

    /**
     * Binds every view, sets up the two lists, shows the default cover with a blurred copy behind
     * it, and sends all tappable fields to onClick.
     */
    private void initView(View view) {

        sdvMovieBg = view.findViewById(R.id.aemMovieBg);
        sdvMovieImg = view.findViewById(R.id.sdvMovieImg);


        etAemTitle = view.findViewById(R.id.et_aem_title);
        etAemSubTitle = view.findViewById(R.id.et_aem_title_en);
        trAemCount = view.findViewById(R.id.tr_aem_count);
        tvAemCountSub = view.findViewById(R.id.tv_aem_count_sub);
        tvAemCountAdd = view.findViewById(R.id.tv_aem_count_add);
        tvAemCount = view.findViewById(R.id.tv_aem_count);
        tvAemLength = view.findViewById(R.id.tv_aem_length);
        tvAemYears = view.findViewById(R.id.tv_aem_year);

        tvAemDateTitle = view.findViewById(R.id.tv_aem_date_title);
        tvAemDate = view.findViewById(R.id.tv_aem_date);
        ivAemChooseDate = view.findViewById(R.id.iv_aem_date_select);
        tvAemCountries = view.findViewById(R.id.tv_aem_countries);
        tvAemLanguage = view.findViewById(R.id.tv_aem_language);
        tvAemGenres = view.findViewById(R.id.tv_aem_genres);
        tvAemPlot = view.findViewById(R.id.tv_aem_plot);
        rvAemDirecter = view.findViewById(R.id.rv_aem_directer);
        rvAemActors = view.findViewById(R.id.rv_aem_actors);
        switchEdit = view.findViewById(R.id.switch_edit);
        switchAnonymity = view.findViewById(R.id.switch_anonymity);

        tvAemDirecterTitle = view.findViewById(R.id.tv_aem_directer);
        llAemActors = view.findViewById(R.id.ll_aem_actors);
        tvAemCountTitle = view.findViewById(R.id.tv_aem_count_title);

        trAemLength = view.findViewById(R.id.tr_aem_length);
        trAemYear = view.findViewById(R.id.tr_aem_year);
        trAemDate = view.findViewById(R.id.tr_aem_date);


        // initRv runs after the RecyclerViews have been found, since it sets their layout managers
        // and adapters.
        initRv();

        sdvMovieImg.setImageURI(Uri.parse(imgUrl));
        showUrlBlur(sdvMovieBg, imgUrl, 25, 20);
        sdvMovieImg.setOnClickListener(this);
        ivAemChooseDate.setOnClickListener(this);
        tvAemCountSub.setOnClickListener(this);
        tvAemCountAdd.setOnClickListener(this);

        tvAemCountries.setOnClickListener(this);
        tvAemLanguage.setOnClickListener(this);
        tvAemGenres.setOnClickListener(this);

        tvAemCount.setOnClickListener(this);
        tvAemLength.setOnClickListener(this);
        tvAemYears.setOnClickListener(this);
        tvAemPlot.setOnClickListener(this);
    }

    /**
     * Shared buffer for whichever tag sheet is open. chooseTag refills it from one of the three
     * option lists each time the sheet opens.
     */
    private List<String> tagList = new ArrayList<>();

    private List<String> countriesList = new ArrayList<>();
    private List<String> languageList = new ArrayList<>();
    private List<String> genresList = new ArrayList<>();

    /**
     * Selected tag positions for countries, languages and genres, kept between openings so a
     * reopened sheet shows the last confirmed picks. They hold indexes into the option lists, so
     * reordering a list changes what a saved index means. In edit mode they start empty, even when
     * loaded text is shown.
     */
    private List<Integer> scList = new ArrayList<>();
    private List<Integer> slList = new ArrayList<>();
    private List<Integer> sgList = new ArrayList<>();

    private Set<Integer> scSet = new HashSet<>();
    private Set<Integer> slSet = new HashSet<>();
    private Set<Integer> sgSet = new HashSet<>();

    /**
     * Backing lists for the director and actor rows. The adapters hold these same list objects and
     * remove from them, and saveMovie reads them, so all three always see the same items.
     */
    private List<DBMovieModel.DirectorsBean> addDirecterList = new ArrayList<>();
    private List<DBMovieModel.CastsBean> addActorList = new ArrayList<>();

    private void hideSoftInput() {
        // Any view attached to the window supplies the window token, and the plot view is used for
        // it here.
        imm.hideSoftInputFromWindow(tvAemPlot.getWindowToken(), 0);
    }

    private boolean isSearchOpen = false;

    @Override
    public void finish() {
        // finish only proceeds while isSearchOpen is false. The save callback and the failed-load
        // branch both go through this override.
        if (!isSearchOpen) {
            super.finish();
        }
    }

    /**
     * Both lists scroll horizontally. Each adapter is created only if it is still null, and its
     * type flag (0 for actors, 1 for directors) decides which list inputActors adds to.
     */
    private void initRv() {

        LinearLayoutManager directerManager = new LinearLayoutManager(this);
        directerManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager actorsManager = new LinearLayoutManager(this);
        actorsManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        rvAemDirecter.setLayoutManager(directerManager);
        rvAemActors.setLayoutManager(actorsManager);

        if (actorAdapter == null) {
            actorAdapter = new ActorsAdapter(addActorList, 0);
        }
        rvAemActors.setAdapter(actorAdapter);

        if (directerAdapter == null) {
            directerAdapter = new ActorsAdapter(addDirecterList, 1);
        }
        rvAemDirecter.setAdapter(directerAdapter);

    }

    /**
     * Seeds the date picker with today's date and shapes the form for the current type. Movies
     * hide the count row, TV shows keep it, and books relabel the director row, relabel the count
     * row, and hide the actor, length and date rows. It then fills the country, language and genre
     * option lists.
     */
    private void initData() {

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months count from zero, so month 0 is written as 1.
        chooseDate = year + "-" + (month + 1) + "-" + day;

        if (type == WatchType.MOVIE) {
            trAemCount.setVisibility(View.GONE);
            tvAemDateTitle.setText("首映日期：");
        }
        if (type == WatchType.TV) {
            trAemCount.setVisibility(View.VISIBLE);
            tvAemDateTitle.setText("播出日期：");
        }
        if (type == WatchType.BOOK) {
            tvAemDirecterTitle.setText("作者");
            tvAemCountTitle.setText("话数");
            llAemActors.setVisibility(View.GONE);
            trAemLength.setVisibility(View.GONE);
            trAemDate.setVisibility(View.GONE);
        }

        // The lists are cleared before they are filled, so calling this method again does not
        // duplicate entries.
        if (countriesList != null) {
            countriesList.clear();
            countriesList.add("中国大陆");
            countriesList.add("香港");
            countriesList.add("台湾");
            countriesList.add("美国");
            countriesList.add("韩国");
            countriesList.add("日本");
            countriesList.add("印度");
            countriesList.add("泰国");
            countriesList.add("法国");
            countriesList.add("英国");
            countriesList.add("卢森堡");
            countriesList.add("丹麦");
            countriesList.add("澳大利亚");
            countriesList.add("奥地利");
            countriesList.add("波兰");
            countriesList.add("南非");
            countriesList.add("荷兰");
            countriesList.add("葡萄牙");
            countriesList.add("西班牙");
            countriesList.add("意大利");
            countriesList.add("苏联");
            countriesList.add("俄罗斯");
            countriesList.add("德国");
            countriesList.add("加拿大");
            countriesList.add("挪威");
            countriesList.add("冰岛");
            countriesList.add("爱尔兰");
            countriesList.add("新西兰");
            countriesList.add("阿联酋");
            countriesList.add("其它");
        }

        if (languageList != null) {

            languageList.clear();
            // Books get written languages, while other types get spoken varieties as well.
            if (type == WatchType.BOOK) {
                languageList.add("中文");
                languageList.add("英语");
                languageList.add("日语");
                languageList.add("韩语");
                languageList.add("法语");
                languageList.add("泰语");
                languageList.add("西班牙语");
                languageList.add("阿拉伯语");
                languageList.add("其它");
            } else {
                languageList.add("汉语普通话");
                languageList.add("粤语");
                languageList.add("陕西话");
                languageList.add("河南话");
                languageList.add("上海话");
                languageList.add("四川话");
                languageList.add("英语");
                languageList.add("日语");
                languageList.add("韩语");
                languageList.add("法语");
                languageList.add("泰语");
                languageList.add("西班牙语");
                languageList.add("阿拉伯语");
                languageList.add("其它");
            }
        }

        if (genresList != null) {
            genresList.clear();

            // Books and screen works use different genre sets. Only the screen set ends with 其它.
            if (type == WatchType.BOOK) {
                genresList.add("小说");
                genresList.add("文学");
                genresList.add("名著");
                genresList.add("历史");
                genresList.add("传记");
                genresList.add("武侠");
                genresList.add("耽美");
                genresList.add("科普");
                genresList.add("工具");
                genresList.add("哲学");
                genresList.add("思维");
                genresList.add("心理学");
                genresList.add("人类学");
                genresList.add("经济");
                genresList.add("商业");
                genresList.add("金融");
                genresList.add("人生");
                genresList.add("社会");
                genresList.add("政治");
                genresList.add("美食");
                genresList.add("旅行");
                genresList.add("悬疑");
                genresList.add("恐怖");
                genresList.add("推理");
                genresList.add("设计");
                genresList.add("艺术");
                genresList.add("摄影");
                genresList.add("科幻");
                genresList.add("童话");
                genresList.add("穿越");
                genresList.add("宗教");
                genresList.add("计算机");
                genresList.add("互联网");
                genresList.add("编程");
                genresList.add("教育");
                genresList.add("教材");
                genresList.add("职场");
                genresList.add("管理");
                genresList.add("营销");
                genresList.add("励志");
                genresList.add("青春");
                genresList.add("言情");
                genresList.add("纪实");
                genresList.add("轻小说");
                genresList.add("诗歌");
                genresList.add("随笔");
                genresList.add("漫画");
            } else {
                genresList.add("剧情");
                genresList.add("爱情");
                genresList.add("喜剧");
                genresList.add("动作");
                genresList.add("历史");
                genresList.add("战争");
                genresList.add("古装");
                genresList.add("武侠");
                genresList.add("惊悚");
                genresList.add("恐怖");
                genresList.add("悬疑");
                genresList.add("犯罪");
                genresList.add("科幻");
                genresList.add("奇幻");
                genresList.add("冒险");
                genresList.add("传记");
                genresList.add("歌舞");
                genresList.add("音乐");
                genresList.add("动画");
                genresList.add("儿童");
                genresList.add("家庭");
                genresList.add("短片");
                genresList.add("综艺");
                genresList.add("真人秀");
                genresList.add("其它");
            }

        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_aem_date_select:
                //选择日期
                chooseDate();
                break;
            case R.id.tv_aem_count_sub:
                // The count steps down but never below 0. "3" becomes "2", and "0" or an empty
                // text becomes "0". parseInt expects digits, which is what the numeric input in
                // inputContent produces.
                String countBeforeSub = tvAemCount.getText().toString();
                if (countBeforeSub != null && countBeforeSub.length() > 0) {
                    int i = Integer.parseInt(countBeforeSub);
                    if (i > 0) {
                        tvAemCount.setText(i - 1 + "");
                    } else {
                        tvAemCount.setText("0");
                    }
                } else {
                    tvAemCount.setText("0");
                }
                break;
            case R.id.tv_aem_count_add:
                // The count steps up by one, so "3" becomes "4". An empty count becomes "0" here,
                // not "1".
                String countBeforeAdd = tvAemCount.getText().toString();
                if (countBeforeAdd != null && countBeforeAdd.length() > 0) {
                    int i = Integer.parseInt(countBeforeAdd);
                    tvAemCount.setText(i + 1 + "");
                } else {
                    tvAemCount.setText("0");
                }
                break;
            case R.id.sdvMovieImg:
                // The picker is opened only once storage permission is granted. Otherwise a
                // request with code 100 is made, and onRequestPermissionsResult opens the picker
                // if the user allows it.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                            .WRITE_EXTERNAL_STORAGE}, 100);
                } else {
                    choosePic();
                }
                break;
            case R.id.tv_aem_countries:
                chooseTag(0);
                break;
            case R.id.tv_aem_language:
                chooseTag(1);
                break;
            case R.id.tv_aem_genres:
                chooseTag(2);
                break;
            case R.id.tv_aem_count:
                inputContent(tvAemCount);
                break;
            case R.id.tv_aem_length:
                inputContent(tvAemLength);
                break;
            case R.id.tv_aem_year:
                inputContent(tvAemYears);
                break;
            case R.id.tv_aem_plot:

                // The current plot is passed in the "plot" argument, so the dialog starts from the
                // existing text. The edited text comes back through setInputPlot.
                InputPlotDialogFragment fragment = new InputPlotDialogFragment();
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                Bundle bundle = new Bundle();
                bundle.putString("plot", tvAemPlot.getText().toString());
                fragment.setArguments(bundle);
                fragment.show(trans, "plot");

                break;
        }

    }

    /**
     * Edits the given TextView in a sheet whose keyboard is numeric, and is used for count, length
     * and year. The text is copied back only on confirm, and any dismissal hides the keyboard.
     */
    private void inputContent(TextView content) {
        UiSheetView inputSheets = new UiSheetView(activity, 0);
        inputSheets.setTitle("请输入");
        View editView = View.inflate(activity, R.layout.layout_edit_view, null);
        EditText editText = editView.findViewById(R.id.edit_text);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(content.getText());
        inputSheets.setView(editView);
        inputSheets.setCancelable(true);
        inputSheets.setNegativeButton("取消", v -> inputSheets.dismiss());
        inputSheets.setPositiveButton("确定", v -> {
            inputSheets.dismiss();
            content.setText(editText.getText());
        });

        inputSheets.setOnDismissListener(() -> hideSoftInput());

        inputSheets.show();

    }

    /**
     * The parameter shadows the type field and means 0 for actor and 1 for director, matching the
     * flag each adapter was built with. Empty input adds nothing, and a non-empty name becomes a
     * new bean at the end of the matching list.
     */
    private void inputActors(int type) {
        UiSheetView inputSheets = new UiSheetView(activity, 0);
        inputSheets.setTitle("请输入");
        View editView = View.inflate(activity, R.layout.layout_edit_view, null);
        EditText editText = editView.findViewById(R.id.edit_text);
        inputSheets.setView(editView);
        inputSheets.setCancelable(true);
        inputSheets.setNegativeButton("取消", v -> inputSheets.dismiss());
        inputSheets.setPositiveButton("确定", v -> {
            inputSheets.dismiss();
            Editable text = editText.getText();
            if (text != null && text.toString().length() > 0) {
                if (type == 0) {
                    DBMovieModel.CastsBean actorsBean = new DBMovieModel.CastsBean();
                    actorsBean.setName(text.toString());
                    addActorList.add(actorsBean);
                    actorAdapter.notifyDataSetChanged();
                }
                if (type == 1) {
                    DBMovieModel.DirectorsBean directorsBean = new DBMovieModel.DirectorsBean();
                    directorsBean.setName(text.toString());
                    addDirecterList.add(directorsBean);
                    directerAdapter.notifyDataSetChanged();
                }

            }
        });
        inputSheets.setOnDismissListener(() -> hideSoftInput());
        inputSheets.show();
    }

    private void choosePic() {
        // The request code 200 is what onActivityResult checks for.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");//选择图片
        startActivityForResult(intent, 200);
    }

    private void chooseDate() {
        UiSheetView chooseDateSheets = new UiSheetView(this, 0);
        View viewChooseDate = View.inflate(this, R.layout.dialog_choose_date_picker, null);
        DatePicker dialogDatePicker = viewChooseDate.findViewById(R.id.dialog_date_picker);//获取日期控件对象
        // The picker starts from the stored date. The listener's year parameter shadows the field,
        // so this.year is used. Every change updates the fields and chooseDate at once, so a
        // cancelled sheet still moves the start date of the next opening, even though tvAemDate is
        // untouched.
        dialogDatePicker.init(year, month, day, (view, year, monthOfYear, dayOfMonth) -> {
            this.year = year;
            month = monthOfYear;
            day = dayOfMonth;
            chooseDate = this.year + "-" + (month + 1) + "-" + this.day;
        });
        chooseDateSheets.setView(viewChooseDate);
        chooseDateSheets.setPositiveButton("确认", v -> {
            chooseDateSheets.dismiss();
            tvAemDate.setText(chooseDate);
        });
        chooseDateSheets.setNegativeButton("取消", v -> chooseDateSheets.dismiss());
        chooseDateSheets.show();
    }

    /**
     * Shows one option list as selectable tags. type 0 is countries, 1 languages, 2 genres. On
     * confirm the chosen positions are mapped back to names and joined with "/" into the matching
     * TextView.
     */
    private void chooseTag(int type) {

        UiSheetView chooseTagSheets = new UiSheetView(this, 1);
        View viewChooseTag = View.inflate(this, R.layout.dialog_choose_tag, null);

        TagFlowLayout tflTag = viewChooseTag.findViewById(R.id.tfl_tag);
        if (type == 0) {
            chooseTagSheets.setTitle("国家/地区");
            // tagList is one list object that the adapter reads, so it is refilled in place for
            // the category being opened.
            tagList.clear();
            tagList.addAll(countriesList);
        }
        if (type == 1) {
            chooseTagSheets.setTitle("语言");
            tagList.clear();
            tagList.addAll(languageList);
        }
        if (type == 2) {
            chooseTagSheets.setTitle("类型");
            tagList.clear();
            tagList.addAll(genresList);
        }
        TagAdapter<String> tfAdapter = new TagAdapter<String>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_search_hot,
                        tflTag, false);
                tv.setText(s);
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
            }
        };

        tflTag.setAdapter(tfAdapter);

        // The last confirmed positions for this category are preselected.
        if (type == 0) {
            tfAdapter.setSelectedList(scSet);
        }
        if (type == 1) {
            tfAdapter.setSelectedList(slSet);
        }
        if (type == 2) {
            tfAdapter.setSelectedList(sgSet);
        }

        chooseTagSheets.setView(viewChooseTag);
        chooseTagSheets.setPositiveButton("确认", v -> {
            chooseTagSheets.dismiss();
            if (type == 0) {
                // The confirmed positions replace the stored set, and each index is looked up in
                // the option list. For example, countries positions {0,3} give "中国大陆/美国", in the
                // set's iteration order. With no selection the placeholder comes back, and
                // saveMovie turns it into null.
                scSet = tflTag.getSelectedList();
                if (scSet != null && scSet.size() > 0) {
                    scList = new ArrayList<>(scSet);
                    if (scList.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < scList.size(); i++) {
                            if (i + 1 == scList.size()) {
                                sb.append(countriesList.get(scList.get(i)));
                            } else {
                                sb.append(countriesList.get(scList.get(i)));
                                sb.append("/");
                            }
                        }
                        tvAemCountries.setText(sb);
                    } else {
                        tvAemCountries.setText("- 请选择 -");
                    }
                } else {
                    tvAemCountries.setText("- 请选择 -");
                }
            }
            if (type == 1) {
                slSet = tflTag.getSelectedList();
                if (slSet != null && slSet.size() > 0) {
                    slList = new ArrayList<>(slSet);
                    if (slList.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < slList.size(); i++) {
                            if (i + 1 == slList.size()) {
                                sb.append(languageList.get(slList.get(i)));
                            } else {
                                sb.append(languageList.get(slList.get(i)));
                                sb.append("/");
                            }
                        }
                        tvAemLanguage.setText(sb);
                    } else {
                        tvAemLanguage.setText("- 请选择 -");
                    }
                } else {
                    tvAemLanguage.setText("- 请选择 -");
                }
            }
            if (type == 2) {
                sgSet = tflTag.getSelectedList();
                if (sgSet != null && sgSet.size() > 0) {
                    sgList = new ArrayList<>(sgSet);
                    if (sgList.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < sgList.size(); i++) {
                            if (i + 1 == sgList.size()) {
                                sb.append(genresList.get(sgList.get(i)));
                            } else {
                                sb.append(genresList.get(sgList.get(i)));
                                sb.append("/");
                            }
                        }
                        tvAemGenres.setText(sb);
                    } else {
                        tvAemGenres.setText("- 请选择 -");
                    }
                } else {
                    tvAemGenres.setText("- 请选择 -");
                }
            }
        });
        chooseTagSheets.setNegativeButton("取消", v -> chooseTagSheets.dismiss());
        chooseTagSheets.show();

    }

    @Override
    public void setInputPlot(String plot) {
        tvAemPlot.setText(plot);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        //如果是刚刚的请求
        if (requestCode == 100) {
            // The picker is opened only for request 100 with the first permission granted.
            // Otherwise a toast explains that no image can be picked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePic();
            } else {
                Toast.makeText(activity, "没有权限选取您的图片哦", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A null data intent, as from a cancelled pick, leaves
        // everything unchanged.
        if (requestCode == 200) {
            Uri uri = null;
            if (data != null) {
                showLoading();
                try {
                    Matrix matrix = new Matrix();
                    // The image is scaled to half on each axis before upload, so 2000×1000 becomes
                    // 1000×500.
                    matrix.setScale(0.5f, 0.5f);
                    uri = data.getData();
                    Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);//选到的照片的bitmap对象
                    if (bm == null) throw new IOException("undecodable image " + uri);
                    Bitmap dstbmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);//将bitmap缩小
                    // The upload is named from currentThreadTimeMillis plus ".png", and
                    // BitmapHelper supplies the bytes.
                    AVFile file = new AVFile(SystemClock.currentThreadTimeMillis() + ".png", BitmapHelper
                            .getBitmapByte(dstbmp));
                    file.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            // Only after a successful upload do imgUrl and both image views switch
                            // to the new file. The loading indicator is hidden whether or not the
                            // upload succeeds.
                            if (e == null) {
                                imgUrl = file.getUrl();
                                sdvMovieImg.setImageURI(Uri.parse(file.getUrl()));
                                showUrlBlur(sdvMovieBg, file.getUrl(), 25, 20);
                            }
                            hideLoading();
                        }
                    });
                } catch (IOException e) {
                    // Read or decode failures hide the loading indicator shown above and ask the
                    // user to retry.
                    e.printStackTrace();
                    hideLoading();
                    Toast.makeText(activity, "读取图片失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows every bean of the list followed by one extra "添加" item. Tapping that item opens
     * inputActors for this adapter's type, and tapping an item's delete icon removes that bean
     * from the shared list.
     */
    private class ActorsAdapter extends RecyclerView.Adapter<ActorsViewHolder> {

        private List<?> list;
        private int type; //0:演员，1：导演

        public ActorsAdapter(List<?> list, int type) {
            this.list = list;
            this.type = type;
        }

        @Override
        public ActorsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_content_actors, parent, false);
            return new ActorsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ActorsViewHolder holder, final int position) {
            // The extra item has no delete icon, and its label opens the name input for this
            // adapter's type (0 adds actors, 1 adds directors).
            if (getItemViewType(position) == 1) {
                holder.tvActorsName.setText("添加");
                holder.ivActorsDel.setVisibility(View.GONE);
                holder.tvActorsName.setOnClickListener(v -> inputActors(type));
            } else {
                Object items = list.get(position);
                if (items instanceof DBMovieModel.CastsBean) {
                    DBMovieModel.CastsBean actorsBean = (DBMovieModel.CastsBean) items;
                    holder.tvActorsName.setText(actorsBean.getName());
                }
                if (items instanceof DBMovieModel.DirectorsBean) {
                    DBMovieModel.DirectorsBean directorsBean = (DBMovieModel.DirectorsBean) items;
                    holder.tvActorsName.setText(directorsBean.getName());
                }

                holder.ivActorsDel.setOnClickListener(v -> {
                    // Removing from list changes the activity's own list, so the next save no
                    // longer includes this bean. The whole list is then redrawn.
                    list.remove(position);
                    notifyDataSetChanged();
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the last bean is the add item. With 2 beans, positions 0 and
            // 1 are names and position 2 is the add item.
            if ((list.size() == 0) || (position == list.size())) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // One more than the bean count, to make room for the trailing add item.
            return list.size() + 1;
        }
    }

    /**
     * Holds the name label and delete icon of one item_content_actors row.
     */
    public static class ActorsViewHolder extends RecyclerView.ViewHolder {

        public TextView tvActorsName;
        public ImageView ivActorsDel;

        public ActorsViewHolder(View itemView) {
            super(itemView);
            tvActorsName = itemView.findViewById(R.id.label_title);
            ivActorsDel = itemView.findViewById(R.id.label_del);

        }
    }

}
