/*
 * Plain holder with no logic: two page-link Strings that have setters only, and a list of DataBean
 * entries, each carrying a thumbnail link, a large link and a type String.
 */
package com.echo.keepwatch.model;

import java.util.List;

/**
 * Stills and trailers read from a title's web page: the page links and one entry per picture.
 */
public class PosterModel {
    private String trailerUrl;
    private String posterUrl;
    /**
     * Kept by reference exactly as passed to setDataBeanList, and null until it is set.
     */
    private List<DataBean> dataBeanList;

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public List<DataBean> getDataBeanList() {
        return dataBeanList;
    }

    public void setDataBeanList(List<DataBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
    }

    /**
     * Not Serializable, unlike the beans that MovieModel holds, so it cannot go into an object
     * graph written with Java serialization.
     */
    public static class DataBean {
        private String imgUrl;
        private String largeUrl;
        private String type;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLargeUrl() {
            return largeUrl;
        }

        public void setLargeUrl(String largeUrl) {
            this.largeUrl = largeUrl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
