package com.lorrilor.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lorrilor.R;
import com.lorrilor.datastruct.Program;

import java.util.List;

/**
 * Program names with a single choice; the chosen one is the only Program with isCheck set.
 */
public class Add_Program_Adapter extends RecyclerView.Adapter<Add_Program_Adapter.ViewHolder> {
    private Context mContext;
    private List<Program> programList;

    public Add_Program_Adapter(Context context, List<Program> programList) {
        this.mContext = context;
        this.programList = programList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_program, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Program program = programList.get(position);
        holder.check.setText(program.getProgram_name());
        holder.check.setChecked(program.isCheck());
    }

    @Override
    public int getItemCount() {
        return programList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RadioButton check;

        ViewHolder(View itemView) {
            super(itemView);
            check = (RadioButton) itemView.findViewById(R.id.check);
            check.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            for (int i = 0; i < programList.size(); i++) {
                programList.get(i).setIsCheck(i == position);
            }
            notifyDataSetChanged();
        }
    }
}
