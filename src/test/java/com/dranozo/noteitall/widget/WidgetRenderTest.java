/*
 * Renders each widget kind through Robolectric's app widget manager and reads the views it
 * inflates. Data is merged into the store first; placing a widget then makes its provider draw it.
 * The recent-books, quote and today-record layouts are checked for text, colours, visibility and
 * the links their clicks open in MainActivity. The static helpers redrawn, reloadsOf and text are
 * shared with the alarm and data-push tests, and NATIVE graphics mode gives bitmaps real pixels
 * for the chart checks.
 */
package com.dranozo.noteitall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranozo.noteitall.MainActivity;
import com.dranozo.noteitall.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetRenderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Each call merges rather than replaces, so data from earlier calls in the same test stays
     * unless it is overwritten.
     */
    private void store(String json) throws Exception {
        new BroadcastDataStore(app).mergeFromJson(new JSONObject(json));
    }

    /**
     * createWidget runs the provider's update for the new id; the view returned is what the
     * provider drew for it.
     */
    private View place(Class<? extends AppWidgetProvider> provider, int layout) {
        return widgets.getViewFor(widgets.createWidget(provider, layout));
    }

    /**
     * Robolectric hands an explicit broadcast to every receiver whose filter has its action, so
     * all seven providers draw each reloaded widget. This hands the app's reload broadcasts to the
     * provider they name alone, as Android does, and returns the widget's view.
     */
    static View redrawn(Class<? extends AppWidgetProvider> provider, int widgetId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reloads are replayed in the order they were sent, so the view ends as the latest draw.
        for (Intent sent : reloadsOf(provider)) {
            // Each intent goes to a fresh provider built with its no-argument constructor.
            provider.getDeclaredConstructor().newInstance().onReceive(app, sent);
        }
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    /** The broadcasts sent so far that name the provider. */
    static List<Intent> reloadsOf(Class<? extends AppWidgetProvider> provider) {
        List<Intent> reloads = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Broadcasts without a component are skipped, and only those naming this provider
            // class are kept.
            if (sent.getComponent() != null && provider.getName().equals(sent.getComponent().getClassName())) {
                reloads.add(sent);
            }
        }
        return reloads;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view, checks that the click started MainActivity and returns the link carried as
     * the intent's data.
     */
    private String clickedLink(View view) {
        view.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started.getDataString();
    }

    @Test
    public void recentBooksShowStoredBooksInRainbowAndOpenThem() throws Exception {
        store("{\"recentBooksPalette\":\"rainbow\",\"recentBooks\":[{\"id\":\"b1\",\"title\":\"One\"},"
                + "{\"id\":\"b2\",\"title\":\"Two\"},{\"id\":\"b3\",\"title\":\"Three\"}]}");
        // The list is built from rows: One and Two share row 0 and Three opens row 1, so a row of
        // this layout holds two books.
        View root = place(RecentBooksMediumWidget.class, R.layout.widget_recent_books);

        ViewGroup list = root.findViewById(R.id.widget_books_list);
        ViewGroup firstRow = (ViewGroup) list.getChildAt(0);
        View first = firstRow.getChildAt(0);
        assertEquals("One", text(first, R.id.widget_book_title));
        assertEquals("Two", text(firstRow.getChildAt(1), R.id.widget_book_title));
        assertEquals("Three", text(((ViewGroup) list.getChildAt(1)).getChildAt(0), R.id.widget_book_title));
        // The rainbow palette gives the first title RAINBOW_COLORS[0], compared with full alpha
        // added.
        assertEquals(0xFF000000 | WidgetConstants.RAINBOW_COLORS[0],
                ((TextView) first.findViewById(R.id.widget_book_title)).getCurrentTextColor());
        assertEquals(View.GONE, root.findViewById(R.id.widget_books_empty).getVisibility());
        // Clicking the first book opens its link, which carries the book id b1 and the record tab.
        assertEquals("omynote://book?bookId=b1&tab=record", clickedLink(first));

        // An empty book list shows the empty view and hides the list; the small widget uses the
        // same layout.
        store("{\"recentBooks\":[]}");
        View empty = place(RecentBooksSmallWidget.class, R.layout.widget_recent_books);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.widget_books_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.widget_books_list).getVisibility());
    }

    @Test
    public void quoteShowsRenderedQuoteBookAndPinToggle() throws Exception {
        // Before any quotes are stored, the quote widget shows its empty view and hides the
        // content.
        View empty = place(QuoteSmallWidget.class, R.layout.widget_quote);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.widget_quote_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.widget_quote_content).getVisibility());

        store("{\"quotes\":[{\"quote\":\"**Bold** words\",\"bookTitle\":\"Book A\",\"bookId\":\"b1\","
                + "\"noteId\":\"n1\",\"isPinned\":false,\"createdTime\":\"12-01\"}]}");
        View root = place(QuoteMediumWidget.class, R.layout.widget_quote);

        // The plain-text rendering strips the bold markers from the stored quote.
        assertEquals("Bold words", text(root, R.id.widget_quote_text));
        assertEquals("Book A", text(root, R.id.widget_quote_book));
        assertEquals(View.GONE, root.findViewById(R.id.widget_quote_empty).getVisibility());
        View pin = root.findViewById(R.id.widget_quote_pin);
        assertEquals(View.VISIBLE, pin.getVisibility());
        // The pin link asks to set the pin to true because the stored quote has isPinned false.
        assertEquals("omynote://book?bookId=b1&noteId=n1&setPin=true", clickedLink(pin));
    }

    /**
     * Shifting now back four hours before formatting gives the record day in the default time
     * zone: 02:30 on the 10th formats as the 9th.
     */
    private static String today() {
        // The record's day rolls over at 04:00.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US)
                .format(new Date(System.currentTimeMillis() - 4 * 3600 * 1000L));
    }

    /**
     * Builds a 20×20 single-colour PNG and encodes it as Base64 without line breaks, the form in
     * which todayRecordImage is stored.
     */
    private static String pngBase64(int color) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Each call merges the JSON, places a new today widget and returns its chart bitmap, which
     * must exist in every case.
     */
    private Bitmap chart(String json) throws Exception {
        store(json);
        View root = place(TodayRecordWidget.class, R.layout.widget_today_record);
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) root.findViewById(R.id.widget_today_record_chart)).getDrawable();
        assertNotNull(drawable);
        return drawable.getBitmap();
    }

    @Test
    public void todayRecordShowsTodaysImageElseZeroOrPlaceholder() throws Exception {
        // The chart is 110 dp square, so its pixel edge is 110 times the rounded density.
        int density = Math.round(app.getResources().getDisplayMetrics().density);
        Bitmap current = chart("{\"todayRecordDate\":\"" + today() + "\",\"todayRecordImage\":\""
                + pngBase64(Color.RED) + "\"}");
        assertEquals(110 * density, current.getWidth());
        assertEquals(110 * density, current.getHeight());
        // The 20-pixel image is scaled to fill the chart, so its colour shows at the centre.
        assertEquals(Color.RED, current.getPixel(current.getWidth() / 2, current.getHeight() / 2));

        // The red image from the first call is still stored, because merges keep absent keys, so
        // this checks that an old date alone stops it from being shown.
        Bitmap stale = chart("{\"todayRecordDate\":\"2020/01/01\"}");
        assertEquals(0xFFE4E7F2, stale.getPixel(stale.getWidth() / 2, stale.getHeight() / 2));

        // An image that does not decode gives a fill of its own, different from the stale-date
        // case.
        Bitmap broken = chart("{\"todayRecordDate\":\"" + today() + "\",\"todayRecordImage\":\"not a png\"}");
        assertEquals(0xFFF3E3C3, broken.getPixel(broken.getWidth() / 2, broken.getHeight() / 2));
    }
}
