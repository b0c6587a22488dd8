/*
 * An ImageView that draws contours, a coordinate grid, edge lengths, ruler measures and seam lines
 * into its own 1000×1000 bitmap, then shows that bitmap as its image. drawOnImage stores the
 * application object, the drawing-area size and the contour list, then calls Redraw. Redraw reads
 * those fields plus the display flags and lists on the application object, so it must not run
 * before the first drawOnImage. Touch handling keeps the positions of active pointers and changes
 * scaleFactor from the spread of two fingers.
 */
package ru.normevio.androidapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.List;

public class ImageViewWithZoom extends ImageView {
		private ScaleGestureDetector scaleGestureDetector;
		/**
		 * Zoom factor; drawOnImage resets it to 1, and the touch code keeps it within its clamp
		 * limits.
		 */
		private float scaleFactor=1.f;
		/**
		 * Maps a pointer id to its last known position; entries are added on down events.
		 */
		private SparseArray<PointF> mActivePointers;
	    private Bitmap bmp;
	    /**
	     * All drawing goes through this canvas into bmp; the view only shows the result once
	     * Redraw passes bmp to setImageBitmap.
	     */
	    private Canvas _canvas;
	    private NMRApplication app;
	    private List<Contour> contours;
	    /**
	     * Width and height in bitmap pixels of the area the drawing is fitted into.
	     */
	    private int dx_im;
	    private int dy_im;
	    /**
	     * Squared distance between the first two pointers, recorded when a further finger touches
	     * down; move events compare against it.
	     */
	    private float dL_start = 1.f;
	    /**
	     * Scale, margin and grid extent of the last Redraw, so touches can be mapped back to
	     * contour units.
	     */
	    protected float kzoomDrawn = 1.f, dLDrawn = 0.f, wmaxDrawn = 0.f;
	    protected double minxDrawn = 0, minyDrawn = 0;

	    public ImageViewWithZoom(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        setFocusable(true);
	        
	        mActivePointers = new SparseArray<PointF>();
	        
	        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
	        // The bitmap is allocated once here, and every Redraw paints into it again.
	        bmp = Bitmap.createBitmap(1000, 1000, conf);
	        this._canvas = new Canvas(bmp);
	    }

