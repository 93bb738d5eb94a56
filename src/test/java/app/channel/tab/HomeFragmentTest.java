/*
 * Robolectric tests of the home tab in MainActivity against the local BackendServer. They check
 * that the list is cached and shown on a later start without the network, that scrolling to the
 * end appends a page and pulling down reloads the first, and that the language dialog stores its
 * pick and restarts MainActivity. They also check that the feed guide popup shows once within 72
 * hours and again after it, and that the camera and my-work shortcuts switch MainActivity's tabs.
 * freshProcess drops the in-memory singletons so a second launch in one test reads only stored
 * data.
 */
package app.channel.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.channel.TemplateCache;
import app.model.MaterialInfo;
import app.net.AppPrefs;
import app.ui.vision.FeedGuidePopup;
import app.ui.vision.LanguageDialog;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/** The home tab: cached list first, paging, language choice, feed guide and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        freshProcess();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** What a new process starts with: no singletons over an earlier start's storage. */
    private static void freshProcess() {
        // Only the in-memory instances are dropped; what was written to preferences stays for the
        // next launch.
        AppPrefs.instance = null;
        TemplateCache.instance = null;
        TemplateCache.channelTabs = new ArrayList<>();
    }

    private static HomeFragment home(MainActivity main) {
        // HomeFragment is the page at HOME_TAB in MainActivity's pager.
        return (HomeFragment) main.pagerAdapter.getItem(MainActivity.HOME_TAB);
    }

    /** The home tab's grid once it shows templates. */
    private static ChannelTabFragment grid(MainActivity main) throws Exception {
        HomeFragment home = home(main);
        // Waits up to 10 s, while loading is asynchronous, for the tab pager and for the first
        // page's adapter to hold at least one template.
        TestSupport.waitFor(() -> home.pagerAdapter != null && home.pagerAdapter.getCount() > 0
                && ((ChannelTabFragment) home.pagerAdapter.getItem(0)).adapter != null
                && !((ChannelTabFragment) home.pagerAdapter.getItem(0)).adapter.getItems().isEmpty(), 10000);
        return (ChannelTabFragment) home.pagerAdapter.getItem(0);
    }

    private static List<String> ids(ChannelTabFragment tab) {
        List<String> ids = new ArrayList<>();
        for (MaterialInfo item : tab.adapter.getItems()) {
            ids.add(item.id);
        }
        return ids;
    }

    /**
     * An exact 1080-wide measure and layout give the list a size so it can scroll; a height of 200
     * puts the end within a short drag, and 2000 keeps the list at its top.
     */
    private static void layout(View list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /** A slow finger drag over the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        // Events one second apart keep the velocity low, so the list follows the finger instead of
        // flinging.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            t += 1000;
            // Ten equal steps; from 190 to -3000, each step moves by -319.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, fromY + (toY - fromY) * i / 10, 0));
        }
        t += 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, toY, 0));
    }

    @Test
    public void secondStartShowsTheCachedListWithoutTheNetwork() throws Exception {
        List<String> first = ids(grid(TestSupport.launchMain()));
        assertEquals(2, first.size());

        // The backend is stopped before the second launch, so only stored data can fill the list.
        BackendServer.stop();
        freshProcess();
        MainActivity main = TestSupport.launchMain();
        HomeFragment home = home(main);
        // at once, from the stored tabs and first page
        assertEquals(3, home.pagerAdapter.getCount());
        // grid still waits, but the ids must equal the first run's, in the same order.
        assertEquals(first, ids(grid(main)));
    }

    @Test
    public void loadMoreShowsNoMoreFooterAndPullToRefreshReloadsFirstPage() throws Exception {
        ChannelTabFragment tab = grid(TestSupport.launchMain());
        XRecyclerView list = tab.recyclerView;
        assertEquals(2, tab.adapter.getItems().size());

        // scrolled to the end with the backend away: the failed page does not stop paging
        BackendServer.stop();
        // A 200 px list dragged up far past its content reaches the footer and asks for the next
        // page.
        layout(list, 200);
        drag(list, 190, -3000);
        TestSupport.waitFor(() -> false, 1000);
        // Still 2 items, because the failed page request appended nothing.
        assertEquals(2, tab.adapter.getItems().size());
        TestSupport.startBackend();

        // scrolled to the end again: page 2 is appended, the backend has no more after it
        list.scrollToPosition(0);
        layout(list, 200);
        drag(list, 190, -3000);
        TestSupport.waitFor(() -> tab.adapter.getItems().size() == 3, 5000);
        // Page 2 contributes template 103 as the third item.
        assertEquals("103", tab.adapter.getItems().get(2).id);
        // Runs the main looper's posted work for 400 ms before the footer is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View footer = list.getDefaultFootView();
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertTrue(hasText(footer, RuntimeEnvironment.getApplication().getString(R.string.footer_no_more)));

        // pulled down at the top: page 1 again, the footer hidden
        list.scrollToPosition(0);
        // A 2000 px list stays at its top, leaving room to pull the header down.
        layout(list, 2000);
        drag(list, 10, 1500);
        // refreshing is set during the drag itself, before any response has arrived.
        assertTrue(tab.refreshing);
        TestSupport.waitFor(() -> !tab.refreshing, 5000);
        assertEquals(2, tab.adapter.getItems().size());
        // A refresh resets page to 1 and hides the no-more footer.
        assertEquals(1, tab.page);
        assertEquals(View.GONE, footer.getVisibility());
    }

    /**
     * findViewsWithText searches the view and its descendants for the given text.
     */
    private static boolean hasText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void languageChoiceIsStoredAndRestartsMain() throws Exception {
        MainActivity main = TestSupport.launchMain();
        main.findViewById(R.id.home_language_view).performClick();
        LanguageDialog dialog = (LanguageDialog) ShadowDialog.getLatestDialog();
        // English is checked first because save_language defaults to 1.
        assertTrue(dialog.englishCheckBox.isChecked());

        dialog.findViewById(R.id.language_hidi_layout).performClick();
        assertTrue(dialog.hindiCheckBox.isChecked());
        dialog.findViewById(R.id.selected_language).performClick();

        // Hindi is stored as 2, and the application locale becomes "hi" as soon as the choice is
        // applied.
        assertEquals(2, AppPrefs.getInstance(main).prefs.getInt("save_language", 1));
        assertEquals("hi", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK replaces the task with a new MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void feedGuideShowsOnceAndShortcutsOpenFeedAndUserTabs() throws Exception {
        MainActivity main = TestSupport.launchMain();
        // A short wait for the guide popup that shows after launch.
        TestSupport.waitFor(() -> false, 100);
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide instanceof FeedGuidePopup);
        assertTrue(guide.isShowing());
        // Showing the guide stores a time under feed_guide, which later starts compare with.
        assertTrue(AppPrefs.getInstance(main).loadLong("feed_guide") > 0);

        // The camera shortcut closes the guide and starts MainActivity again, with which_tab
        // asking for the feed tab.
        main.findViewById(R.id.home_camera_view).performClick();
        assertTrue(!guide.isShowing());
        Intent feed = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals(MainActivity.FEED_TAB, feed.getIntExtra("which_tab", -1));
        // The started intent is not delivered by Robolectric, so the test passes it to onNewIntent
        // itself.
        main.onNewIntent(feed);
        assertEquals(MainActivity.FEED_TAB, main.viewPager.getCurrentItem());

        // Back on the home tab before trying the my-work shortcut.
        main.viewPager.setCurrentItem(MainActivity.HOME_TAB);
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("which_tab", MainActivity.HOME_TAB));
        main.findViewById(R.id.home_my_work_view).performClick();
        Intent works = shadowOf(main).getNextStartedActivity();
        // The my-work shortcut asks for EXIT_TAB.
        assertEquals(MainActivity.EXIT_TAB, works.getIntExtra("which_tab", -1));
        main.onNewIntent(works);
        assertEquals(MainActivity.EXIT_TAB, main.viewPager.getCurrentItem());

        // not again at the next start within 72 hours
        freshProcess();
        TestSupport.launchMain();
        TestSupport.waitFor(() -> false, 100);
        // The latest popup is still the earlier object, so no new guide was shown.
        assertTrue(guide == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void firstStartWithoutTheBackendOffersARetryThatLoadsTheList() throws Exception {
        // With the backend down and nothing cached on a first start, the empty view has to appear.
        BackendServer.stop();
        MainActivity main = TestSupport.launchMain();
        HomeFragment home = home(main);
        View empty = home.getView().findViewById(R.id.template_main_empty_view);
        assertTrue(TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));

        TestSupport.startBackend();
        // The retry button in the empty view loads the tabs again.
        empty.findViewById(R.id.error_refresh).performClick();
        assertTrue(TestSupport.waitFor(() -> home.pagerAdapter.getCount() == 3, 5000));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, grid(main).adapter.getItems().size());
    }

    @Test
    public void feedGuideShowsAgainAfterMoreThanThreeDays() throws Exception {
        // A time 73 hours back in seconds (262800 s), one hour past the 72-hour window.
        long shown = System.currentTimeMillis() / 1000 - 73 * 3600;
        // Written straight into the preferences file the guide time is read from, before any
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).edit().putLong("feed_guide", shown).commit();
        MainActivity main = TestSupport.launchMain();
        TestSupport.waitFor(() -> false, 100);
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide instanceof FeedGuidePopup && guide.isShowing());
        // Showing the guide again stores a newer time.
        assertTrue(AppPrefs.getInstance(main).loadLong("feed_guide") > shown);
    }
}
