/*
 * Tests the comment list on the first feed page against the stub backend, with a signed-in user
 * stored before each test and cleared after it. Each test acts through the feed's input bar or its
 * onTextSend callback, pauses just over a second, then opens the feed again and checks what the
 * backend now lists. This covers a text comment, a voice comment that is uploaded, listed and
 * played, and paging to a second batch of comments.
 */
package com.ev.vision.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import app.comment.CommentAdapter;
import app.model.Comment;
import com.ev.vision.comment.widget.CommentInputView;

import app.feed.FeedFragment2;
import app.feed.FeedTabTest;
import backend.BackendServer;

/** Comments on a feed page: posting a text comment, the list from the backend and its next pages. */
@RunWith(RobolectricTestRunner.class)
public class CommentListViewTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.storeSignedInUser("5", "Dee");
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // currentUser is static, so it is cleared to keep the signed-in user from leaking into
        // other test classes.
        LoginActivity.currentUser = null;
    }

    /**
     * Returns the text of the comment at the given index, for example index 0 reads adapter
     * position 1; the row must already be laid out or the view holder lookup returns null.
     */
    static String rowText(CommentListView list, int position) {
        // the list header takes adapter position 0
        return ((TextView) list.getRecyclerView().findViewHolderForAdapterPosition(position + 1).itemView
                .findViewById(R.id.comment_item_text)).getText().toString();
    }

    @Test
    public void textCommentShowsAtTopAndInTheNextList() throws Exception {
        FeedFragment2 feed = FeedTabTest.openFeed();
        CommentListView list = FeedTabTest.holderAt(feed, 0).commentListView;
        // Tapping the text area of the input bar opens a dialog, which the test waits up to 1 s
        // for before typing into it.
        feed.commentInput.findViewById(R.id.comment_input_text_enter).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null, 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_edit_text)).setText("Nice one");
        dialog.findViewById(R.id.input_text_send_fl).performClick();
        // A condition that never holds makes settle run for the full 300 ms, giving the send time
        // to reach the list.
        FeedTabTest.settle(() -> false, 300);
        assertTrue(rowText(list, 0), rowText(list, 0).contains("Nice one"));

        // opened again, the page's list comes from the backend
        Thread.sleep(1100);
        FeedFragment2 again = FeedTabTest.openFeed();
        CommentListView next = FeedTabTest.holderAt(again, 0).commentListView;
        // The reopened page loads its comments from the backend, and exactly one comment is
        // expected there.
        assertTrue(FeedTabTest.settle(() -> next.getAdapter().comments != null && next.getAdapter().comments.size() == 1, 5000));
        assertEquals("Nice one", next.getAdapter().comments.get(0).textContent);
        assertTrue(rowText(next, 0).contains("Nice one"));
    }

    @Test
    public void voiceCommentIsUploadedThenListedAndPlays() throws Exception {
        // The microphone permission is granted before the voice button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FeedFragment2 feed = FeedTabTest.openFeed();
        CommentInputView input = feed.commentInput;
        // The touch point is the horizontal centre of the voice button and the vertical middle of
        // the input bar.
        float x = (input.voiceInput.getLeft() + input.voiceInput.getRight()) / 2f, y = input.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
        // what the microphone would have written
        File clip = new File(input.audioPath);
        // The parent folders are created first, then 2048 zero bytes are written at the path the
        // input bar chose for the clip.
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[2048]);
        // audioDuration counts whole seconds as a string; holding until it reads "2" gives a
        // two-second clip.
        assertTrue("held 2 s", TestSupport.waitFor(() -> "2".equals(input.audioDuration), 5000));
        // Lifting the finger 2500 ms after the down event ends the recording, and the voice
        // comment (type 2) appears at the top of the list straight away.
        input.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 2500, MotionEvent.ACTION_UP, x, y, 0));
        CommentListView list = FeedTabTest.holderAt(feed, 0).commentListView;
        assertEquals(2, list.getAdapter().comments.get(0).commentType);

        // the upload's callback stored it: the page's next list shows it
        Thread.sleep(1100);
        FeedFragment2 again = FeedTabTest.openFeed();
        CommentListView next = FeedTabTest.holderAt(again, 0).commentListView;
        assertTrue("listed", FeedTabTest.settle(() -> next.getAdapter().comments != null && next.getAdapter().comments.size() == 1, 8000));
        Comment voice = next.getAdapter().comments.get(0);
        assertEquals(2, voice.commentType);
        assertEquals(2, voice.voiceTime);
        // The listed voice URL ends with the feed_voice_comment folder and the local clip's file
        // name, so the upload kept that name.
        assertTrue(voice.voiceContent, voice.voiceContent.endsWith("feed_voice_comment/" + clip.getName()));

        // a tap plays it: the row shows the playing state and the feed video is muted
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.voiceContent), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Adapter position 1 is the first comment, because the header takes position 0.
        CommentAdapter.VoiceViewHolder row = (CommentAdapter.VoiceViewHolder) next.getRecyclerView().findViewHolderForAdapterPosition(1);
        FeedTabTest.settle(() -> false, 600); // taps closer than 500 ms apart are dropped
        row.audioView.performClick();
        // While playing, playingPos is the comment's index and the feed video's volume is 0; after
        // the 2000 ms clip ends, playingPos returns to -1.
        assertEquals(0, next.playingPos);
        assertEquals(0f, FeedFragment2.player.getVolume(), 0f);
        assertTrue("played to the end", FeedTabTest.settle(() -> next.playingPos == -1, 5000));
    }

    @Test
    public void commentListLoadsTheNextPageAtTheEnd() throws Exception {
        FeedFragment2 feed = FeedTabTest.openFeed();
        // Twelve text comments are sent, two more than the first page holds.
        for (int i = 1; i <= 12; i++) {
            feed.onTextSend("comment " + i); // what the input bar calls for each sent text
        }
        FeedTabTest.settle(() -> false, 500);
        Thread.sleep(1100);

        FeedFragment2 again = FeedTabTest.openFeed();
        CommentListView list = FeedTabTest.holderAt(again, 0).commentListView;
        // The reopened list first shows a page of 10 comments.
        assertTrue(FeedTabTest.settle(() -> list.getAdapter().comments != null && list.getAdapter().comments.size() == 10, 5000));
        // to the loading footer, after the header and the 10 rows
        list.getRecyclerView().smoothScrollToPosition(11);
        assertTrue("page 2", FeedTabTest.settle(() -> list.getAdapter().comments.size() == 12, 5000));
        // the sends run in parallel, so their order on the server may vary: page 2 brings the two left
        Set<String> texts = new HashSet<>();
        for (Comment c : list.getAdapter().comments) texts.add(c.textContent);
        // Twelve distinct texts after both pages load show that page 2 added the remaining two and
        // repeated none.
        assertEquals(12, texts.size());
    }
}
