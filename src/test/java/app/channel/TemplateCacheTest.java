/*
 * Robolectric tests in which a push carrying template_id goes through WelcomeActivity to
 * MainActivity, which fetches the template from the local BackendServer and starts its preview.
 * Each test starts the backend and clears the AppPrefs and TemplateCache singletons and the
 * channel tab list, so nothing carries over from another test. Template 102 opens
 * VideoPreviewActivity and 103 opens VideoNewPreviewActivity; an unknown id opens nothing that
 * carries a template.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.MaterialInfo;
import app.net.AppPrefs;
import backend.BackendServer;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.VideoNewPreviewActivity;
import com.ev.vision.activity.VideoPreviewActivity;
import com.ev.vision.activity.WelcomeActivity;

/** A push naming a template: the launcher hands it to MainActivity, which fetches the template and opens its preview. */
@RunWith(RobolectricTestRunner.class)
public class TemplateCacheTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        AppPrefs.instance = null;
        // The static fields would otherwise carry templates from an earlier test into this one.
        TemplateCache.instance = null;
        TemplateCache.channelTabs = new ArrayList<>();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The launcher started with a push's extras; returns MainActivity as the launcher starts it. */
    private static MainActivity openPush(String templateId) {
        // The app's own launch intent, as a tapped push would open it, with the template id as an
        // extra.
        Intent push = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ev.hoo").putExtra("template_id", templateId);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, push).setup().get();
        return TestSupport.followStarted(welcome, MainActivity.class);
    }

    /** The first activity of the given class that MainActivity starts within 5 s. */
    private static Intent nextStarted(MainActivity main, Class<?> expected) throws Exception {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            // Drains started intents in order and skips other activities; the loop stops at the
            // first match or when the queue is empty, and waitFor polls again until 5000 ms have
            // passed.
            for (Intent next; found[0] == null && (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                // A non-matching intent leaves found[0] null, so it is used up and the next one is
                // checked.
                found[0] = expected.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        }, 5000);
        assertNotNull(expected.getSimpleName() + " started", found[0]);
        return found[0];
    }

    @Test
    public void pushedTemplateIsFetchedAndOpensItsPreview() throws Exception {
        // The backend serves id 102 with the title Birthday, and that template opens the plain
        // preview.
        Intent preview = nextStarted(openPush("102"), VideoPreviewActivity.class);
        MaterialInfo template = (MaterialInfo) preview.getSerializableExtra("template_extra");
        assertEquals("102", template.id);
        assertEquals("Birthday", template.title);

        // A second push in the same test builds a new launcher and a new MainActivity.
        Intent realTime = nextStarted(openPush("103"), VideoNewPreviewActivity.class);
        assertEquals("103", ((MaterialInfo) realTime.getSerializableExtra("template_extra")).id);
    }

    @Test
    public void unknownPushedTemplateOpensNothing() throws Exception {
        MainActivity main = openPush("999");
        // A fixed 1.5 s wait, since nothing should happen and there is no event to wait for.
        TestSupport.waitFor(() -> false, 1500);
        // Other activities may start, but none of them may carry a template.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals(null, next.getSerializableExtra("template_extra"));
        }
        // The unknown id leaves nothing cached for channel "1".
        assertNull(TemplateCache.findTemplate("1", "999"));
    }
}
