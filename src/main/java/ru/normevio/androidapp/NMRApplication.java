/*
 * Keeps the application-wide state for the order being edited, all derived from one form string
 * (strform) that lists the base polygon's vertex count, side and diagonal lengths ("i_j=len;"),
 * angles ("n:value;"), shapes ("FormN(...)") and seam settings ("Shov(...)"). buildMeasures parses
 * the form into measures and angles. The user edits those, and linkAndsaveBform encodes them back
 * and saves the order through datasource. buildBaseContour, buildShapeContour, buildSeampoint and
 * buildSeamsContour turn the form into drawable contours through NMRConstruct, and
 * updateCalculaction prices the result. Call order matters: baseConstr must be built before
 * buildShapeContour, which produces formsConstr for buildSeampoint. Any builder that needs the
 * order first reloads currentzakaz from the static current_id_zakaz.
 */
package ru.normevio.androidapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import ru.ixteno.measurer.sync.MobileSyncManager;
import ru.ixteno.measurer.sync.OrderSyncMapper;

public final class NMRApplication extends Application {

	// variables ===============
	
	public static String strform = "Last=4;0_1=300;1_2=200;2_3=300;0_3=200;1_3=360.5551;Shov(0,0,0,1,0,0);Form1(1,0,4,1,10.0000,0.0000,0.0000,10.0000,40.0000,0);Form2(4,0,4,6,30.0000,300.0000,0.0000,12,0.0000);Form3(17,0,3,0,10.0000,30.0000,10);Form4(1,2,4,9,10.0000,40.0000,40.0000,50.0000,20.0000,1);Form5(1,2,4,9,200.0000,200.0000,180.0000,60.0000,30.0000,0);Form6(6,2,0,9,200.0000,10.0000,0.0000,50.0000,1,12);Form7(8,2,2,9,30.0000,100.0000,10.0000,60.0000,30.0000,14,1);Form8(10,1,0,13);";
	
	public int dialog_style = 2;
	/**
	 * BAng is the base vertex count. buildMeasures takes it from the parsed form, resets it to 4
	 * above 99, and builds nothing for values of 2 or less. It also sizes the label fallbacks, the
	 * setAng matrix and the expected baseConstr length of BAng*2.
	 */
	public int BAng = 4	, m_constr_pageindex = 0;
	
	/**
	 * fl_undodisable and fl_redodisable are kept by addstackBform, undoBform, redoBform,
	 * encodeTempContour and linkAndsaveBform so the UI can enable undo and redo. The other flags
	 * are only stored here.
	 */
	public boolean fl_net = true	, 
					fl_lenght = true	, 
					fl_editform = false	, 
					fl_viewseam = false	,
					fl_loadfakt = false	,
					fl_constrfig = false,
					fl_setangdisable = false,
					fl_undodisable = true,
					fl_redodisable = true;

    public String server_string = "" , 
    		buser_string = "" , bpass_string = ""; 
	
	/**
	 * Extra measures added through addMeasureRuler. The index-pair overload rejects a pair already
	 * present in either order.
	 */
	ArrayList<Measure> measures_ruler;
	
	/**
	 * Undo history of form strings. stack_current indexes the entry last applied, and stack_count
	 * is the size at the last push.
	 */
	public List<String>	bform_stack;
	public int stack_count	, stack_current, selectedPosition;
	/**
	 * Static, so the order id survives as long as the class is loaded. TestCurrentZakaz reloads
	 * currentzakaz from it when the order object is missing.
	 */
	public static long current_id_zakaz = 0; // текущий заказ
	public ComponentsAdapter adapter_comp;	// адаптер для отображения данных по комплектующим
	public CalculationAdapter adapter_calc;	// адаптер для отображения данных по расчету стоимости
	/**
	 * The angle adapters are emptied and refilled in place by buildBaseContour, buildShapeContour
	 * and buildSeamsContour, so spinners bound to them follow the latest contour without being
	 * rebound.
	 */
	public ArrayAdapter<String> adapter_baseangles;
	public ArrayAdapter<String> adapter_angles;
	public ArrayAdapter<String> adapter_seamdir;
	public ArrayAdapter<String> adapter_seamside;
	public ArrayAdapter<String> adapter_setang;
	public ArrayAdapter<String> adapter_baseangles_to;
	public ArrayAdapter<String> adapter_baseangles_from;
	
	public Context _context;	// контекст приложения
	
	/**
	 * Seam points from buildSeampoint. Each one comes from a triple (id, x, y) returned by
	 * seamsConstruction.
	 */
	public ArrayList<PointData> seamspoint;
	
	/**
	 * tempConstr and formsConstr use runs of the form [count, x, y, x, y, ..., count, ...].
	 * baseConstr is flat x,y pairs, and unConstr is x,y,defined triples.
	 */
	private double[] tempConstr;	// данные для отрисовки пунктирного контура
	private double[] baseConstr;	// данные для отрисовки базовой фигуры
	private double[] formsConstr;	// данные для отрисовки фигуры с формами
	private double[] unConstr;		// данные для отрисовки произвольной фигуры

	/**
	 * One Angle per base vertex, with id equal to the vertex index, rebuilt by buildMeasures.
	 */
	ArrayList<Angle> angles;
	
	/**
	 * basecontour holds at most one contour, built from baseConstr. unconstuctcontour is filled
	 * instead when no full polygon could be drafted.
	 */
	List<Contour> basecontour;
	List<Contour> shapecontour;
	/**
	 * seamscontour is shapecontour rotated and shifted by buildSeamsContour. tempcontour is a
	 * single editable copy of the base contour.
	 */
	List<Contour> seamscontour;
	List<Contour> tempcontour;
	List<Contour> dashcontour;
	List<Contour> unconstuctcontour;

	/**
	 * Seam settings parsed from the form's "Shov(...)" part by buildSeam.
	 */
	Seam seamtype;
	
	public NMRDataSource datasource;
	
	/**
	 * Row i holds the side that starts at vertex i first, then the diagonals that start at vertex
	 * i.
	 */
	ArrayList<ArrayList<Measure>> measures; // массив измерений строящийся по форме

	public Shape currentshape;
	public Zakaz currentzakaz; // текущий заказ

	public NMRConstruct nmrconstr;
	
	public Calculation _angcalc,	// позиция расчетов - обработка углов
				_cutcalc	,	// позиция расчетов -  обработка порезов (выпилов)
				_dugcalc	;	// позиция расчетов - позиция - дуг
	
	List<Components> allcompvalues;
	
	/**
	 * Cost lines. Ids 1, 3, 4 and 5 are computed by updateCalculaction, and ids above 8 are added
	 * items restored from the order's compdata. Only lines with status 0 count toward the order
	 * total.
	 */
	public List<Calculation> calculaction;
	
	// функции ======================
	 
	public void onCreate(){
		// Everything below depends on the Context, so the application must be created before any
		// activity uses these fields.
		super.onCreate();
		
		_context = getApplicationContext();// задание контекста
		
		bform_stack = new ArrayList<String>();
		stack_count = 0;
		
		// The database is opened here and left open for the life of the application. getComponents
		// below needs it.
		datasource = new NMRDataSource(_context);
		datasource.open();

		nmrconstr = new NMRConstruct();
		
		measures = new ArrayList<ArrayList<Measure>>();
		measures_ruler = new ArrayList<Measure>();
		angles = new ArrayList<Angle>();
		
		basecontour = new ArrayList<Contour>();
		shapecontour = new ArrayList<Contour>();
		seamscontour = new ArrayList<Contour>();
		tempcontour = new ArrayList<Contour>();
		dashcontour = new ArrayList<Contour>();
		unconstuctcontour = new ArrayList<Contour>();
		
		seamtype = new Seam();
		
		// The shapes field is declared further down but must exist before buildShapes or getShapes
		// clears it.
		shapes = new ArrayList<Shape>();
		seamspoint= new ArrayList<PointData>();
		calculaction = new ArrayList<Calculation>();

		_angcalc = new Calculation();
		_cutcalc = new Calculation();
		_dugcalc = new Calculation();
		
		allcompvalues = datasource.getComponents();// данные комплектующих
		
		// adapter_comp is created before refreshComponentRates, so the rate refresh can clamp its
		// selectedPosition against the component count.
		adapter_comp = new ComponentsAdapter(_context, allcompvalues);
		refreshComponentRates();
		adapter_calc = new CalculationAdapter(_context ,calculaction);
		
		// Empty arrays rather than null, so the length checks in buildShapeContour and
		// buildSeampoint fail quietly until a base contour has been drafted.
		baseConstr = new double[0];
		formsConstr = new double[0];
		
		String[]data_dir = {_context.getResources().getString(R.string.seams_dir1), _context.getResources().getString(R.string.seams_dir2), _context.getResources().getString(R.string.seams_dir3)};
		String[]data_ang = {"90","45","60","135","270"};

		// No contours exist yet, so this adapter starts with a single " " item. The base-angle
		// adapters below start with BAng letters, A to D for the default of 4.
		adapter_angles = new ArrayAdapter<String>(_context, R.layout.spinner_item, getdataAdapterangles());
		adapter_angles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter_baseangles = new ArrayAdapter<String>(_context, R.layout.spinner_item, getdataAdapterbaseangles());
		adapter_baseangles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Three separate lists from three calls, so clearing or refilling one spinner's adapter
		// does not touch the others.
		adapter_baseangles_to = new ArrayAdapter<String>(_context, R.layout.spinner_item, getdataAdapterbaseangles());
		adapter_baseangles_to.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_baseangles_from = new ArrayAdapter<String>(_context, R.layout.spinner_item, getdataAdapterbaseangles());
		adapter_baseangles_from.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adapter_setang = new ArrayAdapter<String>(_context, R.layout.spinner_item, data_ang);
		adapter_setang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adapter_seamdir = new ArrayAdapter<String>(_context, R.layout.spinner_item, data_dir);
		adapter_seamdir.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adapter_seamside= new ArrayAdapter<String>(_context, R.layout.spinner_item, getdataAdapterseams());
		adapter_seamside.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
	}
	
    /**
     * Each byte of the string's encoding in the named charset becomes two uppercase hex digits: a
     * byte 0x4A becomes "4A", so the result is twice as long as the byte array.
     */
    public String convertToHex(String inp){
    	String out = "";
    	byte []code = inp.getBytes(Charset.forName("UTF-16BE"));
    	for (byte b:code)out+= String.format("%02X", b);
    	return out;
    	
    }
    
    /**
     * Payable area plus an allowance from the "UserInfo" settings "sobr" and "ksobr". Missing or
     * unparsable values stay 0. If the gap between texture area and shrunken figure area is below
     * sobr, gap*ksobr is added, otherwise sobr itself. With sobr 2 and ksobr 0.5, a gap of 1 adds
     * 0.5 and a gap of 3 adds 2. With sobr 0 nothing is added, because an absolute value is never
     * below 0.
     */
    public double getPayAbleArea(){
    	
		SharedPreferences settings = _context.getSharedPreferences("UserInfo",0);
		double sobr = 0;
		double ksobr = 0;
		
		if(settings.contains("ksobr")){
			try{
            ksobr = Double.parseDouble(settings.getString("ksobr", ""));
			}catch(Exception et){}
		}
		
		if(settings.contains("sobr")){
			try{
			sobr = Double.parseDouble(settings.getString("sobr", ""));
			}catch(Exception et){}
		}
    	
		double deltaSqure = sobr;
	
		if((Math.abs(nmrconstr.gettextureSquare() - nmrconstr.getsquareFigureshrink())) < sobr)
				deltaSqure = Math.abs(nmrconstr.gettextureSquare() - nmrconstr.getsquareFigureshrink())*ksobr;
	
    	return nmrconstr.getPayableArea() + deltaSqure;

    }
    
    public void addMeasureRuler(Measure _measure){
    	measures_ruler.add(_measure);
    }
    
    /**
     * Adds a measure between two base vertices unless that pair already exists in either order.
     * Only the upper bound of the indices is checked against the contour size, so callers must
     * pass non-negative indices.
     */
    public void addMeasureRuler(int ind_i,int ind_j){
    	
    	boolean fl_ok = true;
    	for(int i=0;i<measures_ruler.size();i++){
    		if(((measures_ruler.get(i).getindexfirst()==ind_i)&&(measures_ruler.get(i).getindexsecond()==ind_j))||
    				((measures_ruler.get(i).getindexfirst()==ind_j)&&(measures_ruler.get(i).getindexsecond()==ind_i)))fl_ok = false;
    		
    	}    
    	
    	if(fl_ok&&(basecontour.size()>0)&&(basecontour.get(0).contour.size()>0)&&(ind_i<basecontour.get(0).contour.size())&&(ind_j<basecontour.get(0).contour.size())){
			Measure side = new Measure();
			side.setId(0);
			side.setindexfirst(ind_i);
			side.setindexlast(ind_j);

			// Straight-line distance between the two vertices of the first base contour: points
			// (0,0) and (300,400) give 500.
			side.setLength(Math.sqrt((basecontour.get(0).contour.get(ind_i).x-basecontour.get(0).contour.get(ind_j).x)*(basecontour.get(0).contour.get(ind_i).x-basecontour.get(0).contour.get(ind_j).x)+(basecontour.get(0).contour.get(ind_i).y-basecontour.get(0).contour.get(ind_j).y)*(basecontour.get(0).contour.get(ind_i).y-basecontour.get(0).contour.get(ind_j).y)));
			side.setFlagside(1);
			side.setFlagvisiblediag(1);
			// Letters come from one-based vertex numbers, so indices 0 and 2 give "AC".
			String nameside = angleNameByNumber(ind_i+1)+
					angleNameByNumber(ind_j+1);
			side.setName(nameside);
			measures_ruler.add(side);

    	}
    	
    }
    
