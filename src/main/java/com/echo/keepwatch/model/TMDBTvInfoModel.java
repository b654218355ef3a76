/*
 * Getters-only mirror of TMDB's series detail response, with field names matching its snake_case
 * keys. It reuses GenresBean, CreditsBean and ImagesBean from TMDBMovieInfoModel and adds its own
 * beans for networks, seasons, and the last and next episodes. SeasonsBean and NetworksBean
 * implement Serializable because MovieModel keeps lists of them; the other nested beans do not.
 */
package com.echo.keepwatch.model;

import com.echo.keepwatch.model.TMDBMovieInfoModel.CreditsBean;
import com.echo.keepwatch.model.TMDBMovieInfoModel.GenresBean;
import com.echo.keepwatch.model.TMDBMovieInfoModel.ImagesBean;

import java.io.Serializable;
import java.util.List;

/**
 * A TMDB series' details (tv/{id}) with credits and images appended. It also declares the film
 * fields title, original_title and release_date, which TMDB leaves out for series.
 */
public class TMDBTvInfoModel {
    private int id;
    private String title;
    private String name;
    private String original_title;
    private String original_name;
    private String overview;
    private String poster_path;
    private String release_date;
    /**
     * first_air_date and last_air_date are raw date Strings from the response; nothing here parses
     * or orders them.
     */
    private String first_air_date;
    private String last_air_date;
    /**
     * in_production is a flag separate from status; neither is derived from the other here.
     */
    private boolean in_production;
    private String status;
    /**
     * number_of_seasons comes straight from the response and is not computed from the seasons
     * list, so the two may differ.
     */
    private int number_of_episodes;
    private int number_of_seasons;
    /**
     * A list because TMDB may report several run times; it can be empty, so taking the first entry
     * needs a size check.
     */
    private List<Integer> episode_run_time;
    private List<String> languages;
    private List<GenresBean> genres;
    private List<NetworksBean> networks;
    private List<SeasonsBean> seasons;
    /**
     * Both episode beans are null when TMDB has no such episode, for example next_episode_to_air
     * once a series has ended, so read them only after a null check.
     */
    private LastEpisodeToAirBean last_episode_to_air;
    private NextEpisodeToAirBean next_episode_to_air;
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

    public String getFirst_air_date() {
        return first_air_date;
    }

    public String getLast_air_date() {
        return last_air_date;
    }

    public boolean isIn_production() {
        return in_production;
    }

    public String getStatus() {
        return status;
    }

    public int getNumber_of_episodes() {
        return number_of_episodes;
    }

    public int getNumber_of_seasons() {
        return number_of_seasons;
    }

    public List<Integer> getEpisode_run_time() {
        return episode_run_time;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public List<GenresBean> getGenres() {
        return genres;
    }

    public List<NetworksBean> getNetworks() {
        return networks;
    }

    public List<SeasonsBean> getSeasons() {
        return seasons;
    }

    public LastEpisodeToAirBean getLast_episode_to_air() {
        return last_episode_to_air;
    }

    public NextEpisodeToAirBean getNext_episode_to_air() {
        return next_episode_to_air;
    }

    public CreditsBean getCredits() {
        return credits;
    }

    public ImagesBean getImages() {
        return images;
    }

    /**
     * Serializable so that MovieModel.setNetworks can take these; id reads 0 if the key is absent.
     */
    public static class NetworksBean implements Serializable {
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
     * Serializable so that MovieModel.setSeasons can take these; air_date and poster_path stay raw
     * Strings and may be null.
     */
    public static class SeasonsBean implements Serializable {
        private int id;
        private int season_number;
        private String name;
        private int episode_count;
        private String air_date;
        private String poster_path;

        public int getId() {
            return id;
        }

        public int getSeason_number() {
            return season_number;
        }

        public String getName() {
            return name;
        }

        public int getEpisode_count() {
            return episode_count;
        }

        public String getAir_date() {
            return air_date;
        }

        public String getPoster_path() {
            return poster_path;
        }
    }

    /**
     * Holds no air date; the last air date comes from the top-level last_air_date.
     */
    public static class LastEpisodeToAirBean {
        private int episode_number;
        private int season_number;

        public int getEpisode_number() {
            return episode_number;
        }

        public int getSeason_number() {
            return season_number;
        }
    }

    /**
     * Unlike the last episode, this one carries its own air_date.
     */
    public static class NextEpisodeToAirBean {
        private String air_date;
        private int episode_number;
        private int season_number;

        public String getAir_date() {
            return air_date;
        }

        public int getEpisode_number() {
            return episode_number;
        }

        public int getSeason_number() {
            return season_number;
        }
    }
}
