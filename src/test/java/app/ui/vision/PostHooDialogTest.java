/*
 * A Robolectric test for the whole "Post to Hoo" flow. It restores a stored user through the
 * launcher, then goes from the dark picture selector to the confirm screen. Next it fills the
 * player's cache so loading ends, and posts through PostHooDialog. Finally it checks, by
 * reflection, the upload callback that the backend kept. setUp and tearDown reset the static
 * sign-in and render flags so the flow starts from a clean state.
 */
package app.ui.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.MaterialInfo;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.VisionApplication;
import com.ev.vision.activity.VideoConfirmActivity;
import com.ev.vision.activity.WelcomeActivity;
import com.ev.vision.picture_dark.PictureSelectorActivity_dark;
import com.ev.vision.pictureselect.PictureSelectorActivityTest;
import com.ev.vision.user.LoginActivity;


/** "Post to Hoo" on the confirm screen: the video goes to the object store, whose callback the backend keeps. */
@RunWith(RobolectricTestRunner.class)
public class PostHooDialogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // The signed-in user and the render flag are static, so they are reset here and do not
        // carry over from another test.
        LoginActivity.currentUser = null;
        VideoConfirmActivity.waitingForRender = false;
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        LoginActivity.currentUser = null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postedVideoIsUploadedAndTheCallbackKept() throws Exception {
        // a user signed in on an earlier run (kept as the app's sign-in keeps it), restored at start
        TestSupport.storeSignedInUser("g-9", "Dee");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ev.hoo");
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // The welcome screen restored the stored user at start.
        assertEquals("g-9", LoginActivity.currentUser.userId);

        // the real-time preview's start button opens the dark selector; done with no photo opens the
        // confirm screen with the template's sample stream, not yet fetched
        PictureSelectorActivityTest.addImage("DCIM/Camera/", "IMG_1.jpg", 64, 64);
        // The extras copy the template fields into the keys the feed's template button uses.
        MaterialInfo template = PictureSelectorActivityTest.template("101");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PictureSelectorActivity_dark.class);
        start.putExtra("id_extra", template.id);
        start.putExtra("photo_info_extra", template.photos);
        start.putExtra("inc_extra", template.instruction);
        start.putExtra("small_img_extra", template.smallImageUrl);
        start.putExtra("h_w_ratio_extra", template.lengthWidthRatio);
        start.putExtra("video_steam_path", template.watermarkVideoPath);
        start.putExtra("quotes_info_extra", template.quotes);
        PictureSelectorActivity_dark selector = Robolectric.buildActivity(PictureSelectorActivity_dark.class, start).setup().get();
        Thread.sleep(1100); // done taps in the first second are ignored
        selector.findViewById(R.id.picture_selector_done).performClick();
        VideoConfirmActivity confirm = TestSupport.followStarted(selector, VideoConfirmActivity.class);
        assertEquals(View.VISIBLE, confirm.postToHooView.getVisibility());

        // the player reads the sample through the cache proxy until it is all cached
        try (InputStream in = new URL(VisionApplication.getImageLoader(confirm).getProxyUrl(confirm.streamPath)).openStream()) {
            // Reading the whole stream through the proxy fills the cache, so the confirm screen's
            // progress layout can hide.
            in.readAllBytes();
        }
        assertTrue(TestSupport.waitFor(() -> confirm.progressLayout.getVisibility() == View.GONE, 5000));

        confirm.postToHooView.performClick();
        PostHooDialog post = (PostHooDialog) ShadowDialog.getLatestDialog();
        // Confirming closes the post dialog and shows a loading dialog, which stays until the
        // upload answer comes back, up to 10 s.
        post.okButton.performClick();
        assertFalse(post.isShowing());
        TemplateLoadingDialog loading = (TemplateLoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> !loading.isShowing(), 10000));
        assertEquals("We have received your application", ShadowToast.getTextOfLatestToast());
        // After a successful post, the confirm screen shows the no_post view.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.no_post).getVisibility());

        // The backend's private contributions list is read by reflection. It must hold exactly one
        // upload callback, tagged with the signed-in user, template 101, and an object key under
        // template_video_contribute/.
        java.lang.reflect.Field field = BackendServer.class.getDeclaredField("contributions");
        field.setAccessible(true);
        List<Map<String, Object>> kept = (List<Map<String, Object>>) field.get(null);
        assertEquals(1, kept.size());
        assertEquals(LoginActivity.currentUser.userId, kept.get(0).get("x:user_id"));
        assertEquals("101", kept.get(0).get("x:template_id"));
        assertTrue(String.valueOf(kept.get(0).get("object")).startsWith("template_video_contribute/"));
    }
}