	/**
	 * Rebuilds the three rate templates from the component catalogue. Only components of type 4
	 * are used, and numord "1", "2" and "3" select the angle, arc and cut templates from the field
	 * comments. A later matching component overwrites an earlier one, and a template with no match
	 * stays a fresh Calculation.
	 */
	public void refreshComponentRates(){
		
		_angcalc = new Calculation();
		_dugcalc = new Calculation();
		_cutcalc = new Calculation();
		
		if(allcompvalues!=null&&allcompvalues.size()>0){
		
			// Keeps the component list's selection inside the list after the catalogue shrinks.
			// For example, position 7 in a list of 5 becomes 0.
			if((adapter_comp!=null)&&(adapter_comp.selectedPosition>=allcompvalues.size()))adapter_comp.selectedPosition = 0;
	
			for(int i=0;i<allcompvalues.size();i++){
				Components item = allcompvalues.get(i);
				if(item.getTypecomp()==4){
	
					String numord = item.getNumord()!=null?item.getNumord():"";
	
						if("1".equals(numord)){
							_angcalc.setId_comp(item.getId_comp());// ссылка на комплектующее
							_angcalc.setId_compnm(item.getId_comp());// ссылка на комплектующее
							_angcalc.setPrice(item.getvalPrice());
							_angcalc.setName(item.getName());
							_angcalc.setLp(1);
							_angcalc.setEdizmer(item.getEdizmer());
						}else if("2".equals(numord)){
							_dugcalc.setId_comp(item.getId_comp());// ссылка на комплектующее
							_dugcalc.setId_compnm(item.getId_comp());// ссылка на комплектующее
							_dugcalc.setPrice(item.getvalPrice());
							_dugcalc.setName(item.getName());
							_dugcalc.setLp(1);
							_dugcalc.setEdizmer(item.getEdizmer());
						}else if("3".equals(numord)){
							_cutcalc.setId_comp(item.getId_comp());// ссылка на комплектующее
							_cutcalc.setId_compnm(item.getId_comp());// ссылка на комплектующее
							_cutcalc.setPrice(item.getvalPrice());
							_cutcalc.setName(item.getName());
							_cutcalc.setLp(1);
							_cutcalc.setEdizmer(item.getEdizmer());
						}
				}
				
			}
	
		}
		
	}
    
	/**
	 * Reloads the catalogue from the database, copies it into the adapter's own list, selects the
	 * first item when there is one, rebuilds the rate templates and then tells the list view to
	 * redraw.
	 */
	public void updateComponents(){
		
		allcompvalues.clear();
		allcompvalues = datasource.getComponents();
		adapter_comp.objects.clear();
		for(int i=0;i<allcompvalues.size();i++)adapter_comp.objects.add(allcompvalues.get(i));
		if(allcompvalues.size()>0)adapter_comp.selectedPosition = 0;
		refreshComponentRates();
		if(adapter_comp!=null)adapter_comp.notifyDataSetChanged();
	}
    
    /**
     * Rebuilds every cost line from the current geometry. Quantities and prices the user changed
     * on the computed lines (ids below 8) are kept: any earlier non-zero value wins over the
     * freshly computed one. Without an order or a shape contour, the list is left empty.
     */
    public void updateCalculaction(){
    	
    	// Indexed by line id. Only ids below 8 are stored, so ten slots are enough.
    	double []Kolold = new double[10];
    	double []priceold = new double[10];
    	
    	for(int i=0;i<10;i++){
    		Kolold[i]=0;
    		priceold[i]=0;
    	} 
    	
    	for(int k=0;k<calculaction.size();k++){
    		if(calculaction.get(k).getId()<8){
    			// Type 1 lines (the texture) keep their quantity in Sp, and all other lines keep
    			// it in Lp. updateCalcdata follows the same rule.
    			if (calculaction.get(k).getTypecomp()==1) {
    				Kolold[calculaction.get(k).getId()] = calculaction.get(k).getSp();
    			} else
    				Kolold[calculaction.get(k).getId()] = calculaction.get(k).getLp();

    			priceold[calculaction.get(k).getId()] = calculaction.get(k).getValSPrice();
    		}
    		
    	}
    	
    	calculaction.clear();
    	
    	double Lp2 = 0;
    	double Lp3 = 0;
    	double Lp4 = 0;
    	double Lp5 = 0;
    	
    	double priceSum = 0;
    	double Lw = 1;
    	
    	TestCurrentZakaz();
    	
    	if(	(currentzakaz!=null)&&
    		(shapecontour.size()>0)){
    		
	        // Rounded to two decimals: 12.3456 becomes 1234.56, which rounds to 1235 and gives
	        // 12.35.
	        Lp2 =  ( (double)Math.round(getPayAbleArea()*100) )/100;

	    	Lw = currentzakaz.getFaktWidth();
	    	
	    	if(Lp2>0){
	    		
				Calculation pos_1 = new Calculation();
				pos_1.setId(1);					
				pos_1.setTypepos(1);
				if(priceold[1]>0)
					pos_1.setPrice(priceold[1]);
				else
					pos_1.setPrice(currentzakaz.getFaktprice());

				pos_1.setEdizmer(_context.getResources().getString(R.string.cap_m2));
				pos_1.setTypecomp(1);
				pos_1.setName(currentzakaz.getFakturaName()+" - "+currentzakaz.getColorName());
				pos_1.setId_fakt(currentzakaz.getId_faktura());// ссылка на фактуру
				pos_1.setId_col(currentzakaz.getId_color());// ссылка на цвет
				
				if(Kolold[1]>0)
					pos_1.setSp(Kolold[1]);
				else
					pos_1.setSp(Lp2);
				
				// Lp is derived from area over roll width and divided by 100. For area 12.35 and
				// width 3.2 it is 0.0386 (rounded). A zero width falls back to the area itself.
				if(Lw>0)
					pos_1.setLp((Lp2/Lw)/100);
				else
					pos_1.setLp(Lp2);
				
				priceSum+= pos_1.getvalPrice();
				calculaction.add(pos_1);
	 	    		
	    	}
	    	// углы (кроме 4159)
	    	
	    	if(currentzakaz.getSteps().compareTo("4159")!=0){
	    	
		        // Angles are charged only for orders whose steps value differs from "4159". If the
		        // angle component's name contains "свыше 4", the first four angles are free: 6
		        // angles give 2, and 3 angles give 0 because of the max.
		        Lp3 =  Math.max(0,nmrconstr.getAngCount()-(_angcalc.getName()!=null?(_angcalc.getName().toLowerCase().contains("свыше 4")?4:0):0));
		        		        
		    	if(Lp3>0&&_angcalc.getvalPrice()>0){
		    		
					Calculation pos_1 = new Calculation();
					pos_1.setId(3);
					pos_1.setTypepos(1);
					pos_1.setId_comp(_angcalc.getId_comp());// ссылка на комплектующее
					pos_1.setId_compnm(_angcalc.getId_comp());// ссылка на комплектующее
					if(priceold[3]>0)
						pos_1.setPrice(priceold[3]);
					else
						pos_1.setPrice(_angcalc.getvalPrice());
	
					pos_1.setEdizmer(_angcalc.getEdizmer());
					pos_1.setTypecomp(4);
					pos_1.setName(_angcalc.getName());
					
					if(Kolold[3]>0)
						pos_1.setLp(Kolold[3]);
					else
						pos_1.setLp(Lp3);
					
					priceSum+= pos_1.getvalPrice();
					calculaction.add(pos_1);
		    		
		    	}
		    	
	    	}
	        
	        // дуга
	        
	        if(currentzakaz.getSteps().compareTo("4159")==0){
		        // Arc length is the whole figure perimeter for steps "4159" and only the curved
		        // perimeter otherwise, rounded to two decimals like the area.
		        Lp4 =  ( (double)Math.round(nmrconstr.getPerimeterFigure()*100) )/100;
	        }else{
		        Lp4 =  ( (double)Math.round(nmrconstr.getPerimeterCurves()*100) )/100;
	        }
	        
	        
	    	// The arc and cut lines below are added only when their catalogue template has a
	    	// positive price, so a missing component silently drops the line.
	    	if(Lp4>0&&_dugcalc.getvalPrice()>0){
				Calculation pos_1 = new Calculation();
				pos_1.setId(4);
				pos_1.setTypepos(1);
				pos_1.setId_comp(_dugcalc.getId_comp());// ссылка на комплектующее
				pos_1.setId_compnm(_dugcalc.getId_comp());// ссылка на комплектующее
				if(priceold[4]>0)
					pos_1.setPrice(priceold[4]);
				else
					pos_1.setPrice(_dugcalc.getvalPrice());

				pos_1.setEdizmer(_dugcalc.getEdizmer());
				pos_1.setTypecomp(4);
				pos_1.setName(_dugcalc.getName());

				if(Kolold[4]>0)
					pos_1.setLp(Kolold[4]);
				else
					pos_1.setLp(Lp4);
				
				priceSum+= pos_1.getvalPrice();
				calculaction.add(pos_1);
	    	}
	    	
	        // резы

	        Lp5 =  ( (double)Math.round(nmrconstr.getPerimeterCuts()*100) )/100;

	        // Cut length comes from the cut perimeter. The same rules apply: zero length or zero
	        // price means no line.
	        if(Lp5>0&&_cutcalc.getvalPrice()>0){
				
				Calculation pos_1 = new Calculation();

				pos_1.setId(5);
				pos_1.setTypepos(1);
				pos_1.setId_comp(_cutcalc.getId_comp());// ссылка на комплектующее
				pos_1.setId_compnm(_cutcalc.getId_comp());// ссылка на комплектующее
				if(priceold[5]>0)
					pos_1.setPrice(priceold[5]);
				else
					pos_1.setPrice(_cutcalc.getvalPrice());

				pos_1.setEdizmer(_cutcalc.getEdizmer());
				pos_1.setTypecomp(4);
				pos_1.setName(_cutcalc.getName());
				
				if(Kolold[5]>0)
					pos_1.setLp(Kolold[5]);
				else
					pos_1.setLp(Lp5);
				
				priceSum+= pos_1.getvalPrice();
				calculaction.add(pos_1);
	    	}
	        
	    	// расчеты по комплектующим
	    	
	    	String compdata = currentzakaz.getCompdata();
		    // Stored compdata is a run of items, each ending with ']'. "a;b;...]c;d;...]" gives
		    // two items, and any text after the last ']' is ignored.
		    if(compdata!=null&&compdata.length()>0){
		    	
	            String val = "";
	            
	            int char_count = 0;
	            
	            for(int p=0;p<compdata.length();p++){
	            	if (compdata.charAt(p) == ']'){
	            		if(p>char_count){
	            		val = compdata.substring(char_count, p);
	            		char_count = p+1;
	            		// Single-character items are skipped. convertCalcfromStr needs at least 16
	            		// ';'-terminated fields to fill anything.
	            		if (val != null&&val.length()>1){
	            			
	            			Calculation pos_1 = convertCalcfromStr(val);
	            			if(pos_1!=null){
 	            				// Items that refer to a catalogue component become new lines.
 	            				// Items without one carry saved quantity and price for a computed
 	            				// line and are merged into it by id.
 	            				if(pos_1.getId_compnm()>0 ){
 	            					
	            					priceSum+= pos_1.getvalPrice();
 	            					calculaction.add(pos_1);
 	            					
 	            				}else{
						    		// обновление расчетной позиции
 	            					
						    		updateCalcdata(pos_1);
						    		
 	            				}
							}
 						
	            		   }
	                   }
	            	}
	            }
	    	
		    }		    
		    // Runs after all built-in lines exist and before the total is summed, so any line it
		    // adds counts toward the total when its status is 0.
		    OrderSyncMapper.appendExtrasToCalculation(this);

			if(currentzakaz!=null){
	    		// The total is the sum of line prices with status 0. It is only set on the order
	    		// object here, and saving is left to the caller.
	    		double calcSum = 0;
	    		for(int ci=0;ci<calculaction.size();ci++){
	    			if(calculaction.get(ci).getStatus()==0)
	    				calcSum+=calculaction.get(ci).getvalPrice();
	    		}
	    		currentzakaz.setTotalPrice(calcSum);
	    	}
	        
    	}
    	
    }
    
    /**
     * Copies a saved quantity and price onto the computed line with the same id (ids below 8
     * only). The existing line's type decides whether Sp or Lp receives the value.
     */
    public void updateCalcdata(Calculation pos){
    	
    	for(int i=0;i<calculaction.size();i++){

    		if(calculaction.get(i).getId()<8){
    	   		if(calculaction.get(i).getId()==pos.getId()){
    	   			
    				if (calculaction.get(i).getTypecomp()==1) {
    					calculaction.get(i).setSp(pos.getSp());
    				} else
    					calculaction.get(i).setLp(pos.getLp());

    	   			calculaction.get(i).setPrice(pos.getValSPrice());
    	   		}
    	   	}
    	}
    	    	
    }
    
