package com.ev.vision.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.channel.TemplateCache;
import app.channel.adapter.PreviewClickListener;
import app.channel.adapter.PreviewLaunchListener;
import app.channel.tab.ChannelTabFragment;
import app.channel.tab.HomeFragment;
import app.model.MaterialInfo;
import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.download.DownloadService;

/** How the app reaches the template screens: the home grid's tap, the template request, the download service. */
final class TemplateFlows {

    private TemplateFlows() {
    }

    /** The template as the app reads it from the backend (TemplateCache.loadTemplateDetail). */
    static MaterialInfo template(String id) throws Exception {
        // AtomicReference lets the callback, possibly on another thread, hand the value to the
        // waiting test thread.
        AtomicReference<MaterialInfo> info = new AtomicReference<>();
        TemplateCache.getInstance().loadTemplateDetail(id, new TemplateCache.TemplateDetailListener() {
            @Override
            public void onLoaded(MaterialInfo materialInfo) {
                info.set(materialInfo);
            }

            // A failure leaves the reference null; the assertion below then names the template.
            @Override
            public void onFailed(String message) {
            }
        });
        // The wait's result is ignored because the assertion below gives a clearer message.
        TestSupport.waitFor(() -> info.get() != null, 5000);
        assertNotNull("template " + id + " from the backend", info.get());
        return info.get();
    }

    /** Launches the app, taps the template in the home grid and starts the screen the tap opens. */
    static <T extends Activity> T openFromHome(String id, Class<T> expected) throws Exception {
        MainActivity main = TestSupport.launchMain();
        // The home tab is at pager position 1.
        HomeFragment home = (HomeFragment) main.pagerAdapter.getItem(1);
        AtomicReference<View> cell = new AtomicReference<>();
        TestSupport.waitFor(() -> {
            // The channel tabs appear only after the home request answers, so the wait retries
            // until then.
            if (home.pagerAdapter == null || home.pagerAdapter.getCount() == 0) {
                return false;
            }
            ViewGroup list = ((ChannelTabFragment) home.pagerAdapter.getItem(0)).recyclerView;
            if (list == null) {
                return false;
            }
            // A RecyclerView creates no children until laid out. A 4000 px tall layout lets
            // several rows bind, so the template can be found without scrolling.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // the grid's two cell kinds: the image carries PreviewClickListener, the wide cell's
                // root PreviewLaunchListener
                for (View view : new View[] {list.getChildAt(i).findViewById(R.id.template_item_img), list.getChildAt(i)}) {
                    // view is null when a cell has no template_item_img.
                    View.OnClickListener listener = view == null ? null : shadowOf(view).getOnClickListener();
                    MaterialInfo item = listener instanceof PreviewClickListener ? ((PreviewClickListener) listener).item
                            : listener instanceof PreviewLaunchListener ? ((PreviewLaunchListener) listener).item : null;
                    if (item != null && id.equals(item.id)) {
                        cell.set(view);
                        return true;
                    }
                }
            }
            return false;
        }, 10000);
        assertNotNull("template " + id + " in the home grid", cell.get());
        // performClick returns true only if a click listener ran.
        assertTrue(cell.get().performClick());
        Intent next = shadowOf(main).getNextStartedActivity();
        // The tap may start the screen through the application context, which records the start on
        // the application instead of main.
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        // The failure message is the class that was actually started.
        assertTrue(next.getComponent().getClassName(), expected.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs the DownloadService starts the app made (Robolectric only records them). */
    static void runDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        // the download checks the free space where it writes
        ShadowStatFs.registerStats(app.getFilesDir().getParentFile(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 100000, 100000, 100000);
        // Drains every recorded service start. Starts of other services are dropped.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(start.getComponent().getClassName())) {
                // Flags 0 and start id 1, as for a first start.
                Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
            }
        }
    }

    /** True once no ffmpeg run of lib.ffmpeg.core is going (its worker thread is named "ffmpeg"). */
    static boolean ffmpegDone() {
        // Also true when no ffmpeg run was ever started.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "ffmpeg".equals(t.getName()) && t.isAlive());
    }
}
