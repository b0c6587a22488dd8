/*
 * Backs a two-level expandable list of measurements, held as a list of groups where each group is
 * a list of Measure objects; element 0 of a group fills the group row and the later elements fill
 * its child rows. Every row has an edit field whose number is written back into the model on
 * Enter, Tab, the keyboard's Next or Done action, or loss of focus. After that write the
 * application saves the form, calls addstackBform only when the value changed, and tells the
 * owning ConstructActivity to refresh. Group rows write through Measure.setLength, while child
 * rows go through NMRApplication.setMeasure with the measure's two indices.
 */
package ru.normevio.androidapp;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class MeasureAdapter extends BaseExpandableListAdapter
{
	private Context cont;
	/**
	 * Outer list gives the group order on screen; the adapter holds the caller's list reference,
	 * so changes made through either side are seen by both.
	 */
	private ArrayList<ArrayList<Measure>> objects;
    /**
     * Group index of the collapse button last toggled, set from the button's tag just before that
     * group is expanded or collapsed.
     */
    private Integer current_group=0;
    private final ExpandableListView _listView;
	private NMRApplication _app;
	private ConstructActivity _parent;
	public int selectedPosition = 0;
	/**
	 * Value parsed when a field gains focus, shared by all rows, so a commit compares against the
	 * field focused last. Example: focus a field showing 2.5, type 3 and leave it, and 2.5 != 3
	 * makes addstackBform run; leaving 2.5 unchanged skips that call.
	 */
	private double _oldval=0;
	
    public MeasureAdapter(Context context, ArrayList<ArrayList<Measure>> p,ExpandableListView listView,NMRApplication app, ConstructActivity parent) {
    	cont = context;
        objects = p;
        _listView=listView;
        _app=app;
        _parent=parent;
    }
    public int getGroupCount() {
      return objects.size();
    }

    // получаем количество элементов в указанной группе
    public int getChildrenCount(int groupPosition) {
      // Group 0 hides one more measure than the others. Group 0 with 4 measures gives 2 children
      // (indices 1 and 2, index 3 never shown), any other group with 4 gives 3, group 0 with 1 or
      // 2 gives 0, and an empty group gives 0.
      int ret=objects.get(groupPosition).size();
      if(ret>0) {
    	if (groupPosition>0)return ret-1;
    	else
    	if(ret>1) return ret-2;
    	  else
    		return ret-1;  
      }
      else
    	return ret;  
    }

    // получаем группу по позиции
    public Object getGroup(int groupPosition) {
      return objects.get(groupPosition);
    }

    // получаем айтем по группе и по его позиции
    public Object getChild(int groupPosition, int childPosition) {
      // Index is the raw position in the group list, so child rows pass childPosition+1; index 0
      // is the group row's own measure.
      return objects.get(groupPosition).get(childPosition);
    }

    // получаем id группы
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    // получаем id элемента
    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    public boolean hasStableIds() {
      return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {
        return true;
    }

    public void updateMeasure(Measure p) 
    {
    	
    }
     
  // отображение группы. Группа - список
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
    {
        // A recycled view keeps its old listeners until they are replaced below, and its tags are
        // overwritten with this group's position, so listeners that look the measure up through
        // the tag act on the group the row now shows.
        View view = null;
        if (convertView != null)
            view = convertView;
        else
        {
	        LayoutInflater inflater = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = inflater.inflate(R.layout.side_row, null);
	                
        }
        // Reading element 0 requires each group to hold at least one measure.
        final Measure p = (Measure)getChild(groupPosition, 0);

        TextView textGroup = (TextView)view.findViewById(R.id.textMesurename);
        textGroup.setText(p.getName());

        TextView textE = (TextView)view.findViewById(R.id.textMesureError);
        textE.setText(p.getError());

        EditText text = (EditText)view.findViewById(R.id.editMesureValue);
        text.setText(p.getLength());
        // Group position stored on the field; every listener below reads it back to find the
        // measure to update.
        text.setTag(groupPosition);
        
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) 
            {
        		// Losing focus commits. Empty text is ignored, and text that parseDouble rejects
        		// throws an exception that is swallowed, leaving the measure unchanged.
        		if(!hasFocus)
        		{
        			try{
        		        EditText text = (EditText)v.findViewById(R.id.editMesureValue);
        		    	if(text.getText().toString().length()>0)
        		    	{
        		    		double val= Double.parseDouble(text.getText().toString());
        		    		Measure p = (Measure)getChild((Integer)text.getTag(), 0);
        		    		p.setLength(val);
        		    		// Saving happens on every commit, but addstackBform only when the
        		    		// value differs from the one recorded on focus or at the last commit.
        		    		_app.linkAndsaveBform();
        		    		if(_oldval!=val)
        		    		  _app.addstackBform();
        		    		_oldval=val;
            				_parent.onChangeItemMeasures();
        		    	}
        			}
        			catch(Exception e)
        			{}
        		}
        		else
        		{
        	        // Gaining focus records the current value as the baseline for the commit
        	        // check; unparsable text keeps the previous baseline.
        	        EditText text = (EditText)v.findViewById(R.id.editMesureValue);
        	        if(text.getText().toString().length()>0)
                	 try {_oldval= Double.parseDouble(text.getText().toString());} catch(Exception e){}	

        		
        		}
            }
          });
        
        text.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter and Tab commit at once, with empty text committed as 0 and text that
                    // is not a number not committed.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_TAB)) {
                	      double val=0;	
            	          EditText text = (EditText)v.findViewById(R.id.editMesureValue);
            	    	  if(text.getText().toString().length()>0)
            	    	  {
            	    		 try { val= Double.parseDouble(text.getText().toString()); } catch(NumberFormatException e) { return false; }
            		    	}
     		    		Measure p = (Measure)getChild((Integer)text.getTag(), 0);
     		    		p.setLength(val);
        		    	_app.linkAndsaveBform();
    		    		if(_oldval!=val)
    		    		  _app.addstackBform();
    		    		_oldval=val;
                          _parent.onChangeItemMeasures();
                    }
                	else
                	{
                	// Any other key only copies the current text into the measure's length in
                	// memory, with no save, stack entry or parent notification.
                	try 
        			{        
            	          EditText text = (EditText)v.findViewById(R.id.editMesureValue);
                	
            	    	  if(text.getText().toString().length()>0)
            	    	  {
            	    		 double val= Double.parseDouble(text.getText().toString());
     		    	         Measure p = (Measure)getChild((Integer)text.getTag(), 0);
     		    	         p.setLength(val);
     		    	         
            		    	}
     				   
        			}
        			catch(Exception e)
        			{}
                	}  
                    // Returning false lets the field still handle the key itself.
                    return false;
                }
            });

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next and Done commit the same way as Enter; returning false keeps the keyboard's
                // default action, such as moving focus on Next.
                if (actionId==EditorInfo.IME_ACTION_NEXT || actionId==EditorInfo.IME_ACTION_DONE)
                {
                	       double val=0;	
            	          if(v.getText().toString().length()>0)
             		        	try { val= Double.parseDouble(v.getText().toString()); } catch(NumberFormatException e) { return false; }
                 		    	Measure p = (Measure)getChild((Integer)v.getTag(), 0);
                 		    	p.setLength(val);
            		    		_app.linkAndsaveBform();
        	    		    	if(_oldval!=val)
        	    		    	 _app.addstackBform();
        	    		    	_oldval=val;
    			    			_parent.onChangeItemMeasures();
                }
                        	
                return false;
            }
        });
        
        ToggleButton bt = (ToggleButton) view.findViewById(R.id.button_collapse);
    	  bt.setTag(groupPosition); 
        // The arrow is drawn and wired only when the group has children; otherwise the button
        // background is made transparent.
        if(getChildrenCount(groupPosition)>0)
        {
        	if(isExpanded)
        		 bt.setBackgroundResource(R.drawable.arrow_down);
        	else bt.setBackgroundResource(R.drawable.arrow_right);
        	bt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) 
				{
					 // Focus is moved to the list and the soft keyboard hidden before the group is
					 // expanded or collapsed.
					 current_group=(Integer)buttonView.getTag();
				     _listView.requestFocus();
			         InputMethodManager imm = (InputMethodManager) _app._context.getSystemService(Context.INPUT_METHOD_SERVICE);
			         imm.hideSoftInputFromWindow(_listView.getWindowToken(), 0); 
				     if(isChecked)
						 _listView.expandGroup(current_group);      
					 else 
						 _listView.collapseGroup(current_group);	
				
				}
			});	
        }
        else 
        	bt.setBackgroundColor(Color.TRANSPARENT);
        return view;
      }

    // отображение элемента
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
    {
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.diag_row, null);
      }
      // Shifted by one because element 0 belongs to the group row: child 0 shows element 1.
      final Measure p = (Measure)getChild(groupPosition,childPosition+1);

      TextView textGroup = (TextView)convertView.findViewById(R.id.textMesurename);
      textGroup.setText(p.getName());
      // Group position rides on the name view and the in-group index on the edit field; the
      // listeners find the name view by searching the field's parent, so both must sit under that
      // same parent in diag_row.
      textGroup.setTag(groupPosition);
      
      TextView textE = (TextView)convertView.findViewById(R.id.textMesureError);
      textE.setText(p.getError());

      final EditText text = (EditText)convertView.findViewById(R.id.editMesureValue);
      text.setText(p.getLength());
      
      text.setTag(childPosition+1);
      
      text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          public void onFocusChange(View v, boolean hasFocus) {
        	 if(!hasFocus)
        	 {
      		     try{
      		    	TextView textGroup = (TextView)((View) v.getParent()).findViewById(R.id.textMesurename);
      		        EditText text = (EditText)v.findViewById(R.id.editMesureValue);
      		    	 if(text.getText().toString().length()>0)
      		    	 {
      		    		double val= Double.parseDouble(text.getText().toString());
      		    		Measure p = (Measure)getChild((Integer)textGroup.getTag(),(Integer)text.getTag());
      		    		// Child commits go through setMeasure with the measure's two indices
      		    		// instead of setting its length directly.
      		    		_app.setMeasure(p.getindexfirst(),p.getindexsecond(),val);
      		    		_app.linkAndsaveBform();
      		    		if(_oldval!=val)
      		    		  _app.addstackBform();
      		    		_oldval=val;
    			    	_parent.onChangeItemMeasures();
      		    	 }
      			   }
      			   catch(Exception e)
      			   {}
        		 
        	 }
      		 else
  		      {
                  
  				  EditText text = (EditText)v.findViewById(R.id.editMesureValue);
  				   // Gaining focus records the baseline value for the change check on commit.
  				   if(text.getText().toString().length()>0)
  		    	      try {_oldval= Double.parseDouble(text.getText().toString());} catch(Exception e){}	
  		      }
          }
        });
      
      text.setOnKeyListener(new View.OnKeyListener() {
              public boolean onKey(View v, int keyCode, KeyEvent event) {
                  if ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_TAB)) {

           		             double val=0;
                 	         TextView textGroup = (TextView)((View) v.getParent()).findViewById(R.id.textMesurename);
           			         EditText text = (EditText)v.findViewById(R.id.editMesureValue);
           			         if (text.getText().toString().length()>0)
           				         try { val= Double.parseDouble(text.getText().toString()); } catch(NumberFormatException e) { return false; }
           				     Measure p = (Measure)getChild((Integer)textGroup.getTag(),(Integer)text.getTag());
       		    		     _app.setMeasure(p.getindexfirst(),p.getindexsecond(),val);
        		    		 _app.linkAndsaveBform();
       		    		     if(_oldval!=val)
       		    		     _app.addstackBform();
       		    		     _oldval=val;
       			    	     _parent.onChangeItemMeasures();
                  }
              	else
              	{
              	  // Other keys only set the measure's length in memory from the current text;
              	  // saving and notifying wait for a commit.
              	  try 
      			  {
      		        double val=0;
           	        TextView textGroup = (TextView)((View) v.getParent()).findViewById(R.id.textMesurename);
      			    EditText text = (EditText)v.findViewById(R.id.editMesureValue);
      			    if (text.getText().toString().length()>0)
      			    {
      				    val= Double.parseDouble(text.getText().toString());
      				    Measure p = (Measure)getChild((Integer)textGroup.getTag(),(Integer)text.getTag());
      				    p.setLength(val);	 
      			    }
     				 
      			  }
      			  catch(Exception e)
      			 {}
              	}  
                  return false;
              }
          });

      text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              // Next and Done commit with empty text as 0, through setMeasure like the focus and
              // Enter paths.
              if (actionId==EditorInfo.IME_ACTION_NEXT || actionId==EditorInfo.IME_ACTION_DONE)
              {
               	       TextView textGroup = (TextView)((View) v.getParent()).findViewById(R.id.textMesurename);
                	   double val=0;	
         	           if(v.getText().toString().length()>0)
         		       try { val= Double.parseDouble(v.getText().toString()); } catch(NumberFormatException e) { return false; }
              		   Measure p = (Measure)getChild((Integer)textGroup.getTag(),(Integer)v.getTag());
       		    	  _app.setMeasure(p.getindexfirst(),p.getindexsecond(),val);
       		    	  _app.linkAndsaveBform();
     		    	  if(_oldval!=val)
     		    		_app.addstackBform();
     		    	  _oldval=val;
  			    	 _parent.onChangeItemMeasures();
              }
                      	
              return false;
          }
      });
      
      ToggleButton bt = (ToggleButton) convertView.findViewById(R.id.button_collapse);
      // Child rows show the collapse button only as a marker with a fixed drawable and no
      // listener.
      bt.setBackgroundResource(R.drawable.vert_down);
      return convertView;
    }

    
}
