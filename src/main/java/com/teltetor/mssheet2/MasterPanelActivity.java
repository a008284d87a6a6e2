/*
 * Shows a 10-column grid of 120 cell counts with a total for each row, plus a list of today's
 * saved entries, and turns the nonzero cells into a short text code. onCreate first builds the
 * grid from the intent's model. get_sheet then replaces it with the cell-by-cell sum of every
 * stored entry last modified today. The public show_data and remove_show_data fold one entry into
 * or out of the shared panelModel and redraw the grid. The share button encodes the code as a QR
 * image, waits one second, snapshots the container and sends it as a JPEG; the generate button
 * shows the code for copying.
 */
package com.teltetor.mssheet2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.teltetor.mssheet2.Model.EntryPanelModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MasterPanelActivity extends AppCompatActivity {
    RecyclerView recyclerView, rowCountRecyclerView, clientRecyclerView;
    TextView text, tv_share_sheet, tv_generate_sheet, tv_date, tv_total, tv_share_qr;
    /**
     * panelModel holds the sums behind the grid, the grand total and the row totals; show_data and
     * remove_show_data change its box in place.
     */
    EntryPanelModel panelModel, panelModel1;
    String type = "";
    ImageView qr_code_img;
    LinearLayout container;
    EnterPanelAdapters enterPanelAdapters;
    RowCountAdapters rowCountAdapters;
    ClientPanelAdapters clientPanelAdapters;
    ArrayList<EntryPanelModel> panelModels_Sheet = new ArrayList<>();
    /**
     * This is the same list instance handed to rowCountAdapters, so update_row_count refills it in
     * place and then only needs notifyDataSetChanged.
     */
    ArrayList<Integer> list_count = new ArrayList<>();
    /**
     * Side length in pixels requested for the QR matrix; TextToImageEncode also uses it as the row
     * stride when copying pixels into the bitmap.
     */
    public static final int QRcodeWidth = 700;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_panel);

        activity = this;
        getSupportActionBar().hide();
        panelModel = (EntryPanelModel) getIntent().getSerializableExtra("panelModel");
        type = getIntent().getStringExtra("type");

        tv_share_qr = findViewById(R.id.share_qr);
        qr_code_img = findViewById(R.id.qr_code_immg);
        recyclerView = findViewById(R.id.RecyclerView);
        rowCountRecyclerView = findViewById(R.id.RecyclerView1);
        clientRecyclerView = findViewById(R.id.RecyclerView2);
        tv_share_sheet = findViewById(R.id.share_sheet);
        tv_generate_sheet = findViewById(R.id.generate_sheet);
        tv_total = findViewById(R.id.tv_total);
        container = findViewById(R.id.container);
        tv_date = findViewById(R.id.tv_date);
        // The date is shown as day-month-year, while get_sheet matches stored entries by a
        // year-month-day string.
        String current_date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        tv_date.setText(current_date);

        // in_it must run first: get_sheet, reached from in_it_client_panel, calls update_row_count,
        // which needs rowCountAdapters to exist. in_it_panel also reads the intent's panelModel, so
        // the "panelModel" extra must be present.
        in_it();
        in_it_client_panel();

        tv_share_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = "";
                // Builds the code from the grid's attached child views: child i stands for cell
                // i+1, and each cell with a positive count adds "cell=count#".
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    TextView textView = recyclerView.getChildAt(i).findViewById(R.id.tv_edit_num);
                    String countText = textView.getText().toString();
                    if (!countText.equals("")) {
                        // Empty cell text is skipped above; any other text must parse as an int.
                        int n = Integer.parseInt(countText);
                        if (n > 0) {
                            int p = i + 1;
                            // Cells 1 to 9 get a leading zero and cell 100 is written as 00, so
                            // cell 1 = 5 and cell 12 = 3 give 01=5#12=3#, while cells above 100
                            // keep three digits.
                            if (p <= 9)
                                code = code + "0" + p + "=" + n + "#";
                            else if (p == 100)
                                code = code + "00" + "=" + n + "#";
                            else
                                code = code + p + "=" + n + "#";
                        }
                    }
                }

                if (code.length() > 0) {
                    // Drops the trailing # so that # only separates pairs, e.g. 01=5#12=3.
                    code = code.substring(0, code.length() - 1);
                    try {
                        // Sets the QR image and starts the delayed capture-and-share.
                        TextToImageEncode(code);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached when no cell holds a positive count.
                    Utils.setToast(activity, "First enter Data then, generate code");
                }
            }
        });
        tv_generate_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = "";
                // Uses the same encoding as the share button, so both buttons yield identical text
                // for the same grid.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    TextView textView = recyclerView.getChildAt(i).findViewById(R.id.tv_edit_num);
                    String countText = textView.getText().toString();
                    if (!countText.equals("")) {
                        int n = Integer.parseInt(countText);
                        if (n > 0) {
                            int p = i + 1;
                            if (p <= 9)
                                code = code + "0" + p + "=" + n + "#";
                            else if (p == 100)
                                code = code + "00" + "=" + n + "#";
                            else
                                code = code + p + "=" + n + "#";
                        }
                    }
                }

                if (code.length() > 0) {
                    code = code.substring(0, code.length() - 1);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("New Code");
                    builder.setMessage(code);
                    // An effectively final copy of code, so the dialog listener can capture it.
                    String finalCode = code;
                    builder.setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("Code", finalCode);
                            // Puts the plain-text code on the system clipboard under the label
                            // Code.
                            clipboardManager.setPrimaryClip(clipData);
                            Utils.setToast(activity, "Code Copied");
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else {
                    Utils.setToast(activity, "First enter Data then, generate code");
                }
            }
        });
    }

    /**
     * Encodes value as a QR_CODE matrix QRcodeWidth pixels square and paints set modules
     * R.color.black and the rest R.color.white into an ARGB_4444 bitmap. It shows the bitmap in
     * qr_code_img and schedules viewToBitmap. If the writer rejects the input with
     * IllegalArgumentException, it returns null before touching the view or the timer;
     * WriterException propagates to the caller.
     */
    Bitmap TextToImageEncode(String value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    value, BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException e) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are stored row by row: pixel (x, y) sits at y * width + x.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        // The stride passed is QRcodeWidth, which matches the pixels array only while the matrix
        // width equals QRcodeWidth.
        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        qr_code_img.setImageBitmap(bitmap);

        // Give the QR image time to render before capturing the container
        CountDownTimer countDownTimer = new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The 500 ms ticks do nothing; only the finish, one second after start, triggers
                // the capture and share.
                viewToBitmap();
            }
        };
        countDownTimer.start();
        return bitmap;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to images/shared_img.jpeg under the cache
     * directory, replacing any earlier file. It then offers the file through a chooser using a
     * content URI. The authority string must match the FileProvider declared for the app, or
     * getUriForFile throws. On IOException it shows a toast and returns before any intent is
     * built.
     */
    private void share_img(Bitmap imgbitmap) {

        File imgfolder = new File(getCacheDir(), "images");
        Uri uri = null;
        try {
            imgfolder.mkdir();
            File file = new File(imgfolder, "shared_img.jpeg");
            FileOutputStream stream = new FileOutputStream(file);
            imgbitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.teltetor.mssheet2.fileprovider", file);
        } catch (IOException e) {
            Utils.setToast(activity, "Could not save the image to share");
            return;
        }
        Intent shareintent = new Intent(Intent.ACTION_SEND);
        shareintent.setType("image/jpeg");
        shareintent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without needing its own storage permission.
        shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareintent, "share"));
        // The snackbar is shown as soon as the chooser is launched, whether or not anything is
        // actually sent.
        Snackbar.make(findViewById(R.id.root), "Shared", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Captures the container's drawing cache as a bitmap and hands it to share_img.
     */
    private void viewToBitmap() {
        container.invalidate();
        container.refreshDrawableState();
        container.setDrawingCacheEnabled(true);
        container.buildDrawingCache();
        Bitmap imgbitmap = container.getDrawingCache();
        share_img(imgbitmap);
    }

    /**
     * The client adapter is bound to panelModels_Sheet before get_sheet fills it, so the
     * notifyDataSetChanged at the end of get_sheet always has an adapter to refresh.
     */
    private void in_it_client_panel() {
        clientRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        clientPanelAdapters = new ClientPanelAdapters(activity, panelModels_Sheet);
        clientRecyclerView.setAdapter(clientPanelAdapters);
        get_sheet();
    }

    private void in_it() {
        // Ten columns make the 120 cells form 12 rows, which line up with the 12 sums from
        // update_row_count.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 10));
        in_it_panel();
    }

    private void in_it_panel() {
        enterPanelAdapters = new EnterPanelAdapters(activity, new ArrayList<>(), panelModel);
        recyclerView.setAdapter(enterPanelAdapters);
        tv_total.setText(panelModel.getTotal());

        rowCountRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        rowCountAdapters = new RowCountAdapters(activity, list_count);
        rowCountRecyclerView.setAdapter(rowCountAdapters);
        update_row_count(panelModel);

    }

    /**
     * Sums the box in blocks of ten, one block per grid row, into list_count, giving 12 totals for
     * indexes 0 to 119; for example, a box whose first ten entries are all 1 gives a first row
     * total of 10. The box must hold at least 120 non-null entries, or get or unboxing throws.
     * rowCountAdapters must already exist, because the method ends by notifying it.
     */
    private void update_row_count(EntryPanelModel panelModel) {
        list_count.clear();
        int t = 0;
        ArrayList<Integer> list = panelModel.getBox();
        for (int i = 0; i < 10; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 10; i < 20; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 20; i < 30; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 30; i < 40; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 40; i < 50; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 50; i < 60; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 60; i < 70; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 70; i < 80; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 80; i < 90; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 90; i < 100; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 100; i < 110; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        t = 0;
        for (int i = 110; i < 120; i++) {
            t = t + list.get(i);
        }
        list_count.add(t);
        rowCountAdapters.notifyDataSetChanged();
    }

    /**
     * Reads the JSON list stored under Utils.Sheet in the Pref preferences and puts the entries
     * last modified today into the client list. It adds their totals, and their boxes cell by
     * cell, into a new panelModel that replaces the grid, the total and the row sums. When nothing
     * is stored or the list is empty, only the reset below happens, and the grid keeps the adapter
     * built in in_it_panel.
     */
    private void get_sheet() {
        panelModels_Sheet.clear();
        String current_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ArrayList<Integer> integers = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            integers.add(0);
        }
        // panelModel is reset to 120 zeros before the stored data is read, so it no longer holds
        // the intent's model; later show_data and remove_show_data calls work on this reset or on
        // today's sums.
        panelModel = new EntryPanelModel("Nil", "Nil", current_date, current_date, "0", integers);
        Gson gson = new Gson();
        String json = activity.getSharedPreferences("Pref", MODE_PRIVATE).getString(Utils.Sheet, null);
        if (json != null) {
            ArrayList<EntryPanelModel> lstArrayList = gson.fromJson(json, new TypeToken<List<EntryPanelModel>>() {
            }.getType());
            if (lstArrayList.size() != 0) {
                ArrayList<Integer> list = panelModel.getBox();
                int total = 0;
                for (int k = 0; k < lstArrayList.size(); k++) {
                    if (lstArrayList.get(k).getLastModified().equals(current_date)) {
                        panelModels_Sheet.add(lstArrayList.get(k));
                        EntryPanelModel model = lstArrayList.get(k);
                        // Totals are stored as strings, and each one must parse as an int, or
                        // valueOf throws NumberFormatException.
                        total = total + Integer.valueOf(model.getTotal());

                        // Adds cell j of the entry into the running sum, counting a null cell as
                        // 0; an entry's box must not be longer than the 120-entry sum list.
                        for (int j = 0; j < model.getBox().size(); j++) {
                            int t = list.get(j);
                            if (model.getBox().get(j) != null)
                                list.set(j, t + model.getBox().get(j));
                            else
                                list.set(j, t);
                        }
                    }
                }
                // Rebuilds the grid and client adapters from scratch with the summed model; for
                // example, two entries with totals 5 and 7 give a total of 12.
                panelModel = new EntryPanelModel("Nil", "Nil", current_date, current_date, "" + total, list);
                enterPanelAdapters = new EnterPanelAdapters(activity, new ArrayList<>(), panelModel);
                recyclerView.setAdapter(enterPanelAdapters);
                tv_total.setText(panelModel.getTotal());
                clientPanelAdapters = new ClientPanelAdapters(activity, panelModels_Sheet);
                clientRecyclerView.setAdapter(clientPanelAdapters);
                update_row_count(panelModel);

            }
        }
        // Refreshes the client list whether or not stored data was found.
        clientPanelAdapters.notifyDataSetChanged();

    }

    /**
     * Resets the grid to a fresh all-zero model for today with total 0. The twelve zeros added to
     * list_count (at i = 0, 10, ..., 110) are cleared again by update_row_count, which recomputes
     * the same twelve zero sums from the empty box.
     */
    private void in_it_panel_empty() {
        list_count.clear();
        String current_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ArrayList<Integer> integers = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            integers.add(0);
            if (i % 10 == 0) {
                list_count.add(0);
            }
        }
        panelModel = new EntryPanelModel("Nil", "Nil", current_date, current_date, "0", integers);
        tv_total.setText(panelModel.getTotal());
        enterPanelAdapters = new EnterPanelAdapters(activity, new ArrayList<>(), panelModel);
        recyclerView.setAdapter(enterPanelAdapters);
        update_row_count(panelModel);
    }

    /**
     * Adds one entry into the shown sums. Each positive cell of model is added to the same cell of
     * panelModel, e.g. 4 added to 2 gives 6, and cells of 0 or below are skipped. The string
     * totals are parsed and added, e.g. 10 + 6 = 16. It reads a copy of model's box but changes
     * panelModel's box in place, then rebuilds the grid adapter and the row totals.
     */
    public void show_data(int pos, EntryPanelModel model) {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(model.getBox());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) > 0) {
                int t = list.get(i) + panelModel.getBox().get(i);
                panelModel.getBox().set(i, t);
            }
        }
        panelModel.setTotal("" + (Integer.parseInt(model.getTotal()) + Integer.parseInt(panelModel.getTotal())));

        tv_total.setText(panelModel.getTotal());
        enterPanelAdapters = new EnterPanelAdapters(activity, new ArrayList<>(), panelModel);
        recyclerView.setAdapter(enterPanelAdapters);
        update_row_count(panelModel);
    }

    /**
     * For each positive cell of model, stores the absolute difference from panelModel's cell, e.g.
     * 4 against 6 gives 2, while cells where model is 0 keep their value. The total becomes the
     * absolute difference of the two totals, e.g. |10 - 16| = 6. Because of Math.abs no value goes
     * negative: 5 against a cell holding 2 leaves 3.
     */
    public void remove_show_data(int pos, EntryPanelModel model) {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(model.getBox());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) > 0) {
                int t = list.get(i) - panelModel.getBox().get(i);
                panelModel.getBox().set(i, Math.abs(t));
            }
        }
        panelModel.setTotal("" + Math.abs((Integer.parseInt(model.getTotal()) - Integer.parseInt(panelModel.getTotal()))));

        tv_total.setText(panelModel.getTotal());
        enterPanelAdapters = new EnterPanelAdapters(activity, new ArrayList<>(), panelModel);
        recyclerView.setAdapter(enterPanelAdapters);
        update_row_count(panelModel);
    }
}
