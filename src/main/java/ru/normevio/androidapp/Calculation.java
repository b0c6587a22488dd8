/*
 * Holds one position of a calculation: a component's ids, name and unit, two quantities Lp and Sp,
 * a unit price, a status and a position type. typecomp picks which quantity prices the position,
 * and encodeCompdata flattens the fields into one semicolon-separated record.
 */
package ru.normevio.androidapp;

public class Calculation {
    private int id = 0;
    private int id_comp = 0;
    private int id_compnm = 0;
    private String namecomp = " ";
    private String edizmer = " ";
    private double Lp = 0;
    private double Sp = 0;
    private double sprice = 0;
    private int typecomp = 0;
    private int status = 0;
    private int id_fakt = 0;
    private int id_col = 0;
    private int typepos = 1;

    public int getId() {return id; };
    public void setId(int val) {  id = val; };

    public int getStatus() {return status; };
    public void setStatus(int val) {  status = val; };

    public int getTypepos() {return typepos; };
    public void setTypepos(int val) {  typepos = val; };

    public String getName() {return namecomp; };
    public void setName(String name) { namecomp = name; };

    public String getEdizmer() {return edizmer; };
    public void setEdizmer(String name) {edizmer = name; };

    public double getLp() {return Lp; };
    public void setLp(double val) {  Lp = val; };

    public double getSp() {return Sp; };
    public void setSp(double val) {  Sp = val; };

    /**
     * Total price as text with one decimal: typecomp 1 multiplies the unit price by Sp and any
     * other value by Lp, e.g. sprice 2.5 and Lp 4 give "10.0"; commas from the locale become
     * points.
     */
    public String getPrice() {return ((typecomp == 1) ? String.format("%1.1f",sprice * Sp): String.format("%1.1f",sprice * Lp)).replace(',','.'); };
    public String getSPrice() {return String.format("%1.1f",sprice).replace(',','.'); };
    public double getValSPrice() {return sprice; };
    public double getvalPrice() {return (typecomp == 1) ? sprice * Sp : sprice * Lp; };
    public void setPrice(double val) {  sprice = val; };


    public int getId_fakt() {return id_fakt; };
    public void setId_fakt(int id) {  id_fakt = id; };

    public void setId_col(int id) {  id_col = id; };

    public int getId_comp() {return id_comp; };
    public void setId_comp(int id) {  id_comp = id; };

    public int getId_compnm() {return id_compnm; };
    public void setId_compnm(int id) {  id_compnm = id; };

    public int getTypecomp() {return typecomp; };
    public void setTypecomp(int id) {  typecomp = id; };

    /**
     * Field order is id, id_comp, typecomp, unit, Lp, 0, 0, price, status, Sp, Lp again, 0, 0,
     * id_fakt, id_col, id_compnm, 0, closed by "]"; the final replace turns every comma into a
     * point, including any in the unit text.
     */
    public String encodeCompdata(){
        return String.format("%d;%d;%d;%s;%1.2f;0;0;%1.2f;%d;%1.2f;%1.2f;0;0;%d;%d;%d;0;]",
                id,id_comp,typecomp,edizmer,Lp,sprice,status,Sp,Lp,id_fakt,id_col,id_compnm).replace(',','.');

    }

}
