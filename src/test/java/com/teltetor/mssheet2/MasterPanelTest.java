/*
 * Robolectric tests of MasterPanelActivity, opened through MainActivity's button. Saved sheets are
 * seeded as Gson JSON in the "Pref" preferences under Utils.Sheet before the panel opens. sheet()
 * builds 120-cell sheets whose total is the sum of their cells. assertPanel checks all 120 cells,
 * the 12 row totals of ten cells each and the grand total against an expected cell list padded
 * with zeros. The tests cover which sheets are summed, toggling client rows, the generated code
 * and its clipboard copy, and the QR picture shared through a chooser.
 */
package com.teltetor.mssheet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltetor.mssheet2.Model.EntryPanelModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MasterPanelTest {
    /**
     * Uses the same pattern MainActivity uses for the sheet date, so sheets dated TODAY count as
     * today's sheets.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    MasterPanelActivity panel;

    /** Opens the master panel the way the app does: through MainActivity's button. */
    void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.master_panel).performClick();
        // Robolectric records MainActivity's startActivity instead of launching it, so the
        // captured intent and its panelModel extra are used to build the panel.
        Intent intent = shadowOf(main).getNextStartedActivity();
        panel = Robolectric.buildActivity(MasterPanelActivity.class, intent).setup().get();
    }

    static EntryPanelModel sheet(String name, String date, int... cells) {
        ArrayList<Integer> box = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < 120; i++) {
            // Cells after the given ones are zero. For example, sheet(n, d, 1, 2, 7) holds 1, 2, 7
            // followed by 117 zeros, with total "10".
            box.add(i < cells.length ? cells[i] : 0);
            total += box.get(i);
        }
        return new EntryPanelModel(name, "Main", date, date, "" + total, box);
    }

    void saveSheets(EntryPanelModel... sheets) {
        // commit writes synchronously, so the sheets are stored before open() builds the panel
        // that reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("Pref", Context.MODE_PRIVATE).edit()
                .putString(Utils.Sheet, new Gson().toJson(Arrays.asList(sheets))).commit();
    }

    String text(RecyclerView list, int child, int id) {
        return ((TextView) list.getChildAt(child).findViewById(id)).getText().toString();
    }

    void typeCell(int cell, String count) {
        ((TextView) panel.recyclerView.getChildAt(cell - 1).findViewById(R.id.tv_edit_num)).setText(count);
    }

    void typeCounts() {
        // These cells are 1, 10 and 100, and the expected code below writes cell 100 as "00".
        typeCell(1, "5");
        typeCell(10, "12");
        typeCell(100, "3");
    }

    /** Checks every cell, every row total and the total against the expected cells. */
    void assertPanel(int... cells) {
        assertEquals(120, panel.recyclerView.getChildCount());
        int total = 0;
        for (int row = 0; row < 12; row++) {
            int rowTotal = 0;
            for (int i = row * 10; i < row * 10 + 10; i++) {
                int value = i < cells.length ? cells[i] : 0;
                // A zero cell must be empty, matching how EnterPanelAdapters binds zero counts.
                assertEquals(value == 0 ? "" : "" + value, text(panel.recyclerView, i, R.id.tv_edit_num));
                rowTotal += value;
            }
            // Row totals are shown even when zero; a row with 5 and 12 must read "17".
            assertEquals("" + rowTotal, text(panel.rowCountRecyclerView, row, R.id.row_total));
            total += rowTotal;
        }
        assertEquals(12, panel.rowCountRecyclerView.getChildCount());
        assertEquals("" + total, panel.tv_total.getText().toString());
    }

    @Test
    public void opensEmptyForToday() {
        open();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), panel.tv_date.getText().toString());
        assertPanel();
        assertEquals(0, panel.clientRecyclerView.getChildCount());
    }

    @Test
    public void addsUpTodaysSheetsOnly() {
        // Only the two sheets dated TODAY are added. The first gives cells 1, 2 and 7 at index 10,
        // and the other gives 3 and 4 at indexes 0 and 2. Summed, that is 4, 2, 4, then 7 at index
        // 10, for a grand total of 17. The sheet dated in the past is ignored.
        saveSheets(sheet("Ravi", TODAY, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 7), sheet("Old", "2000-01-01", 50, 50),
                sheet("Amit", TODAY, 3, 0, 4));
        open();
        assertPanel(4, 2, 4, 0, 0, 0, 0, 0, 0, 0, 7);
        // Only today's sheets get client rows, in their saved order, and each row shows its own
        // total.
        assertEquals(2, panel.clientRecyclerView.getChildCount());
        assertEquals("Ravi", text(panel.clientRecyclerView, 0, R.id.client_name));
        assertEquals("10", text(panel.clientRecyclerView, 0, R.id.client_total));
        assertEquals("Amit", text(panel.clientRecyclerView, 1, R.id.client_name));
    }

    @Test
    public void uncheckingASheetTakesItOutAndCheckingPutsItBack() {
        saveSheets(sheet("Ravi", TODAY, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 7), sheet("Amit", TODAY, 3, 0, 4));
        open();
        CheckBox ravi = panel.clientRecyclerView.getChildAt(0).findViewById(R.id.client_check);
        assertTrue(ravi.isChecked());
        // The click unchecks the first row, which calls remove_show_data. Idling runs the posted
        // updates, and only the second sheet's cells are left.
        ravi.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPanel(3, 0, 4);
        // Checking the row again calls show_data, which restores the earlier sum.
        ravi.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPanel(4, 2, 4, 0, 0, 0, 0, 0, 0, 0, 7);
    }

    @Test
    public void generateShowsTheCodeAndCopiesIt() {
        open();
        panel.tv_generate_sheet.performClick();
        // With every cell empty, generating only shows a toast and no dialog.
        assertEquals("First enter Data then, generate code", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        typeCounts();
        panel.tv_generate_sheet.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New Code", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The code joins "cell=count" pairs with "#" in cell order, with each cell number written
        // as two digits.
        assertEquals("01=5#10=12#00=3", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button copies the code. Idling lets the copy and its toast finish before
        // they are read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) panel.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("01=5#10=12#00=3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareDrawsTheQrAndSharesItsPicture() {
        open();
        panel.tv_share_sheet.performClick();
        assertEquals("First enter Data then, generate code", ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time show that an empty grid schedules nothing that starts an
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(panel).getNextStartedActivity());

        typeCounts();
        panel.tv_share_sheet.performClick();
        BitmapDrawable qr = (BitmapDrawable) panel.qr_code_img.getDrawable();
        // The QR code is drawn at once on the tap, at QRcodeWidth pixels wide.
        assertEquals(MasterPanelActivity.QRcodeWidth, qr.getBitmap().getWidth());
        File file = new File(panel.getCacheDir(), "images/shared_img.jpeg");
        // The picture is written only after a delay: it is missing right after the tap and present
        // after one second of looper time.
        assertFalse(file.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(file.length() > 0);

        Intent chooser = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is a FileProvider URI for the cached picture, under the app's fileprovider
        // authority.
        assertEquals(Uri.parse("content://com.teltetor.mssheet2.fileprovider/images/shared_img.jpeg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the app chosen in the chooser open that URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = panel.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(snackbar);
        // After the chooser starts, a snackbar reading "Shared" is shown.
        assertEquals("Shared", snackbar.getText().toString());
    }
}
