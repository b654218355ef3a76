/*
 * Tests how MovieHelper turns a MovieObj into a MovieModel and into lists of cast, director and
 * season beans. Each test first saves and reloads the MovieObj through AppHost.storeAndReload. One
 * test builds the object from a TMDB series fetched by OnlineDataHelper and checks its fields,
 * people and seasons. One checks that a bare book entry gives empty lists and default values. One
 * checks that bean lists set directly come back intact. All tests run under Robolectric.
 */
package com.echo.keepwatch.util;

import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.logic.OnlineDataHelper;
import com.echo.keepwatch.model.DBMovieModel;
import com.echo.keepwatch.model.MovieModel;
import com.echo.keepwatch.model.TMDBTvInfoModel;
import com.echo.keepwatch.object.MovieObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** MovieHelper between a stored Movie (saved by MovieObj from a TMDB model) and MovieModel. */
@RunWith(RobolectricTestRunner.class)
public class MovieHelperTest {

    @Test
    public void storedSeriesComesBackWithItsFieldsCastsDirectorsAndSeasons() {
        AppHost.tmdb();
        MovieModel series = OnlineDataHelper.Companion.getMovieInfo("720101", "tv");
        MovieObj movie = new MovieObj();
        movie.addMovieWithMovieModel(series);
        // Every assertion below reads the object this call returns, never movie itself, so the
        // tests cover what survives storing.
        MovieObj stored = AppHost.storeAndReload(movie);

        MovieModel model = MovieHelper.getMovieFromAVObject(stored);
        assertEquals(stored.getObjectId(), model.getObjectId());
        assertEquals("星海巡逻队", model.getTitle());
        assertEquals("Star Sea Patrol", model.getTitle_en());
        assertEquals("tv", model.getSubType());
        assertEquals("2021-03-05", model.getYear());
        // Count, language and length come back as display text: "28", "英语" and "45分钟", not as
        // numbers.
        assertEquals("28", model.getCount());
        assertEquals("英语", model.getLanguage());
        assertEquals("45分钟", model.getLength());
        // The genres must equal those of the fetched series model exactly, including their order.
        assertEquals(series.getGenres(), model.getGenres());
        assertEquals(stored.getImagesLUrl(), model.getImagesLUrl());

        // Casts come back as DBMovieModel beans, and the first one carries the TMDB w500 image URL
        // as its medium avatar.
        List<DBMovieModel.CastsBean> casts = MovieHelper.getCastsFromMovieObj(stored);
        assertEquals(3, casts.size());
        assertEquals("Noah Ellery", casts.get(0).getName());
        assertEquals("Captain Rhee", casts.get(0).getCharacter());
        assertEquals("https://image.tmdb.org/t/p/w500/p30401.jpg", casts.get(0).getAvatars().getMedium());
        List<DBMovieModel.DirectorsBean> directors = MovieHelper.getDirectorsFromMovieObj(stored);
        assertEquals(3, directors.size());
        assertEquals("Jonah Keel", directors.get(0).getName());
        // The third entry has the job "Executive Producer", so this list holds more than
        // directors.
        assertEquals("Executive Producer", directors.get(2).getJob());
        // Seasons keep their number and episode count: index 1 is season 2, with 10 episodes.
        List<TMDBTvInfoModel.SeasonsBean> seasons = MovieHelper.getSeasonsFromMovieObj(stored);
        assertEquals(3, seasons.size());
        assertEquals(2, seasons.get(1).getSeason_number());
        assertEquals(10, seasons.get(1).getEpisode_count());
    }

    @Test
    public void titleWithoutListsGivesEmptyLists() {
        MovieObj book = new MovieObj();
        book.setTitle("自写的书");
        book.setSubType("book");
        MovieObj stored = AppHost.storeAndReload(book);

        assertTrue(MovieHelper.getCastsFromMovieObj(stored).isEmpty());
        assertTrue(MovieHelper.getDirectorsFromMovieObj(stored).isEmpty());
        assertTrue(MovieHelper.getSeasonsFromMovieObj(stored).isEmpty());
        MovieModel model = MovieHelper.getMovieFromAVObject(stored);
        assertEquals("自写的书", model.getTitle());
        assertEquals("book", model.getSubType());
        // Genres that were never set stay null, while dbAverage that was never set reads exactly
        // 0.0, with a delta of zero.
        assertNull(model.getGenres());
        assertEquals(0.0, model.getDbAverage(), 0.0);
    }

    @Test
    public void storedCastAndDirectorsReadAsBeans() {
        DBMovieModel.CastsBean cast = new DBMovieModel.CastsBean();
        cast.setName("Noah Ellery");
        DBMovieModel.DirectorsBean director = new DBMovieModel.DirectorsBean();
        director.setName("Jonah Keel");
        MovieObj movie = new MovieObj();
        movie.setCasts(Collections.singletonList(cast));
        movie.setDirectors(Collections.singletonList(director));

        MovieModel model = MovieHelper.getMovieFromAVObject(AppHost.storeAndReload(movie));
        assertEquals("Noah Ellery", model.getCasts().get(0).getName());
        assertEquals("Jonah Keel", model.getDirectors().get(0).getName());
    }
}
