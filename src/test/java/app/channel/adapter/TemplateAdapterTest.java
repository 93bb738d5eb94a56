/*
 * Robolectric tests that start the stub backend once for the class, launch the main activity and
 * find the home grid cell bound to a given template id by reading the click listeners on each row.
 * The cell helper retries until the first channel tab's list exists and has laid out a matching
 * row. One test taps cells for templates 101 and 102 and checks which preview activity each one
 * starts and which template it carries. The other swaps 102 for a square template and checks that
 * the reused cell takes the new shape.
 */
package app.channel.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.channel.tab.ChannelTabFragment;
import app.channel.tab.HomeFragment;
import app.model.MaterialInfo;
import java.util.ArrayList;
import java.util.List;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.VideoNewPreviewActivity;
import com.ev.vision.activity.VideoPreviewActivity;
import com.ev.vision.widget.ScaleImageView;

/** Tapping a template in the home grid opens the preview screen its real-time flag picks. */
@RunWith(RobolectricTestRunner.class)
public class TemplateAdapterTest {

    /**
     * The backend is started once before all tests and stopped after all of them, so both tests
     * share its data.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /** The view of the grid cell showing the template, once the grid is laid out. */
    private static View cell(MainActivity main, String id) throws Exception {
        HomeFragment home = (HomeFragment) main.pagerAdapter.getItem(MainActivity.HOME_TAB);
        View[] found = new View[1];
        // The condition is retried for up to 10 s, because the home tabs and the list are empty or
        // absent until the backend has answered.
        TestSupport.waitFor(() -> {
            if (home.pagerAdapter == null || home.pagerAdapter.getCount() == 0) {
                return false;
            }
            ViewGroup list = ((ChannelTabFragment) home.pagerAdapter.getItem(0)).recyclerView;
            if (list == null) {
                return false;
            }
            // Measuring and laying out on a fixed 1080x4000 area makes the RecyclerView create and
            // bind its rows; without it the list may have no children to search.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                View image = child.findViewById(R.id.template_item_img);
                View root = child.findViewById(R.id.item_rooter);
                // The template can sit on the listener of either the image or the row root, and
                // listeners of two classes carry it, so both views and both classes are checked.
                for (View v : new View[] {image, root}) {
                    View.OnClickListener l = v == null ? null : shadowOf(v).getOnClickListener();
                    MaterialInfo item = l instanceof PreviewClickListener ? ((PreviewClickListener) l).item
                            : l instanceof PreviewLaunchListener ? ((PreviewLaunchListener) l).item : null;
                    // If several views match, the last one wins; any match ends the wait.
                    if (item != null && id.equals(item.id)) {
                        found[0] = v;
                    }
                }
            }
            return found[0] != null;
        }, 10000);
        // If the wait ran out, found[0] is still null and the assertion names the missing
        // template.
        assertNotNull("template " + id + " in the home grid", found[0]);
        return found[0];
    }

    @Test
    public void tapOpensRealTimeOrClassicPreviewWithTheTemplate() throws Exception {
        MainActivity main = TestSupport.launchMain();

        // Template 101 has realtimePreview 1, so a tap starts VideoNewPreviewActivity and passes
        // the whole template as the serializable extra "template_extra".
        cell(main, "101").performClick();
        Intent realTime = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoNewPreviewActivity.class.getName(), realTime.getComponent().getClassName());
        MaterialInfo sunrise = (MaterialInfo) realTime.getSerializableExtra("template_extra");
        assertEquals("101", sunrise.id);
        assertEquals(1, sunrise.realtimePreview);

        // Template 102 is not real-time and opens VideoPreviewActivity instead, still with its 4:5
        // ratio.
        cell(main, "102").performClick();
        Intent classic = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), classic.getComponent().getClassName());
        MaterialInfo birthday = (MaterialInfo) classic.getSerializableExtra("template_extra");
        assertEquals("102", birthday.id);
        assertEquals("4:5", birthday.lengthWidthRatio);
    }

    /** A refresh that puts a square template where the 4:5 one was: the recycled cell turns square again. */
    @Test
    public void refreshedCellTakesItsOwnTemplatesShape() throws Exception {
        MainActivity main = TestSupport.launchMain();
        // The 4:5 template's image view holds ratioWidth 5 and ratioHeight 4.
        ScaleImageView tall = cell(main, "102").findViewById(R.id.template_item_img);
        assertEquals(5, tall.ratioWidth);
        assertEquals(4, tall.ratioHeight);

        HomeFragment home = (HomeFragment) main.pagerAdapter.getItem(MainActivity.HOME_TAB);
        TemplateAdapter adapter = ((ChannelTabFragment) home.pagerAdapter.getItem(0)).adapter;
        // The adapter's items are copied, and template 102 is replaced by a parsed square template
        // 103 at the same index, so its row is rebound rather than newly created.
        List<MaterialInfo> refreshed = new ArrayList<>(adapter.items);
        for (int i = 0; i < refreshed.size(); i++) {
            if ("102".equals(refreshed.get(i).id)) {
                refreshed.set(i, MaterialInfo.fromJson(new JSONObject("{\"id\": \"103\", \"length_width_ratio\": \"1:1\"}")));
            }
        }
        // The refreshed list is pushed into the adapter; cell then lays the list out again and
        // finds the row now showing 103.
        adapter.setTemplates(refreshed, 1);
        ScaleImageView square = cell(main, "103").findViewById(R.id.template_item_img);
        // A 1:1 ratio gives 1 and 1, which shows the bound view's ratio was reset and not left at
        // 5 and 4.
        assertEquals(1, square.ratioWidth);
        assertEquals(1, square.ratioHeight);
    }
}
