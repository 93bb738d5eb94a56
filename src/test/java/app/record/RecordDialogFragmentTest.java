/*
 * Tests the real-time editor's voice-over dialog on the stub backend, with storage and microphone
 * permissions granted before each test. The test opens the editor through
 * MusicLibraryActivityTest, opens the record dialog, records until the dialog stops on its own at
 * the template length, then taps the mix and expects failure to leave the dialog ready for another
 * try.
 */
package app.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtil;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.VideoRealTimePreviewActivity;
import com.ev.vision.music.MusicLibraryActivityTest;

/** The voice-over from the real-time editor's record button: record, stop at the template length, mix. */
@RunWith(RobolectricTestRunner.class)
public class RecordDialogFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // lastPath is static, so it is cleared here; otherwise a value left by another test could
        // hide whether this mix set it.
        VideoRealTimePreviewActivity.lastPath = null;
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void recordingStopsAtTheTemplateLengthAndTheEmptiedMixFails() throws Exception {
        VideoRealTimePreviewActivity editor = MusicLibraryActivityTest.openEditor();
        editor.btnRecord.performClick();
        // The dialog is created after the click, so the test waits up to 2 s for both the fragment
        // and its Dialog.
        TestSupport.waitFor(() -> editor.recorder != null && editor.recorder.getDialog() != null, 2000);
        RecordDialogFragment recorder = editor.recorder;

        recorder.recordLayout.performClick();
        // State 1 means recording; state 2 is reached without any stop tap once the recorded time
        // reaches the template's length.
        assertEquals(1, recorder.state);
        assertTrue("the microphone records", AppUtil.audioRecorder != null);
        assertTrue("stops at the template length", TestSupport.waitFor(() -> recorder.state == 2, 5000));
        assertEquals(View.VISIBLE, recorder.complexView.getVisibility());
        // The text reads elapsed over total time; "00:01/00:01" shows recording ended exactly at
        // the one-second template length.
        assertEquals("00:01/00:01", recorder.timeText.getText().toString());

        recorder.complexView.performClick();
        assertEquals(View.VISIBLE, recorder.createLoading.getVisibility());
        // busy turns false once the mix attempt has finished; up to 30 s is allowed for it.
        assertTrue(TestSupport.waitFor(() -> !recorder.busy, 30000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.record_complex_fail), ShadowToast.getTextOfLatestToast());
        assertTrue("the recorder stays open", recorder.getDialog().isShowing());
        assertEquals("the mix can be tried again", View.VISIBLE, recorder.complexView.getVisibility());
        assertEquals(View.GONE, recorder.createLoading.getVisibility());
        // After the failure, the mix output file is gone and no path is handed back to the editor.
        assertFalse(recorder.complexFile.exists());
        assertEquals(null, VideoRealTimePreviewActivity.lastPath);
    }
}