    /**
     * Adds a catalogue item as a new line, ignoring zero or negative quantities. The id is one
     * above the largest existing id and never below 9. With ids 1, 3, 9 and 10 present, the new
     * line gets 11. The line is saved into compdata before updateCalculaction clears and rebuilds
     * the list, because the rebuild brings added lines back only from compdata.
     */
    public void addCalcPosition(Components pos,double Lp,double price){
    	if(Lp>0){
        	
       		int numpos = 8;
       		for(int i=0;i<calculaction.size();i++){
       			if( calculaction.get(i).getId()>numpos)numpos = calculaction.get(i).getId();
       		}
	    						
   			Calculation pos_1 = new Calculation();
			pos_1.setId(numpos+1);
			pos_1.setTypepos(1);
			// Only type 4 components get id_comp. id_compnm is always set, which makes the rebuild
			// treat the saved item as a catalogue line.
			if(pos.getTypecomp()==4)pos_1.setId_comp(pos.getId_comp());// ссылка на комплектующее
			pos_1.setId_compnm(pos.getId_comp());// ссылка на комплектующее
			pos_1.setPrice(price);

			pos_1.setEdizmer(pos.getEdizmer());
			pos_1.setTypecomp(pos.getTypecomp());
			pos_1.setName(pos.getName());
			
			pos_1.setLp(Lp);
			calculaction.add(pos_1);
    		encodeCalcToStr();
			updateCalculaction();
   			
    	}
    }
    
    /**
     * Parses one ';'-separated item. Only fields followed by ';' count, and empty fields are
     * dropped, which shifts later positions. Positions used are 0 id, 2 type, 7 price, 8 flag, 9
     * Sp, 10 Lp and 15 component id. With 15 fields or fewer it returns an unfilled Calculation,
     * not null. A non-numeric field throws NumberFormatException to the caller.
     */
    public Calculation convertCalcfromStr(String val){
    	
    	Calculation pos = new Calculation();
    	
            int char_count = 0,param_count = 0;
            
            String par = "";
            List<String> param = new ArrayList<String>();
            
            for(int i=0;i<val.length();i++){
            	if (val.charAt(i) == ';'){
            		par = val.substring(char_count, i);
            		char_count = i+1;
                 	if (par != null&&par.length()>0){
                 		param.add(par);
 	                 	param_count++;
                 	}	
            	}
            	
            }

            if(param_count>15){
	            
            	// Ids above 8 with flag 0 are catalogue items and take name, unit and type from
            	// the component with the id in field 15. If no component matches, the result stays
            	// unfilled.
            	if(Integer.parseInt(param.get(0))>8&&Integer.parseInt(param.get(8))==0){
            		
  	    		   for(int k=0;k<allcompvalues.size();k++){
				    		Components item = allcompvalues.get(k);
				    		if(item.getId_comp()==Integer.parseInt(param.get(15))){

				    			pos.setId(Integer.parseInt(param.get(0)));
				    			pos.setTypepos(1);
								if(item.getTypecomp()==4)pos.setId_comp(item.getId_comp());
								pos.setId_compnm(item.getId_comp());
				    			pos.setPrice(Double.parseDouble(param.get(7)));
				    			
				    			pos.setEdizmer(item.getEdizmer());
				    			pos.setTypecomp(item.getTypecomp());
				    			pos.setName(item.getName());
				    			pos.setLp(Double.parseDouble(param.get(10)));
							}
				    		
		    		    }
	            	
            	}else{
			    	// Otherwise the item is a saved state for a computed line: only id, price,
			    	// quantities and type are set, with no component reference.
			    	pos.setId(Integer.parseInt(param.get(0)));
			    	pos.setPrice(Double.parseDouble(param.get(7)));
			    	pos.setLp(Double.parseDouble(param.get(10)));
			    	pos.setSp(Double.parseDouble(param.get(9)));
			    	pos.setTypecomp(Integer.parseInt(param.get(2)));		    				
            	}

            }
    	
    	return pos;
    	
    }
    
    /**
     * Concatenates the encoded lines with id below 9000, a positive type and status 0. This string
     * is what updateCalculaction later splits on ']'.
     */
    public String getComdata(){
    	
    	String compdata = "";
    	
	    for(int i=0;i<calculaction.size();i++){
	    	
	    	Calculation item = calculaction.get(i);
				    	
	    	if((item.getId()<9000)&&(item.getTypecomp()>0)&&(item.getStatus()==0)){
		    	compdata+=item.encodeCompdata();
	    	}
	    	
	    }
	    
	    return compdata;

    }
    
    /**
     * An empty encoding is not written, so removing every line leaves the previously stored
     * compdata on the order.
     */
    public void encodeCalcToStr(){

    	if(currentzakaz!=null){

        	String compdata = getComdata();
		    if(compdata.length()>0){
		    	currentzakaz.setCompdata(compdata);
		    	datasource.onUpdateOrderById(currentzakaz);
		    }
		    
    	}
    	
    }

    /**
     * One letter per vertex of the first base contour. With no contour, or an empty one, it falls
     * back to BAng letters.
     */
    public ArrayList<String> getdataAdapterbaseangles(){
    	ArrayList<String>data_side = new ArrayList<String>();
    	if(basecontour.size()>0){
    		if(basecontour.get(0).contour.size()>0){
    			for(int i=0;i<basecontour.get(0).contour.size();i++){
    				data_side.add(angleNameByNumber(i+1));
    			}
    		}else{
    			for(int i=0;i<BAng;i++){
    				data_side.add(angleNameByNumber(i+1));
    			}
    		}
    	}else{
			for(int i=0;i<BAng;i++){
				data_side.add(angleNameByNumber(i+1));
			}
    	}    
    	    	
    	return data_side;
    	
    }

    /**
     * Vertex letters of the first shape contour, or a single " " so a spinner always has an item.
     */
    public ArrayList<String> getdataAdapterangles(){
    	ArrayList<String>data_side = new ArrayList<String>();
    	if(shapecontour.size()>0){
    		if(shapecontour.get(0).contour.size()>0){
    			for(int i=0;i<shapecontour.get(0).contour.size();i++){
    				data_side.add(angleNameByNumber(i+1));
    			}
    		}else{
				data_side.add(" ");
    		}
    	}else{
			data_side.add(" ");
    	}    
    	
    	return data_side;
    	
    }

    /**
     * Side names for the first shape contour, wrapping at the end: four vertices give AB, BC, CD,
     * DA.
     */
    public ArrayList<String> getdataAdapterseams(){
    	ArrayList<String>data_side = new ArrayList<String>();
    	if(shapecontour.size()>0){
    		if(shapecontour.get(0).contour.size()>0){
    			for(int i=0;i<shapecontour.get(0).contour.size();i++){
    				if(i==(shapecontour.get(0).contour.size()-1)){
        				data_side.add(angleNameByNumber(i+1)+angleNameByNumber(1));
    				}else{
        				data_side.add(angleNameByNumber(i+1)+angleNameByNumber(i+2));
    				}
    			}
    		}else{
    			data_side.add(" ");
    		}
    	}else{
			data_side.add(" ");
    	}    
    	
    	
    	return data_side;
    	
    }
    
    /**
     * Removes a point and renames every remaining point in order A, B, C and so on. Point ids are
     * left as they were. buildTempContour always makes exactly one contour, which is the one
     * renamed.
     */
    public void DeletePointTempContour(int deleted_point){
    	
    	if(this.tempcontour.size()>0){
    		
			this.tempcontour.get(0).contour.remove(deleted_point);
    		
    		int ctn_i = 0;
    		
    		for(int i=0;i<this.tempcontour.size();i++){
    			for(int j=0;j<this.tempcontour.get(i).contour.size();j++){
    				this.tempcontour.get(0).contour.get(j).name = angleNameByNumber(ctn_i+1);
    				ctn_i++;
    			}
    		}
    		
    	}
    	
    }
    
    /**
     * Appends a point whose id is the old point count and whose name is the next letter. With 4
     * points, the new one gets id 4 and name "E".
     */
    public void AddPointTempContour(double x, double y){
    	
    	if(this.tempcontour.size()>0){
    		
    		int ctn_i = this.tempcontour.get(0).contour.size();
    		
    		PointData pt = new PointData();
    		pt.x = x;
    		pt.y = y;
    		pt.id = ctn_i;
    		pt.name = angleNameByNumber(ctn_i+1);
    		
    		this.tempcontour.get(0).contour.add(pt);
    		
    	}
    	
    }


    /**
     * Length of side AB of the editable contour, or 0 with fewer than two points.
     */
    public double GetABTempContour(){
    	
    	double S = 0;
    	
    	if(this.tempcontour.size()>0&&this.tempcontour.get(0).contour.size()>1){
    		
    		double x1 = this.tempcontour.get(0).contour.get(1).x;
    		double y1 = this.tempcontour.get(0).contour.get(1).y;
    		double x2 = this.tempcontour.get(0).contour.get(0).x;
    		double y2 = this.tempcontour.get(0).contour.get(0).y;

    		S = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
    		
    		return Math.sqrt(S);
    		
    	}
    	
    	
    	return S;
    	
    }

    /**
     * Scales every point so that side AB gets the requested length. AB of 200 with a new side of
     * 300 gives factor 1.5, and (100,40) becomes (150,60). Non-positive lengths leave the contour
     * untouched.
     */
    public void ZoomTempContour(double newSide){
    	
    	if(this.tempcontour.size()>0&&this.tempcontour.get(0).contour.size()>1){
    		
    		double oldSide = GetABTempContour();
    		
    		if(newSide>0&&oldSide>0){
    			
	    		double fScale = newSide/oldSide;
	    		
	    		if(fScale>0){
	    			
	    	    	for(int i=0;i<this.tempcontour.size();i++){
	    	    		
	    	    		for(int j=0;j<this.tempcontour.get(i).contour.size();j++){

	    	    				double x = this.tempcontour.get(0).contour.get(j).x*fScale;
	    	    				double y = this.tempcontour.get(0).contour.get(j).y*fScale;
	    	    				this.tempcontour.get(0).contour.get(j).x = x;
	    	    				this.tempcontour.get(0).contour.get(j).y = y;

	    	    		}
	    	    		
	    	    	}
	    	    	
	    	    	this.tempcontour.get(0).normalizeData();
	    			
	    		}
	    		
    		}
    		
    	}
    	
    }

    /**
     * Inserts a point before position insert_point, which may be from 0 to the point count, then
     * renames all points in order. The new point gets id 0, and other ids are not changed.
     */
    public void insertPointTempContour(double x, double y, int insert_point){
    	
    	if(this.tempcontour.size()>0){
    		
    		int ctn_i = 0;

    		PointData pt = new PointData();
    		pt.x = x;
    		pt.y = y;
    		pt.id = ctn_i;
    		pt.name = angleNameByNumber(ctn_i+1);
    		
			this.tempcontour.get(0).contour.add(insert_point, pt);
    		
    		for(int i=0;i<this.tempcontour.size();i++){
    			for(int j=0;j<this.tempcontour.get(i).contour.size();j++){
    				this.tempcontour.get(0).contour.get(j).name = angleNameByNumber(ctn_i+1);
    				ctn_i++;
    			}
    		}		
    	}
    	
    }
    
