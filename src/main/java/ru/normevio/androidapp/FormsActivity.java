/*
 * Lets the user add, edit and delete the shapes held in app.shapes through one dialog per shape
 * kind, and redraws a chart after each change. onClick sets _curentform and app.fl_editform and
 * calls showDialog. onCreateDialog inflates the form, PrepareCreate wires Ok to SetData, and
 * onPrepareDialog fills the form from app.currentshape only in edit mode. SetData hands off to a
 * Set method that parses and checks the fields, updates app.currentshape or appends a new Shape,
 * then calls linkAndsaveBform, buildShapes and onChangeItem. SetData and prepareForm branch on
 * _curentform rather than on the dialog id, so it must match the open dialog.
 */
package ru.normevio.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FormsActivity extends Activity {
	
	/**
	 * Screen size in pixels, read in onCreate. Both stay 0 if reading the metrics fails, and
	 * onChangeItem then skips drawing the chart.
	 */
	private int widthOfscreen = 0, heightOfScreen = 0;
	/**
	 * Application object fetched in onCreate and again in onChangeItem. It holds shapes,
	 * currentshape, the edit flag and the display flags that every method here reads or writes.
	 */
	protected NMRApplication app;
	/**
	 * Dialog ids passed to showDialog. The same values are stored in _curentform to pick the Set
	 * and Prepare methods for the open form.
	 */
	private final int IDD_RECTANGLE=1;
    private final int IDD_SEGMENT=2;
    private final int IDD_CUT=3;
    private final int IDD_DELANG=4;
    private final int IDD_ROUNDANG=5;
    private final int IDD_NEWPOINT=6;
    private final int IDD_NEWLEVEL=7;
    private final int IDD_CIRCLE=8;
    private final int IDD_ELLIPSE=9;
    static final int IDD_NEWLEVEL_PP=10;
    /**
     * Form kind currently in use, one of the IDD_ values. It is set in onClick before showDialog
     * and again inside onCreateDialog.
     */
    public int _curentform=IDD_RECTANGLE;
    /**
     * Read only when a new level shape is created. Nothing in this class assigns these two fields
     * beyond their initial 0.
     */
    public int new_level_first_point = 0;	// первая точка разрыва
    public int new_level_end_point = 0;		// вторая точка разрыва
    
	@SuppressWarnings("deprecation")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.forms_layout);
			
			// The cast must come before setNet and setDim, which read flags from app.
			app=(NMRApplication)getApplication();
			setNet();
			setDim();
			// The list adapter is built over the list returned by getShapes. onChangeItem calls
			// notifyDataSetChanged on it after every edit.
			ArrayList<Shape> data=app.getShapes();
	        ListView listView = (ListView) findViewById(R.id.listShapes);
	        ShapesAdapter adapter=new ShapesAdapter(getApplicationContext(), data);
	        listView.setAdapter(adapter);
	        
	        // A tap only records the row in the adapter's selectedPosition and refreshes the rows.
	        // The Edit and Delete branches of onClick read that field and treat a negative value
	        // as no selection.
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	            {
	              ListView listView = (ListView) findViewById(R.id.listShapes);
	                ShapesAdapter adapter=(ShapesAdapter)listView.getAdapter();
	                adapter.selectedPosition=position;
	            	adapter.notifyDataSetChanged();
	            }
		    });
	        
			// If getMetrics throws, dm keeps its zero fields. widthOfscreen and heightOfScreen
			// then stay 0, and onChangeItem never draws the chart.
			DisplayMetrics dm = new DisplayMetrics();
			try {
				getWindowManager().getDefaultDisplay().getMetrics(dm);
			} catch (Exception ignored) {
			}
			widthOfscreen = dm.widthPixels;
			heightOfScreen = dm.heightPixels;
			
		}
	    /**
	     * Shows the enabled or disabled net icon according to app.fl_net. It is called at start
	     * and after each toggle in onClick.
	     */
	    protected void setNet()
	    {
	    	ImageButton ib=(ImageButton) findViewById(R.id.imageNet);
	    	if (app.fl_net)ib.setImageResource(R.drawable.netenable);
	    	else ib.setImageResource(R.drawable.netdisable);
	    }
	    
	    /**
	     * Same as setNet but for app.fl_lenght and the dim icon.
	     */
	    protected void setDim()
	    {
	    	ImageButton ib=(ImageButton) findViewById(R.id.imageDim);
	    	if (app.fl_lenght)ib.setImageResource(R.drawable.dim_enable);
	    	else ib.setImageResource(R.drawable.dim_disable);
	    }
	    
	    /**
	     * The managed-dialog mechanism calls this only the first time showDialog is used with an
	     * id. Later calls with that id reuse the built Dialog and run only onPrepareDialog, so the
	     * views and listeners wired here stay with that dialog from then on.
	     */
	    @Override
	    public Dialog onCreateDialog(int id) 
	    {
	    	AlertDialog.Builder builder;
	    	// A dialog_style of 1 uses the default theme, and any other value uses the
	    	// DarkServerAlertDialog style, the same choice showAllert makes.
	    	if (app.dialog_style==1) builder = new AlertDialog.Builder(this);
	    	else builder = new AlertDialog.Builder(this,R.style.DarkServerAlertDialog);
	    	LayoutInflater inflater = this.getLayoutInflater();
	    	// Assigned before PrepareCreate, because PrepareCreate picks the form-specific
	    	// listeners from _curentform.
	    	_curentform=id;
			switch (id)
			{
			case IDD_RECTANGLE:
				PrepareCreate(builder,inflater.inflate(R.layout.forms_1, null));
				break;
			case IDD_SEGMENT:
				PrepareCreate(builder,inflater.inflate(R.layout.forms_segment, null));
				break;
			case IDD_CUT:
				PrepareCreate(builder,inflater.inflate(R.layout.forms_cut, null));
			break;
			case IDD_DELANG:
				PrepareCreate(builder,inflater.inflate(R.layout.forms_delang, null));
			break;
			case IDD_ROUNDANG:
				PrepareCreate(builder,inflater.inflate(R.layout.forms_roundang, null));
			break;
			case IDD_NEWPOINT:
				PrepareCreate(builder,inflater.inflate(R.layout.forms_newdot,null));
			break;
			case IDD_NEWLEVEL:
				PrepareCreate(builder,inflater.inflate(R.layout.forms_newlevel, null));
			break;
			case IDD_CIRCLE:
				PrepareCreate(builder,inflater.inflate(R.layout.forms_circle, null));
			break;
			case IDD_ELLIPSE:
				PrepareCreate(builder,inflater.inflate(R.layout.forms_ellipse, null));
			break;
			// Shares the forms_newlevel layout with IDD_NEWLEVEL. The two differ only in which Set
			// and Prepare method handles the form.
			case IDD_NEWLEVEL_PP:
				PrepareCreate(builder,inflater.inflate(R.layout.forms_newlevel, null));
			break;
			// An unknown id reaches create() with no view and no buttons, which gives an empty
			// dialog.
			default:
				break;
			}
			return builder.create();
	    }
	    
	    /**
	     * Attaches Ok and Cancel, then the per-form listeners that swap the preview picture. For
	     * every form except the two level forms it also links the angle text box to the angle
	     * spinner. Ok passes this same inflated view to SetData, so the values read are the ones
	     * in this dialog. Cancel only closes the dialog.
	     */
	    protected void PrepareCreate(AlertDialog.Builder builder,final View view)
	    {
	    	builder.setView(view).setPositiveButton(R.string.cap_Ok, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {  	     			
	    			SetData(view);
	    		}
	    		})
	    		.setNegativeButton(R.string.cap_cancel, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    			}
	    		});
	    	
	    	// Each circle radio shows its own form7 picture. SetCircle reads the chosen radio back
	    	// as typeshift 0 to 3.
	    	if (_curentform==IDD_CIRCLE)
	    	{
	    		
		    	RadioButton rb=(RadioButton)view.findViewById(R.id.radioType1);
		    	rb.setOnClickListener(new View.OnClickListener() 
				{
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePicCircle);
		    			im.setImageResource(R.drawable.form7_1);
		    		}
		    	});
		    	
		    	RadioButton rb2=(RadioButton)view.findViewById(R.id.radioType2);
		    	rb2.setOnClickListener(new View.OnClickListener() 
				{
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePicCircle);
		    			im.setImageResource(R.drawable.form7_2);
		    		}
		    	});
		    	
		    	RadioButton rb3=(RadioButton)view.findViewById(R.id.radioType3);
		    	rb3.setOnClickListener(new View.OnClickListener() 
				{
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePicCircle);
		    			im.setImageResource(R.drawable.form7_3);
		    		}
		    	});
		    	
		    	RadioButton rb4=(RadioButton)view.findViewById(R.id.radioType4);
		    	rb4.setOnClickListener(new View.OnClickListener() 
				{
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePicCircle);
		    			im.setImageResource(R.drawable.form7_4);
		    		}
		    	});
	    	}
	    	
	    	// Inside and outside both show form2_2. The cut choice shows form2_1 or form2_3,
	    	// depending on the checkOrto box.
	    	if (_curentform==IDD_RECTANGLE)
	    	{
	    		RadioButton rb=(RadioButton)view.findViewById(R.id.radioin);
		    	rb.setOnClickListener(new View.OnClickListener() 
				{
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePic);
		    			im.setImageResource(R.drawable.form2_2);
		    		}
		    	});	
		    	RadioButton rb2=(RadioButton)view.findViewById(R.id.radioout);
		    	rb2.setOnClickListener(new View.OnClickListener() 
				{
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePic);
		    			im.setImageResource(R.drawable.form2_2);
		    		}
		    	});	
		    	
		    	RadioButton rb3=(RadioButton)view.findViewById(R.id.radioCut);
		    	rb3.setOnClickListener(new View.OnClickListener() 
				{
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePic);
		    			CheckBox chb=(CheckBox)view.findViewById(R.id.checkOrto);
		    			if (chb.isChecked())
		    			{
		    				im.setImageResource(R.drawable.form2_1);		
		    			} else im.setImageResource(R.drawable.form2_3);
		    		}
		    	});	
		    	
		    	// Toggling the box switches between form2_1 and form2_3, whichever radio is
		    	// chosen.
		    	CheckBox chb=(CheckBox)view.findViewById(R.id.checkOrto);
		    	chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		    	{
		    		public void onCheckedChanged(CompoundButton compoundButton,boolean isChecked) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePic);
		    			if (isChecked)
		    			{
		    				im.setImageResource(R.drawable.form2_1);
		    			} else im.setImageResource(R.drawable.form2_3);
		    		}
		    	});	    	
	    	}
    		
	    	// The ellipse radios map to the pictures form9_1 to form9_3. SetEllipse reads them
	    	// back as type 0 to 2.
	    	if (_curentform==IDD_ELLIPSE)
	    	{
	    		RadioButton rb=(RadioButton)view.findViewById(R.id.radioType1);
		    	rb.setOnClickListener(new View.OnClickListener() 
				{
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePicCircle);
		    			im.setImageResource(R.drawable.form9_1);
		    		}
		    	});
		    	
		    	RadioButton rb2=(RadioButton)view.findViewById(R.id.radioType2);
		    	rb2.setOnClickListener(new View.OnClickListener() 
				{
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePicCircle);
		    			im.setImageResource(R.drawable.form9_2);
		    		}
		    	});
		    	
		    	RadioButton rb3=(RadioButton)view.findViewById(R.id.radioType3);
		    	rb3.setOnClickListener(new View.OnClickListener() 
				{
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			ImageView im=(ImageView)view.findViewById(R.id.imagePicCircle);
		    			im.setImageResource(R.drawable.form9_3);
		    		}
		    	});
	    	}
	    	
	    	// The two level forms are left out of the angle wiring. Every other form ties
	    	// editbaseang and spinnerAng together in both directions.
	    	if (_curentform!=IDD_NEWLEVEL && _curentform!=IDD_NEWLEVEL_PP) 
   		{
	    		
    		// Each dialog's own field and spinner, so one dialog's choice never reaches another.
    		final EditText _baseang=(EditText)view.findViewById(R.id.editbaseang);
    		final Spinner _spinnerang=(Spinner)view.findViewById(R.id.spinnerAng);
    		// On the Next action the typed name is upper-cased and looked up. The result is
    		// treated as 1-based, so 1 is subtracted to get a spinner position, and only a
    		// position inside the adapter count is applied. For example, a result of 3 selects
    		// position 2, and a result of 0 gives -1 and is ignored. Returning false leaves the
    		// action to its default handling.
    		_baseang.setOnEditorActionListener(new TextView.OnEditorActionListener()
    		{

    			@Override
    			public boolean onEditorAction(TextView v, int actionId,
    					KeyEvent event) {
    				if(actionId==EditorInfo.IME_ACTION_NEXT)
    				{
    					if (_baseang.getText().toString()!=null && _baseang.getText().toString().length()>0)
    					{
    						int bang=app.searchAngleIndex(_baseang.getText().toString().toUpperCase())-1;
    						if (bang>=0 && bang<_spinnerang.getCount()) _spinnerang.setSelection(bang);
    					}
    				}
    				return false;
    			}
    			
    		});

    		_spinnerang.setAdapter(app.adapter_angles);
    		
    		// Picking a row writes the name for number position+1 back into the text box, so
    		// position 0 shows the name for 1. A selection made through the Next key also ends
    		// here and replaces the typed text with this name.
    		_spinnerang.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() 
    		{
    			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) 
    			{ 
    				_baseang.setText(app.angleNameByNumber(position+1));
    			}
    			@Override
    			public void onNothingSelected(AdapterView<?> parent) 
    			{
    			}              
    		});
   		}

	    }
	    
	    /**
	     * Runs before every showing of a managed dialog. The form is filled from app.currentshape
	     * only when editing, so in add mode the reused dialog keeps whatever was entered last
	     * time.
	     */
	    @Override
	    protected void onPrepareDialog(int id, Dialog dialog) 
	    {
	        super.onPrepareDialog(id, dialog);
	        if (app.fl_editform)
	        {
	        // relative_form1 is passed to the Prepare methods as the root under which they find
	        // each field. prepareForm chooses the method by _curentform, not by id.
	        View view = dialog.findViewById(R.id.relative_form1);
	        prepareForm(view);
	        }
	    }
	    /**
	     * Called from the Ok button with the dialog's view. It sends the view to the Set method
	     * that matches _curentform, and does nothing for other values. A field that is not a
	     * number shows cap_error_message1 instead.
	     */
	    protected void SetData(View view)
	    {
	    	try {
	    	switch (_curentform)
	    	{
	    	case IDD_RECTANGLE:	SetDataRect(view);	    	
		    		break;
	    	case IDD_SEGMENT:	SetDataSegment(view);	    	
	    		break;
	    	case IDD_CUT:	SetDataCut(view);	    	
	    		break;
	    	case IDD_DELANG:	SetDataDelang(view);	    	
	    		break;
	    	case IDD_ROUNDANG:SetRoundang(view);	    	
	    		break;
	    	case IDD_NEWPOINT:	SetNewdot(view);	    	
	    		break;
	    	case IDD_NEWLEVEL:	SetNewlevel(view);	    	
	    		break;
	    	case IDD_CIRCLE: SetCircle(view);	    	
	    		break;
	    	case IDD_ELLIPSE: SetEllipse(view);	    	
	    		break;
	    	case IDD_NEWLEVEL_PP: SetNewlevelPP(view);	    	
	    		break;
	    	}
	    	} catch (NumberFormatException e) { showAllert(getString(R.string.cap_error_message1)); }
	    }
	    /**
	     * Counterpart of SetData for filling a form. Each IDD_ value pairs a Prepare method with
	     * the Set method that stores the same fields.
	     */
	    protected void prepareForm(View view)
	    {
	    	switch (_curentform)
	    	{
	    	case IDD_RECTANGLE:	PrepareRect(view);    	
		    		break;
	    	case IDD_SEGMENT:	PrepareSegment(view);	    	
	    		break;
	    	case IDD_CUT:	PrepareCut(view);	    	
	    		break;
	    	case IDD_DELANG:	PrepareDelang(view);	    	
	    		break;
	    	case IDD_ROUNDANG:	PrepareRoundang(view);	    	
	    		break;
	    	case IDD_NEWPOINT:	PrepareNewdot(view);	    	
	    		break;
	    	case IDD_NEWLEVEL:	PrepareNewlevel(view);	    	
	    		break;
	    	case IDD_CIRCLE:	PrepareCircle(view);	    	
	    		break;
	    	case IDD_ELLIPSE:	PrepareEllipse(view);	    	
	    		break;
	    	case IDD_NEWLEVEL_PP:	PrepareNewlevelPP(view);	    	
	    		break;
	    	}
	    }
	    
	    /**
	     * Reads two sizes, three shifts, an angle name, a count and a type. It saves only when at
	     * least one size and the count are positive; otherwise it shows cap_error_message1 and
	     * changes nothing. Blank fields stay 0. Text that is not a number makes parseDouble or
	     * parseInt throw, and SetData shows the error instead.
	     */
	    protected void SetEllipse(View view)
	    {
	    	double sR1=0,sR2=0,shift1=0,shift2=0,shift3=0;
	    	int baseang=0;
	    	int N=0;
	    	int type=0;
	    	EditText ed=(EditText)view.findViewById(R.id.editsidea);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	sR1=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editsideb);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	sR2=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift1);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	shift1=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	shift2=Double.parseDouble(ed.getText().toString());    	
	    	ed=(EditText)view.findViewById(R.id.editshift3);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	shift3=Double.parseDouble(ed.getText().toString());    	
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	baseang=app.searchAngleIndex(ed.getText().toString().toUpperCase())-1;
	    	if (baseang<0) baseang=0;
	    	ed=(EditText)view.findViewById(R.id.editNdot);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	N=Integer.parseInt(ed.getText().toString());
	    	
	    	// The radios are tested in order, so a later checked one wins. If none is checked,
	    	// type stays 0.
	    	RadioButton rb=(RadioButton)view.findViewById(R.id.radioType1);
	    	if (rb.isChecked())type=0;
	    	rb=(RadioButton)view.findViewById(R.id.radioType2);
	    	if (rb.isChecked())type=1;
	    	rb=(RadioButton)view.findViewById(R.id.radioType3);
	    	if (rb.isChecked())type=2;
	    	
	    	// Example: sides 0 and 5 with count 12 pass, while sides 5 and 5 with count 0 show the
	    	// error.
	    	if (sR1>0 || sR2>0)
	    	{
	    		if (N>0) 
	    		{
	    	// Edit mode changes the selected shape in place and keeps its id, numpik and flag
	    	// type. fl_editform is cleared only here, after a successful save.
	    	if (app.fl_editform)
	    	{
	    		app.currentshape.setBaseangle(baseang);
	    		app.currentshape.setPlace(2);
	    		app.currentshape.setSidea(sR1);
	    		app.currentshape.setSideb(sR2);
	    		app.currentshape.setShift1(shift1);
	    		app.currentshape.setShift2(shift2);
	    		app.currentshape.setShift3(shift3);
	    		app.currentshape.setOrtotst(N);
	    		app.currentshape.setType(type);
	    		app.linkAndsaveBform();
	    		app.buildShapes();
	    		app.fl_editform=false;
	    	} else
	    	{
	    	// A new id is one more than the id of the last shape in the list, or 1 when the list
	    	// is empty. With ids 2, 9, 4 in that order, the new id is 5.
	    	int idshape=1;
	        if (app.shapes.size()>0) idshape=app.shapes.get(app.shapes.size()-1).getId()+1;
	 		Shape tempshape=new Shape();				 			
	 		tempshape.setId(idshape);
	 		tempshape.setNumpik(4);
	 		// onClick maps flag type 8 back to IDD_ELLIPSE when this shape is edited.
	 		tempshape.setFlagtype(8);
	    		tempshape.setBaseangle(baseang);
	    		tempshape.setPlace(2);
	    		tempshape.setSidea(sR1);
	    		tempshape.setSideb(sR2);
	    		tempshape.setShift1(shift1);
	    		tempshape.setShift2(shift2);
	    		tempshape.setShift3(shift3);
	    		tempshape.setOrtotst(N);
	    		tempshape.setType(type);
				// The shape is appended before linkAndsaveBform and buildShapes, which work from
				// app.shapes. onChangeItem then refreshes the list and the chart.
				app.shapes.add(tempshape);	
				app.linkAndsaveBform();
	    		app.buildShapes();    			
	    	}	
	    	onChangeItem();
	    		} else showAllert(getString(R.string.cap_error_message1));
	    	} else showAllert(getString(R.string.cap_error_message1));
	    }
	    
		/**
		 * Reverse of SetEllipse. A stored baseangle n is shown as the name for number n+1 and as
		 * spinner position n. Type 1 checks radioType2, type 0 checks radioType1, and any other
		 * value checks radioType3, each with its matching form9 picture.
		 */
		protected void PrepareEllipse(View view) 
	    {
	    	// base
	    	EditText ed=(EditText)view.findViewById(R.id.editsidea);
	    	ed.setText(Double.toString(app.currentshape.getSidea()));
	    	ed=(EditText)view.findViewById(R.id.editsideb);
	    	ed.setText(Double.toString(app.currentshape.getSideb()));
	    	ed=(EditText)view.findViewById(R.id.editshift1);
	    	ed.setText(Double.toString(app.currentshape.getShift1()));
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	ed.setText(Double.toString(app.currentshape.getShift2()));
	    	ed=(EditText)view.findViewById(R.id.editshift3);
	    	ed.setText(Double.toString(app.currentshape.getShift3()));
	    	ed=(EditText)view.findViewById(R.id.editNdot);
	    	ed.setText(Integer.toString(app.currentshape.getOrtotst()));
	    	
	    	// Angle
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	ed.setText(app.angleNameByNumber(app.currentshape.getBaseangle()+1));
	    	RadioButton rb=(RadioButton)view.findViewById(R.id.radioType2);
	    	ImageView im=(ImageView)view.findViewById(R.id.imagePicCircle);    
	    	
	    	if (app.currentshape.getType()==1)
	    	{
	    		rb.setChecked(true);
	    		im.setImageResource(R.drawable.form9_2);
	    	} else if (app.currentshape.getType()==0)
	    	{
	    		rb=(RadioButton)view.findViewById(R.id.radioType1);
	    		rb.setChecked(true);
	    		im.setImageResource(R.drawable.form9_1);
	    	} else 
	    	{
	    		rb=(RadioButton)view.findViewById(R.id.radioType3);
	    		im.setImageResource(R.drawable.form9_3);
	    		rb.setChecked(true);
	    	}
	    	    	
			Spinner spinner2=(Spinner)view.findViewById(R.id.spinnerAng);
			spinner2.setSelection(app.currentshape.getBaseangle());
	    }
	    
	    /**
	     * The second box holds an integer count. It is stored as ortotst, and also as numpik when
	     * the shape is created. The chosen radio's typeshift 0 to 3 is stored in sideb, and shift3
	     * is always set to 0.
	     */
	    protected void SetCircle(View view)
	    {
	    	double sR=0,shift1=0,shift2=0;
	    	int baseang=0;
	    	int N=0;
	    	int typeshift=0;
	    	EditText ed=(EditText)view.findViewById(R.id.editsidea);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	sR=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editsideb);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	N=Integer.parseInt(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift1);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	shift1=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	shift2=Double.parseDouble(ed.getText().toString());    	
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	baseang=app.searchAngleIndex(ed.getText().toString().toUpperCase())-1;
	    	if (baseang<0) baseang=0;
	    	
	    	RadioButton rb=(RadioButton)view.findViewById(R.id.radioType1);
	    	if (rb.isChecked())typeshift=0;
	    	rb=(RadioButton)view.findViewById(R.id.radioType2);
	    	if (rb.isChecked())typeshift=1;
	    	rb=(RadioButton)view.findViewById(R.id.radioType3);
	    	if (rb.isChecked())typeshift=2;
	    	rb=(RadioButton)view.findViewById(R.id.radioType4);
	    	if (rb.isChecked())typeshift=3;
	    	
	    	// Only the radius is checked. For example, radius 10 with count 0 is saved, while
	    	// radius 0 shows cap_error_message1.
	    	if (sR>0)
	    	{
	    	if (app.fl_editform)
	    	{
	    		app.currentshape.setBaseangle(baseang);
	    		app.currentshape.setPlace(2);
	    		app.currentshape.setSidea(sR);
	    		app.currentshape.setSideb(typeshift);
	    		app.currentshape.setShift1(shift1);
	    		app.currentshape.setShift2(shift2);
	    		app.currentshape.setShift3(0);
	    		app.currentshape.setOrtotst(N);
	    		app.linkAndsaveBform();
	    		app.buildShapes();
	    		app.fl_editform=false;
	    	} else
	    	{
	    	int idshape=1;
	        if (app.shapes.size()>0) idshape=app.shapes.get(app.shapes.size()-1).getId()+1;
	 		Shape tempshape=new Shape();				 			
	 		tempshape.setId(idshape);
	 		tempshape.setNumpik(N);
	 		// onClick maps flag type 6 back to IDD_CIRCLE.
	 		tempshape.setFlagtype(6);
	    		tempshape.setBaseangle(baseang);
	    		tempshape.setPlace(2);
	    		tempshape.setSidea(sR);
	    		tempshape.setSideb(typeshift);
	    		tempshape.setShift1(shift1);
	    		tempshape.setShift2(shift2);
	    		tempshape.setShift3(0);
	    		tempshape.setOrtotst(N);
				app.shapes.add(tempshape);	
				app.linkAndsaveBform();
	    		app.buildShapes();    			
	    	}	
	    	onChangeItem();
	    	} else showAllert(getString(R.string.cap_error_message1));
	    }
	    
		/**
		 * editsideb shows ortotst, matching how SetCircle stores the count. sideb picks the radio:
		 * 1 checks radioType2, 0 checks radioType1, 2 checks radioType3, and any other value
		 * checks radioType4, each with its form7 picture.
		 */
		protected void PrepareCircle(View view) 
	    {
	    	// base
	    	EditText ed=(EditText)view.findViewById(R.id.editsidea);
	    	ed.setText(Double.toString(app.currentshape.getSidea()));
	    	ed=(EditText)view.findViewById(R.id.editsideb);
	    	ed.setText(Integer.toString(app.currentshape.getOrtotst()));
	    	ed=(EditText)view.findViewById(R.id.editshift1);
	    	ed.setText(Double.toString(app.currentshape.getShift1()));
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	ed.setText(Double.toString(app.currentshape.getShift2()));
	    	
	    	// Angle
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	ed.setText(app.angleNameByNumber(app.currentshape.getBaseangle()+1));
	    	RadioButton rb=(RadioButton)view.findViewById(R.id.radioType2);
	    	ImageView im=(ImageView)view.findViewById(R.id.imagePicCircle);    
	    	
	    	if (app.currentshape.getSideb()==1)
	    	{
	    		rb.setChecked(true);
	    		im.setImageResource(R.drawable.form7_2);
	    	} else if (app.currentshape.getSideb()==0)
	    	{
	    		rb=(RadioButton)view.findViewById(R.id.radioType1);
	    		rb.setChecked(true);
	    		im.setImageResource(R.drawable.form7_1);
	    	} else if (app.currentshape.getSideb()==2)
	    	{
	    		rb=(RadioButton)view.findViewById(R.id.radioType3);
	    		rb.setChecked(true);
	    		im.setImageResource(R.drawable.form7_3);
	    	} else 
	    	{
	    		rb=(RadioButton)view.findViewById(R.id.radioType4);
	    		rb.setChecked(true);
	    		im.setImageResource(R.drawable.form7_4);
	    	}
	    	    	
			Spinner spinner2=(Spinner)view.findViewById(R.id.spinnerAng);
			spinner2.setSelection(app.currentshape.getBaseangle());
	    }
	    
	    /**
	     * Only a positive length is required. Editing rewrites shift1 alone. Creating stores flag
	     * type 19, with baseangle taken from new_level_first_point, which onClick later maps back
	     * to IDD_NEWLEVEL.
	     */
	    protected void SetNewlevel(View view)
	    {
	    	double l1=0;
	    	EditText ed=(EditText)view.findViewById(R.id.editshift1);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		l1=Double.parseDouble(ed.getText().toString());
	    	if (l1>0)
	    	{
	    	if (app.fl_editform)
	    	{
	    		app.currentshape.setShift1(l1);
	    		app.linkAndsaveBform();
	    		app.buildShapes();
	    		app.fl_editform=false;
	    	} else
	    	{
	    	int idshape=1;
	        if (app.shapes.size()>0) idshape=app.shapes.get(app.shapes.size()-1).getId()+1;
	 		Shape tempshape=new Shape();				 			
	 		tempshape.setId(idshape);
	 		tempshape.setFlagtype(19);
	    		tempshape.setBaseangle(new_level_first_point);
	    		tempshape.setShift1(l1);
				app.shapes.add(tempshape);	
				app.linkAndsaveBform();
	    		app.buildShapes();    			
	    	}	
	    	onChangeItem();
	    	} else showAllert(getString(R.string.cap_error_message1));
	    }
	    
	    /**
	     * Creating stores flag type 11, new_level_first_point as baseangle, new_level_end_point
	     * widened to double in shift1, and the length in shift2. Editing rewrites shift2 only, so
	     * the two points stay as first saved.
	     */
	    protected void SetNewlevelPP(View view)
	    {
	    	double l1=0;
	    	EditText ed=(EditText)view.findViewById(R.id.editshift1);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		l1=Double.parseDouble(ed.getText().toString());
	    	if (l1>0)
	    	{
	    	if (app.fl_editform)
	    	{
	    		app.currentshape.setShift2(l1);
	    		app.linkAndsaveBform();
	    		app.buildShapes();
	    		app.fl_editform=false;
	    	} else
	    	{
	    	int idshape=1;
	        if (app.shapes.size()>0) idshape=app.shapes.get(app.shapes.size()-1).getId()+1;
	 		Shape tempshape=new Shape();				 			
	 		tempshape.setId(idshape);
	 		tempshape.setFlagtype(11);
	    		tempshape.setBaseangle(new_level_first_point);
	    		tempshape.setShift1(new_level_end_point);
	    		tempshape.setShift2(l1);
				app.shapes.add(tempshape);	
				app.linkAndsaveBform();
	    		app.buildShapes();    			
	    	}	
	    	onChangeItem();
	    	} else showAllert(getString(R.string.cap_error_message1));
	    }
	    
	    /**
	     * Shows shift1, the field SetNewlevel edits.
	     */
	    protected void PrepareNewlevel(View view)
	    {
	    	EditText ed=(EditText)view.findViewById(R.id.editshift1);
	    	ed.setText(Double.toString(app.currentshape.getShift1()));
	    }
	    
	    /**
	     * Shows shift2, the field SetNewlevelPP edits, in the same shared layout.
	     */
	    protected void PrepareNewlevelPP(View view)
	    {
	    	EditText ed=(EditText)view.findViewById(R.id.editshift1);
	    	ed.setText(Double.toString(app.currentshape.getShift2()));
	    }
	    
	    /**
	     * Requires a positive length in editshift1, and the angle falls back to 0 as in the other
	     * forms. Flag type 50 maps back to IDD_NEWPOINT.
	     */
	    protected void SetNewdot(View view)
	    {
	    	double l1=0;
	    	int baseang=0;
	    	EditText ed=(EditText)view.findViewById(R.id.editshift1);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		l1=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		baseang=app.searchAngleIndex(ed.getText().toString().toUpperCase())-1;
	    	if (baseang<0) baseang=0;
	    	
	    	if (l1>0)
	    	{
	    	if (app.fl_editform)
	    	{
	    		app.currentshape.setBaseangle(baseang);
	    		app.currentshape.setShift1(l1);
	    		app.linkAndsaveBform();
	    		app.buildShapes();
	    		app.fl_editform=false;
	    	} else
	    	{
	    	int idshape=1;
	        if (app.shapes.size()>0) idshape=app.shapes.get(app.shapes.size()-1).getId()+1;
	 		Shape tempshape=new Shape();				 			
	 		tempshape.setId(idshape);
	 		tempshape.setFlagtype(50);
	    		tempshape.setBaseangle(baseang);
	    		tempshape.setShift1(l1);
				app.shapes.add(tempshape);	
				app.linkAndsaveBform();
	    		app.buildShapes();    			
	    	}
	    	onChangeItem();
	    	} else showAllert(getString(R.string.cap_error_message1));
	    }
	    
	    protected void PrepareNewdot(View view)
	    {
	    	EditText ed=(EditText)view.findViewById(R.id.editshift1);
	    	ed.setText(Double.toString(app.currentshape.getShift1()));
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	ed.setText(app.angleNameByNumber(app.currentshape.getBaseangle()+1));
	    	
			Spinner spinner2=(Spinner)view.findViewById(R.id.spinnerAng);
			spinner2.setSelection(app.currentshape.getBaseangle());
	    }
	    
	    /**
	     * All three numbers must be positive, and each failed check shows the same message. N is
	     * parsed as a double, but PrepareRoundang shows it truncated to an int, so 2.9 is saved as
	     * 2.9 and later shown as 2.
	     */
	    protected void SetRoundang(View view)
	    {
	    	double l1=0,l2=0,N=0;
	    	int baseang=0;
	    	EditText ed=(EditText)view.findViewById(R.id.editshift1);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		l1=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		l2=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift3);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		N=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		baseang=app.searchAngleIndex(ed.getText().toString().toUpperCase())-1;
	    	if (baseang<0) baseang=0;
	    	if (l1>0)
	    	{
	    	if (l2>0)
	    	{
	    		if (N>0)
	    		{
	    	if (app.fl_editform)
	    	{
	    		app.currentshape.setBaseangle(baseang);
	    		app.currentshape.setShift1(l1);
	    		app.currentshape.setShift2(l2);
	    		app.currentshape.setShift3(N);
	    		app.linkAndsaveBform();
	    		app.buildShapes();
	    		app.fl_editform=false;
	    	} else
	    	{
	    	int idshape=1;
	        if (app.shapes.size()>0) idshape=app.shapes.get(app.shapes.size()-1).getId()+1;
	 		Shape tempshape=new Shape();				 			
	 		tempshape.setId(idshape);
	 		tempshape.setFlagtype(17);
	    		tempshape.setBaseangle(baseang);
	    		tempshape.setPlace(0);
	    		tempshape.setShift1(l1);
	    		tempshape.setShift2(l2);
	    		tempshape.setShift3(N);
				app.shapes.add(tempshape);	
				app.linkAndsaveBform();
	    		app.buildShapes();    			
	    	}
	    	onChangeItem();
	    		} else showAllert(getString(R.string.cap_error_message1));
	    	} else showAllert(getString(R.string.cap_error_message1));
	    	} else showAllert(getString(R.string.cap_error_message1));
	    }
	    
	  
	    /**
	     * Fills the rounding form. shift3 goes through an int cast, and the angle is shown as both
	     * a name and a spinner position.
	     */
	    protected void PrepareRoundang(View view)
	    {
	    	EditText ed=(EditText)view.findViewById(R.id.editshift1);
	    	ed.setText(Double.toString(app.currentshape.getShift1()));
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	ed.setText(Double.toString(app.currentshape.getShift2()));
	    	ed=(EditText)view.findViewById(R.id.editshift3);
	    	ed.setText(Integer.toString((int)app.currentshape.getShift3()));
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	ed.setText(app.angleNameByNumber(app.currentshape.getBaseangle()+1));
	    	Spinner spinner2=(Spinner)view.findViewById(R.id.spinnerAng);
			spinner2.setSelection(app.currentshape.getBaseangle());
	    		    	    	
	    }
	    
		/**
		 * Only the angle is read and nothing is validated, so even a blank name is saved as index
		 * 0. Flag type 10 maps back to IDD_DELANG.
		 */
		protected void SetDataDelang(View view) 
		{
			int baseang=0;
	    	EditText ed=(EditText)view.findViewById(R.id.editbaseang);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		baseang=app.searchAngleIndex(ed.getText().toString().toUpperCase())-1;
	    	if (baseang<0) baseang=0;
	    	
	    	if (app.fl_editform)
	    	{
	    		app.currentshape.setBaseangle(baseang);
	    		app.linkAndsaveBform();
	    		app.buildShapes();
	    		app.fl_editform=false;
	    	} else
	    	{
	    	int idshape=1;
	        if (app.shapes.size()>0) idshape=app.shapes.get(app.shapes.size()-1).getId()+1;
	 		Shape tempshape=new Shape();				 			
	 		tempshape.setId(idshape);
	 		tempshape.setFlagtype(10);
	    		tempshape.setBaseangle(baseang);
				app.shapes.add(tempshape);	
				app.linkAndsaveBform();
	    		app.buildShapes();    			
	    	}
	    	onChangeItem();
		}
		
	    /**
	     * Only the angle is restored, as text and as spinner position.
	     */
	    protected void PrepareDelang(View view)
	    {
	    	EditText ed=(EditText)view.findViewById(R.id.editbaseang);
	    	ed.setText(app.angleNameByNumber(app.currentshape.getBaseangle()+1));
		    Spinner spinner2=(Spinner)view.findViewById(R.id.spinnerAng);
			spinner2.setSelection(app.currentshape.getBaseangle());
	    }
	    
	    /**
	     * Both shifts must be positive. A new shape gets numpik 0, place 0 and flag type 5.
	     */
	    protected void SetDataCut(View view)
	    {
	    	double l1=0,l2=0;
	    	int baseang=0;
	    	EditText ed=(EditText)view.findViewById(R.id.editshift1);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		l1=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		l2=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    		baseang=app.searchAngleIndex(ed.getText().toString().toUpperCase())-1;
	    	if (baseang<0) baseang=0;
	    	if (l1>0)
	    	{
	    	if (l2>0)
	    	{
	    	if (app.fl_editform)
	    	{
	    		app.currentshape.setBaseangle(baseang);
	    		app.currentshape.setShift1(l1);
	    		app.currentshape.setShift2(l2);
	    		app.linkAndsaveBform();
	    		app.buildShapes();
	    		app.fl_editform=false;
	    	} else
	    	{
	    	int idshape=1;
	        if (app.shapes.size()>0) idshape=app.shapes.get(app.shapes.size()-1).getId()+1;
	 		Shape tempshape=new Shape();				 			
	 		tempshape.setId(idshape);
	 		tempshape.setNumpik(0);
	 		tempshape.setFlagtype(5);
	    		tempshape.setBaseangle(baseang);
	    		tempshape.setPlace(0);
	    		tempshape.setShift1(l1);
	    		tempshape.setShift2(l2);
				app.shapes.add(tempshape);	
				app.linkAndsaveBform();
	    		app.buildShapes();    			
	    	}
	    	onChangeItem();
	    	} else showAllert(getString(R.string.cap_error_message1));
	    	} else showAllert(getString(R.string.cap_error_message1));
	    }
	    
	    /**
	     * Restores both shifts and the angle that SetDataCut stores.
	     */
	    protected void PrepareCut(View view)
	    {
	    	EditText ed=(EditText)view.findViewById(R.id.editshift1);
	    	ed.setText(Double.toString(app.currentshape.getShift1()));
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	ed.setText(Double.toString(app.currentshape.getShift2()));
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	ed.setText(app.angleNameByNumber(app.currentshape.getBaseangle()+1));
	    	Spinner spinner2=(Spinner)view.findViewById(R.id.spinnerAng);
			spinner2.setSelection(app.currentshape.getBaseangle());
	    	
	    	 
	    }
	    
	    /**
	     * The mapping from fields to properties is crossed: editsidea goes to shift2, editsideb
	     * (an int) to sidea and numpik, editshift1 to sideb, editshift2 to shift1, and editshift3
	     * to shift3. PrepareSegment reverses the same mapping, so both must change together.
	     */
	    protected void SetDataSegment(View view)
	    {
	    	double L=0,h=0,c1=0,l1=0;
	    	int baseang=0;
	    	int N=0;
	    	EditText ed=(EditText)view.findViewById(R.id.editsidea);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	l1=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editsideb);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	N=Integer.parseInt(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift1);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	L=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	h=Double.parseDouble(ed.getText().toString());  	
	    	ed=(EditText)view.findViewById(R.id.editshift3);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	c1=Double.parseDouble(ed.getText().toString());  
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	baseang=app.searchAngleIndex(ed.getText().toString().toUpperCase())-1;
	    	if (baseang<0) baseang=0;
	    	
	    	// radioin gives 1 and radioout gives 0. With neither checked, place stays 0.
	    	int place=0;
	    	RadioButton rb=(RadioButton)view.findViewById(R.id.radioin);
	    	if (rb.isChecked())place=1;
	    	rb=(RadioButton)view.findViewById(R.id.radioout);
	    	if (rb.isChecked())place=0;
	    	
	    	// Either L or h may be zero, but not both, and N must be positive. For example, L 0, h
	    	// 3, N 2 passes.
	    	if (L>0 || h>0)
	    	{
	    		if (N>0) 
	    		{
	    	if (app.fl_editform)
	    	{
	    		app.currentshape.setBaseangle(baseang);
	    		app.currentshape.setPlace(place);
	    		app.currentshape.setSidea(N);
	    		app.currentshape.setSideb(L);
	    		app.currentshape.setShift1(h);
	    		app.currentshape.setShift2(l1);
	    		app.currentshape.setShift3(c1);
	    		app.currentshape.setOrtotst(0);
	    		app.linkAndsaveBform();
	    		app.buildShapes();
	    		app.fl_editform=false;
	    	} else
	    	{
	    	int idshape=1;
	        if (app.shapes.size()>0) idshape=app.shapes.get(app.shapes.size()-1).getId()+1;
	 		Shape tempshape=new Shape();				 			
	 		tempshape.setId(idshape);
	 		tempshape.setNumpik(N);
	 		tempshape.setFlagtype(4);
	    		tempshape.setBaseangle(baseang);
	    		tempshape.setPlace(place);
	    		tempshape.setSidea(N);
	    		tempshape.setSideb(L);
	    		tempshape.setShift1(h);
	    		tempshape.setShift2(l1);
	    		tempshape.setShift3(c1);
	    		tempshape.setOrtotst(0);
				app.shapes.add(tempshape);	
				app.linkAndsaveBform();
	    		app.buildShapes();    			

	    	}
	    	onChangeItem();
	    	} else showAllert(getString(R.string.cap_error_message1));
	    	} else showAllert(getString(R.string.cap_error_message1));
	    }
	    
	    /**
	     * sidea is shown through an int cast because SetDataSegment stores the integer N there. A
	     * place other than 0 or 1 leaves both radios as they were.
	     */
	    protected void PrepareSegment(View view)
	    {
	    	EditText ed=(EditText)view.findViewById(R.id.editsidea);
	    	ed.setText(Double.toString(app.currentshape.getShift2()));
	    	ed=(EditText)view.findViewById(R.id.editsideb);
	    	ed.setText(Integer.toString((int)app.currentshape.getSidea()));
	    	ed=(EditText)view.findViewById(R.id.editshift1);
	    	ed.setText(Double.toString(app.currentshape.getSideb()));
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	ed.setText(Double.toString(app.currentshape.getShift1()));
	    	ed=(EditText)view.findViewById(R.id.editshift3);
	    	ed.setText(Double.toString(app.currentshape.getShift3()));
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	ed.setText(app.angleNameByNumber(app.currentshape.getBaseangle()+1));
	    		    	    	
	    	RadioButton rb=(RadioButton)view.findViewById(R.id.radioin);
	    	if (app.currentshape.getPlace()==1)
	    		rb.setChecked(true);
	    		else if (app.currentshape.getPlace()==0) {rb=(RadioButton)view.findViewById(R.id.radioout);
	    	rb.setChecked(true);}
	    	
			Spinner spinner2=(Spinner)view.findViewById(R.id.spinnerAng);
			spinner2.setSelection(app.currentshape.getBaseangle());
	    }
	    
	    /**
	     * Both sides must be positive. The checkOrto box gives ortotst 1 or 0, and the three
	     * radios give place 1, 0 or 2, with the last checked one winning.
	     */
	    protected void SetDataRect(View view)
	    {
	    	double sA=0,sB=0,shift1=0,shift2=0,shift3=0;
	    	int baseang=0;
	    	EditText ed=(EditText)view.findViewById(R.id.editsidea);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	sA=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editsideb);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	sB=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift1);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	shift1=Double.parseDouble(ed.getText().toString());
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	shift2=Double.parseDouble(ed.getText().toString());    	
	    	ed=(EditText)view.findViewById(R.id.editshift3);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	shift3=Double.parseDouble(ed.getText().toString());    	
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	if (ed.getText().toString()!=null && ed.getText().toString().length()>0)
	    	baseang=app.searchAngleIndex(ed.getText().toString().toUpperCase())-1;
	    	if (baseang<0) baseang=0;
	    	
	    	int ortotst=0;
	    	CheckBox chb=(CheckBox)view.findViewById(R.id.checkOrto);
	    	if (chb.isChecked()) ortotst=1;
	    	
	    	int place=0;
	    	RadioButton rb=(RadioButton)view.findViewById(R.id.radioin);
	    	if (rb.isChecked())place=1;
	    	rb=(RadioButton)view.findViewById(R.id.radioout);
	    	if (rb.isChecked())place=0;
	    	rb=(RadioButton)view.findViewById(R.id.radioCut);
	    	if (rb.isChecked())place=2;
	    	
	    	if (sA>0 && sB>0)
	    	{
	    	if (app.fl_editform)
	    	{
	    		app.currentshape.setBaseangle(baseang);
	    		app.currentshape.setPlace(place);
	    		app.currentshape.setSidea(sA);
	    		app.currentshape.setSideb(sB);
	    		app.currentshape.setShift1(shift1);
	    		app.currentshape.setShift2(shift2);
	    		app.currentshape.setShift3(shift3);
	    		app.currentshape.setOrtotst(ortotst);
	    		app.linkAndsaveBform();
	    		app.buildShapes();
	    		app.fl_editform=false;
	    	} else
	    	{
	    	int idshape=1;
	        if (app.shapes.size()>0) idshape=app.shapes.get(app.shapes.size()-1).getId()+1;
	 		Shape tempshape=new Shape();				 			
	 		// Flag type 1 with numpik 4 is what onClick maps back to IDD_RECTANGLE.
	 		tempshape.setId(idshape);
	 		tempshape.setNumpik(4);
	 		tempshape.setFlagtype(1);
	    		tempshape.setBaseangle(baseang);
	    		tempshape.setPlace(place);
	    		tempshape.setSidea(sA);
	    		tempshape.setSideb(sB);
	    		tempshape.setShift1(shift1);
	    		tempshape.setShift2(shift2);
	    		tempshape.setShift3(shift3);
	    		tempshape.setOrtotst(ortotst);
				app.shapes.add(tempshape);	
				app.linkAndsaveBform();
	    		app.buildShapes();    			
	    	}
	    	onChangeItem();
	    	} else showAllert(getString(R.string.cap_error_message1));
	    }
	    /**
	     * The checkbox is restored before the radios because the cut branch picks form2_1 or
	     * form2_3 from its state. Inside and outside both show form2_2.
	     */
	    protected void PrepareRect(View view)
	    {
	    	EditText ed=(EditText)view.findViewById(R.id.editsidea);
	    	ed.setText(Double.toString(app.currentshape.getSidea()));
	    	ed=(EditText)view.findViewById(R.id.editsideb);
	    	ed.setText(Double.toString(app.currentshape.getSideb()));
	    	ed=(EditText)view.findViewById(R.id.editshift1);
	    	ed.setText(Double.toString(app.currentshape.getShift1()));
	    	ed=(EditText)view.findViewById(R.id.editshift2);
	    	ed.setText(Double.toString(app.currentshape.getShift2()));
	    	ed=(EditText)view.findViewById(R.id.editshift3);
	    	ed.setText(Double.toString(app.currentshape.getShift3()));
	    	ed=(EditText)view.findViewById(R.id.editbaseang);
	    	ed.setText(app.angleNameByNumber(app.currentshape.getBaseangle()+1));
	    	CheckBox chb=(CheckBox)view.findViewById(R.id.checkOrto);
	    	if (app.currentshape.getOrtotst()==1) chb.setChecked(true);
	    	else chb.setChecked(false);
	    	ImageView im=(ImageView)view.findViewById(R.id.imagePic);
	    	RadioButton rb=(RadioButton)view.findViewById(R.id.radioin);
	    	if (app.currentshape.getPlace()==1)
	    	{
	    		rb.setChecked(true);
	    		im.setImageResource(R.drawable.form2_2);
	    	} else if (app.currentshape.getPlace()==0)
	    	{
	    		rb=(RadioButton)view.findViewById(R.id.radioout);
	    		rb.setChecked(true);
	    		im.setImageResource(R.drawable.form2_2);
	    	} else 
	    	{
	    		rb=(RadioButton)view.findViewById(R.id.radioCut);
	    		rb.setChecked(true);
	    	
		    	if (chb.isChecked())
		    	{
		    		im.setImageResource(R.drawable.form2_1);
		    	} else {im.setImageResource(R.drawable.form2_3);}
	    	}
	    		    	    	
			Spinner spinner2=(Spinner)view.findViewById(R.id.spinnerAng);
			spinner2.setSelection(app.currentshape.getBaseangle());
	    }
	    
	    /**
	     * Shows a modal error box that back or an outside tap cannot dismiss, and Ok only closes
	     * it. It is used for every validation failure, an empty base contour and a missing row
	     * selection.
	     */
	    public void showAllert(String Message)
		{
	    	AlertDialog.Builder builder1;
	    	if (app.dialog_style==1) builder1 = new AlertDialog.Builder(this);
	    	else builder1 = new AlertDialog.Builder(this,R.style.DarkServerAlertDialog);
			builder1.setTitle(R.string.cap_error)
			.setMessage(Message)
			.setCancelable(false)
			.setPositiveButton(R.string.cap_Ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}
		/**
		 * Refreshes the list, rebuilds the shape and dash contours, and redraws the chart view
		 * from app.shapecontour. Any exception in the rebuild or drawing is reported as a
		 * cap_error_orders toast and does not end the activity.
		 */
		public void onChangeItem()
	    {
		    ListView listView = (ListView) findViewById(R.id.listShapes);
	        ShapesAdapter adapter=(ShapesAdapter)listView.getAdapter();
	        adapter.notifyDataSetChanged();
	        // app is fetched again, and the null check guards the contour calls below.
	        app=(NMRApplication)getApplication();
	   
	        if (app!=null)
	        {
			try {
				app.buildShapeContour();
				app.buildDashContour();
				 // Drawing needs the screen size from onCreate. With a width or height of 0 the
				 // contours are still rebuilt, but nothing is drawn.
				 if (widthOfscreen>0 && heightOfScreen>0)
				 {
						LineScallingAxes _iView=(LineScallingAxes)findViewById(R.id.chart);
						if (_iView!=null)
						{
						_iView.drawOnImage(app,app.shapecontour,12);
						}
				 }
			} catch (Exception e2) 
			{
				Toast.makeText(this, getString(R.string.cap_error_orders), Toast.LENGTH_LONG).show();
			}
	        }
	    }
	    /**
	     * Redraws whenever the activity comes to the front, including on first start right after
	     * onCreate has set the screen size.
	     */
	    @Override
		public void onResume() {
			super.onResume();
			onChangeItem();
		}
		/**
		 * Handles taps by view id. Every add button needs a non-empty app.basecontour and
		 * otherwise shows cap_error_message3. Each one clears fl_editform, so a flag left by a
		 * cancelled edit cannot turn the add into an edit.
		 */
		public void onClick(View v)
		{
	    	switch (v.getId())
	    	{
	    	// The net and dim buttons each flip a shared flag, update their icon and redraw.
	    	case R.id.imageNet:
	    		app.fl_net=!app.fl_net;
	    		setNet();
	    		onChangeItem();
	    		break;
	    	case R.id.imageDim:
	    		app.fl_lenght=!app.fl_lenght;
	    		setDim();
	    		onChangeItem();
	    		break;
	    	
	    	case R.id.imageSegment:
	    		if (app.basecontour.size()>0)
	    		{
	    		app.fl_editform=false;
	    		// Set before showDialog because a reused dialog skips onCreateDialog, and its Ok
	    		// handler reads this field in SetData.
	    		_curentform=IDD_SEGMENT;
	    		showDialog(IDD_SEGMENT);
	    		} else showAllert(getString(R.string.cap_error_message3));
	    		break;
	    		
	    	case R.id.imageFormCut:
	    		if (app.basecontour.size()>0)
	    		{
	    		app.fl_editform=false;
	    		_curentform=IDD_CUT;
	    		showDialog(IDD_CUT);
	    		} else showAllert(getString(R.string.cap_error_message3));
	    		break;
	    		
	    	case R.id.imageDeletedot:
	    		if (app.basecontour.size()>0)
	    		{
	    		app.fl_editform=false;
	    		_curentform=IDD_DELANG;
	    		showDialog(IDD_DELANG);
	    		} else showAllert(getString(R.string.cap_error_message3));
	    		break;
	    		
	    	case R.id.imageFormrect:
	    		if (app.basecontour.size()>0)
	    		{
	    		app.fl_editform=false;
	    		_curentform=IDD_RECTANGLE;
	    		showDialog(IDD_RECTANGLE);
	    		} else showAllert(getString(R.string.cap_error_message3));
	    		break;
	    	case R.id.imageRound:
	    		if (app.basecontour.size()>0)
	    		{
	    		app.fl_editform=false;
	    		_curentform=IDD_ROUNDANG;
	    		showDialog(IDD_ROUNDANG);
	    		} else showAllert(getString(R.string.cap_error_message3));
	    		break;
	    	case R.id.imageNewdot:
	    	    if (app.basecontour.size()>0)
	    		{
	    		app.fl_editform=false;
	    		_curentform=IDD_NEWPOINT;
	    		showDialog(IDD_NEWPOINT);
	    		} else showAllert(getString(R.string.cap_error_message3));
	    		break;
	    	// Opens no dialog and leaves _curentform unchanged. It puts the chart view into mode
	    	// 15 and hands it this activity.
	    	case R.id.imagePereh:
	    	    if (app.basecontour.size()>0)
	    		{
	    		app.fl_editform=false;
	    		Toast.makeText(this, getString(R.string.toast_new_level), Toast.LENGTH_LONG).show();
	    		// the chart picks the break point and reopens the level dialog
	    		((LineScallingAxes)findViewById(R.id.chart)).setMode(15);	
	    		((LineScallingAxes)findViewById(R.id.chart)).setParent(this);
	    		} else showAllert(getString(R.string.cap_error_message3));
	    		break;
	    	case R.id.imageFormcircle:
	    	    if (app.basecontour.size()>0)
	    		{
	    		app.fl_editform=false;
	    		_curentform=IDD_CIRCLE;
	    		showDialog(IDD_CIRCLE);
	    		} else showAllert(getString(R.string.cap_error_message3));
	    		break;
	    	case R.id.imageFormellipse:
	    	    if (app.basecontour.size()>0)
	    		{
	    		app.fl_editform=false;
	    		_curentform=IDD_ELLIPSE;
	    		showDialog(IDD_ELLIPSE);
	    		} else showAllert(getString(R.string.cap_error_message3));
	    		break;
	    	// Editing needs a non-empty list and a selected row. With an empty list nothing
	    	// happens and no message is shown.
	    	case R.id.imageEditshape:
	    		if (app.shapes.size()>0)
	    		{
	    			
	    			ListView listView = (ListView) findViewById(R.id.listShapes);
	                ShapesAdapter adapter=(ShapesAdapter)listView.getAdapter();
	                if (adapter.selectedPosition>-1)
	    			{
	                	// The adapter returns an Object, hence the cast. The Set methods then
	                	// modify this shape in place, and onPrepareDialog fills the form from it
	                	// because fl_editform is now true.
	                	app.currentshape=(Shape)adapter.getItem(adapter.selectedPosition);
	        		app.fl_editform=true;
	        		// Flag types 2, 7, 9 and 16, and any value not listed, open no dialog. They
	        		// still leave fl_editform true until the next add button or a successful save.
	        		switch (app.currentshape.getFlagtype())
	        		{
	        		case 1: _curentform=IDD_RECTANGLE;// прямоугольник
    		    		  showDialog(IDD_RECTANGLE);
    		    		  break;
	        		case 4: _curentform=IDD_SEGMENT;
	        		        showDialog(IDD_SEGMENT);
	        		        break;
	        		case 5: _curentform=IDD_CUT;// пределы
	        		        showDialog(IDD_CUT);
	        		        break;
	        		case 2:	 break;//*делать нечего
	        		case 10: _curentform=IDD_DELANG;//удаление точек
	        		         showDialog(IDD_DELANG);
	        		         break;
	        		case 17: _curentform=IDD_ROUNDANG;//Скругление
	        		         showDialog(IDD_ROUNDANG);
	        		         break;
	        		case 19:
	        			_curentform=IDD_NEWLEVEL;
			    		showDialog(IDD_NEWLEVEL);
	        		         break;
	        		case 50: 
	        			_curentform=IDD_NEWPOINT;
			    		showDialog(IDD_NEWPOINT);
	        		         break;
	        		case 7:
	        			break;
	        		case 6: _curentform=IDD_CIRCLE;
	        		        showDialog(IDD_CIRCLE);
	        		        break;
	        		case 8: _curentform=IDD_ELLIPSE;
	        		        showDialog(IDD_ELLIPSE);
	        		        break;	//Элепсис
	        		case 9:	break;//*делать нечего
	        		case 16:break;//*делать нечего
	        		case 11: 	_curentform=IDD_NEWLEVEL_PP;
	        	    showDialog(IDD_NEWLEVEL_PP);
	        		         break;	//Перепад
	        		}
	                } else showAllert(getString(R.string.cap_error_message4));
	    		} 
	    		break;
	    	// Removes the shape at the selected row only if that index is still inside app.shapes,
	    	// then saves, rebuilds and redraws. An out-of-range index does nothing.
	    	case R.id.imagedeleteform: 
	    		if (app.shapes.size()>0)
	    		{
	    			ListView listView = (ListView) findViewById(R.id.listShapes);
	                ShapesAdapter adapter=(ShapesAdapter)listView.getAdapter();
	                if (adapter.selectedPosition>-1)
	    			{
	                	if (adapter.selectedPosition<app.shapes.size())
	                	{
	                	// Removal shifts later shapes down one index without renumbering their
	                	// ids. The next new id still comes from whichever shape is now last.
	                	app.shapes.remove(adapter.selectedPosition);	              		
	              		app.linkAndsaveBform();
	              		app.buildShapes();
	              		onChangeItem();
	                	}
	                } else showAllert(getString(R.string.cap_error_message4));
	    		}
	    		break;
	    	}
		}
	    
	   	/**
	   	 * Inflates forms_menu and returns true so the menu is shown.
	   	 */
	   	@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.forms_menu, menu);
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			// Handle item selection
			switch (item.getItemId())
			{
			// Runs pending finalizers and then ends the whole process with status 0, not just this
			// activity.
			case R.id.menu_exit:						
				System.runFinalization();
				System.exit(0);
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
}
