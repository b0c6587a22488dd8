/*
 * Binds Shape steps to shape_row views, showing each one's name. selectedPosition, set by the
 * Forms screen, is -1 when no row is chosen and decides which row gets the active background.
 */
package ru.normevio.androidapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ShapesAdapter extends BaseAdapter {

    public int selectedPosition = -1;
    Context cont;
    LayoutInflater lInflater;
    ArrayList<Shape> objects;

    public ShapesAdapter(Context context, ArrayList<Shape> mylist) {
        cont = context;
        // The list is kept by reference, so a caller can change it and call notifyDataSetChanged
        // without building a new adapter.
        objects = mylist;
        lInflater = (LayoutInflater) cont
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return objects.size();
    }

    public Object getItem(int position) {
        return objects.get(position);
    }

    /**
     * The row id is the row's position, so ids shift when steps are added or removed before that
     * row.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows keep the state of the step they showed last, so both branches below set the
     * icon's visibility and the background; dropping either would leave a stale highlight on a
     * reused row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.shape_row, parent, false);
        }

        Shape p = (Shape) getItem(position);
        ((TextView) view.findViewById(R.id.textshape)).setText(p.getName());

        if(selectedPosition == position)
        {
            ((ImageView) view.findViewById(R.id.typeform)).setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.side_activebackground);
        }
        else
        {
            ((ImageView) view.findViewById(R.id.typeform)).setVisibility(View.INVISIBLE);
            view.setBackgroundResource(R.drawable.side_background);
        }

        return view;
    }
}