    /**
     * Turns the editable contour into a new form and saves it. It needs at least 3 points. It
     * writes every side ("j_j+1", with the closing side as "0_n-1"), then diagonals from vertex 0,
     * and for 6 or more points extra diagonals from vertices n/3 and n/2. Lengths whose square is
     * 1 or less are left out.
     */
    public void encodeTempContour(){
    	
    	if((this.tempcontour.size()>0)){
    		
    		for(int j=0;j<this.tempcontour.get(0).contour.size();j++){
				this.tempcontour.get(0).contour.get(j).name = angleNameByNumber(j+1);
			}
    		
    		if(this.tempcontour.get(0).contour.size()>2){
    			
	    		// "%1.2f" may print a comma in some locales, so each length has ',' replaced by
	    		// '.' before it is appended.
	    		String tempform = String.format("Last=%d;", this.tempcontour.get(0).contour.size());
	    		    			
	    		for(int j=0;j<this.tempcontour.get(0).contour.size();j++){
	    			double x1 = this.tempcontour.get(0).contour.get(j).x;
	    			double y1 = this.tempcontour.get(0).contour.get(j).y;
	    			if(j==(this.tempcontour.get(0).contour.size()-1)){
	    				double x2 = this.tempcontour.get(0).contour.get(0).x;
	    				double y2 = this.tempcontour.get(0).contour.get(0).y;
	    				double S = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
	    				if(S>1) 
	    					tempform+=String.format("%d_%d=%1.2f;",0,j,Math.sqrt(S)).replace(',', '.');
	    				
	    			}else{
	    				double x2 = this.tempcontour.get(0).contour.get(j+1).x;
	    				double y2 = this.tempcontour.get(0).contour.get(j+1).y;
	    				double S = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
	    				if(S>1) 
	    					tempform+=String.format("%d_%d=%1.2f;",j,j+1,Math.sqrt(S)).replace(',', '.');
	    			}
	    		}
	    		
	    		// From vertex 0, diagonals go to vertices 2 through n-2, skipping its two
	    		// neighbours. Five points give 0_2 and 0_3.
	    		if(this.tempcontour.get(0).contour.size()>3){
	
	    			double x1 = this.tempcontour.get(0).contour.get(0).x;
	    			double y1 = this.tempcontour.get(0).contour.get(0).y;
	    			
		    		for(int j=2;j<(this.tempcontour.get(0).contour.size()-1);j++){
		    			double x2 = this.tempcontour.get(0).contour.get(j).x;
		    			double y2 = this.tempcontour.get(0).contour.get(j).y;
	    				double S = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
	    				if(S>1) 
	    					tempform+=String.format("%d_%d=%1.2f;",0,j,Math.sqrt(S)).replace(',', '.');
		    		}
	    			
		    		// With 6 points, n/3 is 2 and links to 0, 4 and 5, and n/2 is 3 and links to
		    		// 0, 1 and 5. Each skips itself and its neighbours, so some pairs may be
		    		// written twice.
		    		if(this.tempcontour.get(0).contour.size()>5){
		    			
		    			int ind_i = this.tempcontour.get(0).contour.size()/3;
		    	    	
		    			x1 = this.tempcontour.get(0).contour.get(ind_i).x;
		    			y1 = this.tempcontour.get(0).contour.get(ind_i).y;
		    			
			    		for(int j=0;j<(this.tempcontour.get(0).contour.size());j++){
			    			
			    			if(!((j==ind_i)||(j==(ind_i-1))||(j==(ind_i+1)))){
			    			
				    			double x2 = this.tempcontour.get(0).contour.get(j).x;
				    			double y2 = this.tempcontour.get(0).contour.get(j).y;
			    				double S = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
			    				if(S>1) 
			    					tempform+=String.format("%d_%d=%1.2f;",ind_i,j,Math.sqrt(S)).replace(',', '.');
			
			    			}
			    			
			    		}		    			
		    			
			    		ind_i = this.tempcontour.get(0).contour.size()/2;
		    	    	
		    			x1 = this.tempcontour.get(0).contour.get(ind_i).x;
		    			y1 = this.tempcontour.get(0).contour.get(ind_i).y;
		    			
			    		for(int j=0;j<(this.tempcontour.get(0).contour.size());j++){
			    			
			    			if(!((j==ind_i)||(j==(ind_i-1))||(j==(ind_i+1)))){
			    			
				    			double x2 = this.tempcontour.get(0).contour.get(j).x;
				    			double y2 = this.tempcontour.get(0).contour.get(j).y;
			    				double S = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
			    				if(S>1) 
			    					tempform+=String.format("%d_%d=%1.2f;",ind_i,j,Math.sqrt(S)).replace(',', '.');
			
			    			}
			    			
			    		}		    			
		    			
		    		}
		    		
	    		}
	
                strform = tempform;
                
        		if(this.currentzakaz!=null){
        			
        			// The stack is seeded before the new form is set, so its first entry is the
        			// form as it was before this edit and undo can return to it.
        			if(this.bform_stack.size()==0)
        				addstackBform();
	    			this.currentzakaz.setBform(this.strform);
	    			if(this.bform_stack.size()>1){
	    				this.fl_undodisable = false;
	    				this.fl_redodisable = true;
	    			}else{
	    				this.fl_undodisable = true;
	    				this.fl_redodisable = true;
	    			}
	    			this.datasource.onUpdateOrderById(this.currentzakaz);
	    			
    		    	// buildMeasures runs first because it sets BAng from the new form, and
    		    	// buildBaseContour needs BAng. The error passes compare measures and angles
    		    	// with the rebuilt base contour.
    		    	buildMeasures();
    		    	buildBaseContour();
        			buildTempContour();
        			setAngErrors();
        			setDimErrors();
	    			    			    				    			
        		}
    			
    		}
    		
    	}
    	
    }
    
