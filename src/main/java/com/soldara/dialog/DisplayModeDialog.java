/*
 * Untitled dialog listing display modes; tapping a row reports its position to the host activity
 * and closes the dialog. onAttach binds the activity as the listener, onCreateView fills the list
 * from a DisplayModeAdapter and registers this fragment as its click handler, and onItemClick
 * passes the row index straight through.
 */
package com.soldara.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldara.R;
import com.soldara.adapters.DisplayModeAdapter;

public class DisplayModeDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    private DisplayModeAdapter adapter;

    private ListView listView;

    private OnValueSelectedListener callbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the Holo light minimum-width dialog theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callbacks = (OnValueSelectedListener) activity;
        } catch (ClassCastException e) {
            // Attaching to an activity that does not implement OnValueSelectedListener fails here.
            throw new ClassCastException(activity.toString() + " must implement SelectDisplayModeDialogCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_select_displaymode, container);

        listView = (ListView) v.findViewById(R.id.lv_list);
        adapter = new DisplayModeAdapter(inflater.getContext(), inflater, 3);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int pos, long id) {
        // The position is reported before dismissing; for example, tapping the third row sends 2.
        callbacks.onValueSelected(pos);
        dismiss();
    }
}
