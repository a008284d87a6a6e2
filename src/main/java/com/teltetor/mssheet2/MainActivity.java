/*
 * On a button tap, starts MasterPanelActivity with a new EntryPanelModel in the "panelModel"
 * extra. That model has "Nil" as client and game, today's date in both date fields, total "0" and
 * 120 boxes all set to zero.
 */
package com.teltetor.mssheet2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.teltetor.mssheet2.Model.EntryPanelModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Opened by Login after a valid sign-in. Its button opens the master panel with an empty sheet for
 * today.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.master_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pattern uses the device's default time zone, and the same string fills both
                // date fields of the model.
                String current_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                ArrayList<Integer> integers = new ArrayList<>();
                // The grid shown by EnterPanelAdapters gets its size from this list, so 120 here
                // gives 120 cells.
                for (int i = 0; i < 120; i++) {
                    integers.add(0);
                }
                EntryPanelModel panelModel = new EntryPanelModel("Nil", "Nil", current_date, current_date, "0", integers);
                Intent intent = new Intent(MainActivity.this, MasterPanelActivity.class);
                // putExtra only accepts this model because EntryPanelModel is Serializable or
                // Parcelable.
                intent.putExtra("panelModel", panelModel);
                startActivity(intent);
            }
        });
    }
}
