/*
 * Getters only, with field names matching TMDB's snake_case JSON keys; parts stays null if it is
 * never filled.
 */
package com.echo.keepwatch.model;

import java.util.List;

/**
 * A TMDB collection (collection/{id}) with the films that belong to it.
 */
public class TMDBCollectionModel {
    private List<PartsBean> parts;

    public List<PartsBean> getParts() {
        return parts;
    }

    /**
     * Each part is one film: id is its TMDB film id, and release_date and poster_path are kept as
     * the raw Strings from the response.
     */
    public static class PartsBean {
        private int id;
        private String title;
        private String release_date;
        private String poster_path;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getRelease_date() {
            return release_date;
        }

        public String getPoster_path() {
            return poster_path;
        }
    }
}
