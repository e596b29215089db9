/*
 * Robolectric tests of ReadActivity, reached from BookDetailActivity for book "1". They run with
 * native graphics so that the page view really draws. A page is read by drawing pageView onto a
 * Recorder, which keeps every drawText string along with the last rect and text colours. Helpers
 * build on each other: openDetail waits for the book title, openReader clicks read and waits for a
 * page, and tap, turn and menu send touch input. returnResult hands a finished activity's result
 * back to the detail page by hand. Settings are shown to persist by opening a new reader from the
 * same detail page.
 */
package com.obmeria.zdmfxs.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmeria.zdmfxs.AppTest;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.db.BookDbManager;
import com.obmeria.zdmfxs.ui.activity.BookDetailActivity;
import com.obmeria.zdmfxs.ui.activity.ReadActivity;
import com.obmeria.zdmfxs.ui.dialog.BrightnessDialog;
import com.obmeria.zdmfxs.widgets.page.PageStyle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader, its settings and its brightness, opened from a book's detail page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadTest extends AppTest {

    /**
     * Picks the second catalogue entry and reads it page by page while the title line stays on
     * that chapter. The lines joined together must equal that chapter's text in the stub server's
     * data, and the next page must be page 1 of chapter three. Backing out and confirming the
     * prompt then shelves the book with its three chapters.
     */
    @Test
    public void readsChapterTwoIntoChapterThreeAndBackAddsToShelf() throws Exception {
        BookDetailActivity detail = openDetail();
        detail.findViewById(R.id.layout_catalog).performClick();
        final Activity catalog = followStarted(detail);
        final AdapterView<?> list = catalog.findViewById(R.id.listView);
        // Waits until the catalogue holds the stub book's three chapters, so that position 1
        // exists before it is clicked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 3;
            }
        });
        // Position 1 with id 1 and no view is the second chapter.
        list.performItemClick(null, 1, 1);
        // Robolectric does not deliver activity results by itself. Handing the catalogue's result
        // to the detail page is what makes it start the reader.
        returnResult(detail, catalog);
        ReadActivity reader = waitForPage(followStarted(detail));

        // The expected text is read from the same JSON that the stub server serves: the first
        // book's second chapter. The path is relative to the working directory in which the tests
        // run.
        String chapter2 = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/books.json")), "UTF-8"))
                .getJSONArray("books").getJSONObject(0).getJSONArray("chapters").getJSONObject(1).getString("content");
        StringBuilder read = new StringBuilder();
        Recorder page = draw(reader);
        // The loop ends at the first page whose title line differs. turns counts the pages already
        // read, so the third page must show "3/...".
        for (int turns = 0; page.texts.get(0).equals("第二章 星光初现"); turns++) {
            assertTrue(page.number().startsWith((turns + 1) + "/"));
            for (String line : page.lines()) {
                read.append(line);
            }
            page = turn(reader);
        }
        // Newlines are removed before the comparison because the drawn lines carry none, so only
        // the characters and their order are checked.
        assertEquals(chapter2.replace("\n", ""), read.toString());
        assertEquals("第三章 血月来客", page.texts.get(0));
        assertTrue(page.number().startsWith("1/"));

        reader.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the prompt shown on back; idling lets the work posted by the
        // click finish the reader.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
        // The reader's result goes back to the detail page, which then shows the book as shelved.
        returnResult(detail, reader);
        assertEquals("已在书架", ((TextView) detail.findViewById(R.id.tv_add_bookshelf)).getText().toString());
        assertEquals(3, BookDbManager.getInstance().getChapters("1").size());
    }

    @Test
    @Config(qualifiers = "w360dp")
    public void settingsChangeLinesStyleAndModeAndAreKept() throws Exception {
        BookDetailActivity detail = openDetail();
        ReadActivity reader = openReader(detail);
        int lines = draw(reader).lines().size();
        Dialog settings = menu(reader, R.id.tv_setting);
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the five page-mode labels must lay out as a single line at this width.
        for (int mode : new int[]{R.id.rb_simulation, R.id.rb_cover, R.id.rb_slide, R.id.rb_scroll, R.id.rb_none}) {
            assertEquals(1, ((TextView) settings.findViewById(mode)).getLineCount());
        }
        settings.findViewById(R.id.tv_font_minus).performClick();
        int smaller = draw(reader).lines().size();
        // A smaller font fits more lines on a page. Two plus clicks then give a size larger than
        // the default, so fewer lines.
        assertTrue(smaller > lines);
        settings.findViewById(R.id.tv_font_plus).performClick();
        settings.findViewById(R.id.tv_font_plus).performClick();
        int larger = draw(reader).lines().size();
        assertTrue(larger < smaller);
        ((CheckBox) settings.findViewById(R.id.cb_font_default)).setChecked(true);
        assertEquals(lines, draw(reader).lines().size()); // back at the default size
        settings.findViewById(R.id.rb_text_interval3).performClick();
        int closer = draw(reader).lines().size();
        // The closest line spacing fits more lines than the larger font did.
        assertTrue(closer > larger);
        AdapterView<?> grid = settings.findViewById(R.id.gridView);
        // Position 4 in the style grid must paint with PageStyle.NIGHT's background and font
        // colours.
        grid.performItemClick(null, 4, 4);
        Recorder page = draw(reader);
        assertEquals(PageStyle.NIGHT.getBgColor(), page.bg);
        assertEquals(PageStyle.NIGHT.getFontColor(), page.fg);
        // Selects no page transition. This is the last setting made before the reader is reopened.
        settings.findViewById(R.id.rb_none).performClick();

        // Reopened, the reader keeps all of them; with no transition a turn draws only the new page.
        reader = openReader(detail);
        page = draw(reader);
        assertEquals(closer, page.lines().size());
        assertEquals(PageStyle.NIGHT.getBgColor(), page.bg);
        tap(reader, 0.9f);
        page = draw(reader);
        // With no transition the view draws only the new page: its closer lines plus the title and
        // the number, which is closer + 2 texts, showing page 2.
        assertEquals(closer + 2, page.texts.size());
        assertTrue(page.number().startsWith("2/"));
    }

    @Test
    public void brightnessAndEyeProtectionApplyAndAreKept() throws Exception {
        BookDetailActivity detail = openDetail();
        ReadActivity reader = openReader(detail);
        // The reader opens at a window brightness of 0.40. Each plus or minus click moves it by
        // 0.01: 0.40 to 0.41, then two minus clicks to 0.39.
        assertEquals(0.40f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        Dialog brightness = menu(reader, R.id.tv_brightness);
        brightness.findViewById(R.id.iv_brightness_plus).performClick();
        assertEquals(0.41f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        brightness.findViewById(R.id.iv_brightness_minus).performClick();
        brightness.findViewById(R.id.iv_brightness_minus).performClick();
        assertEquals(0.39f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // The system brightness is set to 255 so that auto mode, which follows it, must give a
        // window brightness of 1.0. Unchecking auto returns to the manual 0.39.
        Settings.System.putInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        brightness.findViewById(R.id.cb_brightness_auto).performClick();
        assertEquals(1f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        brightness.findViewById(R.id.cb_brightness_auto).performClick();
        assertEquals(0.39f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        brightness.findViewById(R.id.cb_protect_eye).performClick();
        // The expected tint is computed with the dialog's own levelToColor for level 35 rather
        // than written out.
        int tint = BrightnessDialog.levelToColor(35);
        assertEquals(tint, ((ColorDrawable) reader.protectEyeLayout.getBackground()).getColor());

        // A new reader must restore both the 0.39 brightness and the eye-protection tint.
        reader = openReader(detail);
        assertEquals(0.39f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(tint, ((ColorDrawable) reader.protectEyeLayout.getBackground()).getColor());
    }

    /**
     * The book is shelved before it is read, so the chapters it reads are stored. After the server
     * stops, a new reader must draw the same texts from local data.
     */
    @Test
    public void shelvedBookKeepsReadChaptersForOfflineReading() throws Exception {
        BookDetailActivity detail = openDetail();
        detail.findViewById(R.id.tv_add_bookshelf).performClick();
        // Waiting for the button text makes sure the shelving has finished before reading starts.
        waitForText(detail, R.id.tv_add_bookshelf, "已在书架");
        List<String> online = draw(openReader(detail)).texts;
        server.stop();
        assertEquals(online, draw(openReader(detail)).texts);
    }

    private static BookDetailActivity openDetail() throws Exception {
        BookDetailActivity detail = launch(BookDetailActivity.class, new Intent().putExtra("bookId", "1"));
        // The book title appears only after the detail data has loaded, so the callers can use the
        // page safely.
        waitForText(detail, R.id.tv_book, "星河剑主");
        return detail;
    }

    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the view's current text on each poll, so a null text or a view id
                // without a TextView fails the poll with an exception.
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    private static ReadActivity openReader(BookDetailActivity detail) throws Exception {
        detail.findViewById(R.id.tv_read).performClick();
        return waitForPage(followStarted(detail));
    }

    /** Waits until the reader's page shows a chapter's lines. */
    private static ReadActivity waitForPage(final Activity reader) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than two texts means the page has at least one line besides the title and
                // the page number.
                return draw(reader).texts.size() > 2;
            }
        });
        return (ReadActivity) reader;
    }

    private static void returnResult(Activity caller, Activity finished) {
        // receiveResult matches the result to the request by the intent the finished activity was
        // started with, then passes on its result code and data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Taps the page at a fraction of its width. */
    private static void tap(Activity reader, float x) {
        View pageView = reader.findViewById(R.id.pageView);
        // The fraction becomes pixels, and the tap lands on the vertical centre. For example, 0.9
        // on a 1000 px wide view gives x = 900. DOWN at 0 ms and UP at 10 ms make a short tap.
        x *= pageView.getWidth();
        float y = pageView.getHeight() / 2f;
        pageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the right of the page and waits until it shows something else. */
    private static Recorder turn(final Activity reader) throws Exception {
        // Snapshots the texts, taps right of centre, and waits until the drawing differs. The
        // extra second of looper time lets a transition end, so the drawing that is returned is
        // the settled page.
        final List<String> before = draw(reader).texts;
        tap(reader, 0.9f);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !draw(reader).texts.equals(before);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets the turn finish
        return draw(reader);
    }

    /** Opens the menu with a tap in the middle and picks one of its items. */
    private static Dialog menu(Activity reader, int item) {
        // A tap in the middle must show layout_bottom before an item can be clicked. The item is
        // expected to open a dialog, which is taken as the latest one shown.
        tap(reader, 0.5f);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layout_bottom).getVisibility());
        reader.findViewById(item).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Recorder draw(Activity reader) {
        // Each call draws into a new Recorder, so it holds only what the current page draws.
        Recorder canvas = new Recorder();
        reader.findViewById(R.id.pageView).draw(canvas);
        return canvas;
    }

    /** Records the page's text (title, lines, "n/N") and its last colours. */
    private static class Recorder extends Canvas {
        final List<String> texts = new ArrayList<>();
        int bg, fg;

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            bg = paint.getColor();
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            fg = paint.getColor();
        }

        List<String> lines() {
            // A view backed by texts that leaves out the first and last entries. It needs at least
            // two texts; waitForPage ensures more than two.
            return texts.subList(1, texts.size() - 1);
        }

        String number() {
            return texts.get(texts.size() - 1);
        }
    }
}
