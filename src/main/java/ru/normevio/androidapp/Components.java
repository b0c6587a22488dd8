/*
 * Holds one catalogue component: ids, name, unit, unit price, type, status and an order number,
 * with the price and status also readable as text.
 */
package ru.normevio.androidapp;

public class Components {
    private long id = 0;
    private int id_comp = 0;
    private String namecomp = " ";
    private String edizmer = " ";
    private double sprice = 0;
    private int typecomp = 0;
    private int status = 0;
    private String numord = " ";

    public long getId() {return id; };
    public void setId(long val) {  id = val; };

    /**
     * Status is returned as its decimal text rather than as a number.
     */
    public String getStatus() {return String.format("%d",status); };
    public void setStatus(int val) {  status = val; };

    public String getName() {return namecomp; };
    public void setName(String name) { namecomp = name; };

    public String getEdizmer() {return edizmer; };
    public void setEdizmer(String name) {edizmer = name; };

    public String getNumord() {return numord; };
    public void setNumord(String name) {numord = name; };

    /**
     * Two decimals with a point, e.g. 12.5 gives "12.50"; CalculationActivity puts this text into
     * its price field and later parses it back.
     */
    public String getPrice() {return String.format("%1.2f",sprice).replace(',','.'); };
    public double getvalPrice() {return sprice; };
    public void setPrice(double val) {  sprice = val; };

    public int getId_comp() {return id_comp; };
    public void setId_comp(int id) {  id_comp = id; };

    public int getTypecomp() {return typecomp; };
    public void setTypecomp(int id) {  typecomp = id; };
}
