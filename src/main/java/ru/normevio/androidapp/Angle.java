/*
 * Holds one angle of a shape: an id, a name, a set value and a dimension, both kept in radians and
 * shown in degrees by the two string getters.
 */
package ru.normevio.androidapp;

public class Angle {
    private int id = 0;
    private double value = 0.0;
    private double dim = 0.0;
    private String name = "";

    public int getId() {return id; };
    public void setId(int val) {  id = val; };

    public String getName() {return name; };
    public void setName(String val) { if(val != null) name = val; };

    /**
     * Radians to degrees, rounded to two decimals: PI/2 gives round(9000.0)/100 = 90.0, and a zero
     * or negative value shows as an empty string.
     */
    public String getStrValue() {return (value > 0) ? Double.toString(Math.round(value * 100.0 * 180.0 / Math.PI) / 100.0).replace(',','.') : ""; };
    public String getStrDim() {return (dim > 0) ? name + ":" + Double.toString(Math.round( dim * 100.0 * 180.0 / Math.PI) / 100.0).replace(',','.') : name + ":"; };
    public double getValue() {return value; };
    public void setValue(double val) {  value = val; };

    public double getDim() {return dim; };
    public void setDim(double val) {  dim = val; };

}
