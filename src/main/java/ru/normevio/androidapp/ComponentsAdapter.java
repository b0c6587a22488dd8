/*
 * Binds the component catalogue to components_row views, showing each component's name, unit and
 * unit price. selectedPosition, which CalculationActivity sets on taps, picks the row that gets
 * the active background and the visible marker.
 */
package ru.normevio.androidapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ComponentsAdapter extends BaseAdapter {

    public int selectedPosition = 0;
    Context cont;
    LayoutInflater lInflater;
    List<Components> objects;

    public ComponentsAdapter(Context context, List<Components> mylist) {
        cont = context;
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

    public long getItemId(int position) {
        return position;
    }

    /**
     * New components go to the front, so the indices of existing ones grow by one.
     */
    public void Additem(Components item) {
        objects.add(0,item);
    }

    public void Removeitem(int position) {
        objects.remove(position);
    }

    /**
     * Returns the index of the first component with that id, or 0 when none matches, which cannot
     * be told apart from a match at index 0.
     */
    public int GetPosition(long id) {
        for(int i=0;i<objects.size();i++)
            if(objects.get(i).getId() == id) return i;

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.components_row, parent, false);
        }

        // The marker is hidden before the selection check because a recycled view can arrive still
        // showing it from a selected row.
        Components p = (Components) getItem(position);
        ((ImageView) view.findViewById(R.id.imagerow)).setVisibility(View.INVISIBLE);

        // Selection only swaps the background and the marker; unlike calculation rows, no quantity
        // appears, and the unit line is just " - " plus the unit.
        if(selectedPosition == position) {
            view.setBackgroundResource(R.drawable.comp_activebackground);
            ((ImageView) view.findViewById(R.id.imagerow)).setVisibility(View.VISIBLE);
        }
        else
            view.setBackgroundResource(R.drawable.comp_background);

        ((TextView) view.findViewById(R.id.textcomname)).setText(p.getName());


        ((TextView) view.findViewById(R.id.textedizm)).setText(" - " + p.getEdizmer());
        ((TextView) view.findViewById(R.id.textsprice)).setText(p.getPrice() + " " + view.getResources().getString(R.string.cap_curr));

        return view;
    }


}
