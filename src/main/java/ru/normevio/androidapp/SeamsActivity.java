/*
 * Screen for choosing how seams are laid on the current order's shape. Two spinners edit the
 * shared seam settings in NMRApplication, and every change saves them and then rebuilds and
 * redraws the contours. All state (seamtype, the adapters, the display flags, currentzakaz and
 * nmrconstr) lives in the application object; the activity only reads and writes it. onChangeSeams
 * first rebuilds the contours, then reads areas, perimeters and the angle count from the native
 * constructor into text views. Two image buttons toggle dimension and grid display, and each
 * toggle triggers a redraw.
 */
package ru.normevio.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SeamsActivity extends Activity {
    protected NMRApplication app;
    /**
     * Screen size in pixels, taken in onCreate. A value of zero means the size is unknown, and
     * onChangeSeams then skips drawing.
     */
    private int widthOfscreen=0;
    private int heightOfScreen=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seams_layout);
        app=(NMRApplication)getApplication();
        // The toggle icons are set to match the stored flags before any listener is attached.
        setDim();
        setNet();
        DisplayMetrics dm = new DisplayMetrics();
        // If reading the metrics throws, dm keeps its default zero width and height, so drawing is
        // skipped later.
        try  {	getWindowManager().getDefaultDisplay().getMetrics(dm);
        }catch(Exception e) {
        }
        widthOfscreen  =dm.widthPixels;
        heightOfScreen = dm.heightPixels;
        Spinner spinner2 = (Spinner) findViewById(R.id.spinner_seamdir);
        spinner2.setAdapter(app.adapter_seamdir);
        // The stored typeval is used directly as the spinner position, so item positions must map
        // one-to-one onto typeval values.
        spinner2.setSelection(app.seamtype.getTypeval());
        spinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position becomes the new typeval. The settings are then saved through
                // linkAndsaveBform before the screen is recomputed.
                app.seamtype.setTypeval(position);
                app.linkAndsaveBform();
                onChangeSeams();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {  }
        } );
        Spinner spinner22 = (Spinner) findViewById(R.id.spinner_seamsides);
        spinner22.setAdapter(app.adapter_seamside);
        // спинер крайий элеиент если изменилось число углов
        if(app.adapter_seamside.getCount()>app.seamtype.getBaseangle())
            spinner22.setSelection(app.seamtype.getBaseangle());
        else spinner22.setSelection(0);
        spinner22.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                app.seamtype.setBaseangle(position);
                app.linkAndsaveBform();
                onChangeSeams();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {  }
        } );
    }

    @Override
    public void onResume(){
        super.onResume();
        // Recomputing here means the screen reflects any changes made on other screens when it
        // comes back into view.
        onChangeSeams();
    }

    public void onChangeSeams(){
        try {
            // The four build calls run before any value is read from nmrconstr, so the numbers
            // shown below match the current settings.
            app.buildBaseContour();
            app.buildShapeContour();
            app.buildSeampoint();
            app.buildSeamsContour();
            // Without a current order the builds still run, but no field is updated and nothing is
            // drawn.
            if(app.currentzakaz!=null) {
                TextView tv=(TextView)findViewById(R.id.textAngles);
                // When steps equals "4159", the angle count is shown as 0 and the curve field
                // shows the full perimeter instead of the curved part. A null steps value throws,
                // and the exception ends in the error toast.
                if(app.currentzakaz.getSteps().compareTo("4159")==0){
                    tv.setText(String.format("%d",0));
                }else {
                    tv.setText(String.format("%d", app.nmrconstr.getAngCount()));
                }
                tv=(TextView)findViewById(R.id.textSform);
                tv.setText(String.format("%1.2f", app.getPayAbleArea() ));
                tv=(TextView)findViewById(R.id.textPform);
                tv.setText(String.format("%1.2f", app.nmrconstr.getPerimeterFigure() ));
                tv=(TextView)findViewById(R.id.textCurve);
                if(app.currentzakaz.getSteps().compareTo("4159")==0) {
                    tv.setText(String.format("%1.2f", app.nmrconstr.getPerimeterFigure()));
                }else {
                    tv.setText(String.format("%1.2f", app.nmrconstr.getPerimeterCurves()));
                }
                tv=(TextView)findViewById(R.id.textCuts);
                tv.setText(String.format("%1.2f", app.nmrconstr.getPerimeterCuts() ));
                // After each rebuild the spinners are re-synced with seamtype, using the same
                // bounds check as onCreate.
                Spinner spinner2 = (Spinner) findViewById(R.id.spinner_seamdir);
                spinner2.setSelection(app.seamtype.getTypeval());
                Spinner spinner22 = (Spinner) findViewById(R.id.spinner_seamsides);
                if(app.adapter_seamside.getCount()>app.seamtype.getBaseangle())
                    spinner22.setSelection(app.seamtype.getBaseangle());
                else spinner22.setSelection(0);
                if(widthOfscreen>0 && heightOfScreen>0){
                    // fl_viewseam is true only while drawOnImage runs; the value 10 is passed
                    // through to the drawing call unchanged.
                    app.fl_viewseam=true;
                    LineScallingAxes _iView = (LineScallingAxes)findViewById( R.id.chart );
                    if(_iView!=null){
                        _iView.drawOnImage(app, app.seamscontour,10);
                    }
                    app.fl_viewseam=false;
                }
            }
        }
        catch(Exception ee){
            // Any exception from building, reading or drawing becomes a long toast with the orders
            // error text, and the activity stays open.
            Toast.makeText(this, getString(R.string.cap_error_orders), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the grid icon that matches the shared fl_net flag.
     */
    protected void setNet(){
        ImageButton ib=(ImageButton)findViewById(R.id.imageNet);
        if(app.fl_net){
            ib.setImageResource(R.drawable.netenable);
        }else{
            ib.setImageResource(R.drawable.netdisable);
        }
    }

    /**
     * Shows the dimensions icon that matches the shared fl_lenght flag.
     */
    protected void setDim(){
        ImageButton ib=(ImageButton)findViewById(R.id.imageDim);
        if(app.fl_lenght){
            ib.setImageResource(R.drawable.dim_enable);
        }else{
            ib.setImageResource(R.drawable.dim_disable);
        }
    }

    /**
     * Each button flips its shared flag, updates its own icon and then rebuilds and redraws.
     * Because the flags live in the application, the change persists across screens.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageDim: // нажатка на размеры
                app.fl_lenght=!app.fl_lenght;
                setDim();
                onChangeSeams();
                break;
            case R.id.imageNet: // нажатка на сетку
                app.fl_net=!app.fl_net;
                setNet();
                onChangeSeams();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.seams_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_exit:
                // The exit item ends the whole process rather than just this activity; finalizers
                // are run first.
                System.runFinalization();
                System.exit(0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
