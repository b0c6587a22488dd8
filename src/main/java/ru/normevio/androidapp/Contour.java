/*
 * Stores a closed polygon as an ordered list of points and measures it. calcData finds the
 * bounding box and caches minx, miny, width, height and the larger side in max; normalizeData
 * calls it first, then shifts every point by those minima. getError compares the distance between
 * two vertices with an expected length. getAngle measures the angle at a vertex from its two
 * neighbours, treating the first and last points as adjacent.
 */
package ru.normevio.androidapp;

import java.util.List;

public class Contour{
	public List<PointData> contour;
	double width,height;
	double minx,miny,max;
	
	public double getwidth(){
		return this.width;
	}
	public double getheight(){
		return this.height;
	}
	/**
	 * An empty list leaves every cached value as it was; e.g. points (1,2) and (4,6) give minx 1,
	 * miny 2, width 3, height 4 and max 4.
	 */
	public void calcData(){
		if(this.contour.size()>0){
			double maxx = this.contour.get(0).x;
			double maxy = this.contour.get(0).y;
			this.minx   = this.contour.get(0).x;
			this.miny   = this.contour.get(0).y;
			
			for(int j=0; j<this.contour.size(); j++){
				if(this.contour.get(j).x>maxx)
					maxx = this.contour.get(j).x;
				if(this.contour.get(j).y>maxy)
					maxy = this.contour.get(j).y;
				if(this.contour.get(j).x<this.minx)
					this.minx = this.contour.get(j).x;
				if(this.contour.get(j).y<this.miny)
					this.miny = this.contour.get(j).y;
			}
			this.width  = maxx - this.minx;
			this.height = maxy - this.miny;
			
			if(this.width<=this.height){
		        this.max = this.height;
		    }else{
		        this.max = this.width;
		    }
		}
	}
	public void normalizeData(){	//привести к 0,0
		// Bounds are recomputed first so the shift uses the current points; afterwards every
		// coordinate is non-negative.
		this.calcData();
		for(int j=0; j<this.contour.size(); j++){
			this.contour.get(j).x -= this.minx;
			this.contour.get(j).y -= this.miny;
		}
	}
	/**
	 * Returns the percent difference between the vertex distance and val; e.g. vertices (0,0) and
	 * (3,4) with val 4 give |5-4|*100/4 = 25. Out-of-range indices or val <= 0 return 0, and
	 * results up to 0.0001 are set to 0.
	 */
	public double getError(int idf,int ids,double val){
		if(idf<this.contour.size() && ids<this.contour.size()){
			if(idf>=0 && ids>=0 && val>0){
				double d = Math.sqrt( (this.contour.get(ids).y-this.contour.get(idf).y)*(this.contour.get(ids).y-this.contour.get(idf).y) + (this.contour.get(ids).x-this.contour.get(idf).x)*(this.contour.get(ids).x-this.contour.get(idf).x) );
				double err = (Math.abs(d-val))*100/val;
				if(err<=0.0001)
					err=0;
				
				return err;
			}
		}
		return 0;
	}
	/**
	 * Radians in [0, 2π) from the direction to the previous vertex to the direction to the next;
	 * e.g. vertex (0,0), previous (1,0), next (0,1) gives π/2 - 0 = π/2. Two or fewer points, or
	 * an index not in the list, return 0.
	 */
	public double getAngle(int id_ang){
	    double anga=0;
		if(this.contour.size()>2){
			for(int i=0; i<this.contour.size(); i++){
				if(i==id_ang){
					double xa,ya,xp,xm,yp,ym;
					xa = this.contour.get(i).x;
					ya = this.contour.get(i).y;
					if(i==0){
						xp = this.contour.get(i+1).x;
						xm = this.contour.get((this.contour.size()-1)).x;
						yp = this.contour.get(i+1).y;
						ym = this.contour.get((this.contour.size()-1)).y;
					}else{
						if(i==(this.contour.size()-1)){
					        xp = this.contour.get(0).x;
					        xm = this.contour.get(i-1).x;
					        yp = this.contour.get(0).y;
					        ym = this.contour.get(i-1).y;
						}else{
					        xp = this.contour.get(i+1).x;
					        xm = this.contour.get(i-1).x;
					        yp = this.contour.get(i+1).y;
					        ym = this.contour.get(i-1).y;
						}
					}
			        double angm=0;
			        if(!(ya==ym && xa==xm)){
			            angm = Math.atan2(-(ya-ym),-(xa-xm));
			        }
			        double angp;
			        if(ya==yp){
			            if(xa==xp)
			                angp=0;
			            else
			                angp = Math.atan2((yp-ya),(xp-xa));
			        }else{
			            angp = Math.atan2((yp-ya),(xp-xa));
			        }
			        anga = angp-angm;
			        if(anga<0)
			            anga = 2*Math.PI + anga;
				}
			}
		}
		return anga;
	}
}
