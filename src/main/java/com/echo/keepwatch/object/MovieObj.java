/*
 * A film or TV entry stored as cloud class Movie. addMovieWithMovieModel copies a MovieModel into
 * the record key by key, covering titles, air dates and episodes, images, credits, seasons and
 * networks, and can reset the list counters. The remaining accessors read and write single keys,
 * among them the counters for watching, watched, given up and planned, and the up and down counts.
 */
package com.echo.keepwatch.object;

import android.os.Parcel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.model.DBMovieModel;
import com.echo.keepwatch.model.MovieModel;
import com.echo.keepwatch.model.TMDBTvInfoModel;

import java.util.List;

@AVClassName("Movie")
public class MovieObj extends AVObject {
    public MovieObj() {
        super();
    }

    public MovieObj(Parcel in) {
        super(in);
    }

    /**
     * Copies with isUpdateCount false, so all four list counters are reset to 0.
     */
    public void addMovieWithMovieModel(MovieModel model) {
        addMovieWithMovieModel(model, false);
    }

    /**
     * Does nothing for a null model or a null or empty title, so an existing record keeps its
     * values. Every other field is written as the model returns it.
     */
    public void addMovieWithMovieModel(MovieModel model, boolean isUpdateCount) {
        if (model == null || model.getTitle() == null || model.getTitle().length() <= 0)
            return;
        put("title", model.getTitle());
        // A missing English title is stored as an empty string rather than left unset.
        if (model.getTitle_en() != null) {
            put("title_en", model.getTitle_en());
        } else {
            put("title_en", "");
        }
        put("tmdbId", model.getTmdbId());
        put("lastAirDate", model.getLastAirDate());
        put("lastAirEpisode", model.getLastAirEpisode());
        put("lastAirSeason", model.getLastAirSeason());
        put("nextAirDate", model.getNextAirDate());
        put("nextAirEpisode", model.getNextAirEpisode());
        put("nextAirSeason", model.getNextAirSeason());
        put("language", model.getLanguage());
        put("year", model.getYear());
        put("premiere", model.getPremiere());
        put("subType", model.getSubType());
        put("genres", model.getGenres());
        put("imagesLUrl", model.getImagesLUrl());
        put("imagesMUrl", model.getImagesMUrl());
        put("plot", model.getPlot());
        put("count", model.getCount());
        put("length", model.getLength());
        put("casts", model.getCasts());
        put("isUpdating", model.isUpdating());
        put("directors", model.getDirectors());
        put("countries", model.getCountries());
        put("collectionId", model.getCollectionId());
        put("collectionName", model.getCollectionName());
        put("status", model.getStatus());
        put("seasons", model.getSeasons());
        put("totalSeasons", model.getTotalSeasons());
        put("networks", model.getNetworks());

        // isUpdateCount true leaves the watching, watched, giveup and watchPlan counters
        // untouched; false sets all four to 0, e.g. a record at watching 12 ends at 0.
        if (!isUpdateCount) {
            put("watching", 0);
            put("watched", 0);
            put("giveup", 0);
            put("watchPlan", 0);
        }
    }

    public int getCollectionId() {
        return getInt("collectionId");
    }

    public String getCollectionName() {
        return getString("collectionName");
    }

    public String getStatus() {
        return getString("status");
    }

    /**
     * Last and next air fields pair a date string with season and episode numbers, all filled by
     * addMovieWithMovieModel.
     */
    public String getLastAirDate() {
        return getString("lastAirDate");
    }

    public int getLastAirEpisode() {
        return getInt("lastAirEpisode");
    }

    public int getLastAirSeason() {
        return getInt("lastAirSeason");
    }

    public String getNextAirDate() {
        return getString("nextAirDate");
    }

    public int getNextAirEpisode() {
        return getInt("nextAirEpisode");
    }

    public int getNextAirSeason() {
        return getInt("nextAirSeason");
    }

    public int getTotalSeasons() {
        return getInt("totalSeasons");
    }

    /**
     * Element type comes from the declaration only; getList is called without a class.
     */
    public List<TMDBTvInfoModel.SeasonsBean> getSeasons() {
        return getList("seasons");
    }

    /**
     * isUpdating is also written by addMovieWithMovieModel from the model.
     */
    public void setUpdating(boolean value) {
        put("isUpdating", value);
    }

    public boolean isUpdating() {
        return getBoolean("isUpdating");
    }

    public void setOwner(AVUser value) {
        put("owner", value);
    }

    public AVUser getOwner() {
        return getAVUser("owner");
    }

    public boolean isAdd() {
        return getBoolean("isAdd");
    }

    public void setIsAdd(boolean value) {
        put("isAdd", value);
    }

    /**
     * Flag under isBanEdit, not touched by addMovieWithMovieModel.
     */
    public boolean isBanEdit() {
        return getBoolean("isBanEdit");
    }

    public void setIsBanEdit(boolean value) {
        put("isBanEdit", value);
    }

    /**
     * Same key name as ContentObj's anonymity flag, stored separately on this record.
     */
    public boolean isAnonymity() {
        return getBoolean("isAnonymity");
    }

    public void setIsAnonymity(boolean value) {
        put("isAnonymity", value);
    }

    public String getTitle() {
        return getString("title");
    }

    public void setTitle(String value) {
        put("title", value);
    }

    public String getTitle_en() {
        return getString("title_en");
    }

