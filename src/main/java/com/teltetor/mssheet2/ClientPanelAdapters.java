/*
 * Fills a list with one client_item row per sheet in models, showing the sheet's client name, game
 * and total. Each row's checkbox reports toggles to the hosting MasterPanelActivity. A check
 * passes the row's position and sheet to show_data, and an uncheck passes them to
 * remove_show_data. The adapter keeps only the list it was given, so the row count always equals
 * models.size().
 */
package com.teltetor.mssheet2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltetor.mssheet2.Model.EntryPanelModel;

import java.util.ArrayList;

/**
 * Today's client sheets, one row each. A row starts checked, since MasterPanelActivity has already
 * added every listed sheet into the panel; unchecking takes the sheet out, checking puts it back.
 */
public class ClientPanelAdapters extends RecyclerView.Adapter<ClientPanelAdapters.ClientViewHolder> {

    private LayoutInflater inflater;
    Activity activity;
    ArrayList<EntryPanelModel> models;

    public ClientPanelAdapters(Activity activity, ArrayList<EntryPanelModel> models) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.models = models;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because the RecyclerView attaches each row
        // itself.
        View view = inflater.inflate(R.layout.client_item, parent, false);
        return new ClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, int position) {
        // These holders are never recycled, so a checkbox toggled on one sheet's row is not reused
        // for another sheet.
        holder.setIsRecyclable(false);
        final EntryPanelModel model = models.get(position);
        holder.client_name.setText(model.getClientName());
        holder.client_game.setText(model.getClientGame());
        holder.client_total.setText(model.getTotal());
        // The old listener is removed before setChecked(true). Otherwise, forcing the box checked
        // during a bind could call show_data again for a sheet the panel already holds.
        holder.client_check.setOnCheckedChangeListener(null);
        holder.client_check.setChecked(true);
        holder.client_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cast means the adapter works only inside MasterPanelActivity; under any
                // other Activity the first toggle throws ClassCastException.
                MasterPanelActivity panel = (MasterPanelActivity) activity;
                if (isChecked) {
                    panel.show_data(position, model);
                } else {
                    panel.remove_show_data(position, model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class ClientViewHolder extends RecyclerView.ViewHolder {
        CheckBox client_check;
        TextView client_name, client_game, client_total;

        public ClientViewHolder(View itemView) {
            super(itemView);
            client_check = itemView.findViewById(R.id.client_check);
            client_name = itemView.findViewById(R.id.client_name);
            client_game = itemView.findViewById(R.id.client_game);
            client_total = itemView.findViewById(R.id.client_total);
        }
    }
}
