/*
 * Plain Serializable bean for one title: private fields with getters and setters and no logic.
 * Each getter returns exactly what the last setter stored, or Java's default (null, 0, 0.0, false)
 * if none was called. Lists are kept by reference, not copied. The nested bean lists reuse the
 * cast and staff types from DBMovieModel and the season and network types from TMDBTvInfoModel.
 * Fields such as scriptwriter and the four watch counts have setters only, so this class offers no
 * way to read them back.
 */
package com.echo.keepwatch.model;

import java.io.Serializable;
import java.util.List;

/**
 * The app's own model of one title (film, series or book), filled from TMDB by OnlineDataHelper or
 * from a stored Movie record by MovieHelper, and copied into a Movie record by
 * MovieObj.addMovieWithMovieModel.
 */
public class MovieModel implements Serializable {
    /**
     * objectId is a String while tmdbId is an int; an unset tmdbId reads as 0 rather than null, so
     * 0 cannot be told apart from never set.
     */
    private String objectId;
    private int tmdbId;
    private String title;
    private String title_en;
    private String subType;
    /**
     * year, length and count are Strings rather than numbers, so whatever text the setter gets is
     * kept as is, with no parsing or range check.
     */
    private String year;
    private String premiere;
    private String language;
    private String length;
    private String count;
    /**
     * totalSeasons is set on its own and is not derived from seasons, so nothing here keeps it
     * equal to seasons.size().
     */
    private int totalSeasons;
    private String status;
    /**
     * One field backs both isUpdating and getUpdating, so the two always agree.
     */
    private boolean updating;
    /**
     * The last and next aired episodes are each kept as separate date, season and episode fields;
     * nothing here checks that the next date follows the last one, or that the numbers are
     * positive.
     */
    private String lastAirDate;
    private int lastAirEpisode;
    private int lastAirSeason;
    private String nextAirDate;
    private int nextAirEpisode;
    private int nextAirSeason;
    /**
     * Lists start out null, not empty, so callers must check for null before iterating.
     */
    private List<String> genres;
    private List<String> countries;
    private String plot;
    private String imagesLUrl;
    private String imagesMUrl;
    /**
     * dbAverage reads 0.0 when never set; dbStars is a separate String, and the two are not kept
     * in step.
     */
    private double dbAverage;
    private String dbStars;
    private String dbUrl;
    private String dbId;
    /**
     * directer and actors hold plain names, while directors and casts hold full beans; each list
     * is filled by its own setter, so these two views of the same people can differ in size or
     * content.
     */
    private List<String> directer;
    private List<String> actors;
    private String scriptwriter;
    /**
     * These element types implement Serializable, which Java serialization of a MovieModel needs:
     * writing the object throws NotSerializableException if any list element is not serializable.
     */
    private List<DBMovieModel.CastsBean> casts;
    private List<DBMovieModel.DirectorsBean> directors;
    private List<ImagesBean> images;
    private List<TMDBTvInfoModel.SeasonsBean> seasons;
    private List<TMDBTvInfoModel.NetworksBean> networks;
    /**
     * collectionId reads 0 and collectionName reads null when no collection was ever set.
     */
    private int collectionId;
    private String collectionName;
    /**
     * The watch counts are ints with no bounds enforced; a negative value is stored unchanged.
     */
    private int watching;
    private int watched;
    private int giveup;
    private int watchPlan;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getTmdbId() {
        return tmdbId;
    }

    public void setTmdbId(int tmdbId) {
        this.tmdbId = tmdbId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPremiere() {
        return premiere;
    }

    public void setPremiere(String premiere) {
        this.premiere = premiere;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getTotalSeasons() {
        return totalSeasons;
    }

    public void setTotalSeasons(int totalSeasons) {
        this.totalSeasons = totalSeasons;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Standard boolean getter; getUpdating below returns the same field.
     */
    public boolean isUpdating() {
        return updating;
    }

    // Kotlin reads and writes this as the property `updating`.
    public boolean getUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public String getLastAirDate() {
        return lastAirDate;
    }

    public void setLastAirDate(String lastAirDate) {
        this.lastAirDate = lastAirDate;
    }

    public int getLastAirEpisode() {
        return lastAirEpisode;
    }

    public void setLastAirEpisode(int lastAirEpisode) {
        this.lastAirEpisode = lastAirEpisode;
    }

    public int getLastAirSeason() {
        return lastAirSeason;
    }

    public void setLastAirSeason(int lastAirSeason) {
        this.lastAirSeason = lastAirSeason;
    }

    public String getNextAirDate() {
        return nextAirDate;
    }

    public void setNextAirDate(String nextAirDate) {
        this.nextAirDate = nextAirDate;
    }

    public int getNextAirEpisode() {
        return nextAirEpisode;
    }

    public void setNextAirEpisode(int nextAirEpisode) {
        this.nextAirEpisode = nextAirEpisode;
    }

    public int getNextAirSeason() {
        return nextAirSeason;
    }

    public void setNextAirSeason(int nextAirSeason) {
        this.nextAirSeason = nextAirSeason;
    }

    public List<String> getGenres() {
        return genres;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through this
     * model, and the reverse; the other list setters behave the same.
     */
    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public List<String> getCountries() {
        return countries;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getImagesLUrl() {
        return imagesLUrl;
    }

    public void setImagesLUrl(String imagesLUrl) {
        this.imagesLUrl = imagesLUrl;
    }

    public String getImagesMUrl() {
        return imagesMUrl;
    }

    public void setImagesMUrl(String imagesMUrl) {
        this.imagesMUrl = imagesMUrl;
    }

    public double getDbAverage() {
        return dbAverage;
    }

    public void setDbAverage(double dbAverage) {
        this.dbAverage = dbAverage;
    }

    public String getDbStars() {
        return dbStars;
    }

    public void setDbStars(String dbStars) {
        this.dbStars = dbStars;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public List<String> getDirecter() {
        return directer;
    }

    public void setDirecter(List<String> directer) {
        this.directer = directer;
    }

    public List<String> getActors() {
        return actors;
    }

    public void setActors(List<String> actors) {
        this.actors = actors;
    }

    public void setScriptwriter(String scriptwriter) {
        this.scriptwriter = scriptwriter;
    }

    public List<DBMovieModel.CastsBean> getCasts() {
        return casts;
    }

    public void setCasts(List<DBMovieModel.CastsBean> casts) {
        this.casts = casts;
    }

    public List<DBMovieModel.DirectorsBean> getDirectors() {
        return directors;
    }

    public void setDirectors(List<DBMovieModel.DirectorsBean> directors) {
        this.directors = directors;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

    public List<TMDBTvInfoModel.SeasonsBean> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<TMDBTvInfoModel.SeasonsBean> seasons) {
        this.seasons = seasons;
    }

    public List<TMDBTvInfoModel.NetworksBean> getNetworks() {
        return networks;
    }

    public void setNetworks(List<TMDBTvInfoModel.NetworksBean> networks) {
        this.networks = networks;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setWatching(int watching) {
        this.watching = watching;
    }

    public void setWatched(int watched) {
        this.watched = watched;
    }

    public void setGiveup(int giveup) {
        this.giveup = giveup;
    }

    public void setWatchPlan(int watchPlan) {
        this.watchPlan = watchPlan;
    }

    /**
     * Serializable for the same reason as the other element types of this model's lists; it holds
     * only a file_path String, named to match TMDB's JSON key.
     */
    public static class ImagesBean implements Serializable {
        private String file_path;

        public String getFile_path() {
            return file_path;
        }

        public void setFile_path(String file_path) {
            this.file_path = file_path;
        }
    }
}