    public void setTitle_en(String value) {
        put("title_en", value);
    }

    /**
     * year is stored and read as a string.
     */
    public String getYear() {
        return getString("year");
    }

    public void setYear(String value) {
        put("year", value);
    }

    /**
     * dbAverage is a double; the star string is kept apart under dbStars.
     */
    public double getDbAverage() {
        return getDouble("dbAverage");
    }

    public void setDbAverage(double value) {
        put("dbAverage", value);
    }

    public String getDbStars() {
        return getString("dbStars");
    }

    public void setDbStars(String value) {
        put("dbStars", value);
    }

    /**
     * directer is its own key, separate from directors, which addMovieWithMovieModel fills; arrays
     * go in, lists come out.
     */
    public List<String> getDirecter() {
        return getList("directer");
    }

    public void setDirecter(String[] value) {
        put("directer", value);
    }

    /**
     * actors is separate from casts, which addMovieWithMovieModel fills.
     */
    public List<String> getActors() {
        return getList("actors");
    }

    public void setActors(String[] value) {
        put("actors", value);
    }

    public String getSubType() {
        return getString("subType");
    }

    public void setSubType(String value) {
        put("subType", value);
    }

    public List<String> getGenres() {
        return getList("genres");
    }

    public void setGenres(String[] value) {
        put("genres", value);
    }

    /**
     * Two poster URLs under imagesLUrl and imagesMUrl, both copied from the model.
     */
    public String getImagesLUrl() {
        return getString("imagesLUrl");
    }

    public void setImagesLUrl(String value) {
        put("imagesLUrl", value);
    }

    public String getImagesMUrl() {
        return getString("imagesMUrl");
    }

    public void setImagesMUrl(String value) {
        put("imagesMUrl", value);
    }

    public String getPlot() {
        return getString("plot");
    }

    public void setPlot(String value) {
        put("plot", value);
    }

    public String getDbUrl() {
        return getString("dbUrl");
    }

    public void setDbUrl(String value) {
        put("dbUrl", value);
    }

    /**
     * count is read back as a string.
     */
    public String getCount() {
        return getString("count");
    }

    public void setCount(String value) {
        put("count", value);
    }

    /**
     * Clamps negative stored counts to 0, e.g. -1 reads as 0 and 3 stays 3.
     */
    public int getWatching() {
        int watching = getInt("watching");
        return watching < 0 ? 0 : watching;
    }

    public void setWatching(int value) {
        put("watching", value);
    }


    public int getWatched() {
        return getInt("watched");
    }

    public void setWatched(int value) {
        put("watched", value);
    }

    /**
     * tmdbId is copied from the model and read as an int.
     */
    public int getTmdbId() {
        return getInt("tmdbId");
    }

    public void setTmdbId(int value) {
        put("tmdbId", value);
    }


    /**
     * giveup and watchPlan, like watched, are returned as stored without clamping.
     */
    public int getGiveup() {
        return getInt("giveup");
    }

    public void setGiveup(int value) {
        put("giveup", value);
    }

    public int getWatchPlan() {
        return getInt("watchPlan");
    }

    public void setWatchPlan(int value) {
        put("watchPlan", value);
    }

    public String getDbId() {
        return getString("dbId");
    }

    public void setDbId(String value) {
        put("dbId", value);
    }

    /**
     * Reads the key updateFromDb, not updateFromDbDate, as a boxed Long.
     */
    public Long getUpdateFromDbDate() {
        return getLong("updateFromDb");
    }

    public void setUpdateFromDbDate(long value) {
        put("updateFromDb", value);
    }

    /**
     * casts and directors hold lists of DBMovieModel beans as copied by addMovieWithMovieModel.
     */
    public List<DBMovieModel.CastsBean> getCasts() {
        return getList("casts");
    }

    public void setCasts(List<DBMovieModel.CastsBean> casts) {
        put("casts", casts);
    }

    public List<DBMovieModel.DirectorsBean> getDirectors() {
        return getList("directors");
    }

    public void setDirectors(List<DBMovieModel.DirectorsBean> directors) {
        put("directors", directors);
    }

    /**
     * Returns whatever is stored under countries, with no conversion; the setter writes an array.
     */
    public Object getCountries() {
        return get("countries");
    }

    public void setCountries(String[] countries) {
        put("countries", countries);
    }

    /**
     * scriptwriter is not set by addMovieWithMovieModel.
     */
    public String getScriptwriter() {
        return getString("scriptwriter");
    }

    public void setScriptwriter(String scriptwriter) {
        put("scriptwriter", scriptwriter);
    }


    public String getLanguage() {
        return getString("language");
    }

    public void setLanguage(String language) {
        put("language", language);
    }


    public String getPremiere() {
        return getString("premiere");
    }

    public void setPremiere(String premiere) {
        put("premiere", premiere);
    }

    public String getLength() {
        return getString("length");
    }

    public void setLength(String length) {
        put("length", length);
    }

    /**
     * upCount and downCount are separate int counters not touched by addMovieWithMovieModel.
     */
    public void setUpCount(int upCount) {
        put("upCount", upCount);
    }

    public int getUpCount() {
        return getInt("upCount");
    }

    public void setDownCount(int downCount) {
        put("downCount", downCount);
    }

    public int getDownCount() {
        return getInt("downCount");
    }
}