    /**
     * Copies the base contour into one editable contour. Points that coincide with their
     * predecessor are dropped, and point 0 is compared with the last point. Points are renumbered
     * from A. An empty base still yields one empty contour.
     */
    public void buildTempContour(){
    	
    	this.tempcontour.clear();
    	
    	Contour cont = new Contour();

		cont.contour = new ArrayList<PointData>();
		int ctn_i = 0;

    	for(int i=0;i<this.basecontour.size();i++){
    		
    			for(int j=0;j<this.basecontour.get(i).contour.size();j++){

    				double x1 = this.basecontour.get(i).contour.get(j).x;
    				double y1 = this.basecontour.get(i).contour.get(j).y;
    				
    				double x2 = 0;
    				double y2 = 0;
    				
    				if(j==0){
			    		x2 = this.basecontour.get(i).contour.get(this.basecontour.get(i).contour.size()-1).x;
			    		y2 = this.basecontour.get(i).contour.get(this.basecontour.get(i).contour.size()-1).y;
    				}else{
			    		x2 = this.basecontour.get(i).contour.get(j-1).x;
			    		y2 = this.basecontour.get(i).contour.get(j-1).y;
    				}
    				
    				double S = ((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
    				
    				if(S>0){

	    				PointData pt = new PointData();
    					pt.x = x1;
    					pt.y = y1;
    					pt.id = ctn_i;
    					pt.name = angleNameByNumber(ctn_i+1);
    					cont.contour.add(pt);
    					ctn_i++;
	    				
	    			}
    			
    		}
    		
    	}
    	
    	this.tempcontour.add(cont);

    }
    
    /**
     * Drafts the base polygon from the order's form. A dkoord value longer than 4 characters skips
     * redrafting and takes its "x;y;" pairs, the server's points, as baseConstr. A failed draft
     * also keeps the previous array. When no full polygon comes back, an unconstructed contour is
     * built instead, and either way the three base-angle adapters are refilled.
     */
    public void buildBaseContour(){
    	
		TestCurrentZakaz();

		basecontour.clear();
		unconstuctcontour.clear();

	    if(currentzakaz!=null){
	    	
	    	if(currentzakaz.getBform()!=null){
    		
        		this.strform = currentzakaz.getBform();
            
	    		if((this.strform!=null)&&(BAng>2)){
	    			
	    			String dkoord = currentzakaz.getDkoord()!=null?currentzakaz.getDkoord():"";
	    			if(dkoord.length()<=4){
						try{
	    					baseConstr = nmrconstr.draftConstruction(this.strform,1);
						}
						catch(Exception et){
						}
	    			}else{
	    				String[] koord = dkoord.split(";");
	    				baseConstr = new double[koord.length / 2 * 2];
	    				for(int i=0;i<baseConstr.length;i++) baseConstr[i] = Double.parseDouble(koord[i]);
	    			}
	    			
	    			if(this.baseConstr!=null){
	    				
			    		if((this.baseConstr.length>1)){
			    			    				
				    		Contour cont = new Contour();

			    			cont.contour = new ArrayList<PointData>();
			    			
			    			int ctn_i = 0;
			    			
			    			// Consecutive values form x,y pairs: [0,0,300,0,300,200] gives A(0,0),
			    			// B(300,0), C(300,200). A trailing odd value is ignored.
			    			for(int i=0;i<(this.baseConstr.length-1);i+=2){
			    				PointData pt = new PointData();
		    					pt.x = baseConstr[i];
		    					pt.y = baseConstr[i+1];
		    					pt.id = ctn_i;
		    					pt.name = angleNameByNumber(ctn_i+1);
		    					cont.contour.add(pt);
		    					ctn_i++;
			    			}
			    			
			    			cont.calcData();
			    			basecontour.add(cont);
			    			
			    		}else{
			    			
			    			// сборка данных для произвольного контура
			    			
	    					try{
		    					this.unConstr = this.nmrconstr.draftUnConstruction(this.strform,1);
	    					}
	    					catch(Exception et){
	    					}
			    			
			    			if(this.unConstr!=null&&this.unConstr.length>0){
			    				
					    		Contour cont = new Contour();

				    			cont.contour = new ArrayList<PointData>();
				    			
				    			int ctn_i = 0;
				    			
				    			// Each point is a triple x, y, defined. The stop bound ignores a
				    			// trailing incomplete triple.
				    			for(int i=0;i<(this.unConstr.length-2);i+=3){
				    				PointData pt = new PointData();
			    					pt.x = unConstr[i];
			    					pt.y = unConstr[i+1];
			    					pt.defined = (int)unConstr[i+2];
			    					pt.id = ctn_i;
			    					pt.name = angleNameByNumber(ctn_i+1);
			    					cont.contour.add(pt);
			    					ctn_i++;
				    			}
				    			
				    			cont.calcData();
				    			unconstuctcontour.add(cont);
									    				
			    			}
									    			
			    		}
			    		
	    			}

		    	}
                
	    	}

            // Adapters are cleared and refilled even when no contour was built, and then fall back
            // to BAng letters.
            adapter_baseangles.clear();
	    	adapter_baseangles_to.clear();
	    	adapter_baseangles_from.clear();
	        ArrayList<String> val = getdataAdapterbaseangles();
	       	for(int n=0;n<val.size();n++){
	       		adapter_baseangles.add(val.get(n));
	       		adapter_baseangles_to.add(val.get(n));
	       		adapter_baseangles_from.add(val.get(n));
	       	}			
			
	    }
    	
    }
    
    public void setAngErrors(){
    	
    	// Angle errors are filled only when the base contour has exactly one vertex per angle.
    	// Otherwise the angles keep their old Dim values.
    	if(basecontour.size()>0&&basecontour.get(0).contour.size()==angles.size()){
    		
    		for(int i=0;i<angles.size();i++){
    			angles.get(i).setDim(basecontour.get(0).getAngle(i));
    		}
    	}
    }
  
    /**
     * For each entered length, stores the difference reported by the base contour between that
     * length and the drawn distance. Measures of 0 are skipped.
     */
    public void setDimErrors(){
    	
    	if(basecontour.size()>0){
    		for(int i=0;i<measures.size();i++){
    			for(int j=0;j<measures.get(i).size();j++){
    				Measure item = measures.get(i).get(j);
    				if(item.getValue()>0){
    					
    					item.setError(basecontour.get(0).getError(item.getindexfirst(),item.getindexsecond(),item.getValue()));

    				}
    			}
    		}
    	}
    	
    }
    
    /**
     * Returns "name-error" for the measure with the largest error, or "" when no error exceeds 0.
     * On a tie, the first measure found wins.
     */
    public String getConstrError(){

    	double max_err = 0;
    	String err = "";
    	
		for(int i=0;i<measures.size();i++){
			for(int j=0;j<measures.get(i).size();j++){
				Measure item = measures.get(i).get(j);
				if(item.getErrorVal()>max_err){
					max_err = item.getErrorVal();
					err = item.getName()+"-"+item.getError();
				}
			}
		}    	
		
		return err;
    }
    
    /**
     * Rebuilds the shape contours, then rotates them so the seam's base edge has a fixed
     * direction, and shifts them so the first contour's smallest x and y become 0. seamtype holds
     * the values from the most recent buildSeam call, which also runs at the end.
     */
    public void buildSeamsContour(){
    	
    	this.buildShapeContour();
    	
    	this.seamscontour.clear();
    	
    	double m_x1 = 0;
    	double m_y1 = 0;
    	double m_x2 = 0;
    	double m_y2 = 0;
    	double alpharot = 0;
    	    	
    	double m_xnew = 0;
    	double m_ynew = 0;

    	int ind_j = 0, ang_count = 0;
    	
    	for(int ki=0;ki<this.shapecontour.size();ki++){
			for(int kj=0;kj<this.shapecontour.get(ki).contour.size();kj++){
					
				if(kj==(this.shapecontour.get(ki).contour.size()-1))
					ind_j = 0;
				else
					ind_j = kj+1;
					
				m_x1 = this.shapecontour.get(ki).contour.get(kj).x;
				m_y1 = this.shapecontour.get(ki).contour.get(kj).y;
				
				m_x2 = this.shapecontour.get(ki).contour.get(ind_j).x;
				m_y2 = this.shapecontour.get(ki).contour.get(ind_j).y;
				
				// Vertices are counted across all contours in order, so the base angle picks the
				// edge that starts at that overall vertex. A zero-length edge leaves the angle
				// unchanged.
				if(ang_count == this.seamtype.getBaseangle()){
					if((m_y2!=m_y1)||(m_x2!=m_x1)){
						// atan2(dx, dy) measures the edge from the y axis. An edge from (0,0) to
						// (100,0) gives π/2, and the rotation below moves (100,0) to (0,100), so
						// that edge ends up along y.
						alpharot = Math.atan2(m_x2-m_x1,m_y2-m_y1);
					}
				}
				
				ang_count++;
			}
    	}

		// Flag type 1 turns the result a further quarter turn back. For the edge above this gives
		// 0, which keeps the edge along x.
		if(this.seamtype.getFlagtype()==1)alpharot-=Math.PI/2;
    	    	
    	for(int ki=0;ki<this.shapecontour.size();ki++){
    		
        	Contour cont = new Contour();

    		cont.contour = new ArrayList<PointData>();
    	        		
    		for(int kj=0;kj<this.shapecontour.get(ki).contour.size();kj++){
				
    			m_x1 = this.shapecontour.get(ki).contour.get(kj).x;
    			m_y1 = this.shapecontour.get(ki).contour.get(kj).y;
				
				// The points are rotated by alpharot and rounded down to hundredths, so a tiny
				// value like 6e-15 becomes 0.
				m_xnew = Math.floor(100*(-m_y1*Math.sin(alpharot)+Math.cos(alpharot)*m_x1))/100;
				m_ynew = Math.floor(100*(Math.cos(alpharot)*m_y1+Math.sin(alpharot)*m_x1))/100;

				PointData pt = new PointData(); 
				pt.x = m_xnew;
				pt.y = m_ynew;
				pt.id = this.shapecontour.get(ki).contour.get(kj).id;
				pt.name = this.shapecontour.get(ki).contour.get(kj).name;
				cont.contour.add(pt);
				
			}

    		cont.calcData();
    		this.seamscontour.add(cont);
    		
    	}
    	
    	// 100000 is the starting minimum, so coordinates are shifted to 0 only when at least one
    	// is below it.
    	double xmin = 100000;
    	double ymin = 100000;
    	
    	if(this.seamscontour.size()>0){
	    	for(int kj=0;kj<this.seamscontour.get(0).contour.size();kj++){
	    		if(this.seamscontour.get(0).contour.get(kj).x<xmin)xmin = this.seamscontour.get(0).contour.get(kj).x; 
	    		if(this.seamscontour.get(0).contour.get(kj).y<ymin)ymin = this.seamscontour.get(0).contour.get(kj).y; 
	    	}
	    	for(int ki=0;ki<this.seamscontour.size();ki++){
		    	for(int kj=0;kj<this.seamscontour.get(ki).contour.size();kj++){
		    		this.seamscontour.get(ki).contour.get(kj).x-=xmin; 
		    		this.seamscontour.get(ki).contour.get(kj).y-=ymin; 
		    	}
	    	}
	    	// The seam points from buildSeampoint are turned and shifted the same way, so they are
	    	// drawn in the outline's frame.
	    	for(PointData pt : this.seamspoint){
	    		m_xnew = -pt.y*Math.sin(alpharot)+Math.cos(alpharot)*pt.x;
	    		pt.y = Math.cos(alpharot)*pt.y+Math.sin(alpharot)*pt.x-ymin;
	    		pt.x = m_xnew-xmin;
	    	}

    	}
    	
    	// Seam settings are re-read from the current form for the next call, and the seam-side
    	// adapter is refilled with the new side names.
    	this.buildSeam();
    	
        adapter_seamside.clear();
        ArrayList<String> val = this.getdataAdapterseams();
       	for(int i=0;i<val.size();i++){
       		adapter_seamside.add(val.get(i));
       	}			
       	
    }
    
    public String setAngSeampoint(int AngleIndex,double Angle){
   	
    	return "";
    }
    
    /**
     * Computes seam points from the shape data. It needs formsConstr from a successful
     * buildShapeContour and a non-empty form, and passes roll width and the order's kusad value
     * twice. Results come as id, x, y triples, and each point is named after its id.
     */
    public void buildSeampoint(){

    	TestCurrentZakaz();
    	
    	seamspoint.clear();
    	    	
		double []dataout = null;
		
        if(this.currentzakaz!=null){
        	
    		if(this.currentzakaz.getBform()!=null){
    			
	    		this.strform = this.currentzakaz.getBform();
	    		        	
	    		if((this.strform!=null)&&(BAng>2)&&(this.formsConstr!=null)&&(this.formsConstr.length>0)){
	    			
	    			if(this.strform.length()>0){
	    				
							try{		    			
				    	    	dataout = nmrconstr.seamsConstruction(this.formsConstr,this.formsConstr.length,this.strform,this.currentzakaz.getFaktWidth(),this.currentzakaz.getKusad(),this.currentzakaz.getKusad());
				    	    	// More than three values are needed. A length that is not a
				    	    	// multiple of three throws at the last triple, the catch swallows
				    	    	// it, and the points already added are kept.
				    	    	if(dataout!=null&&(dataout.length>3)){
				        			for(int i=0;i<dataout.length;i+=3){
				        				PointData pt = new PointData();
			        					pt.x = dataout[i+1];
			        					pt.y = dataout[i+2];
			        					pt.id = (int)dataout[i];
			        					pt.name = angleNameByNumber(pt.id+1);
			        					this.seamspoint.add(pt);
				        			}		    	    		
				    	    	}
							}
							catch(Throwable e){
							}

	    			}
	    			
	    		}
    			
        	}
        	
        }		
    	
    }
    
    /**
     * Reads the seam settings from the form's "Shov(...)" part. Only the type value and base angle
     * are reset first, so flag type, left/right and shift keep earlier values when no seam part
     * exists. From "Shov(0,0,0,1,0,0)", positions 0, 1, 2, 4 and 5 are read and position 3 is
     * ignored.
     */
    public void buildSeam(){
    	
    	this.seamtype.setTypeval(0);
    	this.seamtype.setBaseangle(0);
    	
    	if(this.strform!=null&&this.strform.length()>10){

    		String partdata =  "";
    		int begindex = 0, numpar = 0, begind = 0;
    		char partchar;

	       	for(int i=0;i<this.strform.length();i++){
	       		
	       		partchar = this.strform.charAt(i);
	       		
	       		if(partchar==';'){
	       			
	    			String formpart = this.strform.substring(begindex, i);
	    			
					// Only parts ending in ';' are seen, so a seam part at the very end of the
					// form without ';' is not read.
					if( (formpart.length()>5)&&
						(formpart.substring(0, 5).compareTo("Shov(")==0)){
						
						partdata = formpart.substring(5, formpart.length());

						numpar = 0;
						begind = 0;

							for(int j=0;j<partdata.length();j++){

								partchar = partdata.charAt(j);

								// Empty fields still advance the position, so "Shov(1,,3" sets
								// flag type 1 and base angle 3.
								if((partchar==',')||(partchar==')')){

									String part = partdata.substring(begind, j);
									begind = j + 1;

									if(part.length()>0){

										switch (numpar) {
									    	case 0:
									    		this.seamtype.setFlagtype(Integer.parseInt(part));
									    		break;
									     	case 1:
									     		this.seamtype.setTypeval(Integer.parseInt(part));
									    		break;
									     	case 2:
									     		this.seamtype.setBaseangle(Integer.parseInt(part));
									    		break;
									     	case 4:
									     		this.seamtype.setTypeLR(Integer.parseInt(part));
									    		break;
									     	case 5:
									     		this.seamtype.setShift(Double.parseDouble(part));
									     		break;
									    	default:
									    		break;
									    }

									}
									
									numpar++;
								
								}
								
							}

					}

					begindex = i + 1;
	       		
	       		}
	  		
	       	}		
    		
    	}
    	
    }
    
    
    /**
     * Splits NMRConstruct's dash data into contours. The data holds runs of [count, x1, y1, ...],
     * where count is the number of points in the run.
     */
    public void buildDashContour(){
    	
    	this.dashcontour.clear();
    	
		Contour cont;
		
		tempConstr = nmrconstr.getDashContour();
		
    	if(this.tempConstr!=null&&this.tempConstr.length>0){
    		
    		int contdata = (int)this.tempConstr[0];
    		int ctn_i = 0;
    		cont = new Contour();

			cont.contour = new ArrayList<PointData>();
			
			// When the count of the current run reaches 0, the current value is the next run's
			// count. [2, 0,0, 5,5, 1, 3,3] gives {(0,0),(5,5)} and then {(3,3)}.
			for(int i=1;i<(this.tempConstr.length-1);i++){
				
    			if(contdata>0){
	    			
	    				PointData pt = new PointData();
    					pt.x = this.tempConstr[i];
    					i++;
    					pt.y = this.tempConstr[i];
    					pt.id = ctn_i;
    					pt.name = " ";
    					cont.contour.add(pt);
    					ctn_i++;
	    				
	    				contdata--;
	    				
    			}else{
    				cont.calcData();
    				this.dashcontour.add(cont);
        			cont = new Contour();
        			cont.contour = new ArrayList<PointData>();
    				contdata = (int)this.tempConstr[i];
    			}
				
			}
			
			cont.calcData();
			this.dashcontour.add(cont);				
    		
    	}
    	    	
    }

    /**
     * Builds the contours of the figure with all shapes applied. It runs only when baseConstr
     * holds exactly BAng points, meaning a full base polygon was drafted. It stores formsConstr
     * for buildSeampoint, and failures leave shapecontour empty. The angle adapter is refilled
     * whenever an order exists.
     */
    public void buildShapeContour(){
    	
		TestCurrentZakaz();
		
		shapecontour.clear();
		
        if(this.currentzakaz!=null){
        	
    		if(this.currentzakaz.getBform()!=null){
    			
	    		this.strform = this.currentzakaz.getBform();
	        	
	    		if((this.strform!=null)&&(BAng>2)&&(this.baseConstr!=null)&&(this.baseConstr.length>1)&&(this.baseConstr.length==(BAng*2))){
              	
						try{
	                	this.formsConstr = nmrconstr.formsConstruction(this.baseConstr, this.strform);
	                	if(this.formsConstr!=null&&this.formsConstr.length>0){
	
	                		// The layout is the same run format as the dash data. Point names keep
	                		// counting across contours, so a second contour continues after the
	                		// letters of the first.
	                		int contdata = (int)this.formsConstr[0];
	                		int ctn_i = 0;
		                	Contour cont = new Contour();
	
	                		cont.contour = new ArrayList<PointData>();
	                		
	                		for(int i=1;i<(formsConstr.length-1);i++){
	        				
	                			if(contdata>0){
	        		    			
	        		    			PointData pt = new PointData();
	        		    	    	pt.x = formsConstr[i];
	        		    	    	i++;
	        		            	pt.y = formsConstr[i];
	        		            	pt.id = ctn_i;
	        		            	pt.name = angleNameByNumber(ctn_i+1);
	        		            	cont.contour.add(pt);
	        		            		
	        		            	ctn_i++;
	        		    			
	        		    			contdata--;
	        		    			
	                			}else{
	                				cont.calcData();
	                				shapecontour.add(cont);
	                    			cont = new Contour();
	                    			cont.contour = new ArrayList<PointData>();
	                				contdata = (int)this.formsConstr[i];
	                			}
	        					        					
		            	    }    		
	                		
	                		cont.calcData();
	                		shapecontour.add(cont);
	                		
	                	}
						}
						catch(Exception e){
						}

	    		}
		    	
        	}

            // Refilled even when drafting failed, in which case the adapter falls back to a single
            // " ".
            adapter_angles.clear();
	        ArrayList<String> val = getdataAdapterangles();
	       	for(int n=0;n<val.size();n++){
	       		adapter_angles.add(val.get(n));
	       	}			
	    	
        }
        
    }
    
	/**
	 * Reloads the order only when an id is set and the object is missing. It never replaces an
	 * order that is already loaded.
	 */
	private void TestCurrentZakaz(){
		
        if(current_id_zakaz>0&&(currentzakaz==null)){
        	SetOrderByid(current_id_zakaz);
        }
		
	}
	
	/** Takes the current order again from the database, e.g. after a sync stored its server id. */
	public void reloadCurrentOrder(){
		if(currentzakaz!=null) currentzakaz = datasource.getOrderById(currentzakaz.getId());
	}

	/**
	 * Switches to another order. It clears the undo stack, every derived contour and the cost
	 * lines, and empties both drafted arrays; it reads the order's shapes and seam settings but
	 * builds no contour. Callers must run buildMeasures and the contour builders afterwards.
	 */
	public void SetOrderByid(long id){
		
    	current_id_zakaz = id;
    	this.currentzakaz = datasource.getOrderById(id);
    	// The order's own forms and seam settings, so that saving from any tab keeps them.
    	strform = currentzakaz.getBform();
    	buildShapes();
    	buildSeam();
		this.bform_stack.clear();
		this.stack_count = 0;

		this.shapecontour.clear();
		this.dashcontour.clear();
		this.seamspoint.clear();
		this.seamscontour.clear();
		this.basecontour.clear();
		this.unconstuctcontour.clear();
		this.tempcontour.clear();
		this.shapecontour.clear();
    	this.calculaction.clear();

    	
    	this.baseConstr = new double[0];
    	this.formsConstr = new double[0];
		
	}
	
    /**
     * Rebuilds the measures from the current order's form and returns them.
     *
     * @return All measures.
     */
	
    public ArrayList<ArrayList<Measure>> getMeasures() {
    	
    	this.buildMeasures();
    	// Errors are measured against the base contour as last built, so buildBaseContour should
    	// run first for up-to-date values.
    	this.setDimErrors();
    	
        return measures;
        
    }

    /**
     * Rebuilds the angles from the current order's form and returns them.
     *
     * @return All angles.
     */
	
    public ArrayList<Angle> getAngles() {
    	
    	this.buildMeasures();
    	this.setAngErrors();
    	
        return angles;
    }

    /**
     * Rebuilds the shapes from the form string and returns them.
     *
     * @return All shapes.
     */
	
    ArrayList<Shape> shapes;
		
    public ArrayList<Shape> getShapes() {
    	
    	this.buildShapes();
        return shapes;
    
    }
    
    /**
     * Parses every "FormN(...)" part into a Shape, with '(' ',' and ')' as separators.
     * "Form1(1,0,4,1,10.0000,0.0000,0.0000,10.0000,40.0000,0)" gives id 1, flag type 1, place 0,
     * numpik 4, base angle 1, shift1 10, shift2 0, shift3 0, side a 10, side b 40 and ortotst 0.
     */
    public void buildShapes(){
    	
    	this.shapes.clear();
    	
    	if(this.strform!=null&&this.strform.length()>10){
    		
    		Shape newshape;
    		int begindex = 0, numpar = 0, begind = 0;
    		char partchar;

	       	for(int i=0;i<this.strform.length();i++){
	       		
	       		partchar = this.strform.charAt(i);
	       		
	       		if(partchar==';'){
	       			
	    			String formpart = this.strform.substring(begindex, i);
					if((formpart.length()>4)&&(formpart.substring(0, 4).compareTo("Form")==0)){
				    	newshape = new Shape();
				    	String partdata = formpart.substring(4, formpart.length());

						numpar = 0;
						begind = 0;

							for(int j=0;j<partdata.length();j++){

								partchar = partdata.charAt(j);
								
								if((partchar==',')||(partchar=='(')||(partchar==')')){

									String part = partdata.substring(begind, j);
									begind = j + 1;

									if(part.length()>0){

										switch (numpar) {
									    	case 0:
									    		newshape.setId(Integer.parseInt(part));
									    		break;
									    	case 1:
									    		newshape.setFlagtype(Integer.parseInt(part));
										    	break;
									     	case 2:
									     		newshape.setPlace(Integer.parseInt(part));
										    	break;
									     	case 3:
									     		newshape.setNumpik(Integer.parseInt(part));
										    	break;
									     	case 4:
									     		newshape.setBaseangle(Integer.parseInt(part));
										    	break;
									     	case 5:
									     		newshape.setShift1(Double.parseDouble(part));
										    	break;
									     	case 6:
									     		newshape.setShift2(Double.parseDouble(part));
										    	break;
									     	case 7:
									     		newshape.setShift3(Double.parseDouble(part));
										    	break;
									     	case 8:
									     		newshape.setSidea(Double.parseDouble(part));
										    	break;
									     	case 9:
									     		newshape.setSideb(Double.parseDouble(part));
										    	break;
									     	case 10:
									     		newshape.setOrtotst((int)Double.parseDouble(part));
										    	break;
									     	case 11:
									     		newshape.setType((int)Double.parseDouble(part));
										    	break;
									    	default:
									    		break;
									    }

									}
									
									numpar++;
								
								}
								
							}

							// At least four fields are needed for a real name. Otherwise the error
							// caption is used, and the shape is still added.
							if(numpar>3)
								newshape.setName(getShapeName(newshape));
							else
								newshape.setName(_context.getString(R.string.cap_error_message2));
								
							shapes.add(newshape);

					}

					begindex = i + 1;
	       		
	       		}
	  		
	       	}

    	}
    }

    /**
     * Builds a caption from flag type and place: place 0 gives "-ext-", 1 gives "-in-" and
     * anything else "-cut-". The two letters are the edge starting at the base angle. A rectangle
     * with base angle 1 and sides 10 and 40 reads "<rect>-ext-BC [a=10.0;b=40.0]".
     */
    public String getShapeName(Shape shape){
    	
    	switch(shape.getFlagtype()){
	     	   
		    case 1:
		    	// прямоугольник
		    	
		    	if(shape.getPlace()==0){
			    	return (_context.getString(R.string.cap_rect)+"-ext-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [a="+Double.toString(shape.getSidea())+";b="+Double.toString(shape.getSideb())+"]");
		    	}else if(shape.getPlace()==1){
			    	return (_context.getString(R.string.cap_rect)+"-in-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [a="+Double.toString(shape.getSidea())+";b="+Double.toString(shape.getSideb())+"]");
		    	}else{
			    	return (_context.getString(R.string.cap_rect)+"-cut-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [a="+Double.toString(shape.getSidea())+";b="+Double.toString(shape.getSideb())+"]");
		    	}
		    	
		     case 4:
			    	//segment
			    	
			    	if(shape.getPlace()==0){
				    	return (_context.getString(R.string.cap_segment)+"-ext-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [h="+Double.toString(shape.getShift1())+";L="+Double.toString(shape.getSideb())+"]");
			    	}else if(shape.getPlace()==1){
				    	return (_context.getString(R.string.cap_segment)+"-in-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [h="+Double.toString(shape.getShift1())+";L="+Double.toString(shape.getSideb())+"]");
			    	}else{
			     		// A segment with any place other than 0 or 1 gets the generic "Forms"
			     		// caption.
			     		return "Forms";
			    	}

		     case 5:
		    	// Прямой порез
			     return (_context.getString(R.string.cap_cut)+angleNameByNumber(shape.getBaseangle()+1)+" [l1="+Double.toString(shape.getShift1())+";l2="+Double.toString(shape.getShift2())+"]");

		     case 6:
		    	// circle
		    	
		    	if(shape.getPlace()==0){
			    	return (_context.getString(R.string.cap_circle)+"-ext-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [r1="+Double.toString(shape.getSidea())+";N="+Integer.toString(shape.getOrtotst())+"]");
		    	}else if(shape.getPlace()==1){
			    	return (_context.getString(R.string.cap_circle)+"-in-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [r1="+Double.toString(shape.getSidea())+";N="+Integer.toString(shape.getOrtotst())+"]");
		    	}else{
			    	return (_context.getString(R.string.cap_circle)+"-cut-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [r1="+Double.toString(shape.getSidea())+";N="+Integer.toString(shape.getOrtotst())+"]");
		    	}

		     case 8:
		    	// ellipse
		    	
		    	if(shape.getPlace()==0){
			    	return (_context.getString(R.string.cap_ellipse)+"-ext-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [r1="+Double.toString(shape.getSidea())+";r2="+Double.toString(shape.getSideb())+"]");
		    	}else if(shape.getPlace()==1){
			    	return (_context.getString(R.string.cap_ellipse)+"-in-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [r1="+Double.toString(shape.getSidea())+";r2="+Double.toString(shape.getSideb())+"]");
		    	}else{
			    	return (_context.getString(R.string.cap_ellipse)+"-cut-"+angleNameByNumber(shape.getBaseangle()+1)+angleNameByNumber(shape.getBaseangle()+2)+" [r1="+Double.toString(shape.getSidea())+";r2="+Double.toString(shape.getSideb())+"]");
		    	}

		    case 10:
		    	//delang

		       return (_context.getString(R.string.cap_delang)+" "+angleNameByNumber(shape.getBaseangle()+1));
		    	
		     // For this type, shift1 holds a second vertex index, which is shown as a letter.
		     case 11:
		    	//Новый уровень с уголком

			     return (_context.getString(R.string.cap_newlevel)+" "+angleNameByNumber(shape.getBaseangle()+1)+"-"+angleNameByNumber(((int)shape.getShift1())+1)+" [l1="+Double.toString(shape.getShift2())+"]");
		 
		    case 17:
		    	//Закругление

			     return (_context.getString(R.string.cap_roundang)+" "+angleNameByNumber(shape.getBaseangle()+1)+" [l1="+Double.toString(shape.getShift1())+";l2="+Double.toString(shape.getShift2())+"]");

		     case 19:
		    	//Новый уровень без уголков

			        return (_context.getString(R.string.cap_newlevel)+" "+angleNameByNumber(shape.getBaseangle()+1)+" [l1="+Double.toString(shape.getShift1())+"]");
		     case 50:
		    	//Дополнительная точка

			    return (_context.getString(R.string.cap_newpoint)+" "+angleNameByNumber(shape.getBaseangle()+1)+" [l1="+Double.toString(shape.getShift1())+"]");
		    default:
		    	//Forms
	    	    return "Forms";
    
    	}		
    	
    }
    
    /**
     * Pushes the order's stored form and points stack_current at it. Callers push before setting a
     * new form, so the entry is the state that undo returns to.
     */
    public void addstackBform(){

    	if(currentzakaz!=null){
    	
		bform_stack.add(currentzakaz.getBform());
		stack_count = bform_stack.size();
		stack_current = stack_count - 1;
		fl_undodisable = false;
		fl_redodisable = true;
		
    	}
    }
    
    /**
     * Sets the value of every angle whose id matches. Ids equal vertex indices, so at most one
     * matches after buildMeasures.
     */
    public void setAngle(int ind_i,double val){
    	
    	for(int i=0;i<angles.size();i++){
    		Angle item = angles.get(i);
			if(item.getId()==ind_i){
				item.setValue(val);
			}
    	}
    	
    }
    
    /**
     * Sets the length on measures in both orders, so diagonal (0,2) and its twin (2,0) stay equal.
     */
    public void setMeasure(int ind_i,int ind_j,double val){

    	for(int i=0;i<measures.size();i++){
    		for(int j=0;j<measures.get(i).size();j++){
	    		Measure item = measures.get(i).get(j);
				if((item.getindexfirst()==ind_i)&&(item.getindexsecond()==ind_j)){
					item.setLength(val);
				}
				
				if((item.getindexfirst()==ind_j)&&(item.getindexsecond()==ind_i)){
					item.setLength(val);
				}
    		}
    	}
    	
    }
    
    /**
     * Encodes the edited measures, angles, shapes and seam back into a form and saves the order,
     * marked for upload. Lengths of 0.1 or less and non-positive angles are left out. In each row,
     * item 0 is the row's side and is always written, while a diagonal is written only from its
     * lower index, to avoid writing both twins.
     */
    public void linkAndsaveBform(){
    	
    	if(currentzakaz!=null){
    		
    		
        	strform = String.format("Last=%d;", BAng);
        	
        	for(int i=0;i<measures.size();i++){
        		for(int j=0;j<measures.get(i).size();j++){
    	    		Measure item = measures.get(i).get(j);
    	    		if(item.getValue()>0.1){
    	    			if(j<=0){
    	    				// With BAng 4 and side AB of 300, the form starts
    	    				// "Last=4;0_1=300.00;".
    	    				strform+=String.format("%d_%d=%1.2f;",item.getindexfirst(),item.getindexsecond(),item.getValue()).replace(',', '.');
    	    			}else{
    		    			if(item.getindexsecond()>item.getindexfirst()){
    		    				strform+=String.format("%d_%d=%1.2f;",item.getindexfirst(),item.getindexsecond(),item.getValue()).replace(',', '.');
    		    			}
    	    			}
    	    		}
    	    	}
        	}

        	for(int n=0;n<angles.size();n++){
        		Angle ang = angles.get(n);
        		if(ang.getValue()>0){
        			// Angles are written as "index:value" with eight decimals, for example
        			// "1:1.57079633;". encodeAnglesString reads this back.
        			strform+=String.format("%d:%1.8f;",n,ang.getValue()).replace(',', '.');
        		}
        	}
        	
           	for(int s=0;s<shapes.size();s++){
           		strform += shapes.get(s).ShapeEncode();
           	}
           	
           	strform += seamtype.SeamEncode();
        	
			// The first edit seeds the stack with the old form. After that, undo is enabled only
			// once the stack holds more than one entry.
			if(this.bform_stack.size()==0)
				addstackBform();
		
    		currentzakaz.setBform(strform);
			if(this.bform_stack.size()>1){
				this.fl_undodisable = false;
				this.fl_redodisable = true;
			}else{
				this.fl_undodisable = true;
				this.fl_redodisable = true;
			}
    		
        	String compdata = getComdata();
		    if(compdata.length()>0){
		    	currentzakaz.setCompdata(compdata);
		    }
		    
	    	// The order is marked as changed, and the database row is written with the new form
	    	// and compdata.
	    	currentzakaz.setCanupdate(1);
    		datasource.onUpdateOrderById(currentzakaz);
    		
    	}

    }
    
    /**
     * Steps back one entry and applies it. With 3 entries at position 2, undo applies entry 1.
     * Stepping below 0 resets to 0 and disables undo. Contours are not rebuilt here.
     */
    public void undoBform(){
    	if(currentzakaz!=null){
        	stack_current--;
        	if((stack_current<=-1)||(stack_current>=bform_stack.size())){
        		stack_current = 0;
                fl_undodisable = true;
        	}else{
        		currentzakaz.setBform(bform_stack.get(stack_current));
        		datasource.onUpdateOrderById(currentzakaz);
                fl_redodisable = false;
        	}
    	}
    }
    
    /**
     * Steps forward one entry. Past the newest entry it stays on the last one and disables redo.
     * Otherwise it applies and saves that entry.
     */
    public void redoBform(){
    	if(currentzakaz!=null){
    	stack_current++;
    	if(stack_current>=bform_stack.size()){
    		stack_current = bform_stack.size()-1;
            fl_redodisable = true;
    	}else{
    		currentzakaz.setBform(bform_stack.get(stack_current));
    		datasource.onUpdateOrderById(currentzakaz);
            fl_undodisable = false;
    	}
    	}
    }

    /**
     * Lists lengths as "AB=300.00;" for measures above 0.1, including both twins of each diagonal.
     * encodeSidesString accepts this format.
     */
    public String buildSidesString(){

    	String out = "";
    	
    	for(int i=0;i<measures.size();i++){
    		for(int j=0;j<measures.get(i).size();j++){
	    		Measure item = measures.get(i).get(j);
	    		if(item.getValue()>0.1){
	    			out+=angleNameByNumber(item.getindexfirst()+1) + angleNameByNumber(item.getindexsecond()+1) +
	    						String.format("=%1.2f;", item.getValue()).replace(',', '.');
	    		}
	    	}
    	}
    	
    	return out;
    }

    /**
     * Sets one angle and derives the diagonal between its two neighbouring vertices from the two
     * adjacent sides using the law of cosines. It updates that diagonal's measures and saves the
     * form. Nothing happens without a base contour or when the index exceeds its size.
     */
    public void setAng(int ind_ang,double ang){

    	if(this.basecontour.size()>0&&this.basecontour.get(0).contour.size()>0){

    		// Symmetric matrix of known lengths, where [i][j] and [j][i] hold the same value.
    		// Pairs at or beyond BAng are ignored.
    		double [][]VShape = new double[BAng][BAng];

    		for(int i=0;i<BAng;i++){
    			for(int j=0;j<BAng;j++){
    				VShape[i][j] = 0;
    			}
    		}

    		for(int i=0;i<measures.size();i++){
    			for(int j=0;j<measures.get(i).size();j++){
    				Measure item = measures.get(i).get(j);
    				if(item.getValue()>0.1&&item.getindexfirst()<BAng&&item.getindexsecond()<BAng){
    					VShape[item.getindexfirst()][item.getindexsecond()] = item.getValue();
    					VShape[item.getindexsecond()][item.getindexfirst()] = item.getValue();
    				}
    			}
    		}

    		int ind_a = 0, ind_b = 0;
    		double as = 0, bs = 0, beta = 0;


    		for(int i=0;i<angles.size();i++){
    			if(i==ind_ang){
    				angles.get(i).setValue(ang);
    			}
    		}

    		if(ind_ang < (this.basecontour.get(0).contour.size())){

	    		if (ind_ang == 0) {
	    			// The first vertex's neighbours are 1 and the last vertex, and its sides are
	    			// 0-1 and 0-last.
	    			ind_a = ind_ang + 1;
	    			ind_b = BAng - 1;
	    			as = VShape[0][ind_a];
	    			bs = VShape[0][ind_b];
	    			beta = 0;
	    		} else
	    		if (ind_ang == BAng-1) {
	    			// The last vertex's neighbours are 0 and BAng-2.
	    			ind_a = 0;
	    			ind_b = BAng - 2;
	    			ind_ang = BAng - 1;
	    			as = VShape[BAng - 1][ind_b];
	    			bs = VShape[0][BAng - 1];
	    			beta = 0;
	    		} else {
	    			// A middle vertex uses its two neighbours and the sides on both sides of it.
	    			ind_a = ind_ang + 1;
	    			ind_b = ind_ang-1;
	    			as = VShape[ind_ang-1][ind_ang];
	    			bs = VShape[ind_ang][ind_ang+1];
	    			beta = 0;
	    		}

	    		if((this.basecontour.get(0).contour.get(ind_ang).y!=this.basecontour.get(0).contour.get(ind_b).y)||
	    				(this.basecontour.get(0).contour.get(ind_ang).x!=this.basecontour.get(0).contour.get(ind_b).x))
	    			beta = Math.atan2(this.basecontour.get(0).contour.get(ind_ang).y-this.basecontour.get(0).contour.get(ind_b).y, this.basecontour.get(0).contour.get(ind_ang).x-this.basecontour.get(0).contour.get(ind_b).x);

	    		// диагональ между соседними вершинами по теореме косинусов
	    		VShape[ind_a][ind_b] = Math.sqrt(as*as+bs*bs-2*as*bs*Math.cos(ang));


	    		for(int i=0;i<measures.size();i++){
	    			for(int j=0;j<measures.get(i).size();j++){
	    				Measure item = measures.get(i).get(j);
							if(
									((item.getindexfirst()==ind_a)&&(item.getindexsecond()==ind_b))||
									((item.getindexfirst()==ind_b)&&(item.getindexsecond()==ind_a))

									){

								item.setLength(VShape[ind_a][ind_b]);
							}
	    			}
	    		}

	    		linkAndsaveBform();

    		}

    	}

    }
    
    /**
     * Reads "index:value;" parts and sets matching angles. Spaces are removed and ',' is accepted
     * as the decimal mark, so "2 : 1,5708;" sets angle 2 to 1.5708. A part must be longer than 4
     * characters, so "2:90;" is ignored. Out-of-range, unparsable or non-positive values are
     * skipped.
     */
    public void encodeAnglesString(String textstr){
        
    	String part = "";
		char partchar, namechar;
    	int begindex = 0;
    	
    	for(int i=0;i<textstr.length();i++){
    		
    		partchar = textstr .charAt(i);

    		if(partchar==';'){

        		part = textstr.substring(begindex, i);
        		
				if(part.length()>4){
					
	        		for(int j=0;j<part.length();j++){
	        			
	            		namechar = part .charAt(j);
	            		
	            		if(namechar==':'&&j!=part.length()-1){
		            		
	            			String id_name = trimSpace(part.substring(0, j)).toUpperCase();	            			
	            			String val = trimSpace(part.substring(j+1, part.length()));
	            			int ind_ang = -1;
	            			double dval = 0;

	            			try{
	            				ind_ang = Integer.valueOf(id_name);
	            				dval = Double.valueOf(val.replace(',', '.'));
	            			}
	            			catch(Exception et){
	            			}
	            			
	            			if(dval>0&&ind_ang>-1&&ind_ang<angles.size()){
	    						angles.get(ind_ang).setValue(dval);
	            			}
			        		
	            		}		        		
	        			
	        		}
					
				}
        		
        		begindex = i + 1;
        		
    		}
    		
    	}
    	
    }

    /**
     * Reads "NAME=length;" parts and also accepts angle parts like encodeAnglesString. Names are
     * matched without regard to case against both orders of a measure's letters, so "ac=250,5;"
     * sets both the (0,2) and (2,0) measures to 250.5. Unparsable lengths are skipped.
     */
    public void encodeSidesString(String textstr){
        
    	String part = "";
		char partchar, namechar;
    	int begindex = 0;
    	
    	for(int i=0;i<textstr.length();i++){
    		
    		partchar = textstr .charAt(i);

    		if(partchar==';'){

        		part = textstr.substring(begindex, i);
        		
				if(part.length()>4){
					
	        		for(int j=0;j<part.length();j++){

	            		namechar = part .charAt(j);

	            		if(namechar=='='&&j!=part.length()-1){
		            		
	            			String name = trimSpace(part.substring(0, j)).toUpperCase();	            			
	            			String length = trimSpace(part.substring(j+1, part.length()));
	            			
	            			if(name.length()>0&&length.length()>0){

			            		for(int ki=0;ki<measures.size();ki++){
			    		    		for(int kj=0;kj<measures.get(ki).size();kj++){
			    	    	    		Measure item = measures.get(ki).get(kj);
			    	    	    		if(
			    	    	    				(name.compareTo(angleNameByNumber(item.getindexfirst()+1)+angleNameByNumber(item.getindexsecond()+1))==0)||(name.compareTo(angleNameByNumber(item.getindexsecond()+1)+angleNameByNumber(item.getindexfirst()+1))==0)
			    	    	    		  ){

			    	            			try{
			    	            				double dval = Double.valueOf(length.replace(',', '.'));
					        					item.setLength(dval);
			    	            			}
			    	            			catch(Exception et){
			    	            			}
			    	    	    			
			    	    	    		}		    	    	    		
			    	    	    	}
			            		}

	            			}	            			
			        		
	            		}		        		
	        			
	            		if(namechar==':'&&j!=part.length()-1){
		            		
	            			String id_name = trimSpace(part.substring(0, j)).toUpperCase();	            			
	            			String val = trimSpace(part.substring(j+1, part.length()));
	            			int ind_ang = -1;
	            			double dval = 0;

	            			try{
	            				ind_ang = Integer.valueOf(id_name);
	            				dval = Double.valueOf(val.replace(',', '.'));
	            			}
	            			catch(Exception et){
	            			}
	            			
	            			if(dval>0&&ind_ang>-1&&ind_ang<angles.size()){
	    						angles.get(ind_ang).setValue(dval);
	            			}
			        		
	            		}		        		
	        			
	        		}
					
				}
        		
        		begindex = i + 1;
        		
    		}
    		
    	}
    	
    }

    /**
     * Removes only the space character. Tabs and other whitespace stay.
     */
    public String trimSpace(String part){
    	String out = "";
		char partchar;
    	
        for(int j=0;j<part.length();j++){
    		partchar = part .charAt(j);
    		if(partchar!=' '){
    			out+=String.valueOf(partchar);
    		}
    	}    	
    	
    	return out;
    	
    }
    
    
    /**
     * Rebuilds angles and measures from the order's form. An order without a form gets a 4-vertex
     * form with all lengths 0. NMRConstruct returns the vertex count first, followed by a
     * BAng×BAng length matrix in row order, so pair (i,j) sits at 1+i*BAng+j. Without an order,
     * the old lists are kept.
     */
    public void buildMeasures(){
    	
    	this.TestCurrentZakaz();

        if(this.currentzakaz!=null){
        	
        	measures.clear();
        	angles.clear();

    		if(this.currentzakaz.getBform()!=null){
        		this.strform = this.currentzakaz.getBform();
        	}else{
        		this.strform = "Last=4;0_1=0;1_2=0;2_3=0;0_3=0;1_3=0;";
        		BAng = 4;
        	}
        	
        	if(strform!=null){
        		
		    	double []dataout = null;
				try {
			        dataout = nmrconstr.separateBform(this.strform);
				}
				catch (Exception e) {
				}
				
		        if(dataout!=null&&dataout.length>0){

		        	BAng = (int)dataout[0];
		        	
		        	// Counts above 99 are treated as 4. Counts of 2 or less leave the lists empty.
		        	if(BAng>99)BAng=4;
                     
                    if(BAng<100&&BAng>2){

                    	for(int ki=0;ki<BAng;ki++){
                    		Angle ang = new Angle();
                			ang.setId(ki);
                			ang.setDim(0);
                			ang.setValue(0);
                			ang.setName(angleNameByNumber(ki+1));
                			angles.add(ang);
                    	}

                    	// Angles are created at 0 first and then filled from "n:value" parts of
                    	// the form.
                    	encodeAnglesString(this.strform);

	
                    	// A matrix longer than BAng²+1 values builds no measures, while angles are
                    	// still created.
                    	if(dataout.length<=(BAng*BAng+1)){
                    		
                    		// count walks the matrix position, and countside numbers the measures,
                    		// sides from 1 and then diagonals.
                    		int count = 1, countside = 1;
	
                    		for(int i =0;i<BAng;i++ ){
	
                    			ArrayList<Measure> row = new ArrayList<Measure>(); 
                    			
                    			for(int j=0;j<BAng;j++){
                    				String nameside = "";
	                   				// The last row's side closes the polygon back to vertex 0.
	                   				// With BAng 4 it is DA, read at position 13.
	                   				if(i==BAng-1&&j==0){
	                    				
	                					Measure side = new Measure();
	                   					side.setId(countside);
	                					side.setindexfirst(i);
	                					side.setindexlast(j);
	                					if(count<dataout.length){
	                						side.setLength(dataout[count]);
	                					}else
	                						side.setLength(0);
	                					side.setFlagside(1);
	                					side.setFlagvisiblediag(1);
	                					
	                					nameside = angleNameByNumber(i+1)+
	                								angleNameByNumber(j+1);
	                					if(nameside!=null)
	                						side.setName(nameside);
	                					else
	                						side.setName(" ");
	             					
                						row.add(side);
                						countside++;
	                   					
	                				}else if(j==i+1){
	                    				
	                					Measure side = new Measure();
	                					side.setId(countside);
	                					side.setindexfirst(i);
	                					side.setindexlast(j);
	                					if(count<dataout.length){
	                						side.setLength(dataout[count]);
	                					}else
	                						side.setLength(0);
	                					side.setFlagside(1);
	                					side.setFlagvisiblediag(1);
	                					
	                					nameside = angleNameByNumber(i+1)+
	                								angleNameByNumber(j+1);
	                					if(nameside!=null)
	                						side.setName(nameside);
	                					else
	                						side.setName(" ");

                						row.add(side);
                						countside++;
	                					
	                				}
	                				// count advances for every cell, not only for used ones, so it
	                				// stays aligned with the matrix.
	                				count++;
	                			}
                    			
	                			measures.add(row);
	                		}
                    		
                    		count = 1;
                    		for(int i =0;i<BAng;i++ ){
                    			for(int j=0;j<BAng;j++){
                    				String nameside = "";
                    				// Diagonals are pairs more than one vertex apart, except the
                    				// closing pair. With BAng 4, row 0 gets AC and AD (positions 3
                    				// and 4) after AB, and row 3 gets DB (position 14).
                    				if(Math.abs(i-j)>1){
                    					if(!((i==BAng-1)&&(j==0))){
		                					Measure side = new Measure();
		                					side.setId(countside);
		                					side.setindexfirst(i);
		                					side.setindexlast(j);
		                					if(count<dataout.length){
		                						side.setLength(dataout[count]);
		                					}else
		                						side.setLength(0);
		                					side.setFlagside(2);
		                					side.setFlagvisiblediag(1);
		                					
		                					nameside = angleNameByNumber(i+1)+
		                								angleNameByNumber(j+1);
		                					if(nameside!=null)
		                						side.setName(nameside);
		                					else
		                						side.setName(" ");
		                					measures.get(i).add(side);
		                					countside++;
                    					}
                    				}
	                				count++;
	                			}
                    		}
                    		
                    		
                    	}
                    }
	
		        }
		        
        	}

	        
        }
  
        
    }

    /**
     * Reverse of angleNameByNumber for numbers 1 to 99: "C" gives 3 and "A1" gives 27. It returns
     * 0 when no name matches.
     */
    public int searchAngleIndex(String val){
    	
    	for(int i=1;i<100;i++){
    		if(val.compareTo(angleNameByNumber(i))==0)return i;
    	}
		
    	return 0;
    }

    /**
     * Appends one line to logdata.txt in the app's external "NormeVio" folder, creating the
     * folder and file as needed. Failures are only logged.
     */
    public void logData(String data){
        try
        {
        	
        	File exportDir = _context.getExternalFilesDir("NormeVio");
 	        if (exportDir != null && !exportDir.exists()) { exportDir.mkdirs(); }

            if (exportDir != null){
	            	 File file = new File(exportDir, "logdata.txt");
		             if (!file.exists()){ file.createNewFile(); }
		            
		             if (file.exists()){
		            	 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file, true));
		            	 outputStreamWriter.write(data);
		            	 outputStreamWriter.write("\n");
		            	 outputStreamWriter.close();
					 }
            }

        }
        catch (Exception e){
            Log.v("mainactivity","error - "+e.getMessage());
        }
    }
    
