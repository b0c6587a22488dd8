/*
 * Holds one colour entry linked to a faktura and a colour by their ids, with a display name and an
 * integer status; the constructor sets every number to 0 and the name to a single space. getStatus
 * returns the status as decimal text, so 3 becomes "3".
 */
package ru.normevio.androidapp;

public class MColor {
    private long id;
    private int id_faktura;
    private int id_color;
    private String namecolor;
    private int status;
    public String  getStatus()
    {
    	return  String.format("%d", status);
    }
    public void setStatus(int val)
    {
       status = val;
    }
    public long getId()
    { 
    	return id;
    }
    
    public void setId(long id)
    {
    	this.id =id;
    }

    public String getNameColor()
    { 
    	return namecolor;
    }
    
    public void setNameColor(String name)
    {
    	this.namecolor =name;
    }

    public int getidcolor()
    { 
    	return id_color;
    }
    
    public void setidcolor(int id_color)
    {
    	this.id_color =id_color;
    }
    
    public int getidfaktura()
    { 
    	return id_faktura;
    }
    
    public void setId_faktura(int id_faktura)
    {
    	this.id_faktura =id_faktura;
    }

    
    public MColor()
    {
    	id= 0;
    	id_faktura =0;
    	id_color = 0;
    	namecolor = " ";
    	status = 0;
    }
    
}
