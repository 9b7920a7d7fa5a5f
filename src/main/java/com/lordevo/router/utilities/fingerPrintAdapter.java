package com.lordevo.router.utilities;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lordevo.R;

import java.util.ArrayList;

/**
 * ListView adapter of the attached fingerprints, rows of attachphoto: each name with the image
 * read from the file at the same position in paths. The caller removes from both lists and then
 * calls notifyDataSetChanged.
 */
public class fingerPrintAdapter extends ArrayAdapter<String> {
    private final ArrayList<String> paths;

    public fingerPrintAdapter(Context context, int textViewResourceId, ArrayList<String> names, ArrayList<String> paths) {
        super(context, R.layout.attachphoto, textViewResourceId, names);
        this.paths = paths;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.findViewById(R.id.apCheckBox).setVisibility(View.GONE);
        ImageView imageView = row.findViewById(R.id.apImageView);
        imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        return row;
    }
}
