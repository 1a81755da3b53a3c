/*
 * Shows a list of strings as rows of the help_menu layout, each string in the row's item_title
 * view.
 */
package com.brivebex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivebex.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final ArrayList<String> modelsArrayList;

    public MenuAdapter(Context context, ArrayList<String> modelsArrayList) {
        // The same layout and list go to ArrayAdapter, which supplies the count and items from
        // that list.
        super(context, R.layout.help_menu, modelsArrayList);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a fresh row rather than reusing convertView.
        View rowView = inflater.inflate(R.layout.help_menu, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.item_title);
        textView.setText(modelsArrayList.get(position));

        return rowView;
    }

}
