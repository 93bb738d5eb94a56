/*
 * Tests the music library as the real-time editor's music button starts it, and the cut dialog
 * that its "use" button opens. addAudio makes a device song in three steps: a MediaStore row, a
 * small file at the path the store assigns, and a ShadowMediaPlayer entry so the song can be
 * played. openEditor copies template 101's package from the stub backend data into the material
 * directory and starts VideoRealTimePreviewActivity. openLibrary clicks the editor's music button
 * and builds MusicLibraryActivity from the intent it started. Each test adds its songs before
 * opening the library, so the library's scan finds them. row and useSong then lay out the list,
 * tap a row and open the cut.
 */
package com.ev.vision.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.model.MaterialInfo;
import app.model.PhotoItem;
import app.music.cut.AudioCutDialog;
import app.net.FileUtils;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.VideoRealTimePreviewActivity;
import com.ev.vision.pictureselect.PictureSelectorActivityTest;

/** The music library as the real-time editor's music button opens it, and its cut dialog. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryActivityTest {

    /**
     * Set again in each setUp to the application Robolectric creates for that test.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        // Storage permission is granted up front, so code that checks WRITE_EXTERNAL_STORAGE goes
        // on without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** A song as the device stores it: a MediaStore audio row, the file at its path, playable. */
    String addAudio(String name, String title, long durationMs) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        // The DATA column gives the absolute path that Robolectric's MediaStore assigned to the
        // new row; the file is created there so the row points at a real file.
        try (Cursor row = app.getContentResolver().query(uri, new String[] {MediaStore.Audio.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        file.getParentFile().mkdirs();
        // Three bytes are enough, since the shadow player plays from the info registered next and
        // never reads the file.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // MediaInfo takes the duration and a preparation delay; a delay of 0 lets the shadow
        // player prepare the song at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return file.getAbsolutePath();
    }

    /** The real-time editor of template 101 with one photo, as the dark selector opens it. */
    public static VideoRealTimePreviewActivity openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MaterialInfo template = PictureSelectorActivityTest.template("101");
        File local = new File(FileUtils.materialDir + "101/101");
        Path from = Paths.get("stubs/backend/data/packages/101");
        // Files.walk visits each directory before its contents, so createDirectories always runs
        // before a copy into it. The walk's root relativizes to an empty path, which creates the
        // target root itself. Files.copy without options throws if a target exists, so the
        // material directory must not already hold this package.
        try (Stream<Path> files = Files.walk(from)) {
            // The cast turns the stream's iterator into an Iterable so a for-each loop can walk it
            // inside try-with-resources.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = local.toPath().resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to);
                }
            }
        }
        ArrayList<PhotoItem> photos = new ArrayList<>(template.photos);
        // The first photo slot gets a newly added 64x64 camera image as its name.
        photos.get(0).name = PictureSelectorActivityTest.addImage("DCIM/Camera/", "IMG_1.jpg", 64, 64);
        Intent intent = new Intent(app, VideoRealTimePreviewActivity.class);
        intent.putExtra("small_img_extra", template.smallImageUrl);
        intent.putExtra("video_frame_count", 0);
        intent.putExtra("id_extra", template.id);
        intent.putExtra("file_path_extra", local.getAbsolutePath());
        intent.putExtra("photo_info_extra", photos);
        intent.putExtra("quotes_info_extra", template.quotes);
        intent.putExtra("video_steam_path", template.watermarkVideoPath);
        intent.putExtra("video_confirm_from", "source_new_selector");
        intent.putExtra("h_w_ratio_extra", template.lengthWidthRatio);
        // ActivityManager is made to report one running task with the editor on top, for code that
        // asks which activity is in front.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, VideoRealTimePreviewActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        VideoRealTimePreviewActivity editor = Robolectric.buildActivity(VideoRealTimePreviewActivity.class, intent).setup().get();
        // A non-null player is taken as the sign that the template has loaded; waiting up to 10 s
        // leaves the editor's loading time to finish.
        assertTrue("template loaded", TestSupport.waitFor(() -> editor.player != null, 10000));
        return editor;
    }

    /** The library the editor's music button starts. */
    MusicLibraryActivity openLibrary() throws Exception {
        VideoRealTimePreviewActivity editor = openEditor();
        editor.musicButton.performClick();
        // The intent the music button started is reused as is, so the library gets the editor's
        // extras.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MusicLibraryActivity.class, request).setup().get();
    }

    View row(MusicLibraryActivity library, int position) {
        // Measuring and laying out the list at an exact 1080x1920 makes it bind the rows that fit,
        // so findViewByPosition can find them.
        library.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        library.recyclerView.layout(0, 0, 1080, 1920);
        // Adapter position 0 holds no song, so song n is at position n + 1.
        return library.recyclerView.getLayoutManager().findViewByPosition(position + 1);
    }

    AudioCutDialog useSong(MusicLibraryActivity library) throws Exception {
        TestSupport.waitFor(() -> library.musicList.size() > 0, 5000);
        // Row 1 is the second listed song, which the first test shows is the 5000 ms "Song".
        View song = row(library, 1);
        song.findViewById(R.id.music_itme_layout).performClick();
        // A tap on the row starts playback at once; the use button then shows the cut dialog under
        // the tag "audio_cut", and the dialog is polled for up to 2 s.
        assertTrue("plays", library.mediaPlayer.isPlaying());
        song.findViewById(R.id.btn_use).performClick();
        TestSupport.waitFor(() -> library.getSupportFragmentManager().findFragmentByTag("audio_cut") != null, 2000);
        return (AudioCutDialog) library.getSupportFragmentManager().findFragmentByTag("audio_cut");
    }

    @Test
    public void deviceSongsAreListedPlayedAndUseOpensTheCut() throws Exception {
        String song = addAudio("song.mp3", "Song", 5000);
        // Three songs are added but the library is expected to list two, with "Short" first and
        // "Song" second.
        addAudio("short.aac", "Short", 500);
        addAudio("voice.ogg", "Voice", 9000);
        MusicLibraryActivity library = openLibrary();
        TestSupport.waitFor(() -> library.musicList.size() > 0, 5000);
        assertEquals(2, library.musicList.size());
        assertEquals("Short", ((android.widget.TextView) row(library, 0).findViewById(R.id.music_title)).getText().toString());
        // Tapping the 500 ms song gives the music_short_tips toast instead of playing it.
        row(library, 0).findViewById(R.id.music_itme_layout).performClick();
        assertEquals(app.getString(R.string.music_short_tips), ShadowToast.getTextOfLatestToast());

        AudioCutDialog cut = useSong(library);
        assertNotNull(cut);
        assertTrue(cut.getDialog().isShowing());
        assertEquals(song, cut.audio.url);
        // The cut opens on the chosen file's path with a 00:00 to 00:01 range and starts playing
        // the song itself.
        assertEquals("00:00", cut.startTimeView.getText().toString());
        assertEquals("00:01", cut.endTimeView.getText().toString());
        assertTrue("the cut plays the song", cut.player.isPlaying());
    }

    @Test
    public void cutWithTheEmptiedArgumentsClosesWithoutAResult() throws Exception {
        addAudio("song.mp3", "Song", 5000);
        addAudio("other.mp3", "Other", 5000);
        MusicLibraryActivity library = openLibrary();
        AudioCutDialog cut = useSong(library);
        // Pressing use starts the cut, which is polled for up to 30 s. The test then expects the
        // dialog gone, the library still open with no result set, and no trimmed file left at
        // trimmedMp3Path.
        cut.useButton.performClick();
        assertTrue(TestSupport.waitFor(() -> cut.finished, 30000));
        assertNull(library.getSupportFragmentManager().findFragmentByTag("audio_cut"));
        assertFalse("no music chosen", library.isFinishing());
        assertNull(shadowOf(library).getResultIntent());
        assertFalse(new File(cut.trimmedMp3Path).exists());
    }
}
