/*
 * Shows one text cell per integer in a list it shares with its creator, which changes that list in
 * place and calls notifyDataSetChanged. The values are read at bind time, so each refresh shows
 * the list's current contents.
 */
package com.teltetor.mssheet2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltetor.mssheet2.Model.EntryPanelModel;

import java.util.ArrayList;

public class RowCountAdapters extends RecyclerView.Adapter<RowCountAdapters.StudentsViewHolder> {

    private LayoutInflater inflater;
    Context context;
    EntryPanelModel panelModel;
    String type = "";
    /**
     * The caller's list, held by reference; its size is the item count.
     */
    ArrayList<Integer> integers;

    public RowCountAdapters(Context context, ArrayList<Integer> integers) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.integers = integers;
    }

    @Override
    public StudentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.box_item1, parent, false);
        return new StudentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StudentsViewHolder holder, int position) {
        // Holders are not recycled, so the smaller text size set below cannot carry over to
        // another row's value.
        holder.setIsRecyclable(false);
        if (integers.size() > 0) {
            // Values printed with five or more characters, such as 12345 or -1234, switch to a
            // text size of 12.1.
            if ((integers.get(position) + "").length() >= 5) {
                holder.tv_row_total.setTextSize(12.1f);
            }
            holder.tv_row_total.setText(integers.get(position) + "");
        }
    }

    @Override
    public int getItemCount() {
        return integers.size();
    }

    class StudentsViewHolder extends RecyclerView.ViewHolder {
        TextView tv_row_total;

        public StudentsViewHolder(View itemView) {
            super(itemView);
            tv_row_total = itemView.findViewById(R.id.row_total);
        }
    }
}
