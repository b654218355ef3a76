/*
 * Holds a series' per-season entries as a list of plain beans, each with an id, season number,
 * count, a nested site object and a list of integers. The accessors only store and return values,
 * with no checks and no copying, so a list passed to a setter is the same list later returned by
 * its getter.
 */
package com.echo.keepwatch.model;

import java.util.List;

/**
 * A user's progress on a series with several seasons, stored as JSON on the watch entry: per
 * season its episode count, the episodes watched and the site it is watched on.
 */
public class WatchSeasonsModel {
    /**
     * Null until setWatchSeasons runs; changing the returned list changes the model itself.
     */
    private List<WatchSeasonsBean> watchSeasons;

    public List<WatchSeasonsBean> getWatchSeasons() {
        return watchSeasons;
    }

    public void setWatchSeasons(List<WatchSeasonsBean> watchSeasons) {
        this.watchSeasons = watchSeasons;
    }

    public static class WatchSeasonsBean {
        private int id;
        private int season;
        private int count;
        private WatchSiteBean watch_site;
        /**
         * Null until set; the list is kept as given, not copied.
         */
        private List<Integer> watch_count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getSeason() {
            return season;
        }

        public void setSeason(int season) {
            this.season = season;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public WatchSiteBean getWatch_site() {
            return watch_site;
        }

        public void setWatch_site(WatchSiteBean watch_site) {
            this.watch_site = watch_site;
        }

        public List<Integer> getWatch_count() {
            return watch_count;
        }

        public void setWatch_count(List<Integer> watch_count) {
            this.watch_count = watch_count;
        }

        /**
         * Both strings stay null until their setters run.
         */
        public static class WatchSiteBean {
            private String site;
            private String target;

            public String getSite() {
                return site;
            }

            public void setSite(String site) {
                this.site = site;
            }

            public void setTarget(String target) {
                this.target = target;
            }
        }
    }
}
