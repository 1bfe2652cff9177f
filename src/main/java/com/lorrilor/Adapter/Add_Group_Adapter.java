package com.lorrilor.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lorrilor.R;
import com.lorrilor.datastruct.Device;

import java.util.List;

/**
 * Lamps of the default group, one checkbox per lamp; the check is kept in Device.isCheck.
 */
public class Add_Group_Adapter extends RecyclerView.Adapter<Add_Group_Adapter.ViewHolder> {
    private Context mContext;
    private List<Device> deviceList;

    public Add_Group_Adapter(Context context, List<Device> deviceList) {
        this.mContext = context;
        this.deviceList = deviceList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Device device = deviceList.get(position);
        holder.check.setText(device.getSn());
        holder.check.setChecked(device.isCheck());
    }

    @Override
    public int getItemCount() {
        return deviceList == null ? 0 : deviceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.check);
            check.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            deviceList.get(getAdapterPosition()).setIsCheck(check.isChecked());
        }
    }
}
