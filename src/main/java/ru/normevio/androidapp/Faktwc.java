/*
 * A plain record linking an id_faktura to an id_color, with a long id, a server id and a status;
 * id_server and status are returned as decimal text, the other ids as numbers.
 */
package ru.normevio.androidapp;

public class Faktwc {
	private long id;
	private int id_server;
	private int id_faktura;
	private int id_color;
	private int status;

	
		
	/**
	 * Every field starts at 0.
	 */
	public Faktwc(){
		this.id = 0;
		this.id_server  = 0;
		this.id_faktura = 0;
		this.id_color   = 0;
		this.status=0;
	}
	
	public String getId_server(){		
		return String.format("%d",this.id_server);
	}
	public void setId_server(int val){		
		this.id_server = val;
	}
	
	public String getStatus(){		
		return String.format("%d",this.status);
	}
	public void setStatus(int val){		
		this.status = val;
	}
	
	public long getId(){
		return this.id;
	}
	public void setId(long id){
		this.id = id;
	}
	public int getidcolor(){		
		return this.id_color;
	}
	public void setidcolor(int id_color){
		this.id_color = id_color;
	}
	
	public int getidfaktura(){		
		return this.id_faktura;
	}
	public void setId_faktura(int id_faktura){		
		this.id_faktura = id_faktura;
	}
}
