/*
 * Tests call OnlineDataHelper's companion functions against the TMDB service that AppHost.tmdb()
 * sets up, and check how its JSON answers map onto the app's models. They cover trending pages,
 * search by query string and by form, series and film details, collections, and the answers for
 * unknown ids. The class setup must run before any companion call, because the URL is taken from
 * the tmdb.url system property. Detail results are also copied into a MovieObj to check what a
 * stored movie record keeps.
 */
package com.echo.keepwatch.logic;

import com.echo.keepwatch.AppHost;

import com.echo.keepwatch.model.DBMovieModel;
import com.echo.keepwatch.model.MovieModel;
import com.echo.keepwatch.model.TMDBCollectionModel;
import com.echo.keepwatch.model.TMDBHotModel;
import com.echo.keepwatch.model.TMDBMovieListModel;
import com.echo.keepwatch.object.MovieObj;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * OnlineDataHelper against the TMDB stand-in (stubs/tmdb) with its data file: trending pages,
 * search by GET and POST, details of a series and of a film in a collection, and unknown ids.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDataHelperTest {
    /**
     * Image paths arrive relative, e.g. "/m510201-poster.jpg". The search and details mappings
     * prepend this w500 base, while trending and collection beans keep the bare path.
     */
    private static final String IMG = "https://image.tmdb.org/t/p/w500";
    @BeforeClass
    public static void startStandIn() {
        // This sets tmdb.url, which the assert below then reads back through the companion.
        AppHost.tmdb();
        // OnlineDataHelper builds its URLs once, when its companion is first used.
        assertEquals(System.getProperty("tmdb.url"), OnlineDataHelper.Companion.getTMDB_HEADER_URL());
    }

    @Test
    public void trendingComesInPagesOfTwenty() {
        TMDBHotModel first = OnlineDataHelper.Companion.getTMDBHot(1);
        // 24 results at 20 per page make 2 pages: the first holds 20 and the second the remaining
        // 4.
        assertEquals(24, first.getTotal_results());
        assertEquals(2, first.getTotal_pages());
        assertEquals(20, first.getResults().size());
        TMDBHotModel.ResultsBean top = first.getResults().get(0);
        assertEquals(720101, top.getId());
        assertEquals("tv", top.getMedia_type());
        assertEquals("星海巡逻队", top.getName());
        // A series result fills name and first_air_date and a film fills title and release_date,
        // while the other pair stays null, so code reading trending results must check media_type.
        assertNull(top.getTitle());
        assertEquals("2021-03-05", top.getFirst_air_date());
        TMDBHotModel.ResultsBean film = first.getResults().get(1);
        assertEquals("movie", film.getMedia_type());
        assertEquals("星海拾遗", film.getTitle());
        assertEquals("2016-07-15", film.getRelease_date());
        assertEquals("/m510201-poster.jpg", film.getPoster_path());

        TMDBHotModel second = OnlineDataHelper.Companion.getTMDBHot(2);
        assertEquals(24, second.getTotal_results());
        assertEquals(4, second.getResults().size());
        Set<Integer> ids = new HashSet<>();
        for (TMDBHotModel.ResultsBean bean : first.getResults()) ids.add(bean.getId());
        for (TMDBHotModel.ResultsBean bean : second.getResults()) ids.add(bean.getId());
        // Gathering the ids of both pages into a set and getting 24 shows that no title repeats
        // across pages.
        assertEquals(24, ids.size());
    }

    @Test
    public void searchFindsSeriesAndFilmsOrNothing() {
        TMDBMovieListModel page = OnlineDataHelper.Companion.getSearchTMDBMovie("星海", 1);
        assertEquals(4, page.getTotal_results());
        assertEquals(1, page.getTotal_pages());
        // getMovieListFromTMLM maps each raw search result to one MovieModel, keeping the result
        // order.
        ArrayList<MovieModel> found = OnlineDataHelper.Companion.getMovieListFromTMLM(page);
        assertEquals(4, found.size());
        MovieModel series = found.get(0);
        assertEquals("tv", series.getSubType());
        assertEquals("星海巡逻队", series.getTitle());
        assertEquals("Star Sea Patrol", series.getTitle_en());
        // For a series, the year field holds the full first air date, not only the year.
        assertEquals("2021-03-05", series.getYear());
        // Genres come back as names in the given order, not as numeric genre ids.
        assertEquals(Arrays.asList("科幻", "剧情", "冒险"), series.getGenres());
        MovieModel film = found.get(1);
        assertEquals("movie", film.getSubType());
        assertEquals(510201, film.getTmdbId());
        assertEquals("星海拾遗", film.getTitle());
        assertEquals("Star Sea Gleanings", film.getTitle_en());
        assertEquals("2016-07-15", film.getPremiere());
        assertEquals(Arrays.asList("科幻", "冒险"), film.getGenres());
        assertEquals(7.6, film.getDbAverage(), 0.001);
        // The 0–10 vote average 7.6 is kept in dbAverage, and dbStars holds ten times that,
        // "76.0", as a string.
        assertEquals("76.0", film.getDbStars());
        assertEquals(IMG + "/m510201-poster.jpg", film.getImagesLUrl());

        // The same search sent as a form
        List<MovieModel> posted = OnlineDataHelper.Companion.getSearchMovie("雾港", 1);
        // getSearchMovie sends the query as a form and returns MovieModels that are already
        // mapped, with one match for this query.
        assertEquals(1, posted.size());
        assertEquals("雾港往事", posted.get(0).getTitle());
        assertEquals(Arrays.asList("剧情", "犯罪", "悬疑"), posted.get(0).getGenres());

        TMDBMovieListModel none = OnlineDataHelper.Companion.getSearchTMDBMovie("没有这部片", 1);
        assertEquals(0, none.getTotal_results());
        // An answer with no results maps to an empty list on both search paths, not to null.
        assertTrue(OnlineDataHelper.Companion.getMovieListFromTMLM(none).isEmpty());
        assertTrue(OnlineDataHelper.Companion.getSearchMovie("没有这部片", 1).isEmpty());
    }

    @Test
    public void seriesDetailsCarrySeasonsEpisodesAndCredits() {
        // getMovieInfo takes the id as a string and a type of "tv" or "movie", which selects the
        // series or the film mapping.
        MovieModel series = OnlineDataHelper.Companion.getMovieInfo("720101", "tv");
        assertEquals(720101, series.getTmdbId());
        assertEquals("星海巡逻队", series.getTitle());
        assertEquals("Star Sea Patrol", series.getTitle_en());
        assertEquals("tv", series.getSubType());
        assertEquals("2021-03-05", series.getYear());
        // Length comes back as text with a minutes suffix, and language as a display name rather
        // than a code.
        assertEquals("45分钟", series.getLength());
        assertEquals("英语", series.getLanguage());
        // A series still running maps to the updating status, with isUpdating true. The ended
        // series 720102 below gets the finished status and false.
        assertEquals("更新中", series.getStatus());
        assertTrue(series.isUpdating());
        // count is the total episode count, held as a string, while the three seasons give
        // totalSeasons 3.
        assertEquals("28", series.getCount());
        assertEquals(3, series.getTotalSeasons());
        assertEquals(3, series.getSeasons().size());
        assertEquals(2, series.getSeasons().get(1).getSeason_number());
        assertEquals(10, series.getSeasons().get(1).getEpisode_count());
        assertEquals("第 2 季", series.getSeasons().get(1).getName());
        // Season 2's tenth episode aired last, a week after the ninth; season 3 starts in 2031.
        assertEquals("2023-06-09", series.getLastAirDate());
        // The last and next airings are split into season and episode numbers: the last is season
        // 2 episode 10, the next season 3 episode 1.
        assertEquals(2, series.getLastAirSeason());
        assertEquals(10, series.getLastAirEpisode());
        assertEquals("2031-03-07", series.getNextAirDate());
        assertEquals(3, series.getNextAirSeason());
        assertEquals(1, series.getNextAirEpisode());
        assertEquals("Orbit Channel", series.getNetworks().get(0).getName());

        assertEquals(3, series.getCasts().size());
        DBMovieModel.CastsBean lead = series.getCasts().get(0);
        assertEquals("Noah Ellery", lead.getName());
        assertEquals("Captain Rhee", lead.getCharacter());
        assertEquals(IMG + "/p30401.jpg", lead.getAvatars().getMedium());
        // A cast member without a profile image keeps a null medium avatar rather than the bare
        // base URL.
        assertNull(series.getCasts().get(2).getAvatars().getMedium());
        assertEquals(3, series.getDirectors().size());
        assertEquals("Jonah Keel", series.getDirectors().get(0).getName());
        // The directors list holds crew entries together with their jobs, so producers are
        // included too, as the third entry shows.
        assertEquals("Director", series.getDirectors().get(0).getJob());
        assertEquals("Executive Producer", series.getDirectors().get(2).getJob());
        assertEquals(3, series.getImages().size());
        assertEquals(IMG + "/t720101-backdrop.jpg", series.getImages().get(0).getFile_path());

        MovieObj stored = new MovieObj();
        // addMovieWithMovieModel copies the details into the record, the airing and season fields
        // among them.
        stored.addMovieWithMovieModel(series);
        assertEquals("星海巡逻队", stored.getTitle());
        assertEquals(720101, stored.getTmdbId());
        assertTrue(stored.isUpdating());
        assertEquals(3, stored.getNextAirSeason());
        assertEquals("2031-03-07", stored.getNextAirDate());
        assertEquals(3, stored.getTotalSeasons());

        MovieModel ended = OnlineDataHelper.Companion.getMovieInfo("720102", "tv");
        assertEquals("已完结", ended.getStatus());
        assertFalse(ended.isUpdating());
        assertEquals("汉语", ended.getLanguage());
        assertEquals("2019-10-31", ended.getLastAirDate());
        assertEquals(24, ended.getLastAirEpisode());
        // With no episode scheduled, nextAirDate stays null.
        assertNull(ended.getNextAirDate());
    }

    @Test
    public void filmDetailsCarryItsCollection() {
        MovieModel film = OnlineDataHelper.Companion.getMovieInfo("510202", "movie");
        assertEquals(510202, film.getTmdbId());
        assertEquals("星海拾遗2：归航", film.getTitle());
        assertEquals("Star Sea Gleanings II: Homeward", film.getTitle_en());
        assertEquals("movie", film.getSubType());
        assertEquals("2019-08-02", film.getYear());
        assertEquals("134分钟", film.getLength());
        assertEquals("已上映", film.getStatus());
        assertEquals(Arrays.asList("科幻", "冒险", "动作"), film.getGenres());
        assertEquals(2, film.getCasts().size());
        assertEquals("Mara Quell", film.getDirectors().get(0).getName());
        assertEquals("Director", film.getDirectors().get(0).getJob());
        assertEquals(3, film.getImages().size());
        // A film in a collection carries the collection's id and name, and the id is what
        // getTMDBCollection takes. A film outside any collection, like 510301 below, has id 0.
        assertEquals(90010, film.getCollectionId());
        assertEquals("星海拾遗（系列）", film.getCollectionName());

        TMDBCollectionModel collection = OnlineDataHelper.Companion.getTMDBCollection(film.getCollectionId());
        List<TMDBCollectionModel.PartsBean> parts = collection.getParts();
        // The parts keep the order of the answer, with this film, 510202, second.
        assertEquals(3, parts.size());
        assertEquals(510201, parts.get(0).getId());
        assertEquals("星海拾遗", parts.get(0).getTitle());
        assertEquals(510202, parts.get(1).getId());
        assertEquals("2019-08-02", parts.get(1).getRelease_date());
        assertEquals("/m510203-poster.jpg", parts.get(2).getPoster_path());

        MovieModel alone = OnlineDataHelper.Companion.getMovieInfo("510301", "movie");
        assertEquals("长街灯火", alone.getTitle());
        assertEquals(0, alone.getCollectionId());
    }

    @Test
    public void unknownIdsTakeTheErrorPath() {
        // TMDB answers 404 with a status message; the models come back without a title or id,
        // and a Movie record is left untouched.
        MovieModel series = OnlineDataHelper.Companion.getMovieInfo("999999", "tv");
        // On the error answer the mapping still returns a model, with id 0, a null title and null
        // lists.
        assertEquals(0, series.getTmdbId());
        assertNull(series.getTitle());
        assertNull(series.getSeasons());
        MovieModel film = OnlineDataHelper.Companion.getMovieInfo("999999", "movie");
        assertEquals(0, film.getTmdbId());
        assertNull(film.getTitle());
        assertNull(film.getCasts());
        MovieObj stored = new MovieObj();
        // Copying that empty model leaves the record's title null.
        stored.addMovieWithMovieModel(film);
        assertNull(stored.getTitle());

        // An unknown collection yields a model whose parts are null, not an empty list.
        assertNull(OnlineDataHelper.Companion.getTMDBCollection(999999).getParts());
    }
}
