/*
 * Tests QuotesActivity, opened for template 101 with a number of quote slots, and the
 * QuotesLibraryActivity it starts. openPicker builds the picker and waits until a quote group is
 * shown. shown splits the shown text into one quote per line. The tests check that random changes
 * the group, and that done and clear finish with result code 10001 and a "quotes_list" extra. They
 * also check that a group tapped in the library comes back to the picker.
 */
package com.ev.vision.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.quotes.fragment.QuoteTabFragment;
import com.ev.hoo.R;
import com.ev.vision.TestSupport;

/** The quote picker as the real-time preview opens it, and the quote library it opens. */
@RunWith(RobolectricTestRunner.class)
public class QuotesActivityTest {

    /** The intent VideoRealTimePreviewActivity gives it for a template with the given quote slots. */
    private static QuotesActivity openPicker(int slots) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class)
                .putExtra("param_template_id", "101").putExtra("quotes_number", slots);
        QuotesActivity picker = Robolectric.buildActivity(QuotesActivity.class, intent).setup().get();
        // Non-empty text means a group has loaded; the wait gives up after 5 s.
        TestSupport.waitFor(() -> picker.quotesText.getText().length() > 0, 5000);
        return picker;
    }

    private static List<String> shown(QuotesActivity picker) {
        // Each shown quote is one line; split drops trailing empty strings, so an empty text gives
        // a single empty entry.
        return Arrays.asList(picker.quotesText.getText().toString().split("\n"));
    }

    @Test
    public void pickerShowsAGroupOfTheAssetAndDoneReturnsIt() throws Exception {
        QuotesActivity picker = openPicker(2);
        List<String> first = shown(picker);
        assertEquals(2, first.size());
        // Two slots give two lines, and those lines equal the items of one of the loaded groups.
        assertTrue(picker.quoteList.stream().anyMatch(group -> group.items.equals(first)));

        picker.randomButton.performClick();
        assertNotEquals(first, shown(picker));

        picker.doneButton.performClick();
        assertTrue(picker.isFinishing());
        // Done returns 10001 and the lines that were on screen.
        assertEquals(10001, shadowOf(picker).getResultCode());
        assertEquals(shown(picker), shadowOf(picker).getResultIntent().getStringArrayListExtra("quotes_list"));
    }

    @Test
    public void clearReturnsNoQuotes() throws Exception {
        QuotesActivity picker = openPicker(1);
        picker.clearButton.performClick();
        assertEquals(10001, shadowOf(picker).getResultCode());
        // Clear returns 10001 with an empty list, not an absent one.
        assertEquals(new ArrayList<String>(), shadowOf(picker).getResultIntent().getStringArrayListExtra("quotes_list"));
    }

    @Test
    public void libraryListsCategoriesAndThePickedGroupGoesBackToThePicker() throws Exception {
        QuotesActivity picker = openPicker(3);
        picker.libraryButton.performClick();
        // peek leaves the started intent in place, so followStarted can still take it and build
        // the library.
        ShadowActivity.IntentForResult started = shadowOf(picker).peekNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        QuotesLibraryActivity library = TestSupport.followStarted(picker, QuotesLibraryActivity.class);
        // The slot count is passed on to the library.
        assertEquals(3, library.getIntent().getIntExtra("quotes_number", 0));

        // quotes/3 and quotes/2, one tab per category in file order
        TestSupport.waitFor(() -> library.tabLayout.getTabCount() == 3, 5000);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < library.tabLayout.getTabCount(); i++) {
            tabs.add(((android.widget.TextView) library.tabLayout.getTabAt(i).getCustomView()
                    .findViewById(R.id.tab_item_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Friends", "Happy", "Life"), tabs);

        // getItem(0) is the Friends tab's fragment; its list view exists only once the fragment
        // has been created, so it is polled.
        QuoteTabFragment friends = (QuoteTabFragment) library.pagerAdapter.getItem(0);
        TestSupport.waitFor(() -> friends.recyclerView != null, 5000);
        ViewGroup list = friends.recyclerView;
        // A 4000 px tall layout binds every row, so all four groups plus the header are child
        // views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Friends has 4 groups: 2 from quotes/3, 2 from quotes/2
        assertEquals(4, friends.adapter.getItemCount());
        // child 0 is the refresh header: child 2 is the second group
        list.getChildAt(2).performClick();
        // The library finishes after the tap; isFinishing is polled for up to 2 s.
        TestSupport.waitFor(library::isFinishing, 2000);
        assertEquals(10001, shadowOf(library).getResultCode());
        ArrayList<String> picked = shadowOf(library).getResultIntent().getStringArrayListExtra("quotes_list");
        assertEquals(friends.quoteList.get(1).items, picked);

        // The library's result is handed to the picker under the request code the picker used, and
        // the picker then shows the picked group.
        shadowOf(picker).receiveResult(started.intent, 10001, shadowOf(library).getResultIntent());
        assertEquals(picked, shown(picker));
    }
}
