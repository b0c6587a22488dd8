/*
 * Screen for editing a calculation: one list shows the calculation's positions from the shared
 * NMRApplication, another shows the catalogue of components, and two text fields hold a quantity
 * and a unit price. Picking a position loads its values into the fields and lets Done or Apply
 * overwrite it. Picking a component prices the fields from the catalogue and lets Done or the
 * insert button add a new position. fl_reg records which list was tapped last, and so which of the
 * two actions goEdit runs. After each change, onChangecalc reloads the positions through
 * updateCalculaction, clears the fields and recomputes the total.
 */
package ru.normevio.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class CalculationActivity extends Activity {
    protected ListView _listView;
    protected ListView _compView;

    /**
     * 0 before any tap, 1 after a position was tapped (goEdit applies), 2 after a component was
     * tapped (goEdit inserts).
     */
    protected int fl_reg = 0;

    NMRApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calculation_layout);

        app = (NMRApplication) getApplication();

        fl_reg = 0;

        ////////////// LIST CALCVIEW
        _listView = (ListView) findViewById(R.id.listCalculation);
        if (app != null) {
            try {
                app.updateCalculaction();
                EditText tv = (EditText) findViewById(R.id.textTotal);

                _listView.setAdapter(app.adapter_calc);

                // With more than one position, the second row is preselected and the total sums
                // every position regardless of status, unlike onChangecalc, which skips positions
                // whose status is not 0.
                if(app.calculaction.size() > 1) {
                    app.adapter_calc.selectedPosition = 1;
                    _listView.setSelection(1);

                    double total = 0.0;
                    for (int i = 0; i < app.calculaction.size(); i++)
                        total = total + app.calculaction.get(i).getvalPrice();


                    tv.setText(String.format("%1.1f ", total) + getResources().getString(R.string.cap_curr));
                }
                else
                    tv.setText("0" + getResources().getString(R.string.cap_curr));
            } catch (Exception e) {
            }
        }

        final EditText ed = (EditText) findViewById(R.id.editKol);
        ed.setText(" ");
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The Done key runs goEdit; returning false leaves the event unconsumed, so the
                // default Done handling still runs.
                if(actionId ==  EditorInfo.IME_ACTION_DONE) goEdit();
                return false;
            }
        });

        final EditText ed2 = (EditText) findViewById(R.id.editPrice);
        ed2.setText(" ");
        ed2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId ==  EditorInfo.IME_ACTION_DONE) goEdit();
                return false;
            }
        });

        this._listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                app.adapter_calc.selectedPosition = position;
                fl_reg = 1;

                // Only positions with typepos 1 copy their values into the fields: Sp for typecomp
                // 1, otherwise Lp, plus the unit price. Other positions are selected but leave the
                // fields as they were.
                if(app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).getTypepos() == 1) {
                    final EditText ed = (EditText) findViewById(R.id.editKol);
                    if (app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).getTypecomp() == 1)
                        ed.setText(Double.toString(app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).getSp()).replace(',', '.'));
                    else
                        ed.setText(Double.toString(app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).getLp()).replace(',', '.'));

                    final EditText ed2 = (EditText) findViewById(R.id.editPrice);
                    ed2.setText(app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).getSPrice());
                }

                _listView.setSelection(position);
                // Redraws the rows so the adapter moves its highlight to the new selectedPosition.
                _listView.invalidateViews();
            }
        });


        ////////////// EDITVIEW
        _compView = (ListView) findViewById(R.id.listCalcComp);
        _compView.setAdapter(app.adapter_comp);

        // Preselects the first component so an insert has a valid catalogue index.
        if(app.adapter_comp.objects.size() > 0) {
            _compView.setSelection(0);
            app.adapter_comp.selectedPosition = 0;
        }

        _compView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A component tap clears the quantity and fills the price from the catalogue, then
                // sets fl_reg to 2 so the next Done inserts.
                app.adapter_comp.selectedPosition = position;

                final EditText ed = (EditText) findViewById(R.id.editKol);
                ed.setText("");

                final EditText ed2 = (EditText) findViewById(R.id.editPrice);
                ed2.setText(app.adapter_comp.objects.get(app.adapter_comp.selectedPosition).getPrice());

                fl_reg = 2;

                _compView.setSelection(position);
                _compView.invalidateViews();
            }
        });
    }

    /**
     * Runs only when both fields hold text; afterwards fl_reg is 1, so a later Done edits the
     * selected position instead of inserting again.
     */
    public void goEdit(){

        final EditText ed = (EditText) findViewById(R.id.editKol);
        final EditText ed1 = (EditText) findViewById(R.id.editPrice);

        if (ed.getText().toString().length() > 0 && ed1.getText().toString().length() > 0) {
            if(fl_reg == 1) btnApply();
            if(fl_reg == 2) btnInsert();
            fl_reg = 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads positions and the total each time the screen comes to the front.
        onChangecalc();
    }

    /**
     * Reloads the positions, clears both fields and totals only positions with status 0, e.g.
     * prices 10.0 and 5.5 with the second marked deleted show "10.0 " plus the currency caption.
     */
    public void onChangecalc(){

        try{
            app.updateCalculaction();
            final EditText ed = (EditText) findViewById(R.id.editKol);
            ed.setText("");
            final EditText ed2 = (EditText) findViewById(R.id.editPrice);
            ed2.setText("");
            final EditText tv = (EditText) findViewById(R.id.textTotal);
            double total = 0.0;
            for(int i=0;i<app.calculaction.size();i++)
                if(app.calculaction.get(i).getStatus() == 0)
                    total = total + app.calculaction.get(i).getvalPrice();

            tv.setText(String.format("%1.1f ",total) + getResources().getString(R.string.cap_curr));
            app.adapter_calc.notifyDataSetChanged();
        }
        catch(Exception e){}
        // Runs even when the reload above failed, so the list redraws either way.
        _listView.invalidateViews();

    }

    public void btnInsert(){
        final EditText ed = (EditText) findViewById(R.id.editKol);
        final EditText ed1 = (EditText) findViewById(R.id.editPrice);

        if(ed.getText().toString().length() > 0 && ed1.getText().toString().length() > 0) {

            final double Lp = Double.parseDouble(ed.getText().toString());
            final double price = Double.parseDouble(ed1.getText().toString());

            // Inserting needs at least one catalogue component to take the selected one from.
            if(app.adapter_comp.objects.size() <= 0){
                Toast.makeText(this,getString(R.string.war_itemcomp), Toast.LENGTH_LONG).show();
                return;
            }

            // A zero or negative quantity is refused with a warning; otherwise the selected
            // component is added with the typed quantity and price, and the last row becomes the
            // selection.
            if(Lp > 0.0) {
                app.addCalcPosition(app.adapter_comp.objects.get(app.adapter_comp.selectedPosition), Lp, price);
                app.adapter_calc.selectedPosition = app.adapter_calc.getCount() - 1;
                onChangecalc();
                Toast.makeText(this,getString(R.string.war_insertsusecc), Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this,getString(R.string.war_kolcalc), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Overwrites the selected position with the typed values; each failing check (empty list, no
     * selection, empty field, quantity not above zero) ends in a warning toast instead.
     */
    public void btnApply(){
        if(app.adapter_calc.objects.size() > 0) {
            if (app.adapter_calc.selectedPosition > -1) {

                final EditText ed = (EditText) findViewById(R.id.editKol);
                final EditText ed1 = (EditText) findViewById(R.id.editPrice);

                if(ed.getText().toString().length() > 0 && ed1.getText().toString().length() > 0) {

                    final double Lp = Double.parseDouble(ed.getText().toString());
                    final double price = Double.parseDouble(ed1.getText().toString());

                    if(Lp > 0) {
                        // The quantity goes to Sp for typecomp 1 and to Lp otherwise, matching
                        // which quantity getvalPrice multiplies.
                        if(app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).getTypecomp() == 1)
                            app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).setSp(Lp);
                        else
                            app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).setLp(Lp);

                        app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).setPrice(price);
                        // Encodes the changed list before onChangecalc reloads the positions.
                        app.encodeCalcToStr();
                        onChangecalc();
                        Toast.makeText(this,getString(R.string.war_editsusecc), Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this,getString(R.string.war_kolcalc), Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(this,getString(R.string.war_kolcalc), Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this,getString(R.string.war_editcalc), Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this,getString(R.string.war_editcalc), Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the insert, apply and delete buttons by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageInsertcalc:
            {
                btnInsert();
                break;
            }

            case R.id.buttonApply:
            {
                btnApply();
                break;
            }

            case R.id.imagedeletecalc:
            {
                if(app.adapter_calc.objects.size() > 0) {
                    if (app.adapter_calc.selectedPosition > -1) {

                        // Only positions with an id above 8 can be deleted; others get a warning
                        // toast.
                        if(app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).getId() > 8) {

                            // Deleting marks status 1 instead of removing the row, so it stays in
                            // the list but drops out of the total computed by onChangecalc;
                            // nothing is removed, so the selection returns to the first row.
                            app.adapter_calc.objects.get(app.adapter_calc.selectedPosition).setStatus(1);
                            app.adapter_calc.selectedPosition = (app.adapter_calc.objects.size() > 0) ? 0 : -1;
                            app.encodeCalcToStr();
                            onChangecalc();
                            Toast.makeText(this,getString(R.string.war_deletesusecc), Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this,getString(R.string.war_delcalc), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }

    }

    /**
     * dialog_style 1 uses the default dialog theme and any other value the dark style; the single
     * OK button only closes the dialog.
     */
    public void showAllert(String Message){

        AlertDialog.Builder builder = null;
        if(app.dialog_style == 1)
            builder = new AlertDialog.Builder(this);
        else
            builder = new AlertDialog.Builder(this,R.style.DarkServerAlertDialog);

        builder.setTitle(R.string.cap_error)
                .setMessage(Message)
                .setCancelable(false)
                .setPositiveButton(R.string.cap_Ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                return;
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