    public void deleteAttachment(){
    }
        
    
    public Parcelable createAttachment(List<Zakaz> ordersdata){
    	
        try
        {
            	File exportDir = _context.getExternalFilesDir("NormeVio");
 		        if (exportDir != null && !exportDir.exists()) { exportDir.mkdirs(); }
 		        // Each order is written as its encodeOrder record, one after another.
 		        File file = new File(exportDir, "orders.dat");
 		        FileOutputStream out = new FileOutputStream(file);
 		        for (Zakaz z : ordersdata) out.write(encodeOrder(z));
 		        out.close();
 		        return Uri.fromFile(file);
        }
        catch (Exception e){
        	return Uri.EMPTY;
        }
    }
        
    /**
     * Builds a CRLF-separated record of the order's fields. Text values are in single quotes,
     * missing ones become null, and numbers use "%f" with '.' as the decimal mark. The client id
     * comes from settings and defaults to "0". The record is then encoded in cp1251 and each byte
     * is XORed with a byte of the key string's bytes.
     */
    public byte[] encodeOrder(Zakaz encoded_zakaz){
     	
    	byte[] outstr = null;
    	
    	String id_client = "0";
    	
    	SharedPreferences settings = this._context.getSharedPreferences("UserInfo",0);
		if(settings.contains("id_client")){
			try{
			id_client = settings.getString("id_client", "0");
			}catch(Exception et){}
		}

		// Character codes 13 and 10 are carriage return and line feed.
		String lineSeparator = String.format("%c%c", 13, 10);
		String out = "0"+lineSeparator;		
    	out+=encoded_zakaz.getNumzak()+lineSeparator; 
    	out+=id_client+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=encoded_zakaz.getStrId_faktura()+lineSeparator;
    	
    	String tempdata =  String.format("%d", encoded_zakaz.getGarpun()+1);
    	
    	out+=tempdata+lineSeparator;
    	out+=String.format("%f", encoded_zakaz.getDate()).replace(',', '.')+lineSeparator;
    	out+=encoded_zakaz.getStrId_color()+lineSeparator;
    	out+="null"+lineSeparator;
    	out+="null"+lineSeparator;
    	
    	out+="1"+lineSeparator;
    	out+="'"+encoded_zakaz.getBform()+"'"+lineSeparator;

    	out+=String.format("%f", encoded_zakaz.getDate()).replace(',', '.')+lineSeparator;
    	out+="null"+lineSeparator;
    	out+="null"+lineSeparator;

    	out+=(encoded_zakaz.getSteps()!=null?encoded_zakaz.getSteps():"61")+lineSeparator;
    	out+="0"+lineSeparator;

    	out+=String.format("%f", encoded_zakaz.getKusad()).replace(',', '.')+lineSeparator;

    	out+="null"+lineSeparator;
    	// Line breaks in the note are replaced by spaces so the note stays one field of the
    	// record.
    	out+=(encoded_zakaz.getPrim()!=null?("'"+encoded_zakaz.getPrim().trim().replace('\n', ' ')+"'"):"null")+lineSeparator;

    	out+="0"+lineSeparator;
    	out+=(encoded_zakaz.getNik()!=null?("'"+encoded_zakaz.getNik().trim()+"'"):"null") + lineSeparator;

    	out+=(encoded_zakaz.getNik()!=null?("'"+encoded_zakaz.getNik().trim()+"'"):"null") + lineSeparator;
    	out+="null"+lineSeparator;

    	out+=(encoded_zakaz.getZakadres()!=null?("'"+encoded_zakaz.getZakadres().trim()+"'"):"null") + lineSeparator;
    	out+="null"+lineSeparator;
    	
    	out+=(encoded_zakaz.getGorod()!=null?("'"+encoded_zakaz.getGorod().trim()+"'"):"null") + lineSeparator;
    	out+="null"+lineSeparator;
    	out+="null"+lineSeparator;
    	out+="null"+lineSeparator;

    	out+=(encoded_zakaz.getTel()!=null?("'"+encoded_zakaz.getTel().trim()+"'"):"null") + lineSeparator;
    	out+="null"+lineSeparator;
    	out+="null"+lineSeparator;
    	out+="null"+lineSeparator;
    	out+="null"+lineSeparator;
    	out+="null"+lineSeparator;
    	
    	out+=(encoded_zakaz.getFakturaName()!=null?("'"+encoded_zakaz.getFakturaName()+"'"):"null") + lineSeparator;
    	
       	out+=String.format("%f", encoded_zakaz.getKusad()).replace(',', '.')+lineSeparator;
        out+=String.format("%f", encoded_zakaz.getFaktWidth()).replace(',', '.')+lineSeparator;
        out+="null"+lineSeparator;
        
    	out+=(encoded_zakaz.getColorName()!=null?("'"+encoded_zakaz.getColorName()+"'"):"null") + lineSeparator;
        out+="null"+lineSeparator;
        out+="null"+lineSeparator;
        out+="null"+lineSeparator;
        out+="null"+lineSeparator;
        out+="null"+lineSeparator;
        out+="null"+lineSeparator;
        out+="null"+lineSeparator;
        out+="null"+lineSeparator;
        out+="null"+lineSeparator;
        out+="null"+lineSeparator;

        out+=String.format("%f", encoded_zakaz.getKusad()).replace(',', '.')+lineSeparator;
        out+="0"+lineSeparator;
        out+="null"+lineSeparator;
        out+="null"+lineSeparator;
        out+="0"+lineSeparator;

    	String code = "5505685";
    	byte []bytecode = code.getBytes(Charset.forName("cp1251"));
 	    outstr = out.getBytes(Charset.forName("cp1251"));
    	
  	    // count is never changed inside the loop, so every byte is XORed with the key's first
  	    // byte.
  	    int count = 0;
    	for(int i=0;i<outstr.length;i++){
    		byte b = outstr[i];
    		b^=bytecode[count];
    		outstr[i]=b;
    	}

     
    	return outstr;
    }

