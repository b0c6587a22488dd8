/*
 * Supplies the rows of a list of Zakaz orders, each showing the order's number, address and date,
 * an icon for its canupdate flag, and a highlight when its index equals selectedPosition. The
 * adapter keeps the caller's list itself rather than a copy, so Additem and Removeitem change that
 * list, and the caller must call notifyDataSetChanged afterwards. Tapping a row's icon flips that
 * order's flag, writes it through the application's datasource and redraws the list.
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

public class ListZakazAdapter extends BaseAdapter {
	
	
    List<Zakaz> objects;
    Context cont;
    LayoutInflater lInflater;
    /**
     * Index of the highlighted row, set from outside; the default 0 highlights the first row.
     */
    public int selectedPosition = 0;
	/**
	 * Keeps a reference to the adapter for the anonymous click listener, where this would mean the
	 * listener.
	 */
	private ListZakazAdapter _cur = this;
	private NMRApplication _app;	
	

    public ListZakazAdapter(Context context, List<Zakaz> mylist,NMRApplication app) {
        cont = context;
    	objects = mylist;
    	_app = app;
        lInflater = (LayoutInflater) cont
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }
	
	@Override
	public int getCount() {
	    return objects.size();
	  }

	  @Override
	  public Object getItem(int position) {
		  
		  // Returns null for a null list or an out-of-range position instead of throwing, and
		  // getView skips binding on null.
		  if (objects != null && position> -1 && position<objects.size())
		  {
			  return objects.get(position);
		  }
		  else
		  {
			  return null;
		  }
	  }
	
	
	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  /**
	   * Inserts at index 0, so the new order is shown at the top and every existing row moves down
	   * by one.
	   */
	  public void Additem(Zakaz item)
	  {
		  objects.add(0, item);
	  }

	  public void Removeitem(int position)
	  {
		  objects.remove(position);
	  }
	  
	  /**
	   * Linear search by id that returns 0 when nothing matches, the same value as a match on the
	   * first row.
	   */
	  public int GetPosition(long id)
	  {
		  int i=0;
		  for (i=0;i<objects.size();i++)
		  {
			if (objects.get(i).getId()==id)
			{
				return i;
			}
		  }
		  return 0;
	  }
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View view = convertView;
	    if (view == null) {
	      view = lInflater.inflate(R.layout.listzakaz_row, parent, false);
	    }

	    Zakaz p = (Zakaz) getItem(position);

	    if (p != null)
	    {
	    ((ImageView) view.findViewById(R.id.imageCanUpdate)).setTag(position);	    

	    if (p.getCanupdate()==1)
	    {
	    	((ImageView) view.findViewById(R.id.imageCanUpdate)).setImageResource(R.drawable.globe);
	    }
	    else
	    {
		    ((ImageView) view.findViewById(R.id.imageCanUpdate)).setImageResource(R.drawable.globe_dis);	    	
	    }
	    ((ImageView) view.findViewById(R.id.imageCanUpdate)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView)
			{
				Zakaz zclick = (Zakaz) getItem((Integer)clickedView.getTag());

				if (zclick.getCanupdate()==1)
				{
					zclick.setCanupdate(0);
				}
				else
				{
					zclick.setCanupdate(1);
				}

			   // Stores the toggled flag by the order's id, cast to int.
			   _app.datasource.setCanupdateOrdersServ((int)zclick.getId(),zclick.getCanupdate());

			   // Redraws the list so the icon switches between the globe and globe_dis images.
			   _cur.notifyDataSetChanged();
			}
			});	    

	    
	    ((ImageView) view.findViewById(R.id.imagerow)).setVisibility(View.INVISIBLE);

    	// The marker image is hidden above for every row and shown here only for the selected one,
    	// since a recycled view keeps its previous visibility.
    	if (selectedPosition==position)
		{
			view.setBackgroundResource(R.drawable.side_activebackground);
			((ImageView) view.findViewById(R.id.imagerow)).setVisibility(View.VISIBLE);
		}
		else
		{
			view.setBackgroundResource(R.drawable.side_background);
		}
    	
	    ((TextView) view.findViewById(R.id.textzakNum)).setText(p.getVerszak());
	    ((TextView) view.findViewById(R.id.textZakadres)).setText(p.getZakadres());
	    ((TextView) view.findViewById(R.id.textzakdate)).setText(p.getZakdate());
	    }

	    return view;
	  }	
	 
}
