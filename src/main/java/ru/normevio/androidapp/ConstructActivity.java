/*
 * Screen for building a shape from side lengths and angles, where all the data lives in the shared
 * NMRApplication object and this activity only edits it and redraws. A toggle pair swaps the right
 * panel between a side-length list and an angle list, and the choice is recorded in
 * app.m_constr_pageindex. Each edit runs the same cycle: change the form on app, rebuild it with
 * buildMeasures or linkAndsaveBform, then call onChangeMeasures, which rebuilds the contour,
 * computes errors for the visible panel, refreshes its list and redraws the chart. Dialogs create
 * whole forms (a rectangle, or points spaced evenly around an ellipse), edit the side text or set
 * one angle, and the result is a "Last=n;i_j=len;" string in NMRApplication.strform that is stored
 * on app.currentzakaz. Undo, redo, the length and grid toggles, the main-angle fields and a ruler
 * screen complete the controls.
 */
package ru.normevio.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class ConstructActivity extends Activity{
	  /**
	   * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; each needs a
	   * distinct value because the activity keeps one dialog per id.
	   */
	  private static final int DIALRECT =1;
	  private static final int DIALELLIPSE =2;
	  private static final int DIALEDITSIDE =3;
	  private static final int DIALANGLE =4;
	  
	  /**
	   * Shared application state; onResume assigns it again before using it.
	   */
	  protected NMRApplication app; 
	  
	  /**
	   * Container on the right that holds one of layerSides or layerAngles at a time; onToggle
	   * clears it before adding the other.
	   */
	  LinearLayout mainView;
	  /**
	   * Both panels are inflated once in onCreate and reused, so switching pages keeps their views
	   * instead of inflating new ones.
	   */
	  private View layerSides; 
	  private View layerAngles;	  
	  
	  /**
	   * Screen size in pixels, read once in onCreate; while either value stays 0 (for example when
	   * reading the display metrics threw), the chart is never drawn.
	   */
	  private int widthOfscreen=0;
	  private int heightOfScreen=0;
	  
	  private Spinner spinnerSetAng;
	  private Spinner spinnerAng; 

 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.construct_layout);
			
	    app= (NMRApplication) this.getApplication();
		

		//Правая часть экрана - выбираем вид
		mainView = (LinearLayout) findViewById(R.id.listViewlayout);
	    //Правая часть экрана -  три конструктора добавляем;
	    LayoutInflater ltInflater = getLayoutInflater();
	    // Inflated with no parent so they can later be attached to mainView and detached from it
	    // by addView and removeAllViews.
	    layerSides = ltInflater.inflate(R.layout.list_vew_sides, null);
	    layerAngles = ltInflater.inflate(R.layout.list_view_angles, null);    

	    // Page 0 shows the side-length list and any other value shows the angle list;
	    // resetMeasures and onChangeMeasures use the same test.
	    if (((app.m_constr_pageindex)==0)) 
	        mainView.addView(layerSides);
	     else
	         mainView.addView(layerAngles);
	    
	    // The angle to change and the angle to set for the "Угол" button.
	    spinnerAng = (Spinner) findViewById(R.id.spinnerang);
	    spinnerAng.setAdapter(app.adapter_baseangles);
	    spinnerSetAng = (Spinner) findViewById(R.id.spinnerSetang);
	    spinnerSetAng.setAdapter(app.adapter_setang);

	    //Правая часть демонстрируем правильный список
	    ToggleButton toggleSides = (ToggleButton)findViewById(R.id.toggleButtonSides);
	    toggleSides.setChecked(app.m_constr_pageindex==0);
	    ToggleButton toggleAngles = (ToggleButton)findViewById(R.id.toggleButtonAngles);
	    toggleAngles.setChecked(app.m_constr_pageindex!=0);

	    // Sync the grid and length icons with the flags already held in app, before any drawing.
	    setNet();
	    setDim();
	    //Втыкаем вес и значек длины
	    //Правая часть экрана - выбираем вид - обрабатываем и все
	    RadioGroup toggleGroup = (RadioGroup)findViewById(R.id.toggleGroup);
	    // The listener only syncs the checked state of the group's ToggleButtons; the page switch
	    // itself happens in onToggle.
	    toggleGroup.setOnCheckedChangeListener(ToggleListener);
	    
	    
	    //Иногда надо задать основной угол ЕГО
	    final EditText ed1 = (EditText) findViewById(R.id.editBangIndex);
	    // The index field shows app.BAng, the main angle number.
	    ed1.setText(String.format("%d", app.BAng));
	    ed1.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable str) {
		    	    if (str!=null)
		    	    {
		        	    // Null or empty text is ignored, so clearing the field keeps the previous
		        	    // BAng.
		        	    if (str.length()>0){
			        	    int i=Integer.parseInt(str.toString());
			        	    // Any number above 99 becomes 4, and only values above 2 are stored:
			        	    // "7" sets BAng to 7, "150" sets it to 4, and "0" to "2" leave BAng
			        	    // unchanged.
			        	    if (i>99)
			        	    	i=4;
			        	    if (i>2){
			        	    	app.BAng=i;
			        	    }
		        	    	
		        	    }
		        	    
		    	    }
				}
		    });

	    
	    // The name field shows the angle name for the same number; editing the name reaches app
	    // only through the index field.
	    final EditText ed = (EditText) findViewById(R.id.editBang);
	    ed.setText(app.angleNameByNumber(app.BAng));
	    ed.addTextChangedListener(new TextWatcher() {
				@Override 
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable str) {
					EditText ed2 = (EditText) findViewById(R.id.editBangIndex);
					// The lookup uses the upper-cased text, so the case of the typed name does not
					// matter; the result is clamped the same way as in the index field.
					int i= app.searchAngleIndex(str.toString().toUpperCase());
	        	    if (i>99)
	        	    	i=4; 
	        	    // Writing the index field fires its own watcher, which stores the number in
	        	    // app.BAng, so a valid name updates the main angle through that chain; a
	        	    // result of 2 or below leaves both fields and BAng untouched.
	        	    if (i>2)
	        	    	ed2.setText(String.format("%d",i));   	    	
				}
		    });
	    
	    // Both texts are applied again now that both watchers are attached; setText fires the
	    // watchers, so the name field pushes its resolved index into the index field once more.
	    if (app.BAng>0){
	 	   ed1.setText(String.format("%d", app.BAng));
		   ed.setText(app.angleNameByNumber(app.BAng));
	    }
	    
	    // Installs the list adapter for the current page; onChangeMeasures later casts and
	    // refreshes that same adapter, so this must run before it.
	    resetMeasures();
	    
	    ImageButton ib_undo = (ImageButton)findViewById(R.id.imageAngedit);
	    ib_undo.setImageResource(R.drawable.angle_edit);
	    	    
	    //размер экрана узнаем
	    DisplayMetrics dm=new DisplayMetrics(); 
        // If reading the metrics fails, the exception is dropped and the sizes stay 0, which only
        // disables drawing below.
        try 
        { 
                getWindowManager().getDefaultDisplay().getMetrics(dm); 
        } catch (Exception ex) {} 
        widthOfscreen=dm.widthPixels; 
        heightOfScreen = dm.heightPixels;

   
        //Готовим коордитные оси 
	    try {
	        //Соствим линии для контура 
	        app.buildBaseContour();

	        // Отрисовка контура 
	        if ((widthOfscreen>0) && (heightOfScreen>0)) {
	    	    // The chart view is looked up by id and drawn only when present; its lines come
	    	    // from app.basecontour, which buildBaseContour fills just before.
	    	    LineScallingAxes image;
	    	    image = (LineScallingAxes)findViewById(R.id.chart);	    
	      	    if (image!=null) 
	      	    {
					image.drawOnImage( app, app.basecontour, 9 ); 
	      	    }
		}
	    } catch (Exception e){
			// Any exception from building or drawing the contour becomes a long toast, and the
			// activity stays open.
			Toast.makeText(ConstructActivity.this, getString(R.string.cap_error_orders), Toast.LENGTH_LONG).show();
		}
	}



	/** 
	 * Обработчик переключения
	 */ 
	static final RadioGroup.OnCheckedChangeListener ToggleListener =  
	new RadioGroup.OnCheckedChangeListener() { 
	  // Each child is cast to ToggleButton, so the group must contain only ToggleButtons; the
	  // child whose id matches checkedId is checked and all others are unchecked, and with -1 (a
	  // cleared group) all become unchecked.
	  public void onCheckedChanged(RadioGroup group, int checkedId) { 

		  for (int i=0; i<group.getChildCount(); i++) { 
	       final ToggleButton view = (ToggleButton) group.getChildAt(i);
	       view.setChecked(view.getId() == checkedId);		  
	      } 

	  } 
	 };	
	//На старт
	@Override
	public void onResume() {
		// Refresh on each return to this screen, for example after MeasuresActivity, so the
		// fields, errors and chart reflect whatever app now holds.
		super.onResume();
	    app= (NMRApplication) this.getApplication();
	    if (app!=null){
		    onChangeMeasures();
	    }

	}
	
	/**
	 * Обработчик уствновки углов текуший
	 * 
	 */
    private void onSetAngClick()
    {
    	
    }
	
	/**
	 * Обработчик уствновки углов
	 * 
	 */
    private void onSetAng()
    {

    }


    
    /*
     * Обрабатываем нажатие на кнопки Toggle
     */    
       public void onToggle(View view){
              //При переключении кнопок снимаем
               ((RadioGroup)view.getParent()).check(view.getId());
 
        	//обрабатываем нажатие
        	mainView.removeAllViews();
    		// The RadioGroup check just above fires ToggleListener to set the button states; the
    		// panel is then cleared, and the page index is set before resetMeasures because
    		// resetMeasures and onChangeMeasures both choose their list by that index.
    		switch (view.getId()) {
    		case R.id.toggleButtonAngles:
			   //Если остались отработанные измерения в системе то самое время их показать
    			app.m_constr_pageindex=1;
    			// Angle page: index 1, then a new adapter, rebuilt measures, and recomputed errors
    			// with a refresh of that adapter, in that order.
    			mainView.addView(layerAngles);
    			//1 Надо установить значения измерений
        	    resetMeasures();
    			//2 Надо перестроить исходную форму
    	        app.buildMeasures();
    	        //3 надо посчитать все ошибки
    		    onChangeMeasures();
    		break;
    		case R.id.toggleButtonSides:
  			   //Если остались отработанные измерения в системе то самое время их показать
    			app.m_constr_pageindex=0;
        		// The sides page mirrors the angle case with index 0 and the side list.
        		mainView.addView(layerSides);
     			//1 Надо установить значения измерений
        	    resetMeasures();
     			//2 Надо перестроить исходную форму
     	        app.buildMeasures();
    	        //3 надо посчитать все ошибки
     		    onChangeMeasures();
    		break;
    		
    		// A view with any other id leaves mainView empty and the page index unchanged, because
    		// the panel was already cleared above.
    		default:
    			break;
    		}
    		
    	}

       	
    	/**
    	 * Обработчик кликов
    	 */    
    	
    	public void onClick(View view) {
    		// Single click handler for the screen's buttons, dispatched by view id; each branch
    		// that changes the form ends with onChangeMeasures so the errors and chart follow.
    		switch (view.getId()) {
    		case R.id.buttonOkbang:

    			  // Same clamp as the index field: a main angle above 99 falls back to 4.
    			  if (app.BAng>99) app.BAng=4;
				  
				  //Если после создания связальной матрицы вдруг поменяли угол то надо пересчитать всю форму 
  				  NMRApplication.strform=String.format("Last=%d;",app.BAng);
  				  if (NMRApplication.strform!=null) {
				      // The form is replaced by one that holds only the vertex count (BAng 6 gives
				      // "Last=6;"), which drops all earlier side lengths; without a current order
				      // nothing is stored or rebuilt.
				      if (app.currentzakaz != null)
				      {
						 app.currentzakaz.setBform(NMRApplication.strform);  
						 app.datasource.onUpdateOrderById (app.currentzakaz);
						//Готовим по измерениям новую форму
						 app.buildMeasures();
						 onChangeMeasures();
   			   	      }
				   }
			
                break;
    		case R.id.buttonsetang:

    				// The position of the first spinner picks the angle in radians: 0 gives π/2, 1
    				// gives π/4, 2 gives π/3, 3 gives 3π/4 and 4 gives 3π/2. The second spinner's
    				// position picks which angle changes. Any other position sets nothing, but the
    				// form is still linked, saved and recomputed below.
    				switch (spinnerSetAng.getSelectedItemPosition()) {
    				case 0:
    					//Прямой
    					app.setAngle(spinnerAng.getSelectedItemPosition(), Math.PI/2);
    					
    					break;
    				case 1:
    					//Острый
    					app.setAngle(spinnerAng.getSelectedItemPosition(), Math.PI/4);
    					
    					break;
    				case 2:
    					//Равнобедренный
    					app.setAngle(spinnerAng.getSelectedItemPosition(), Math.PI/3);
    					
    					break;
    				case 3:
    					//Тупой
    					app.setAngle(spinnerAng.getSelectedItemPosition(), Math.PI*3/4);
    					
    					break;
    				case 4:
    					//Отражение
    					app.setAngle(spinnerAng.getSelectedItemPosition(), Math.PI*3/2);
    				
    					break;
    				default:
    					break;
    				}
    				//1 Надо перестроить исходную форму
	    			//Сохраняем форму
	    			app.addstackBform();
	    			// setAngle only changes app state; the form then goes through addstackBform
	    			// and linkAndsaveBform before onChangeMeasures rebuilds the contour from it.
	    			app.linkAndsaveBform();
	    	        //3 надо посчитать все ошибки
	    		    onChangeMeasures();
			
                break;
    		case R.id.imageAngedit:
    			  // These buttons only open the activity's per-id dialogs; all the work happens in
    			  // the OK handlers built in onCreateDialog.
    			  showDialog(DIALANGLE);
                break;
    		case R.id.imageButtonEllipse:
    			  showDialog(DIALELLIPSE);
                break;
    		case R.id.imageButtonRect:
    			  showDialog(DIALRECT);
                break;
    		case R.id.imageButtonSideEdit:
  			    showDialog(DIALEDITSIDE);
                break;
    		case R.id.imageDim:
    			// Flip the length-label flag, update its icon, then redraw so the chart uses the
    			// new flag.
    			app.fl_lenght = !app.fl_lenght;
    			setDim();
    	        onChangeMeasures();
 		        break;
    		case R.id.imageNet:
    			// Same pattern for the grid flag and its icon.
    			app.fl_net = !app.fl_net;
    			setNet();
    	        onChangeMeasures();
 		        break;
    		case R.id.imageRedo:
    				// Redo runs only while stack_count is above 1; a warning toast appears when
    				// redoBform sets fl_redodisable, but the list and chart are refreshed either
    				// way.
    				if (app.stack_count>1)
    				{
    					app.redoBform();
    					if (app.fl_redodisable)
    					  Toast.makeText(this, getString(R.string.war_undodisable), Toast.LENGTH_LONG).show();
    					resetMeasures();
    	    	        onChangeMeasures();
    				}
    				else Toast.makeText(this, getString(R.string.war_undodisable), Toast.LENGTH_LONG).show();
    				break;
    		case R.id.imageRuler:
    			//При любом чихе надо удалять очередь
                app.measures_ruler.clear();
				Intent intent = new Intent(getApplicationContext(),
								MeasuresActivity.class);
                startActivity(intent);	
                break;
    		case R.id.imageUndo:
    				// Undo follows the same rule as redo: it needs more than one stack entry,
    				// warns when undoBform sets fl_undodisable, and always reloads the list
    				// adapter before recomputing.
    				if (app.stack_count>1)
    				{
    					app.undoBform();
    					if (app.fl_undodisable)
    						Toast.makeText(this, getString(R.string.war_undodisable), Toast.LENGTH_LONG).show();
    					resetMeasures();
 		    	        onChangeMeasures();
    				}
    				else Toast.makeText(this, getString(R.string.war_undodisable), Toast.LENGTH_LONG).show();
    				break;
    		default:    			
    			break;
    		}
    	}
    	
    	
    		
    	/**
    	 *Заполняем всякими матросскими данными измерения
    	 */
    	protected void resetMeasures(){
    		//1 Окно с базовыми элеметами и такими свойствами
    		if (app.m_constr_pageindex==0)
    		{
    		    // Sides page: a fresh MeasureAdapter over app.getMeasures() is set on the
    		    // expandable list and replaces any earlier adapter.
    		    ArrayList<ArrayList<Measure>> measures = app.getMeasures();
    	        ExpandableListView lvMain = (ExpandableListView) findViewById(R.id.listBform);
                MeasureAdapter adapter = new MeasureAdapter(getApplicationContext(), measures, lvMain, this.app, this);
                lvMain.setAdapter(adapter);
            }
    		else
    		{
   		        // Angle page: a fresh AnglesAdapter over app.getAngles(); both adapters receive
   		        // app and this activity.
   		        ArrayList<Angle> angles = app.getAngles();
    	        ListView lvAng  = (ListView) findViewById(R.id.listSetAngles);
    	        //Адаптеp
    	        AnglesAdapter adapterAng = new AnglesAdapter(getApplicationContext(), angles, this.app, this);
    	        lvAng.setAdapter(adapterAng);

    		}
     		
    	}
    	
    	/**
    	 * The icon follows app.fl_net; call this after changing the flag, since it reads nothing
    	 * else.
    	 */
    	protected void setNet(){
    		//Значем плюс и минус
    		ImageButton ib_undo = (ImageButton) findViewById(R.id.imageNet);
    		if (app.fl_net)
    			ib_undo.setImageResource(R.drawable.netenable);
    		else
    			ib_undo.setImageResource(R.drawable.netdisable);
    	}
    	/**
    	 * Same for app.fl_lenght and the length icon.
    	 */
    	protected void setDim(){
    		//Значем плюс и минус
    		ImageButton ib_undo = (ImageButton) findViewById(R.id.imageDim);
    		if (app.fl_lenght)
    			ib_undo.setImageResource(R.drawable.dim_enable);
    		else
    			ib_undo.setImageResource(R.drawable.dim_disable);
    	}

    	/* Если фиксированное количество сторон 
    	 * Заолняем формы, 
    	 */
    	public void onChangeMeasures(){
            // Setting the name field fires its watcher, which resolves the name back into the
            // index field and app.BAng; the index field is then set directly to the same number.
            EditText ed1 = (EditText) findViewById(R.id.editBang);
            ed1.setText(app.angleNameByNumber(app.BAng));
            EditText ed2 = (EditText) findViewById(R.id.editBangIndex);
            ed2.setText(String.format("%d", app.BAng));
    
    		// Rebuilds the contour and error data for the visible page only, then refreshes the
    		// adapter of that page's list. This requires resetMeasures to have installed that
    		// adapter first; otherwise the exception ends in the catch and the error toast.
    		try {
                //Соствим линии для контура 
                app.buildBaseContour();
    			//Свойства!
                if (app.m_constr_pageindex==0)
    			{
        			app.setDimErrors();
		            ExpandableListView lvMain = (ExpandableListView) findViewById(R.id.listBform);
		    		MeasureAdapter adapter= (MeasureAdapter) lvMain.getExpandableListAdapter();
		            adapter.notifyDataSetChanged();
    		
                }
                else
                {
        			app.setAngErrors();
	    			ListView lvAng  = (ListView) findViewById(R.id.listSetAngles);
	    			AnglesAdapter adapter= (AnglesAdapter) lvAng.getAdapter();
		            adapter.notifyDataSetChanged();
                }
                 
                // Отрисовка контура 
                if ((widthOfscreen>0) && (heightOfScreen>0)) {
            	    LineScallingAxes image;
            	    image = (LineScallingAxes)findViewById(R.id.chart);	    
              	    if (image!=null) 
              	    {
    					image.drawOnImage( app, app.basecontour, 9 ); 
              	    }
    		}
    		} catch (Exception e){
    			Toast.makeText(ConstructActivity.this, getString(R.string.cap_error_orders), Toast.LENGTH_LONG).show();
    		}
    	}
    	
    	/* Если фиксированное количество сторон 
    	 * Заолняем формы, 
    	 */
    	public void onChangeItemMeasures(){
    
    		// Same rebuild and redraw as onChangeMeasures, but it leaves the text fields and the
    		// list adapter alone, and any exception is silently ignored.
    		try {
                //Соствим линии для контура 
                app.buildBaseContour();
    			//Свойства!
                if (app.m_constr_pageindex==0)
        			app.setDimErrors();
                else
        			app.setAngErrors();
                 
                // Отрисовка контура 
                if ((widthOfscreen>0) && (heightOfScreen>0)) {
            	    LineScallingAxes image;
            	    image = (LineScallingAxes)findViewById(R.id.chart);	    
              	    if (image!=null) 
              	    {
    					image.drawOnImage( app, app.basecontour, 9 ); 
              	    }
    		}
    		} catch (Exception e){
    		}
    	}

    	/*Обрабатываем нажатие на кнопку создания фигуру
    	 * 
    	 */    	
    	  @Override
    	  public Dialog onCreateDialog(int id) {
    	      // The dialog theme depends on app.dialog_style: 1 uses the default theme and any
    	      // other value uses the DarkServerAlertDialog style.
    	      AlertDialog.Builder builder=null;
    	  	//Стиль решает
  	        if (app.dialog_style==1)
  	      	  builder= new AlertDialog.Builder(this);
  	        else
  	       	  builder= new AlertDialog.Builder(this, R.style.DarkServerAlertDialog);
	        
    	       	        
			LayoutInflater inflater = getLayoutInflater();
    	      
    	      // showDialog calls this once per id and later showings reuse the built dialog, so
    	      // captured views such as rectView stay the same instances and per-show values are
    	      // refreshed in onPrepareDialog.
    	      switch (id) {
    	        case DIALRECT:
    	        	//Вытаскиваем прямоугольниу
    			  final View rectView = inflater.inflate(R.layout.dialog_rect, null);
    	          builder.setView(rectView)
    	          // Add action buttons
    	           .setPositiveButton(R.string.cap_Ok,
    	              new DialogInterface.OnClickListener() {
    	                 public void onClick(DialogInterface dialog, int id) {
    	                        // A blank field, or one that is not a number, leaves sideA at 0.0 and
    	                        // fails the check below, which shows an error alert instead of building
    	                        // a form.
    	                        double sideA=0.0,sideB=0.0;
    	                        //Получаем исходные данные по длинам и прделам извенения
    	                        try {
    	                        EditText ed1 = (EditText) rectView.findViewById(R.id.sidea);
    	                        if (ed1.getText().toString()!=null) {
    	                         if (ed1.getText().toString().length()>0 ) sideA=Double.parseDouble(ed1.getText().toString());
    	                        }
    	                        EditText ed2 = (EditText) rectView.findViewById(R.id.sideb);
    	                        if (ed2.getText().toString()!=null) {
    	                         if (ed2.getText().toString().length()>0 )sideB=Double.parseDouble(ed2.getText().toString());
    	                        }
    	                        } catch (NumberFormatException e) { sideA=0.0; }
    	                        if ((sideA>0.0) && (sideB>0.0))
    	                        {
    	                        	// Diagonal from the two sides by Pythagoras: sides 3 and 4
    	                        	// give 5.
    	                        	double sideC=Math.sqrt(sideA*sideA+sideB*sideB);
    	                    	    //Информацию по новой фигуре сразуполучим
    	                    	    
    	                    		//Сохраняем форму
    	                    	    
    	                    		app.addstackBform();
    	                           	// Four vertices with the diagonal 1_3: sides 3 and 4 give
    	                           	// "Last=4;0_1=3.00;1_2=4.00;2_3=3.00;0_3=4.00;1_3=5.00;". The
    	                           	// comma replace keeps a dot as the decimal separator when the
    	                           	// default locale would print 3,00.
    	                           	NMRApplication.strform = String.format("Last=4;0_1=%1.2f;1_2=%1.2f;2_3=%1.2f;0_3=%1.2f;1_3=%1.2f;",
    	                        			sideA,sideB,sideA,sideB,sideC).replace(',', '.');
    	  				   // Without a loaded order the new string only sits in
    	  				   // NMRApplication.strform; with one, it is stored on the order, saved
    	  				   // through datasource, rebuilt and redrawn, and addstackBform is called
    	  				   // once more.
    	  				   if (app.currentzakaz != null)
    					   {
    						 app.currentzakaz.setBform(NMRApplication.strform);  
    						 app.datasource.onUpdateOrderById (app.currentzakaz);
    					  
    					   	 //Ошибки пересчитываем не изменяя список
    					     app.buildMeasures();
    					     onChangeMeasures();
    					     app.addstackBform();
    					   }
    	                        }
    	                        else
    	                    	 showAllert(getString(R.string.cap_error_message1));
    	                    	    
    	                 }
    	              })
    	           .setNegativeButton(R.string.cap_cancel,
    	              new DialogInterface.OnClickListener() {
    	                 public void onClick(DialogInterface dialog, int id) {
    	                 }
    	              });
    	        break;
    	        case DIALELLIPSE:
    			  final View ellipseView = inflater.inflate(R.layout.dialog_ellipse, null);
    	          builder.setView(ellipseView)
    	          // Add action buttons
    	           .setPositiveButton(R.string.cap_Ok,
    	              new DialogInterface.OnClickListener() {
    	                 public void onClick(DialogInterface dialog, int id) {
	                        // ang_ctn is the vertex count; the check below accepts 4 to 99
	                        // vertices and requires sideA above 0, so a field that is not a
	                        // number shows the error alert.
	                        double sideA=0.0,sideB=0.0;
	                        int ang_ctn=0;
	                        //Получаем исходные данные по длинам и прделам извенения
	                        try {
	                        EditText ed1 = (EditText) ellipseView.findViewById(R.id.sidea);
	                        if (ed1.getText().toString()!=null) {
	                         if (ed1.getText().toString().length()>0 ) sideA=Double.parseDouble(ed1.getText().toString());
	                        }
	                        EditText ed2 = (EditText) ellipseView.findViewById(R.id.sideb);
	                        if (ed2.getText().toString()!=null) {
	                         if (ed2.getText().toString().length()>0 )sideB=Double.parseDouble(ed2.getText().toString());
	                        }
	                        EditText ed3 = (EditText) ellipseView.findViewById(R.id.angcount);
	                        if (ed3.getText().toString()!=null) {
	                         if (ed3.getText().toString().length()>0 )ang_ctn=Integer.parseInt(ed3.getText().toString());
	                        }
	                        } catch (NumberFormatException e) { sideA=0.0; }
	                        if ((sideA>0.0) && (ang_ctn>3) && (ang_ctn<100))
	                        {
	                    	    //Сгенерировать список сторон для заданой фигуры с формой
	                    	    String strform=String.format("Last=%d;", ang_ctn);
	                        	// A blank or zero second radius turns the ellipse into a circle.
	                        	if (sideB==0)
	                        		sideB=sideA;
	                        	double startx = sideA;
	                        	double starty = sideB;
	                        	double endx = sideA;
	                        	double endy = sideB;
	                    	    // Vertex k sits at angle -2πk/n on the ellipse with radii sideA
	                    	    // and sideB, and vertex 0 is at (sideA, 0). Each later step adds
	                    	    // the edge (i-1)_i and the diagonal 0_i; the first step writes 0_1
	                    	    // and, by mirror symmetry over the x axis, the same length for
	                    	    // 0_(n-1).
	                    	    for (double i=1;i<ang_ctn;i++){
	                    	        endx=Math.cos(-i*2*Math.PI/ang_ctn)*sideA;
	                    	        endy=Math.sin(-i*2*Math.PI/ang_ctn)*sideB;
	                    	        startx=Math.cos((-(i-1)*2*Math.PI)/ang_ctn)*sideA;
	                    	        starty=Math.sin((-(i-1)*2*Math.PI)/ang_ctn)*sideB;
	                    	        // With n=4 and both radii 1, the string becomes
	                    	        // "Last=4;0_1=1.41;0_3=1.41;1_2=1.41;0_2=2.00;2_3=1.41;0_3=1.41;",
	                    	        // so the closing length 0_3 appears twice with the same value.
	                    	        if (i>1)
	                        		 strform +=String.format("%d_%d=%1.2f;",(int)(i-1),(int)(i),Math.sqrt((endx-startx)*(endx-startx)+(endy-starty)*(endy-starty))).replace(',', '.');
	                        		 else
	                        		 strform +=String.format("0_1=%1.2f;",Math.sqrt((endx-sideA)*(endx-sideA)+endy*endy)).replace(',', '.');
	                    	        if (i>1)
	                        		 strform +=String.format("0_%d=%1.2f;",(int)(i),Math.sqrt((endx-sideA)*(endx-sideA)+endy*endy)).replace(',', '.');
	                    		 else
	                    	     strform +=String.format("0_%d=%1.2f;",ang_ctn-1,Math.sqrt((endx-sideA)*(endx-sideA)+endy*endy)).replace(',', '.');
	                    	        
	                    		} 
	                    	    
	                    		app.addstackBform();
	                       		NMRApplication.strform=strform;
	                    	    
	  				   if (app.currentzakaz != null)
					   {
						 app.currentzakaz.setBform(NMRApplication.strform);  
						 // Unlike the rectangle branch, the order also gets a setSteps value
						 // before it is saved.
						 app.currentzakaz.setSteps(4159);  
						 app.datasource.onUpdateOrderById (app.currentzakaz);
						 //Ошибки пересчитываем не изменяя список
					     app.buildMeasures();
					     onChangeMeasures();
					     app.addstackBform();
					   }
	                        }
	                        else
	                    	 showAllert(getString(R.string.cap_error_message1));
	                    	    
	                 }
    	              })
    	           .setNegativeButton(R.string.cap_cancel,
    	              new DialogInterface.OnClickListener() {
    	                 public void onClick(DialogInterface dialog, int id) {
    	                 }
    	              });
	            break;
    	        case DIALEDITSIDE:
    			  final View sideEditView = inflater.inflate(R.layout.dlg_side_edit, null);
    		      //Выставляи значения по умлочанию и смотрим свои значения по 
    			  EditText ed = (EditText) sideEditView.findViewById(R.id.editsides);
    	       	  // The text comes from app.buildSidesString and is replaced again in
    	       	  // onPrepareDialog each time the dialog opens.
    	       	  ed.setText(app.buildSidesString());
    	          builder.setView(sideEditView)
    	          // Add action buttons
    	           .setPositiveButton(R.string.cap_Ok,
    	              new DialogInterface.OnClickListener() {
    	                 public void onClick(DialogInterface dialog, int id) {
    	                        //Получаем исходные данные по длинам и прделам извенения
    	                        EditText ed = (EditText) sideEditView.findViewById(R.id.editsides);
    	                        if (ed.getText().toString()!=null) {
   	                         // Empty text does nothing; otherwise encodeSidesString parses the
   	                         // text back into app, then the form is linked, saved and recomputed,
   	                         // with addstackBform called before and after.
   	                         if (ed.getText().toString().length()>0 )
   	                         {
     	                	      //обрабатываем нажатие новостью сторон и гоним вперде
    	 	                    		app.addstackBform();
    	 	                    		app.encodeSidesString(ed.getText().toString()); 
    	      	                   	    //1 Надо Сохранить и вычислить все ошибки
    	                        	   //2 Надо перестроить исходную форму
    						     app.linkAndsaveBform();
   							     onChangeMeasures();
   	 	                    		app.addstackBform();   	 	                    		
   	                         }
   	                        }
    	                 }
    	              })
    	           .setNegativeButton(R.string.cap_cancel,
    	              new DialogInterface.OnClickListener() {
    	                 public void onClick(DialogInterface dialog, int id) {
    	                 }
    	              });
	            break;
    	        // Выставляем углы под зедвороту
    	        case DIALANGLE:
    	        	//Вытаскиваем угол
    			  final View angleView = inflater.inflate(R.layout.dialog_angle, null);
    	          builder.setView(angleView)
    	          // Add action buttons  		      
    	           .setPositiveButton(R.string.cap_Ok,
    	              new DialogInterface.OnClickListener() {
    	                 public void onClick(DialogInterface dialog, int id) {
    	                         //Set main angle for calculation
    	                 		Spinner spinnerang = (Spinner) angleView.findViewById(R.id.spinnerangdlg);
    	                 		Spinner spinnersetang = (Spinner) angleView.findViewById(R.id.spinnersetangdlg);
    	                 		

         	                		// Same position-to-angle table as the buttonsetang branch: 0
         	                		// gives π/2, 1 gives π/4, 2 gives π/3, 3 gives 3π/4, 4 gives
         	                		// 3π/2, and any other position changes nothing.
         	                		switch (spinnersetang.getSelectedItemPosition()) {
         	                		case 0:
         	                			//Прямой
         	                			app.setAngle(spinnerang.getSelectedItemPosition(), Math.PI/2);
         	                			
         	                			break;
         	                		case 1:
         	                			//Острый
         	                			app.setAngle(spinnerang.getSelectedItemPosition(), Math.PI/4);
         	                			
         	                			break;
         	                		case 2:
         	                			//Равнобедренный
         	                			app.setAngle(spinnerang.getSelectedItemPosition(), Math.PI/3);
         	                			
         	                			break;
         	                		case 3:
         	                			//Тупой
         	                			app.setAngle(spinnerang.getSelectedItemPosition(), Math.PI*3/4);
         	                			
         	                			break;
         	                		case 4:
         	                			//Отражение
         	                			app.setAngle(spinnerang.getSelectedItemPosition(), Math.PI*3/2);
         	                			
         	                			break;
         	                		default:
         	                			break;
         	                		}

    	                		//1 Надо перестроить исходную форму
    			    			//Сохраняем форму
    			    			app.addstackBform();
    			    			app.linkAndsaveBform();
    			    	        //3 надо посчитать все ошибки
    			    		    onChangeMeasures();		                 		
    	                 }
    	              })
    	           .setNegativeButton(R.string.cap_cancel,
    	              new DialogInterface.OnClickListener() {
    	                 public void onClick(DialogInterface dialog, int id) {
    	                 }
    	              });
	            break;
    	      default:
    	        break;
    	       }  
    	      // An unknown id yields an empty dialog in the chosen theme.
    	      return builder.create();
    	  }

    	  //готовим диалог
    	  @Override
    	  protected void onPrepareDialog(int id, Dialog dialog) {
    	    super.onPrepareDialog(id, dialog);
    	    // relative_dlg must exist in the side and angle dialog layouts, because the branches
    	    // for those ids look up their views through it.
    	    View dialogView = dialog.findViewById(R.id.relative_dlg);
    	    //При каждом открытии диалога - значение одно и тоже
    	    switch (id) {
    	      case DIALEDITSIDE:
    	       EditText ed =(EditText) dialogView.findViewById(R.id.editsides);
    	       //Походу данные по длинам сторон
    	       ed.setText(app.buildSidesString());
    	      break;
    	      case DIALANGLE:
      	    	Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerangdlg);
      	    	// The adapters come from app, and the positions chosen in these spinners feed
      	    	// setAngle in the OK handler.
      	    	spinner.setAdapter(app.adapter_baseangles);
      	    	Spinner spinner3 = (Spinner) dialogView.findViewById(R.id.spinnersetangdlg);
      	    	spinner3.setAdapter(app.adapter_setang);

      	    	
    	    	  break;
    	    default:
    	     break;}
    	}
    	
    	
    	protected void prepareForm(View view){
    		
    	}
    	
    	//Ну если что-то не так
    	public void showAllert(String Message)
    	{
   	      // The error alert is built fresh on each call with the same theme rule as
   	      // onCreateDialog; it is not cancelable, so only OK closes it.
   	      AlertDialog.Builder builder=null;
  	      //Стиль решает
  	       if (app.dialog_style==1)
  	      	  builder= new AlertDialog.Builder(this);
  	       else
  	       	  builder= new AlertDialog.Builder(this, R.style.DarkServerAlertDialog);
        	
  	      builder.setTitle(R.string.cap_error)
  	    	 .setMessage(Message)
  	    	 .setCancelable(false)
  	    	 .setPositiveButton(R.string.cap_Ok,
  	              new DialogInterface.OnClickListener() {
  	                 public void onClick(DialogInterface dialog, int id) {
  	                 }
  	              });
  	      AlertDialog alert = builder.create();
  	      alert.show();
    		
    	}	 	
	 
	       @Override
	       public boolean onCreateOptionsMenu(Menu menu) {
	    	   // The menu comes from construct_menu, and returning true shows it.
	    	   getMenuInflater().inflate(R.menu.construct_menu, menu);
	    	   return true;
	       }
	       
	       @Override
	       public boolean onOptionsItemSelected(MenuItem item) {
	           switch (item.getItemId()) {      	  
	           case R.id.menu_exit:
					// The exit item ends the whole app process through System.exit rather than
					// finishing only this activity.
					System.runFinalization();
					System.exit(0);
					return true;
	           default:
	               return super.onOptionsItemSelected(item);
	           }
	       }
	
   }
