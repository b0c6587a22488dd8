/*
 * Binds a list of Angle objects to angle_row views, each row showing the angle's name with its
 * dimension and its set value in degrees. Two buttons per row set that angle to PI/2 or 3*PI/2
 * through the shared NMRApplication. Each then rereads the angle from the application's angles
 * list to refresh the row's value field in place, and calls linkAndsaveBform and the owning
 * ConstructActivity's onChangeItemMeasures. Only the right-angle button calls addstackBform first.
 */
package ru.normevio.androidapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class AnglesAdapter extends BaseAdapter {

    public int selectedPosition = 0;
    private double _oldval = -1;
    Context cont;
    LayoutInflater lInflater;
    List<Angle> objects;

    private NMRApplication _app;
    private ConstructActivity _parent;


    public AnglesAdapter(Context context, List<Angle> mylist, NMRApplication a,ConstructActivity parent) {
        cont = context;
        objects = mylist;
        lInflater = (LayoutInflater) cont
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._app = a;
        this._parent = parent;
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

    public void Additem(Angle item) {
        objects.add(item);
    }

    public void Removeitem(Angle item) {
        objects.remove(item);
    }

    public void RemoveAllitem() {
        objects.clear();
    }

    /**
     * Returns the index of the first angle whose id matches, or 0 when none does, so a miss cannot
     * be told apart from a match at index 0.
     */
    public int GetPosition(int id){

        for(int i = 0;i < objects.size();i++){
            if(objects.get(i).getId() == id){
                return i;
            }
        }

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View spinView = convertView;

        if (spinView == null) {
            spinView = lInflater.inflate(R.layout.angle_row, parent, false);
        }

        Angle p = (Angle) getItem(position);
        TextView t1 = (TextView) spinView.findViewById(R.id.textAnglename);
        t1.setText(p.getStrDim());

        TextView t2 = (TextView) spinView.findViewById(R.id.editAngleValue);
        t2.setText(p.getStrValue());

        // помощник 90
        Button bt = (Button) spinView.findViewById(R.id.button_set90ang);
        // The row position is stored on the button and read back at click time; because recycled
        // rows are re-tagged on each getView call, the click acts on the angle the row currently
        // shows.
        bt.setTag(position);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _app.addstackBform();
                _app.setAngle((Integer) view.getTag(), Math.PI / 2);
                Angle p = _app.angles.get((Integer) view.getTag());
                // Finds the value field through the button's direct parent, so the button and the
                // field must share the same parent view in angle_row.
                TextView t2 = (TextView) ((View) view.getParent()).findViewById(R.id.editAngleValue);
                t2.setText(p.getStrValue());
                _app.linkAndsaveBform();
                _parent.onChangeItemMeasures();
            }
        });

        // помощник 270
        Button bt2 = (Button) spinView.findViewById(R.id.button_set270ang);
        bt2.setTag(position);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _app.addstackBform();
                _app.setAngle((Integer) view.getTag(), 3 * Math.PI / 2);
                Angle p = _app.angles.get((Integer) view.getTag());
                TextView t2 = (TextView) ((View) view.getParent()).findViewById(R.id.editAngleValue);
                t2.setText(p.getStrValue());
                _app.linkAndsaveBform();
                _parent.onChangeItemMeasures();
            }
        });

        return spinView;
    }

}