    /**
     * Lays out the current order's fields in a longer field list than encodeOrder. Fields are
     * joined by a single separator character, and empty strings stand in for missing values. The
     * client id is read the same way as in encodeOrder.
     */
    public byte[] encodeOrderToServer(){
 	
    	
    	String id_client = "0";
    	
    	SharedPreferences settings = this._context.getSharedPreferences("UserInfo",0);
		if(settings.contains("id_client")){
			try{
			id_client = settings.getString("id_client", "0");
			}catch(Exception et){}
		}

		// Makes sure the order is loaded from current_id_zakaz before its fields are read.
		this.TestCurrentZakaz();
		
		String lineSeparator = String.format("%c", '\u1e61');
		
		String out = currentzakaz.getNumzak()+lineSeparator; 
    	out+=id_client+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=currentzakaz.getStrId_faktura()+lineSeparator;
    	
    	String tempdata =  String.format("%d", currentzakaz.getGarpun()+1);
    	
    	out+=tempdata+lineSeparator;
    	out+=String.format("%f", currentzakaz.getDate()).replace(',', '.')+lineSeparator;
    	out+=currentzakaz.getStrId_color()+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	
    	out+="1"+lineSeparator;

    	out+=currentzakaz.getBform()+lineSeparator;
       	
    	out+=String.format("%f", currentzakaz.getDate()).replace(',', '.')+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;

    	out+=(currentzakaz.getSteps()!=null?currentzakaz.getSteps():"61")+lineSeparator;
    	out+="0"+lineSeparator;

    	out+=String.format("%f", currentzakaz.getKusad()).replace(',', '.')+lineSeparator;

    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=(currentzakaz.getPrim()!=null?("'"+currentzakaz.getPrim().trim().replace('\n', ' ')+"'"):"null")+lineSeparator;

    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=""+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;

    	out+=(currentzakaz.getNik()!=null?currentzakaz.getNik():"")+lineSeparator;
    	out+=(currentzakaz.getNik()!=null?currentzakaz.getNik():"")+lineSeparator;
    	out+=(currentzakaz.getNik()!=null?currentzakaz.getNik():"")+lineSeparator;
    	out+=(currentzakaz.getZakadres()!=null?currentzakaz.getZakadres():"")+lineSeparator;
    	out+=""+lineSeparator;
    	
    	out+=(currentzakaz.getGorod()!=null?currentzakaz.getGorod():"")+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;

    	out+=(currentzakaz.getTel()!=null?currentzakaz.getTel():"")+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
       	out+=String.format("%f", currentzakaz.getKusad()).replace(',', '.')+lineSeparator;
        out+="0"+lineSeparator;
        out+=""+lineSeparator;
        out+=""+lineSeparator;
        out+=""+lineSeparator;
        out+=""+lineSeparator;
        out+=""+lineSeparator;
        out+=""+lineSeparator;
        out+=""+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="1"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=""+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=""+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=""+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="1.5"+lineSeparator;
    	out+="0.5"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=""+lineSeparator;
    	out+=currentzakaz.getNumzak()+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+="0"+lineSeparator;
    	out+="0"+lineSeparator;
    	out+=""+lineSeparator;
    	out+=""+lineSeparator;
    	out+="0"+lineSeparator;
    	
    	byte []code = out.getBytes(Charset.forName("cp1251"));
    	    	
		return code;
		
    }
	
