package com.lorrilor.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lorrilor.MainActivity;
import com.lorrilor.R;
import com.lorrilor.datastruct.SaveColor;
import com.lorrilor.value.Pattle_RGB;
import com.zaldarel.AddPtActivity;

import java.util.List;

/**
 * Grid of saved colours. In delete mode a tap marks or unmarks a colour for deletion; otherwise a
 * tap applies the colour to the screen that opened the dialog and closes it.
 */
public class ColorAdapter_v2 extends RecyclerView.Adapter<ColorAdapter_v2.ViewHolder> {
    private Context mContext;
    private List<SaveColor> list;
    private Dialog dialog;
    private boolean isDelete = false;

    public ColorAdapter_v2(Context context, List<SaveColor> list, Dialog dialog) {
        this.mContext = context;
        this.list = list;
        this.dialog = dialog;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
        notifyDataSetChanged();
    }

    public void setData(List<SaveColor> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_save_color, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SaveColor saveColor = list.get(position);
        holder.color.setBackgroundColor(Pattle_RGB.pattle_rgb[saveColor.getAngle()]);
        holder.check.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        holder.check.setChecked(saveColor.isDeleteChick());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View color;
        private CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            color = itemView.findViewById(R.id.color);
            check = (CheckBox) itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            SaveColor saveColor = list.get(getAdapterPosition());
            if (isDelete) {
                saveColor.setDeleteChick(!saveColor.isDeleteChick());
                notifyItemChanged(getAdapterPosition());
                return;
            }
            if (mContext instanceof AddPtActivity) {
                ((AddPtActivity) mContext).updateUI(saveColor.getAngle(), saveColor.getRed(), saveColor.getGreen(), saveColor.getIntensity());
            } else if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).updateUI(saveColor.getAngle(), saveColor.getRed(), saveColor.getGreen(), saveColor.getIntensity());
            }
            dialog.dismiss();
        }
    }
}
