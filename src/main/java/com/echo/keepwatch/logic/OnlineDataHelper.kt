/*
 * Fetches movie and TV data from the TMDB web API and copies it into the app's MovieModel and bean
 * classes, with Chinese display labels. All state lives in the companion object: a genre-id table
 * that its init block fills, plus endpoint URLs built once from a base that the tmdb.url system
 * property can override. Each request method builds a query string, or a form body in
 * getSearchMovie, and hands it to DataJsonAcquirer with an empty model of the expected type. The
 * mapping methods then copy fields across, falling back between movie field names and TV field
 * names.
 */
package com.echo.keepwatch.logic

import com.echo.keepwatch.model.DBMovieModel
import com.echo.keepwatch.model.MovieModel
import com.echo.keepwatch.model.TMDBCollectionModel
import com.echo.keepwatch.model.TMDBHotModel
import com.echo.keepwatch.model.TMDBMovieInfoModel
import com.echo.keepwatch.model.TMDBMovieListModel
import com.echo.keepwatch.model.TMDBTvInfoModel
import okhttp3.FormBody
import java.net.URLEncoder

/**
 * Holds no instance state; everything is reached through the companion, as in
 * OnlineDataHelper.getMovieInfo(id, "tv").
 */
class OnlineDataHelper {
    /**
     * Properties initialize in textual order and the init block at the end runs after them. The
     * companion finishes initializing on first access, so genres is filled before any method here
     * can run.
     */
    companion object {
        // TMDB genre ids mapped to display names
        private var genres: HashMap<Int, String> = HashMap<Int, String>()
        /**
         * Sent as api_key on every request; the private setter means only code inside this
         * companion can change it.
         */
        var TMDB_KEY = "YOUR_TMDB_API_KEY"
            private set
        /**
         * Sent as the language parameter, so TMDB returns localized titles, overviews and genre
         * names; original_title stays in the work's own language.
         */
        var TMDB_LANGUNGE = "zh"
            private set

        /**
         * Read once when the companion initializes, and every endpoint below is a plain
         * concatenation onto it. A -Dtmdb.url override must end with a slash, and setting the
         * property after first access does not change the derived URLs.
         */
        var TMDB_HEADER_URL: String = System.getProperty("tmdb.url", "https://api.tmdb.org/3/")
            private set
        /**
         * Prefix joined directly to TMDB file paths, which begin with a slash; w500 picks the
         * image width, and every poster, avatar and gallery image in this file uses it.
         */
        var TMDB_HEADER_IMG_URL = "https://image.tmdb.org/t/p/w500"
            private set

        /**
         * Multi search returns movies, TV shows and people in one list, which is why results carry
         * media_type and both title and name fields.
         */
        var TMDB_SEARCH_MOVIE_URL = TMDB_HEADER_URL + "search/multi"
            private set
        /**
         * Ends with a slash so that getMovieInfo can append an id directly; the movie and
         * collection prefixes work the same way.
         */
        var TMDB_TV_INFO_URL = TMDB_HEADER_URL + "tv/"
            private set
        var TMDB_TV_SEASON_INFO_URL = TMDB_HEADER_URL + "tv/1906/season/"
            private set
        var TMDB_MOVIE_INFO_URL = TMDB_HEADER_URL + "movie/"
            private set
        var TMDB_TODAY_UPDATE_TV_URL = TMDB_HEADER_URL + "tv/airing_today"
            private set
        var TMDB_COLLECTION_INFO_URL = TMDB_HEADER_URL + "collection/"
            private set
        /**
         * Weekly trending list, mixing movies and TV in one ranking.
         */
        var TMDB_HOT_URL = TMDB_HEADER_URL + "trending/all/week"
            private set

        /**
         * Requests one page of the trending list; page is TMDB's 1-based page number. The cast
         * throws if get returns null or an object that is not a TMDBHotModel.
         */
        fun getTMDBHot(page: Int): TMDBHotModel {
            return DataJsonAcquirer<TMDBHotModel>().get(
                "${TMDB_HOT_URL}?api_key=$TMDB_KEY&language=$TMDB_LANGUNGE&page=${page.toString()}",
                TMDBHotModel()
            ) as TMDBHotModel
        }


        /**
         * The title is URL-encoded as UTF-8 before it goes into the query, so "a b" becomes a+b
         * and an & in a title cannot split the query string.
         */
        fun getSearchTMDBMovie(title: String, page: Int): TMDBMovieListModel {
            return DataJsonAcquirer<TMDBMovieListModel>().get(
                "$TMDB_SEARCH_MOVIE_URL?api_key=$TMDB_KEY&language=$TMDB_LANGUNGE&query=${URLEncoder.encode(title, "UTF-8")}&page=${page.toString()}",
                TMDBMovieListModel()
            ) as TMDBMovieListModel
        }

        /**
         * The collection id goes into the path, not into a parameter.
         */
        fun getTMDBCollection(id: Int): TMDBCollectionModel {
            return DataJsonAcquirer<TMDBCollectionModel>().get(
                "${TMDB_COLLECTION_INFO_URL}$id?api_key=$TMDB_KEY&language=$TMDB_LANGUNGE",
                TMDBCollectionModel()
            ) as TMDBCollectionModel
        }

        /**
         * Turns one search result page into MovieModels, one per result, in order. A page whose
         * total_results is 0 returns an empty list without reading results. Fields the source
         * lacks keep MovieModel's own defaults.
         */
        fun getMovieListFromTMLM(movieList: TMDBMovieListModel): ArrayList<MovieModel> {
            val list = ArrayList<MovieModel>()
            if (movieList.total_results > 0) {
                for (tmdbMovie in movieList.results) {
                    val item = MovieModel()
                    // Movies fill title and TV shows fill name, so a null or empty title falls
                    // back to name. For a TV result with a null title, name wins.
                    if (tmdbMovie.title != null) {
                        if (tmdbMovie.title.isNotEmpty()) {
                            item.title = tmdbMovie.title
                        } else {
                            item.title = tmdbMovie.name
                        }
                    } else {
                        item.title = tmdbMovie.name
                    }

                    // The same fallback applies to the original-language title, which is stored in
                    // title_en whatever language it is in.
                    if (tmdbMovie.original_title != null) {
                        if (tmdbMovie.original_title.isNotEmpty()) {
                            item.title_en = tmdbMovie.original_title
                        } else {
                            item.title_en = tmdbMovie.original_name
                        }
                    } else {
                        item.title_en = tmdbMovie.original_name
                    }

                    // Movies have release_date and shows have first_air_date. The whole date
                    // string, not just its year part, goes into both year and premiere.
                    if (tmdbMovie.release_date != null && tmdbMovie.release_date.isNotEmpty()) {
                        item.year = tmdbMovie.release_date
                        item.premiere = tmdbMovie.release_date

                    } else {
                        item.year = tmdbMovie.first_air_date
                        item.premiere = tmdbMovie.first_air_date

                    }
                    item.dbAverage = tmdbMovie.vote_average
                    // Scales TMDB's 0–10 average by ten and turns it into a string, so an average
                    // of 7.5 becomes "75.0".
                    item.dbStars = (tmdbMovie.vote_average * 10).toString()
                    // Multi search gives movie, tv or person here; getMovieInfo treats only "tv"
                    // as a show.
                    item.subType = tmdbMovie.media_type
                    item.plot = tmdbMovie.overview
                    // String interpolation turns a null poster_path into the text null, so this
                    // URL is never empty.
                    item.imagesLUrl = "$TMDB_HEADER_IMG_URL${tmdbMovie.poster_path}"
                    item.dbUrl = ""
                    item.tmdbId = tmdbMovie.id
                    // Ids missing from genres are dropped. Ids 878 and 10765 share one name, so a
                    // result tagged with both lists that name twice. With no genre ids,
                    // item.genres keeps its default.
                    if (tmdbMovie.genre_ids != null && tmdbMovie.genre_ids.size > 0) {
                        val genreNames = ArrayList<String>()
                        for (genreId in tmdbMovie.genre_ids) {
                            val genreName = genres[genreId]
                            if (genreName != null)
                                genreNames.add(genreName)
                        }
                        item.genres = genreNames
                    }
                    list.add(item)
                }

            }
            return list
        }

        /**
         * Runs the same multi search as getSearchTMDBMovie and the same mapping as
         * getMovieListFromTMLM, but sends the parameters as a form body through post.
         */
        fun getSearchMovie(
            title: String, page: Int
        ): ArrayList<MovieModel> {
            val tmdbMovieListModel = TMDBMovieListModel()
            // OkHttp's FormBody encodes each value itself, so title goes in raw here, unlike the
            // URLEncoder call in the query-string version.
            val builder: FormBody.Builder = FormBody.Builder()
            val body: FormBody = builder
                .add("api_key", TMDB_KEY)
                .add("language", TMDB_LANGUNGE)
                .add("query", title)
                .add("page", page.toString())
                .build()

            val data = DataJsonAcquirer<TMDBMovieListModel>().post(
                TMDB_SEARCH_MOVIE_URL,
                body,
                tmdbMovieListModel
            )
            val list = ArrayList<MovieModel>()
            // post may return null; in that case, as with zero results, the method returns an
            // empty list.
            if (data != null) {
                if (data.total_results > 0) {

                    for (tmdbMovie in data.results) {
                        val item = MovieModel()
                        if (tmdbMovie.title != null) {
                            if (tmdbMovie.title.isNotEmpty()) {
                                item.title = tmdbMovie.title
                            } else {
                                item.title = tmdbMovie.name
                            }
                        } else {
                            item.title = tmdbMovie.name
                        }

                        if (tmdbMovie.original_title != null) {
                            if (tmdbMovie.original_title.isNotEmpty()) {
                                item.title_en = tmdbMovie.original_title
                            } else {
                                item.title_en = tmdbMovie.original_name
                            }
                        } else {
                            item.title_en = tmdbMovie.original_name
                        }

                        if (tmdbMovie.release_date != null && tmdbMovie.release_date.isNotEmpty()) {
                            item.year = tmdbMovie.release_date
                            item.premiere = tmdbMovie.release_date

                        } else {
                            item.year = tmdbMovie.first_air_date
                            item.premiere = tmdbMovie.first_air_date

                        }
                        item.dbAverage = tmdbMovie.vote_average
                        item.dbStars = (tmdbMovie.vote_average * 10).toString()
                        item.subType = tmdbMovie.media_type
                        item.plot = tmdbMovie.overview
                        item.imagesLUrl = "$TMDB_HEADER_IMG_URL${tmdbMovie.poster_path}"
                        item.dbUrl = ""
                        item.tmdbId = tmdbMovie.id
                        if (tmdbMovie.genre_ids != null && tmdbMovie.genre_ids.size > 0) {
                            val genreNames = ArrayList<String>()
                            for (genreId in tmdbMovie.genre_ids) {
                                // The !! is reached only after the null check on the same key, and
                                // the map is not changed between the two lookups.
                                if (genres[genreId] != null)
                                    genreNames.add(genres[genreId]!!)
                            }
                            item.genres = genreNames
                        }
                        list.add(item)
                    }

                }
            }


            return list
        }

        /**
         * Fetches full details for one title. A type of "tv" selects the TV endpoint; any other
         * string, including "movie" or a person type, selects the movie endpoint.
         * append_to_response folds credits and images into the same response, and both branches
         * below read them from there.
         */
        fun getMovieInfo(tmdbId: String, type: String): MovieModel {
            val tmdbMovie = MovieModel()
            if (type == "tv") {
                val tmdbTvInfoM = TMDBTvInfoModel()
                val tvInfoM =
                    DataJsonAcquirer<TMDBTvInfoModel>().get(
                        "${TMDB_TV_INFO_URL}${tmdbId}?api_key=$TMDB_KEY&language=$TMDB_LANGUNGE&append_to_response=credits,images&include_image_language=null",
                        tmdbTvInfoM
                    ) as TMDBTvInfoModel
                // Only the first entry of episode_run_time is used: a first value of 45 gives "45"
                // with the minutes suffix appended. An empty or null list leaves length unset.
                if (tvInfoM.episode_run_time != null && tvInfoM.episode_run_time.size > 0) {
                    tmdbMovie.length = tvInfoM.episode_run_time[0].toInt().toString() + "分钟"
                }

                // Same date fallback as the search mapping, so a show without release_date takes
                // first_air_date.
                if (tvInfoM.release_date != null && tvInfoM.release_date.isNotEmpty()) {
                    tmdbMovie.year = tvInfoM.release_date
                    tmdbMovie.premiere = tvInfoM.release_date

                } else {
                    tmdbMovie.year = tvInfoM.first_air_date
                    tmdbMovie.premiere = tvInfoM.first_air_date

                }
                // Detail responses carry genre objects whose names are already localized, so the
                // genres table is not consulted here.
                if (tvInfoM.genres != null && tvInfoM.genres.size > 0) {
                    val genreNames = ArrayList<String>()
                    for (tmdb in tvInfoM.genres) {
                        genreNames.add(tmdb.name)
                    }
                    tmdbMovie.genres = genreNames
                }
                tmdbMovie.tmdbId = tvInfoM.id
                tmdbMovie.updating = tvInfoM.isIn_production

                // Only the first language is checked, and only zh, en and de get a label; any
                // other code leaves language unset. The three checks are separate ifs, but the
                // codes exclude each other, so at most one of them matches.
                if (tvInfoM.languages != null && tvInfoM.languages.size > 0) {
                    if (tvInfoM.languages[0] == "zh") {
                        tmdbMovie.language = "汉语"
                    }
                    if (tvInfoM.languages[0] == "en") {
                        tmdbMovie.language = "英语"
                    }
                    if (tvInfoM.languages[0] == "de") {
                        tmdbMovie.language = "德语"
                    }
                }
                tmdbMovie.lastAirDate = tvInfoM.last_air_date
                // Episode and season numbers are copied only when TMDB sends the object, so a show
                // with no upcoming episode leaves every next-air field unset.
                if (tvInfoM.last_episode_to_air != null) {
                    tmdbMovie.lastAirEpisode = tvInfoM.last_episode_to_air.episode_number
                    tmdbMovie.lastAirSeason = tvInfoM.last_episode_to_air.season_number
                }
                if (tvInfoM.next_episode_to_air != null) {
                    tmdbMovie.nextAirDate = tvInfoM.next_episode_to_air.air_date
                    tmdbMovie.nextAirEpisode = tvInfoM.next_episode_to_air.episode_number
                    tmdbMovie.nextAirSeason = tvInfoM.next_episode_to_air.season_number
                }


                // Same title-then-name rule as the search mapping; for shows it is usually name
                // that is filled.
                if (tvInfoM.title != null) {
                    if (tvInfoM.title.isNotEmpty()) {
                        tmdbMovie.title = tvInfoM.title
                    } else {
                        tmdbMovie.title = tvInfoM.name
                    }
                } else {
                    tmdbMovie.title = tvInfoM.name
                }

                if (tvInfoM.original_title != null) {
                    if (tvInfoM.original_title.isNotEmpty()) {
                        tmdbMovie.title_en = tvInfoM.original_title
                    } else {
                        tmdbMovie.title_en = tvInfoM.original_name
                    }
                } else {
                    tmdbMovie.title_en = tvInfoM.original_name
                }
                tmdbMovie.networks = tvInfoM.networks
                // An episode count of 24 is stored as the string "24", while totalSeasons keeps
                // its numeric form.
                tmdbMovie.count = tvInfoM.number_of_episodes.toString()
                tmdbMovie.totalSeasons = tvInfoM.number_of_seasons
                tmdbMovie.plot = tvInfoM.overview
                // The large and medium image fields get the same w500 URL.
                tmdbMovie.imagesLUrl = "$TMDB_HEADER_IMG_URL${tvInfoM.poster_path}"
                tmdbMovie.imagesMUrl = "$TMDB_HEADER_IMG_URL${tvInfoM.poster_path}"
                tmdbMovie.subType = "tv"
                tmdbMovie.seasons = tvInfoM.seasons

                // Maps TMDB's six TV status strings to Chinese labels; any other status, or a null
                // one, leaves status unset.
                when (tvInfoM.status) {
                    "In Production" -> tmdbMovie.status = "拍摄中"
                    "Canceled" -> tmdbMovie.status = "已取消"
                    "Ended" -> tmdbMovie.status = "已完结"
                    "Pilot" -> tmdbMovie.status = "试映集"
                    "Planned" -> tmdbMovie.status = "计划中"
                    "Returning Series" -> tmdbMovie.status = "更新中"
                }
                // Cast, crew and images are all read inside this check, so a response without
                // credits yields no images either.
                if (tvInfoM.credits != null) {
                    if (tvInfoM.credits.cast != null && tvInfoM.credits.cast.size > 0) {
                        val cast = ArrayList<DBMovieModel.CastsBean>()
                        for (c in tvInfoM.credits.cast) {
                            val cb = DBMovieModel.CastsBean()
                            // credit_id identifies this credit entry, not the person, so one actor
                            // in two roles gets two ids.
                            cb.id = c.credit_id
                            cb.name = c.name
                            cb.character = c.character
                            val avatars = DBMovieModel.CastsBean.AvatarsBean()
                            // Avatars stay empty for people without a profile image; otherwise all
                            // three sizes share one URL.
                            if (c.profile_path != null && c.profile_path.isNotEmpty()) {
                                avatars.large = TMDB_HEADER_IMG_URL + c.profile_path
                                avatars.small = TMDB_HEADER_IMG_URL + c.profile_path
                                avatars.medium = TMDB_HEADER_IMG_URL + c.profile_path
                            }
                            cb.avatars = avatars
                            cast.add(cb)

                        }
                        tmdbMovie.casts = cast
                    }
                    if (tvInfoM.credits.crew != null && tvInfoM.credits.crew.size > 0) {
                        // Every crew member is kept, whatever the job, with job copied along;
                        // nothing here filters for directors.
                        val directors = ArrayList<DBMovieModel.DirectorsBean>()
                        for (d in tvInfoM.credits.crew) {
                            val cb = DBMovieModel.DirectorsBean()
                            cb.id = d.credit_id
                            cb.name = d.name
                            cb.job = d.job
                            val avatars = DBMovieModel.DirectorsBean.AvatarsBeanX()
                            if (d.profile_path != null && d.profile_path.isNotEmpty()) {
                                avatars.large = TMDB_HEADER_IMG_URL + d.profile_path
                                avatars.small = TMDB_HEADER_IMG_URL + d.profile_path
                                avatars.medium = TMDB_HEADER_IMG_URL + d.profile_path
                            }
                            cb.avatars = avatars
                            directors.add(cb)

                        }
                        tmdbMovie.directors = directors
                    }
                    if (tvInfoM.images != null) {
                        // Backdrops come first and posters after them, all in one list with full
                        // URLs.
                        val images = ArrayList<MovieModel.ImagesBean>()
                        if (tvInfoM.images.backdrops != null) {
                            for (i in tvInfoM.images.backdrops) {
                                val ib = MovieModel.ImagesBean()
                                ib.file_path = TMDB_HEADER_IMG_URL + i.file_path
                                images.add(ib)
                                println("-----------------------------" + ib.file_path)
                            }
                        }
                        if (tvInfoM.images.posters != null) {
                            for (i in tvInfoM.images.posters) {
                                val ib = MovieModel.ImagesBean()
                                ib.file_path = TMDB_HEADER_IMG_URL + i.file_path
                                images.add(ib)
                                println("-----------------------------" + ib.file_path)
                            }
                        }
                        tmdbMovie.images = images
                    }

                }
            } else {
                // Movie branch: the same kind of request against the movie endpoint, read into the
                // movie detail model.
                val tmdbMovieInfoM = TMDBMovieInfoModel()
                val movieInfoM = DataJsonAcquirer<TMDBMovieInfoModel>().get(
                    "${TMDB_MOVIE_INFO_URL}${tmdbId}?api_key=$TMDB_KEY&language=$TMDB_LANGUNGE&append_to_response=credits,images&include_image_language=null",
                    tmdbMovieInfoM
                ) as TMDBMovieInfoModel
                // runtime is written as it comes, so a runtime of 120 gives "120" with the minutes
                // suffix.
                tmdbMovie.length = movieInfoM.runtime.toString() + "分钟"
                // Movies have no first_air_date fallback, so a blank release_date leaves year and
                // premiere unset.
                if (movieInfoM.release_date != null && movieInfoM.release_date.isNotEmpty()) {
                    tmdbMovie.year = movieInfoM.release_date
                    tmdbMovie.premiere = movieInfoM.release_date

                }
                if (movieInfoM.genres != null && movieInfoM.genres.size > 0) {
                    val genreNames = ArrayList<String>()
                    for (tmdb in movieInfoM.genres) {
                        genreNames.add(tmdb.name)
                    }
                    tmdbMovie.genres = genreNames
                }
                tmdbMovie.tmdbId = movieInfoM.id
                // Maps TMDB's six movie status strings to Chinese labels; any other status leaves
                // status unset.
                when (movieInfoM.status) {
                    "Rumored" -> tmdbMovie.status = "传闻"
                    "In Production" -> tmdbMovie.status = "拍摄中"
                    "Released" -> tmdbMovie.status = "已上映"
                    "Canceled" -> tmdbMovie.status = "已取消"
                    "Post Production" -> tmdbMovie.status = "后期制作"
                    "Planned" -> tmdbMovie.status = "计划中"

                }

                // Only the first spoken language is checked, through its ISO 639-1 code, with the
                // same three labels as the TV branch.
                if (movieInfoM.spoken_languages != null && movieInfoM.spoken_languages.size > 0) {
                    if (movieInfoM.spoken_languages[0].iso_639_1 == "zh") {
                        tmdbMovie.language = "汉语"
                    }
                    if (movieInfoM.spoken_languages[0].iso_639_1 == "en") {
                        tmdbMovie.language = "英语"
                    }
                    if (movieInfoM.spoken_languages[0].iso_639_1 == "de") {
                        tmdbMovie.language = "德语"
                    }
                }
                // Movies normally fill title; name is the fallback, as in the TV branch.
                if (movieInfoM.title != null) {
                    if (movieInfoM.title.isNotEmpty()) {
                        tmdbMovie.title = movieInfoM.title
                    } else {
                        tmdbMovie.title = movieInfoM.name
                    }
                } else {
                    tmdbMovie.title = movieInfoM.name
                }

                if (movieInfoM.original_title != null) {
                    if (movieInfoM.original_title.isNotEmpty()) {
                        tmdbMovie.title_en = movieInfoM.original_title
                    } else {
                        tmdbMovie.title_en = movieInfoM.original_name
                    }
                } else {
                    tmdbMovie.title_en = movieInfoM.original_name
                }
                tmdbMovie.plot = movieInfoM.overview
                tmdbMovie.imagesLUrl = "$TMDB_HEADER_IMG_URL${movieInfoM.poster_path}"
                tmdbMovie.imagesMUrl = "$TMDB_HEADER_IMG_URL${movieInfoM.poster_path}"
                tmdbMovie.subType = "movie"
                // As in the TV branch, images are read only when credits came back.
                if (movieInfoM.credits != null) {
                    if (movieInfoM.credits.cast != null && movieInfoM.credits.cast.size > 0) {
                        val cast = ArrayList<DBMovieModel.CastsBean>()
                        for (c in movieInfoM.credits.cast) {
                            val cb = DBMovieModel.CastsBean()
                            cb.id = c.credit_id
                            cb.name = c.name
                            cb.character = c.character
                            val avatars = DBMovieModel.CastsBean.AvatarsBean()
                            if (c.profile_path != null && c.profile_path.isNotEmpty()) {
                                avatars.large = TMDB_HEADER_IMG_URL + c.profile_path
                                avatars.small = TMDB_HEADER_IMG_URL + c.profile_path
                                avatars.medium = TMDB_HEADER_IMG_URL + c.profile_path
                            }
                            cb.avatars = avatars
                            cast.add(cb)
                        }
                        tmdbMovie.casts = cast
                    }
                    if (movieInfoM.credits.crew != null && movieInfoM.credits.crew.size > 0) {
                        val directors = ArrayList<DBMovieModel.DirectorsBean>()
                        for (d in movieInfoM.credits.crew) {
                            val cb = DBMovieModel.DirectorsBean()
                            cb.id = d.credit_id
                            cb.name = d.name
                            cb.job = d.job
                            val avatarsBeanX = DBMovieModel.DirectorsBean.AvatarsBeanX()
                            if (d.profile_path != null && d.profile_path.isNotEmpty()) {
                                avatarsBeanX.large = TMDB_HEADER_IMG_URL + d.profile_path
                                avatarsBeanX.small = TMDB_HEADER_IMG_URL + d.profile_path
                                avatarsBeanX.medium = TMDB_HEADER_IMG_URL + d.profile_path
                            }
                            cb.avatars = avatarsBeanX
                            directors.add(cb)

                        }
                        tmdbMovie.directors = directors
                    }
                    // Backdrops first, then posters, each given the w500 prefix.
                    val images = ArrayList<MovieModel.ImagesBean>()
                    if (movieInfoM.images.backdrops != null) {
                        for (i in movieInfoM.images.backdrops) {
                            val ib = MovieModel.ImagesBean()
                            ib.file_path = TMDB_HEADER_IMG_URL + i.file_path
                            images.add(ib)
                            println("-----------------------------" + ib.file_path)
                        }
                    }
                    if (movieInfoM.images.posters != null) {
                        for (i in movieInfoM.images.posters) {
                            val ib = MovieModel.ImagesBean()
                            ib.file_path = TMDB_HEADER_IMG_URL + i.file_path
                            images.add(ib)
                            println("-----------------------------" + ib.file_path)
                        }
                    }
                    tmdbMovie.images = images
                }
                // Filled only for movies that TMDB lists as part of a collection; other movies
                // keep the defaults.
                if (movieInfoM.belongs_to_collection != null) {
                    tmdbMovie.collectionId = movieInfoM.belongs_to_collection.id
                    tmdbMovie.collectionName = movieInfoM.belongs_to_collection.name
                }

            }
            // Fields the chosen branch did not fill keep MovieModel's defaults.
            return tmdbMovie
        }

        /**
         * Runs once, after the properties above. The table covers both movie and TV genre ids, so
         * some TV ids share a name with a movie id: 10759 with 12, 10765 with 878, and 10768 with
         * 10752.
         */
        init {
            genres[12] = "冒险"
            genres[14] = "奇幻"
            genres[16] = "动画"
            genres[18] = "剧情"
            genres[27] = "恐怖"
            genres[28] = "动作"
            genres[35] = "喜剧"
            genres[36] = "历史"
            genres[37] = "西部"
            genres[53] = "惊悚"
            genres[80] = "犯罪"
            genres[99] = "纪录"
            genres[878] = "科幻"
            genres[9648] = "悬疑"
            genres[10402] = "音乐"
            genres[10749] = "爱情"
            genres[10751] = "家庭"
            genres[10752] = "战争"
            genres[10759] = "冒险"
            genres[10762] = "儿童"
            genres[10763] = "新闻"
            genres[10764] = "真人秀"
            genres[10765] = "科幻"
            genres[10766] = "肥皂剧"
            genres[10767] = "脱口秀"
            genres[10768] = "战争"
            genres[10770] = "电视电影"
        }
    }
}