	    @Override 
	    protected void onDraw(Canvas canvas){
	    	super.onDraw(canvas);
	    }
	    /**
	     * The contour list is kept by reference, so later Redraw calls draw whatever it then
	     * holds.
	     */
	    public void drawOnImage(NMRApplication app_in,int dx_in,int dy_in,List<Contour> ca){
	    	this.app = app_in;
	    	this.dx_im = dx_in;
	    	this.dy_im = dy_in;
	    	this.contours = ca;
			
			this.scaleFactor = 1.f;
			Redraw();
	    }
	    /**
	     * Layers are painted in order (grid, polygons with vertex names, edge lengths, ruler
	     * measures, seams), so later ones cover earlier ones. An empty contour list draws nothing
	     * and leaves the current image in place.
	     */
	    public void Redraw(){
	    	int dx=dx_im;
	    	int dy=dy_im;
	    	if(this.contours.size()>0){
		 		// The extent is taken from the points as they are now, e.g. after a tap edited them.
		 		this.contours.get(0).calcData();
		 		// Dashes 5 px on and 5 px off with phase 1; the grid, ruler and seam paints share
		 		// this effect.
		 		DashPathEffect dashPath = new DashPathEffect(new float[]{5,5}, 1);
		 		
		 		Paint linePaint = new Paint();
		 		linePaint.setAntiAlias(true);
		 		linePaint.setColor(Color.GRAY);
		 		linePaint.setPathEffect(dashPath);
		 		linePaint.setStyle(Paint.Style.STROKE);
		 		linePaint.setStrokeWidth(1.f);
	
		 		Paint linemeasure = new Paint();
		 		linemeasure.setAntiAlias(true);
		 		linemeasure.setColor(Color.MAGENTA);
		 		linemeasure.setPathEffect(dashPath);
		 		linemeasure.setStyle(Paint.Style.STROKE);
		 		linemeasure.setStrokeWidth(1.f);
		 		
		 		Paint lineseam = new Paint();
		 		lineseam.setAntiAlias(true);
		 		lineseam.setColor(Color.RED);
		 		lineseam.setPathEffect(dashPath);
		 		lineseam.setStyle(Paint.Style.STROKE);
		 		lineseam.setStrokeWidth(1.5f);
		 		
		 		Paint paintgrigtext = new Paint();
		 		paintgrigtext.setStyle(Paint.Style.FILL);
		 		paintgrigtext.setAntiAlias(true);
		 		paintgrigtext.setTextSize(15);
		 		paintgrigtext.setColor(Color.BLACK);
		 		
		 		Paint painttext = new Paint();
		 		painttext.setStyle(Paint.Style.FILL);
		 		painttext.setAntiAlias(true);
		 		painttext.setTextSize(25);
		 		painttext.setColor(Color.BLACK);
		 		
		 		Paint linePaint1 = new Paint();
		 		linePaint1.setAntiAlias(true);
		 		linePaint1.setColor(Color.BLUE);
		 		linePaint1.setStrokeWidth(2.f);
		 		
		 		
		 		Paint linePaintrect = new Paint();
		 		linePaintrect.setAntiAlias(true);
		 		linePaintrect.setColor(Color.DKGRAY);
		 		linePaintrect.setStrokeWidth(1.f);
		 		linePaintrect.setStyle(Paint.Style.STROKE);
		 		
		 		Paint paint = new Paint();
		 		paint.setStyle(Paint.Style.FILL);
		 		paint.setColor(Color.WHITE);
		 		// Filling the whole bitmap with white first wipes the previous drawing, since the
		 		// same bitmap is reused.
		 		_canvas.drawPaint(paint);
		 		paint.setAntiAlias(true);
		 		paint.setTextSize(20);
		 
		 		// grid step: a tenth of the nearest power of ten above the contour size
		 		double p = Math.pow(10,Math.floor(Math.log10((this.contours.get(0).max/1.))));
		 	    // Trace: for max 237, p = 10^2 = 100 and ceil(2.37) = 3, so steph = 3*100/10 = 30.
		 	    // For max 5 the result 0.5 truncates to 0, which the next line raises to 1.
		 	    int steph = (int)(Math.ceil((this.contours.get(0).max/1.)/Math.pow(10,Math.floor(Math.log10((this.contours.get(0).max/1.)))))*p/10);

		 	    if(steph==0)steph=1;
		 	    // Number of steps covering max, plus one; with max 237 and steph 30 this is
		 	    // 237/30+1 = 8, so the grid spans wmax = 240 units.
		 	    int max_text_value = ((int)this.contours.get(0).max)/steph+1;	
		 	    
		 	   // The margin dL is a twentieth of the smaller side, e.g. 30 for an 800×600 area.
		 	   float dL = dx/20f;
		 	   if(dy < dx)
		 	        dL = dy/20f;

		 	   float wmax = max_text_value*steph;
		 	   if(wmax==0) wmax=1;
		 	
		 	    // kzoom fits wmax into the smaller side minus both margins; for 600 px, dL 30 and
		 	    // wmax 240 it is (600-60)/240 = 2.25 px per unit. Every contour is drawn at this
		 	    // scale, which comes from the first contour's max alone.
		 	    float kzoom;
		 	    if(dx>dy){
		 	        kzoom = (dy-dL*2)/wmax;
		 	    }else
		 	        kzoom = (dx-dL*2)/wmax;
		 	    this.kzoomDrawn = kzoom; this.dLDrawn = dL; this.wmaxDrawn = wmax;
		 	    this.minxDrawn = this.contours.get(0).minx; this.minyDrawn = this.contours.get(0).miny;
		 		String textval="";
		 		paint.setTextSize(20);
		 		
		 	    // When the first contour has zero extent, only the white background reaches the
		 	    // image.
		 	    if(this.contours.get(0).max>0){

		 	    	double  ltmp  =0;
		 	    	float  ltmpf;

		 	    	if(this.app.fl_net){
			 		 	// Draws max_text_value+1 vertical lines from x = dL in steps of
			 		 	// steph*kzoom, each labelled below the grid and centred by its measured
			 		 	// text width.
			 		 	for(int i=0; i<=max_text_value; i++){
			 		 		float x1=dL+i*steph*kzoom;
			 		 		float y1=dL;
			 		 		float y2=wmax*kzoom+dL;
			 		 		
			 		 		_canvas.drawLine(x1,y1,x1,y2,linePaint);
		
			 		 		textval = String.format("%d",(int)ltmp);
			 		 		ltmpf = paintgrigtext.measureText(textval);
			 		 		_canvas.drawText(textval, x1-ltmpf/2.0f,wmax*kzoom+dL+17, paintgrigtext);
		
			 		 		
			 		 		ltmp+=steph;
		
			 		 	}
			             ltmp = 0;
			 		 	// Because i is subtracted from max_text_value, i = 0 lies at the grid
			 		 	// bottom: label 0 is at the bottom and values grow upward, matching the
			 		 	// flipped y of the contours. Labels sit to the right of the grid.
			 		 	for(int i=0; i<=max_text_value; i++){
			 		 		float x1=dL;
			 		 		float y1=dL+(max_text_value-i)*steph*kzoom;
			 		 		float x2=wmax*kzoom + dL;
			 		 		_canvas.drawLine(x1,y1,x2,y1,linePaint);
			 		 		
			 		 		textval = String.format("%d",(int)ltmp);
			 		 		ltmpf = paintgrigtext.measureText(textval);
			 		 		_canvas.drawText(textval, x2+3, y1-7, paintgrigtext);
			 		 		ltmp+=steph;
			 		 	}
		 	    	}


			 		paint.setTextSize(30);
		            textval="";
			 	    // The figure's smallest x and y are drawn at the grid origin, so parts at negative
			 	    // coordinates stay on the chart.
			 	    _canvas.save();
			 	    _canvas.translate((float)(-minxDrawn*kzoom), (float)(minyDrawn*kzoom));
			 	    //draw contours
			 	    for(int j=0; j<this.contours.size(); j++){
			 	    	for(int i=0; i<this.contours.get(j).contour.size(); i++){
			 	    		float x1=(float)( kzoom*(this.contours.get(j).contour.get(i).x )) + dL;
			 	    		// y is flipped: 0 maps to the grid bottom dL+wmax*kzoom and larger
			 	    		// values move up, which suits points shifted to non-negative values as
			 	    		// normalizeData leaves them.
			 	    		float y1=(float)(-kzoom*(this.contours.get(j).contour.get(i).y )) + dL + wmax*kzoom;

		    		        float x2=0,y2=0;

		    		        // Each vertex joins its predecessor and vertex 0 joins the last one,
		    		        // so every edge of the closed polygon is drawn once.
		    		        if(i==0){
		    		        	x2 = (float)(kzoom*(this.contours.get( j).contour.get( (this.contours.get( j).contour.size()-1)).x)) + (dL);
		    		            y2 = (float)(-kzoom*this.contours.get( j).contour.get( (this.contours.get( j).contour.size()-1)).y) + (dL) + wmax*kzoom;
		    		        }else{
		    		        	x2 = (float)(kzoom*this.contours.get( j).contour.get( (i-1)).x) + (dL);
		    		            y2 = (float)(-kzoom*this.contours.get( j).contour.get( (i-1)).y) + (dL) + wmax*kzoom;
		    		        }
		    		        _canvas.drawLine(x1,y1,x2,y2,linePaint1);

			 	    		paint.setColor(Color.BLUE);
			 	    		_canvas.drawCircle(x1,y1,4,paint);
			 	    		textval = this.contours.get(j).contour.get(i).name;
			 	    		_canvas.drawText(textval, x1+5, y1-5, painttext);
			 	    	}
			 	    }
			 	    //рисуем размеры
			 	    
			 	    if(app.fl_lenght){
			 	    	// For each edge, the Euclidean length with one decimal is written at the
			 	    	// edge midpoint, inside a box as wide as the text plus 6 px and 20 px tall
			 	    	// above the midpoint.
			 	    	for(int j=0; j<this.contours.size(); j++){
			 	    		for(int i=0; i<this.contours.get(j).contour.size(); i++){
				 	    		float x1=(float)( kzoom*( this.contours.get(j).contour.get(i).x )) + dL;
				 	    		float y1=(float)(-kzoom*( this.contours.get(j).contour.get(i).y )) + dL + wmax*kzoom;
				 	    		
		    		        	float x2=0,y2=0;
		    		        	double d=0;
		    		        	
		    		        	
		    		        	if(i==0){
		    		                d = Math.sqrt( (this.contours.get( j).contour.get( this.contours.get( j).contour.size()-1).x-this.contours.get(j).contour.get(i).x)*(this.contours.get( j).contour.get( this.contours.get(j).contour.size()-1).x-this.contours.get(j).contour.get(i).x) + 
		    		                           (this.contours.get( j).contour.get( this.contours.get(j).contour.size()-1).y-this.contours.get(j).contour.get(i).y)*(this.contours.get( j).contour.get( this.contours.get(j).contour.size()-1).y-this.contours.get(j).contour.get(i).y) );
		    		            x2 = (float)(kzoom*( this.contours.get(j).contour.get( this.contours.get(j).contour.size()-1).x)) + (dL);
		    		                y2 = (float)(-kzoom*this.contours.get(j).contour.get( (this.contours.get( j).contour.size()-1)).y) + (dL) + wmax*kzoom;
		    		            }else{
		    		                d = Math.sqrt((this.contours.get(j).contour.get( (i-1)).x-this.contours.get(j).contour.get(i).x)*(this.contours.get(j).contour.get( (i-1)).x-this.contours.get(j).contour.get(i).x)+
		    		                          (this.contours.get(j).contour.get( (i-1)).y-this.contours.get(j).contour.get(i).y)*(this.contours.get(j).contour.get( (i-1)).y-this.contours.get(j).contour.get(i).y));
		    		                x2 = (float)(kzoom*this.contours.get(j).contour.get( (i-1)).x) + (dL);
		    		                y2 = (float)(-kzoom*this.contours.get(j).contour.get( (i-1)).y) + (dL) + wmax*kzoom;
		    		            }
		    		            textval = String.format("%1.1f",d);

		    		            ltmpf = paintgrigtext.measureText(textval);
		    		            
		    		            _canvas.drawRect(x2/2+x1/2, y2/2+y1/2, x2/2+x1/2+6+ltmpf, y2/2+y1/2-20, linePaintrect);
		    		            _canvas.drawCircle(x2/2+x1/2, y2/2+y1/2, 3, linePaintrect);
		    		            _canvas.drawText(textval, x2/2+x1/2+3, y2/2+y1/2-3, paintgrigtext);
			 	    		}
			 	    	}
			 	    }
			 	    //сохр размеры
			 	    if(app.measures_ruler.size()>0){
		    			// Ruler indices count vertices across all contours in list order; with
		    			// contours of 4 and 3 points, index 5 is vertex 1 of the second. Every
		    			// vertex is scanned to find both ends, and an index with no match leaves
		    			// that end at 0,0.
		    			for(int i=0; i<app.measures_ruler.size(); i++){
		    				float x1=0, y1=0, x2=0, y2=0;
		    				int ind_ang=0;
	    		            for(int j=0; j<this.contours.size(); j++){
			 	    			for(int ii=0; ii<this.contours.get(j).contour.size(); ii++){
			 	    				if(app.measures_ruler.get(i).getindexfirst()==ind_ang){
					 	    			x1=(float)(this.contours.get(j).contour.get( ii).x * kzoom) + dL;
					 	    			y1=((float)(-this.contours.get(j).contour.get( ii).y * kzoom) + dL) + wmax*kzoom;
			 	    				}
				 	    			if(app.measures_ruler.get(i).getindexsecond()==ind_ang){
					 	    			x2=(float)(this.contours.get(j).contour.get( ii).x * kzoom) + dL;
					 	    			y2=(float)(-this.contours.get(j).contour.get(ii).y * kzoom) + dL + wmax*kzoom;
				 	    			}
			 	    				ind_ang++;
			 	    			}
	    		            }
		    		        _canvas.drawLine(x1,y1,x2,y2,linemeasure);
		    		        
		    		        
		    		        // The label text comes ready-formatted from getLength; the box reuses
		    		        // the magenta ruler paint.
		    		        textval = app.measures_ruler.get(i).getLength();

		    		            ltmpf = paintgrigtext.measureText(textval);
		    		            
		    		            _canvas.drawRect(x2/2+x1/2, y2/2+y1/2, x2/2+x1/2+6+ltmpf, y2/2+y1/2-20, linemeasure);
		    		            _canvas.drawCircle(x2/2+x1/2, y2/2+y1/2, 3, linePaintrect);
		    		            _canvas.drawText(textval, x2/2+x1/2+3, y2/2+y1/2-3, paintgrigtext);
		    			}
		    			
		    		}
		    		if(this.app.fl_viewseam){
		    			// Points are taken in pairs (0,1), (2,3) and so on, each pair one segment;
		    			// with 5 points the last has no partner and is not drawn.
		    			for(int i=0; i<this.app.seamspoint.size()-1;){
		    				float x1 = (float)( kzoom* (this.app.seamspoint.get(i).x)) + dL;
		    				float y1 = (float)(-kzoom* (this.app.seamspoint.get(i).y)) + dL + wmax*kzoom;

		    				float x2 = (float)( kzoom* (this.app.seamspoint.get(i+1).x)) + dL;
		    				float y2 = (float)(-kzoom* (this.app.seamspoint.get(i+1).y)) + dL + wmax*kzoom;
		    				_canvas.drawLine(x1,y1,x2,y2,lineseam);
		    				i=i+2;
		    			}
		 	    	}
		 	    	// The Forms chart also shows the lines of new levels, dashed.
		 	    	if(this.contours==this.app.shapecontour){
		 	    		for(Contour c : this.app.dashcontour){
		 	    			for(int i=1; i<c.contour.size(); i++){
		 	    				_canvas.drawLine((float)(kzoom*c.contour.get(i-1).x) + dL, (float)(-kzoom*c.contour.get(i-1).y) + dL + wmax*kzoom,
		 	    						(float)(kzoom*c.contour.get(i).x) + dL, (float)(-kzoom*c.contour.get(i).y) + dL + wmax*kzoom, linePaint);
		 	    			}
		 	    		}
		 	    	}
		 	    	_canvas.restore();
			 	    
		 	    }
		 	    
		 	    
		 		// Hands the finished bitmap to the ImageView for display.
		 		this.setImageBitmap(bmp);
		    }
	    }
	    
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent ev) {
	    	// The masked action separates the event type from the pointer index that multi-touch
	    	// events pack into the same value.
	    	final int action = ev.getActionMasked();

	        final int pointerIndex = ev.getActionIndex();
	        final int pointerId = ev.getPointerId(pointerIndex);

	        PointF f = new PointF();
	        switch(action){
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_POINTER_DOWN:
	
	            // The new pointer is stored by id; once two or more are down, the squared distance
	            // between pointers 0 and 1 becomes the pinch baseline.
	            f.x = ev.getX(pointerIndex);
	            f.y = ev.getY(pointerIndex);
	            mActivePointers.put(pointerId, f);
	            
	        	if(ev.getPointerCount()>1){
	        		PointF f1 = mActivePointers.get(ev.getPointerId( 0));
	        		PointF f2 = mActivePointers.get(ev.getPointerId( 1));


	                this.dL_start = ((f1.x-f2.x)*(f1.x-f2.x)+((f1.y-f2.y)*(f1.y-f2.y)));
	        	}
	            break;
	        case MotionEvent.ACTION_MOVE: 
	            final int pointerCount = ev.getPointerCount();

	            // Stored positions are updated in place; ids with no entry are skipped.
	            for (int i = 0; i < pointerCount; ++i) {

	                final int id = ev.getPointerId(i);
	                final float x = ev.getX(i);
	                final float y = ev.getY(i);

	                final PointF point = mActivePointers.get(id);
	                if (point != null) {
	                    point.x = x;
	                    point.y = y;
	                }
	            }
	        	if(ev.getPointerCount()>1){
	        		PointF f1 = mActivePointers.get(ev.getPointerId( 0));
	        		PointF f2 = mActivePointers.get(ev.getPointerId( 1));

	        		// The factor changes by the ratio of squared distances since the last move, so
	        		// it follows the square of the spread: going from 100 px to 150 px multiplies
	        		// it by 22500/10000 = 2.25. It is then clamped to 0.5..3.
	        		if(this.dL_start>0){
		        		float dL_cur = ((f1.x-f2.x)*(f1.x-f2.x)+((f1.y-f2.y)*(f1.y-f2.y)));
		        		
		        		
		        		this.scaleFactor *= dL_cur/this.dL_start;
		        		this.scaleFactor = Math.max(0.5f, Math.min(this.scaleFactor, 3.0f));
		        		this.dL_start = dL_cur;
	        		}
		            return true;
	        	}
	            break;
	
	        // Up events leave the pointer's entry in the map; a later down with the same id
	        // overwrites it.
	        case MotionEvent.ACTION_UP: {
	            break;
	        }
	        case MotionEvent.ACTION_POINTER_UP: 
	        	break;

	        case MotionEvent.ACTION_CANCEL: {
	            // Cancel removes this pointer's entry.
	            mActivePointers.remove(pointerId);
	            break;
	        }
	        }
	    	
	        // Returning true keeps this view receiving the rest of the gesture.
	        return true;
	    }

	    /**
	     * Pinch listener that multiplies scaleFactor by the detector's factor and clamps it to
	     * 0.1..5, wider limits than the move handler uses.
	     */
	    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	        @Override
	        public boolean onScale(ScaleGestureDetector detector) {
	            scaleFactor *= detector.getScaleFactor();
	            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
	            return true;
	        }
	    }
	}
