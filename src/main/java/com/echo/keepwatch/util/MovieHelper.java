/*
 * Converts server-side movie objects into local model and bean types. getMovieFromAVObject copies
 * a whole AVObject into a MovieModel. The three MovieObj helpers each read one JSON array and
 * parse it element by element with Gson into a bean list. All methods are static, share no state
 * and can be called in any order.
 */
package com.echo.keepwatch.util;

import com.avos.avoscloud.AVObject;
import com.echo.keepwatch.model.DBMovieModel;
import com.echo.keepwatch.model.MovieModel;
import com.echo.keepwatch.model.TMDBTvInfoModel;
import com.echo.keepwatch.object.MovieObj;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Function: 影视工具类
 */

public class MovieHelper {

    //从服务器端对象转化为本地model
    public static MovieModel getMovieFromAVObject(AVObject avObject){
        // Copies every server field into a new model. List fields are cast unchecked, so a stored
        // value of another type fails only where the list is read; casts and directors, stored as
        // JSON objects, are parsed back into beans.
        MovieModel movie = new MovieModel();
        movie.setObjectId(avObject.getObjectId());
        movie.setTitle((String) avObject.get("title"));
        movie.setTitle_en((String) avObject.get("title_en"));
        movie.setActors((List<String>) avObject.get("actors"));
        movie.setCount((String) avObject.get("count"));
        movie.setDbAverage(avObject.getDouble("dbAverage"));
        movie.setDbId((String) avObject.get("dbId"));
        movie.setDbStars((String) avObject.get("dbStars"));
        movie.setDbUrl((String) avObject.get("dbUrl"));
        movie.setDirecter((List<String>) avObject.get("directer"));
        movie.setGenres((List<String>) avObject.get("genres"));
        movie.setGiveup(avObject.getInt("giveup"));
        movie.setImagesLUrl((String) avObject.get("imagesLUrl"));
        movie.setImagesMUrl((String) avObject.get("imagesMUrl"));
        movie.setPlot((String) avObject.get("plot"));
        movie.setSubType((String) avObject.get("subType"));
        movie.setWatched(avObject.getInt("watched"));
        movie.setWatching(avObject.getInt("watching"));
        movie.setWatchPlan(avObject.getInt("watchPlan"));
        movie.setYear((String) avObject.get("year"));
        movie.setCountries((List<String>) avObject.get("countries"));
        JSONArray casts = avObject.getJSONArray("casts");
        // The anonymous TypeToken keeps the generic element type, so Gson builds CastsBean objects
        // rather than generic maps; a missing array leaves casts null rather than an empty list.
        movie.setCasts(casts == null ? null : new Gson().<List<DBMovieModel.CastsBean>>fromJson(casts.toString(), new TypeToken<List<DBMovieModel.CastsBean>>(){}.getType()));
        JSONArray directors = avObject.getJSONArray("directors");
        movie.setDirectors(directors == null ? null : new Gson().<List<DBMovieModel.DirectorsBean>>fromJson(directors.toString(), new TypeToken<List<DBMovieModel.DirectorsBean>>(){}.getType()));
        movie.setScriptwriter((String) avObject.get("scriptwriter"));
        // Prints the raw scriptwriter value to standard output on every conversion.
        System.out.println("scriptwriter："+avObject.get("scriptwriter"));
        movie.setLanguage(avObject.getString("language"));
        movie.setPremiere(avObject.getString("premiere"));
        movie.setLength(avObject.getString("length"));
        return movie;
    }

    //从服务器端对象 转为 DBMovieModel.DirectorsBean 类型
    public static List<DBMovieModel.DirectorsBean> getDirectorsFromMovieObj(MovieObj obj) {
        // Starting from an empty list means a missing "directors" array yields an empty list,
        // never null.
        List<DBMovieModel.DirectorsBean> directors = new ArrayList<>();
        JSONArray jsonArray = null;
        jsonArray = obj.getJSONArray("directors");
        if(jsonArray!=null){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Each element is turned back into a JSON string and parsed on its own with a
                    // fresh Gson instance.
                    directors.add(new Gson().fromJson(jsonArray.get(i).toString(),DBMovieModel.DirectorsBean.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If any element cannot be read, the partly filled list is dropped and the
                    // object's own getDirectors() result is returned instead.
                    return obj.getDirectors();
                }
            }
        }
        return directors;
    }

    // 从服务器端对象 转为 DBMovieModel.CastsBean 类型
    public static List<DBMovieModel.CastsBean> getCastsFromMovieObj(MovieObj obj) {
        // Same scheme as the directors helper: an empty list when there is no "casts" array.
        List<DBMovieModel.CastsBean> casts = new ArrayList<>();
        JSONArray jsonArray = null;
        jsonArray = obj.getJSONArray("casts");
        if(jsonArray!=null){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    casts.add(new Gson().fromJson(jsonArray.get(i).toString(),DBMovieModel.CastsBean.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failing element discards the casts parsed so far and falls back to
                    // getCasts().
                    return obj.getCasts();
                }
            }
        }
        return casts;
    }

    // 从服务器端对象 转为 TMDBTvInfoModel.SeasonsBean 类型（季）
    public static List<TMDBTvInfoModel.SeasonsBean> getSeasonsFromMovieObj(MovieObj obj) {
        // An empty list is returned when the object has no "seasons" array.
        List<TMDBTvInfoModel.SeasonsBean> seasons = new ArrayList<>();
        JSONArray jsonArray = null;
        jsonArray = obj.getJSONArray("seasons");
        if(jsonArray!=null){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    seasons.add(new Gson().fromJson(jsonArray.get(i).toString(),TMDBTvInfoModel.SeasonsBean.class));
                } catch (JSONException e) {
                    // Unlike the other two helpers, a bad element is skipped and the loop
                    // continues. For example, a three-element array whose second element fails
                    // gives a list of two seasons.
                    e.printStackTrace();
                }
            }
        }
        return seasons;
    }
}
