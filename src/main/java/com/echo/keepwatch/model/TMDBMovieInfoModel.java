/*
 * Getters-only mirror of TMDB's film detail response, with field names matching its snake_case
 * keys. Nested types split the response into genres, spoken languages, the optional collection,
 * credits (cast and crew lists) and images (backdrop and poster paths). TMDBTvInfoModel imports
 * GenresBean, CreditsBean and ImagesBean from here, so changing them also changes how series
 * details are read.
 */
package com.echo.keepwatch.model;

import java.util.List;

/**
 * A TMDB film's details (movie/{id}) with credits and images appended.
 */
public class TMDBMovieInfoModel {
    /**
     * Nothing here sets defaults, so any key the response lacks reads as 0 for ints and null for
     * objects.
     */
    private int id;
    private String title;
    /**
     * name and original_name are series keys; a film response carries title and original_title
     * instead, so these two stay null for films.
     */
    private String name;
    private String original_title;
    private String original_name;
    private String overview;
    private String poster_path;
    private String release_date;
    /**
     * runtime is TMDB's length in minutes, as an int; it reads 0 when the response gives none.
     */
    private int runtime;
    private String status;
    private List<GenresBean> genres;
    private List<SpokenLanguagesBean> spoken_languages;
    /**
     * Null when the film belongs to no collection, so callers must check it before reading its id
     * or name.
     */
    private BelongsToCollectionBean belongs_to_collection;
    private CreditsBean credits;
    private ImagesBean images;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getOriginal_title() {
        return original_title;
    }

    public String getOriginal_name() {
        return original_name;
    }

    public String getOverview() {
        return overview;
    }

    public String getPoster_path() {
        return poster_path;
    }

    public String getRelease_date() {
        return release_date;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getStatus() {
        return status;
    }

    public List<GenresBean> getGenres() {
        return genres;
    }

    public List<SpokenLanguagesBean> getSpoken_languages() {
        return spoken_languages;
    }

    public BelongsToCollectionBean getBelongs_to_collection() {
        return belongs_to_collection;
    }

    public CreditsBean getCredits() {
        return credits;
    }

    public ImagesBean getImages() {
        return images;
    }

    public static class GenresBean {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class SpokenLanguagesBean {
        private String name;
        /**
         * iso_639_1 is the two-letter ISO 639-1 language code, kept alongside the language's
         * display name.
         */
        private String iso_639_1;

        public String getName() {
            return name;
        }

        public String getIso_639_1() {
            return iso_639_1;
        }
    }

    public static class BelongsToCollectionBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Shared with series details through TMDBTvInfoModel. Cast and crew are separate lists, and
     * credit_id identifies one credit, not one person.
     */
    public static class CreditsBean {
        private List<CastBean> cast;
        private List<CrewBean> crew;

        public List<CastBean> getCast() {
            return cast;
        }

        public List<CrewBean> getCrew() {
            return crew;
        }

        public static class CastBean {
            private String credit_id;
            private String name;
            private String character;
            /**
             * profile_path is a TMDB image file path, not a full link, and may be null for people
             * who have no picture.
             */
            private String profile_path;

            public String getCredit_id() {
                return credit_id;
            }

            public String getName() {
                return name;
            }

            public String getCharacter() {
                return character;
            }

            public String getProfile_path() {
                return profile_path;
            }
        }

        public static class CrewBean {
            private String credit_id;
            private String name;
            /**
             * job is the crew role as free text, so crew members of every role share this one
             * list.
             */
            private String job;
            private String profile_path;

            public String getCredit_id() {
                return credit_id;
            }

            public String getName() {
                return name;
            }

            public String getJob() {
                return job;
            }

            public String getProfile_path() {
                return profile_path;
            }
        }
    }

    /**
     * Not Serializable; only the file_path of each backdrop and poster is kept.
     */
    public static class ImagesBean {
        private List<BackdropsBean> backdrops;
        private List<PostersBean> posters;

        public List<BackdropsBean> getBackdrops() {
            return backdrops;
        }

        public List<PostersBean> getPosters() {
            return posters;
        }

        public static class BackdropsBean {
            private String file_path;

            public String getFile_path() {
                return file_path;
            }
        }

        public static class PostersBean {
            private String file_path;

            public String getFile_path() {
                return file_path;
            }
        }
    }
}
