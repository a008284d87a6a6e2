/*
 * Shows each count in panelModel's box list as one editable box_item cell. The item count follows
 * that list's size, which is 120 when the panel is opened from MainActivity. Binding only writes
 * the stored count into a cell. The typed text stays in the EditText views, which are never
 * recycled, so it is not overwritten by a later bind of another position.
 */
package com.teltetor.mssheet2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.teltetor.mssheet2.Model.EntryPanelModel;

import java.util.ArrayList;

/**
 * The master panel's grid: one editable cell per box of panelModel, showing its count, empty when
 * 0. MasterPanelActivity reads the typed counts back from the cells.
 */
public class EnterPanelAdapters extends RecyclerView.Adapter<EnterPanelAdapters.BoxViewHolder> {

    private LayoutInflater inflater;
    Activity activity;
    ArrayList<EntryPanelModel> models;
    EntryPanelModel panelModel;

    public EnterPanelAdapters(Activity activity, ArrayList<EntryPanelModel> models, EntryPanelModel panelModel) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.models = models;
        this.panelModel = panelModel;
    }

    @Override
    public BoxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.box_item, parent, false);
        return new BoxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BoxViewHolder holder, int position) {
        // A holder that is never recycled keeps its EditText tied to one position, so text typed
        // in one box never shows up under another.
        holder.setIsRecyclable(false);
        int value = panelModel.getBox().get(position);
        // A zero shows as an empty cell, while a count of 12 shows "12". Adding "" turns the int
        // into text; setText(int) would instead look the number up as a string resource id.
        holder.tv_edit_num.setText(value == 0 ? "" : value + "");
    }

    @Override
    public int getItemCount() {
        return panelModel.getBox().size();
    }

    class BoxViewHolder extends RecyclerView.ViewHolder {
        EditText tv_edit_num;

        public BoxViewHolder(View itemView) {
            super(itemView);
            tv_edit_num = itemView.findViewById(R.id.tv_edit_num);
        }
    }
}
