/*
 * Binds Calculation positions to calculation_row views, showing each one's name, quantity with
 * unit, and total price. selectedPosition, set by the owning screen, decides which row gets the
 * active background and the visible marker image.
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

public class CalculationAdapter extends BaseAdapter {

    public int selectedPosition = 0;
    Context cont;
    LayoutInflater lInflater;
    List<Calculation> objects;

    public CalculationAdapter(Context context, List<Calculation> mylist) {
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
     * New items go to the front of the list, shifting existing positions down by one.
     */
    public void Additem(Calculation item) {
        objects.add(0,item);
    }

    public void Removeitem(int position) {
        objects.remove(position);
    }

    /**
     * Returns the index of the first item with that id, or 0 when none matches.
     */
    public int GetPosition(long id) {
        for(int i=0;i<objects.size();i++)
            if(objects.get(i).getId() == id) return i;

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.calculation_row, parent, false);
        }


        // The marker is hidden and the background set on every call because a recycled view can
        // still carry the selected look of another row.
        Calculation p = (Calculation) getItem(position);
        ((ImageView) view.findViewById(R.id.imagerow)).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.textcomname)).setText(p.getName());

        if(selectedPosition == position)
        {
            ((ImageView) view.findViewById(R.id.imagerow)).setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.side_activebackground);
        }
        else
            view.setBackgroundResource(R.drawable.calc_background);

        // The quantity shown follows getPrice: Sp for typecomp 1, otherwise Lp, e.g. Lp 4 prints "
        // 4.0 - " followed by the unit.
        if(p.getTypecomp() == 1)
            ((TextView) view.findViewById(R.id.textedizm)).setText(String.format(" %1.1f",p.getSp()) + " - " + p.getEdizmer());
        else
            ((TextView) view.findViewById(R.id.textedizm)).setText(String.format(" %1.1f",p.getLp()) + " - " + p.getEdizmer());

        ((TextView) view.findViewById(R.id.textsprice)).setText(p.getPrice() + " " + view.getResources().getString(R.string.cap_curr));

        return view;
    }


}
