package com.lorrilor.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrilor.R;
import com.lorrilor.datastruct.Wi_Fi_list;

import java.util.List;

/**
 * One row per scanned access point; textViewResId is the id of the row's SSID text.
 */
public class MySpinerAdapter extends ArrayAdapter<Wi_Fi_list> {
    private int textViewResId;

    public MySpinerAdapter(Context context, List<Wi_Fi_list> list, int textViewResId) {
        super(context, R.layout.item_wifi, textViewResId, list);
        this.textViewResId = textViewResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(textViewResId)).setText(getItem(position).getSSID());
        return view;
    }
}
