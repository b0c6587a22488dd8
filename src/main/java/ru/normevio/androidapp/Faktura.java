/*
 * A plain record with a long id, an int id_faktura, a name, the values kpr and sfakt, two prices
 * and a status, each read and written through getters and setters. Several getters return text for
 * display, and separate getters return the raw numbers.
 */
package ru.normevio.androidapp;

public class Faktura {
	private long id;
	private int id_faktura;
	private String name;
	private double kpr;
	private double sfakt;
	private double price;
	private double priced;
	private int status;

	/**
	 * sfakt starts at 100 and name at a single space; every other field starts at 0.
	 */
	public Faktura(){
		this.id = 0;
		this.id_faktura = 0;
		this.name = " ";
		this.kpr  = 0;
		this.sfakt = 100;
		this.price = 0;
		this.priced = 0;
		this.status=0;
	}
	public long getId(){
		return this.id;
	}
	public void setId(long id){
		this.id = id;
	}
	public String getStatus(){
		return String.format("%d",this.status);
	}
	public void setStatus(int val){
		this.status = val;
	}

	public String getName(){		
		return this.name;
	}
	public void setName(String name){		
		this.name = name;
	}
	public String getKpr(){
		return String.format("%1.2f",this.kpr);
	}
	public double getKprVal(){
		return this.kpr;
	}
	/**
	 * "%1.2f" gives two decimals in the default locale; replacing the comma turns a result like
	 * 12,50 into 12.50, which getKpr and getSfakt do not do.
	 */
	public String getPrice(){
		return String.format("%1.2f",this.price).replace(',', '.');
	}
	public double getvalPrice(){
		return this.price;
	}
	public void setPrice(double val){
		this.price = val;
	}
	public String getPriced(){
		return String.format("%1.2f",this.priced).replace(',', '.');
	}
	public void setPriced(double val){
		this.priced = val;
	}
	
	
	public double getSfaktVal(){		
		return this.sfakt;
	}
	
	public void setKpr(double kpr){		
		this.kpr = kpr;
	}
	public String getSfakt(){		
		return String.format("%1.2f",this.sfakt);
	}
	public void setSfakt(double sfakt){		
		this.sfakt = sfakt;
	}
	public int getidfaktura(){		
		return this.id_faktura;
	}
	public void setidfaktura(int id){
		this.id_faktura = id;
	}
	
}
