/*
 * Screen for drawing and editing a temporary contour on a LineScallingAxes chart, with the contour
 * data held by NMRApplication. onCreate builds the base and temporary contours and draws the
 * temporary one. Toolbar clicks then switch the chart's mode, clear or rebuild the temporary
 * contour, or encode it once it has at least three points. A scale dialog reads a length from the
 * user, zooms the temporary contour by it and redraws. Each tool switch updates the button icons
 * so only the chosen tool shows as on.
 */
package ru.normevio.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

public class MeasuresActivity extends Activity
{
    /**
     * Application object, cast once in onCreate and used by every handler for contours, ruler
     * measures and dialog style.
     */
    protected NMRApplication app;
    private int widthOfscreen=0,heightOfScreen=0;
	private Spinner _spinnerfrom,_spinnerto;
	private int _curent_i=0,_curent_j=0;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    static final private int DIALSCALE = 1;
	/**
	 * Current chart mode passed to setMode and drawOnImage: 0 ruler, 1 edit dot (the starting
	 * mode), 2 new contour, 3 insert dot, 4 delete dot. The paired _addmode is 3 for delete, 2 for
	 * insert and 0 otherwise.
	 */
	private int _rezh=1;
	private int _addmode=0;
	LineScallingAxes _iView;

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measures_layout);
        app=(NMRApplication)getApplication();
        // If reading the display metrics fails, width and height stay 0, and the chart is then
        // drawn neither here nor on cancel.
        DisplayMetrics dm = new DisplayMetrics();
        try{
            getWindowManager().getDefaultDisplay().getMetrics(dm);
          	} catch(Exception e) {}
        widthOfscreen=dm.widthPixels;
        heightOfScreen=dm.heightPixels;
        // Both contours are built before drawing, since drawOnImage takes app.tempcontour.
        app.buildBaseContour();
        app.buildTempContour();
    	if(widthOfscreen>0&&heightOfScreen>0)
	    {
          _iView=(LineScallingAxes)findViewById(R.id.chart);
        	     
  	      if(_iView!=null)
  		   _iView.drawOnImage(app,app.tempcontour,_rezh);
        
    	}
    	
    }
    /**
     * Turns every tool icon off; each tool case calls it and then switches its own icon on.
     */
    private void resetCheck()
    {
    	((ImageButton) findViewById(R.id.imageButtonRuler)).setImageResource(R.drawable.ruler_off);
    	((ImageButton) findViewById(R.id.imageButtonNewContour)).setImageResource(R.drawable.new_contour_off);
    	((ImageButton) findViewById(R.id.imageButtonEditDot)).setImageResource(R.drawable.move_dot_off);
    	((ImageButton)findViewById(R.id.imageButtonDeleteDot)).setImageResource(R.drawable.delete_dot_off);
    	((ImageButton)findViewById(R.id.imageButtonInsertDot)).setImageResource(R.drawable.insert_dot_off);
	   		
    }

    public void onClick(View v)
    {
	  switch(v.getId()) 
      {
	    // Ruler mode drops earlier ruler measurements and redraws the chart with mode 0 instead of
	    // only calling setMode.
	    case R.id.imageButtonRuler:
		  app.measures_ruler.clear();
		  resetCheck();
		  ((ImageButton) findViewById(R.id.imageButtonRuler)).setImageResource(R.drawable.ruler_on);
		  _rezh=0;
		  _addmode=0;
          ((LineScallingAxes)findViewById(R.id.chart)).drawOnImage(app,app.tempcontour,_rezh);
	      Toast.makeText(this, getString(R.string.cap_measure_ruler),Toast.LENGTH_LONG).show();

		  break;
		case R.id.imageButtonZoom:
			this.showDialog(DIALSCALE);
			break;
  	    case R.id.imageButtonNewContour:
  	    	resetCheck();
  	    	_rezh=2;
	    	_addmode=0;
  	        ((LineScallingAxes)findViewById(R.id.chart)).setMode(_rezh);
	    	((ImageButton) findViewById(R.id.imageButtonNewContour)).setImageResource(R.drawable.new_contour_on);
	    	Toast.makeText(this, getString(R.string.cap_measure_newcontour),Toast.LENGTH_LONG).show();
  	    	
  	       break;
  	    case R.id.imageButtonEditDot:
  	    	_rezh=1;
  	    	_addmode=0;
  	    	resetCheck();
  	    	((ImageButton) findViewById(R.id.imageButtonEditDot)).setImageResource(R.drawable.move_dot_on);
            ((LineScallingAxes)findViewById(R.id.chart)).setMode(_rezh);
            Toast.makeText(this, getString(R.string.cap_measure_movedot),Toast.LENGTH_LONG).show();

  	       break;
  	    case R.id.imageButtonDeleteDot:
  	    	resetCheck();
  	    	((ImageButton)findViewById(R.id.imageButtonDeleteDot)).setImageResource(R.drawable.delete_dot_on);
  	        _rezh=4;
	    	_addmode=3;
  	        ((LineScallingAxes)findViewById(R.id.chart)).setMode(_rezh);
	    	Toast.makeText(this, getString(R.string.cap_measure_deletedot),Toast.LENGTH_LONG).show();

  	       break;
    	case R.id.imageButtonInsertDot:
  	    	resetCheck();
  	    	((ImageButton)findViewById(R.id.imageButtonInsertDot)).setImageResource(R.drawable.insert_dot_on);
  	        _rezh=3;
	    	_addmode=2;
  	        ((LineScallingAxes)findViewById(R.id.chart)).setMode(_rezh);
	    	Toast.makeText(this, getString(R.string.cap_measure_insertdot),Toast.LENGTH_LONG).show();

  	       break;
    	// Clear empties the ruler measurements and the points of the first temporary contour, then
    	// redraws.
    	case R.id.imageButtonClear:
	      app.measures_ruler.clear();
	      app.tempcontour.get(0).contour.clear();
          ((LineScallingAxes)findViewById(R.id.chart)).drawOnImage(app,app.tempcontour,_rezh);
	      Toast.makeText(this, getString(R.string.cap_measure_clear),Toast.LENGTH_LONG).show();
  	       break;
    	case R.id.imageButtonUpdateDraft:
    		// Encoding needs more than two points, so a contour of 3 or more is encoded and
    		// redrawn; 2 or fewer only shows the error toast.
    		if(app.tempcontour.get(0).contour.size()>2)
    		{
    		  app.encodeTempContour();
    		  
              ((LineScallingAxes)findViewById(R.id.chart)).drawOnImage(app,app.tempcontour,_rezh);
              Toast.makeText(this, getString(R.string.cap_measure_save),Toast.LENGTH_LONG).show();

    		}
    		else
    			Toast.makeText(this, getString(R.string.cap_measure_save_error),Toast.LENGTH_LONG).show();
    		
  	        break;
    	case R.id.imageButtonCancelDraft:
		      app.measures_ruler.clear();
		      // The temporary contour is rebuilt and redrawn only when the screen size is known,
		      // while ruler measurements are cleared either way.
		      if(widthOfscreen>0&&heightOfScreen>0)
			  {
  		       app.buildTempContour();
               ((LineScallingAxes)findViewById(R.id.chart)).drawOnImage(app,app.tempcontour,_rezh);
			  }
		      Toast.makeText(this, getString(R.string.cap_measure_cancel),Toast.LENGTH_LONG).show();

  	        break;
    	case R.id.imageButtonExit:
    		  app.measures_ruler.clear();
      		  finish();
	    
			break;
   	  }
    } 
    
    @Override
    public Dialog onCreateDialog(int id) 
    {
        AlertDialog.Builder builder;
        // A dialog_style of 1 uses the default alert theme; any other value uses
        // DarkServerAlertDialog.
        if (app.dialog_style == 1)
        { 
           builder = new AlertDialog.Builder(this);
        }
        else
           builder = new AlertDialog.Builder(this, R.style.DarkServerAlertDialog);
        LayoutInflater inflater = getLayoutInflater();        	
        switch (id) 
        {
           case DIALSCALE:{
            final View view = inflater.inflate(R.layout.dialog_scale, null);
            EditText ed = (EditText) view.findViewById(R.id.sideab);
            // Two decimals with any comma turned into a dot, so the text parses back with
            // Double.parseDouble in locales that use a decimal comma; for example 12,50 becomes
            // 12.50.
            ed.setText(String.format("%1.2f",app.GetABTempContour()).replace(',','.'));
            builder.setView(view)
            .setPositiveButton(R.string.cap_Ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {    
                    EditText ed = (EditText) view.findViewById(R.id.sideab);
					// Empty input does nothing and text that is not a number shows the error
					// alert; otherwise the contour is zoomed by the value and redrawn with mode
					// 0, then setMode restores the current tool's mode.
					if(ed.getText().toString()!=null&&ed.getText().toString().length()>0)
					{
					  double sA;
					  try { sA=Double.parseDouble(ed.getText().toString()); }
					  catch (NumberFormatException e) { showAllert(getString(R.string.cap_error_message1)); return; }
					  app.ZoomTempContour(sA);
					  ((LineScallingAxes)findViewById(R.id.chart)).drawOnImage(app,app.tempcontour,0);
			          ((LineScallingAxes)findViewById(R.id.chart)).setMode(_rezh);
					  					
					}
                }
            })
            .setNegativeButton(R.string.cap_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                      
                }
            });
           }break;	
       }
            // For an id other than DIALSCALE the builder is created with no content set.
            return builder.create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        // showDialog reuses the dialog it created first, so the field is refilled here each time
        // it opens to show the current value.
        super.onPrepareDialog(id, dialog);
        View v = dialog.findViewById(R.id.relative_dlg);
        switch (id) 
        {
           case DIALSCALE:
           {
        	  ((EditText)v.findViewById(R.id.sideab)).setText(String.format("%1.2f",app.GetABTempContour()).replace(',','.'));   
          }break;	
       }
    }
    
    /**
     * Shows a non-cancelable error dialog whose OK button only closes it, themed by the same
     * dialog_style rule.
     */
    public void showAllert(String Message)
    {
        AlertDialog.Builder builder1;
        if(app.dialog_style==1)
         builder1 = new AlertDialog.Builder(this);
        else 
         builder1 = new AlertDialog.Builder(this,R.style.DarkServerAlertDialog);         
         builder1.setTitle(R.string.cap_error).setMessage(Message)
                .setCancelable(false)
                .setPositiveButton(R.string.cap_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        
                    }
                });
                 
          AlertDialog alert = builder1.create();
          alert.show();
    }

}
