/*
 * Getters only, with field names matching TMDB's snake_case JSON keys; nothing is converted, so
 * dates and paths stay raw Strings.
 */
package com.echo.keepwatch.model;

import java.util.List;

/**
 * One page of TMDB's weekly trending list of films and series (trending/all/week).
 */
public class TMDBHotModel {
    /**
     * total_pages and total_results describe the whole list, not this page; results holds only
     * this page's entries.
     */
    private int total_pages;
    private int total_results;
    private List<ResultsBean> results;

    public int getTotal_pages() {
        return total_pages;
    }

    public int getTotal_results() {
        return total_results;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private int id;
        /**
         * media_type tells films from series: a film fills title and release_date, a series fills
         * name and first_air_date, and the other pair stays null.
         */
        private String media_type;
        private String title;
        private String name;
        private String release_date;
        private String first_air_date;
        private String overview;
        private String poster_path;

        public int getId() {
            return id;
        }

        public String getMedia_type() {
            return media_type;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getRelease_date() {
            return release_date;
        }

        public String getFirst_air_date() {
            return first_air_date;
        }

        public String getOverview() {
            return overview;
        }

        public String getPoster_path() {
            return poster_path;
        }
    }
}