    /**
     * Hands this application object to the sync manager's pending-order sync and returns its
     * integer result.
     */
    public int SaveOrdersOnServer(String username,String userpass,String urlstring,String baselogin,String basepass){
    	return MobileSyncManager.INSTANCE.syncPendingOrdersBlocking(this) ? 1 : 0;
    }
    
    /**
     * Hands this application object to the sync manager's catalogue sync and returns its integer
     * result.
     */
    public int DownLoadFaktura(String username,String userpass){
    	return MobileSyncManager.INSTANCE.syncCatalogsBlocking(this) ? 1 : 0;
    }
    
    /**
     * These getters return the same list objects that the builders clear and refill, so callers
     * see every later rebuild.
     */
    public List<Contour> getBaseContourSafe(){
    	return basecontour;
    }
    
    public List<Contour> getShapeContourSafe(){
    	return shapecontour;
    }

    public ArrayList<ArrayList<Measure>> getMeasuresSafe(){
    	return measures;
    }

    public ArrayList<Shape> getShapesSafe(){
    	return shapes;
    }

    public Seam getSeamSafe(){
    	return seamtype;
    }
    
    /**
     * Names vertices A to Z for 1 to 26, then letter plus cycle number: 27 is "A1", 52 is "Z1" and
     * 53 is "A2". Number 0 gives the character before 'A' ('@').
     */
    public String angleNameByNumber(int number){
    	int maxNumber = 26;
    	String angleName = "";
    	if (number <= maxNumber){
    		int angleCode = number + 65 - 1;
    		angleName = String.format("%c", angleCode);
    	}else{
    		int angleCode;
        	int residue = number % maxNumber;
    		if (residue != 0) { angleCode = 65 + residue - 1; }
    		else { angleCode = 65 + maxNumber - 1; }
    		int intPart = number / maxNumber;
    		if (residue == 0) { intPart = intPart - 1; }
    		angleName = String.format("%c%d", angleCode, intPart);
    	}
    	return angleName;
    }
    
};
