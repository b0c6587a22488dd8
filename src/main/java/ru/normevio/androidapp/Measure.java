/*
 * Represents one measured segment between points (x1, y1) and (x2, y2), with a stored Length, an
 * error percentage, a name, the indices of its two end points and two integer flags. Length is
 * either set directly or recomputed as the straight-line distance whenever setY2 runs, so
 * coordinates must be set with Y2 last for the stored length to match them. getLength and getError
 * return display text, empty when the value is not positive.
 */
package ru.normevio.androidapp;

public class Measure {
    private int id;
    private int flagside;

    private double x1 = 0, x2 = 0, y1 = 0, y2 = 0, Length;
    private double error = 0;
    private String name = "";
    private int indexfirst, indexlast;
    private int flagvisiblediag;

    public int getId() {
        return this.id;
    }

    public int getFlagside() {
        return this.flagside;
    }

    public int getFlagvisiblediag() {
        return this.flagvisiblediag;
    }


    public void setId(int id) {

        this.id = id;
    }

    public void setFlagside(int id) {

        this.flagside = id;
    }

    public void setFlagvisiblediag(int id) {

        this.flagvisiblediag = id;
    }


    public String getName() {

        return this.name;
    }

    public void setName(String name) {

        this.name = name;
    }


    public String getLength() {

        // Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, and divides back to
        // 3.14.
        double l = (double) Math.round(this.Length * 100) / 100;

        return (l > 0) ? Double.toString(l).replace(',', '.') : "";
    }

    public String getCompLength() {

        // Computed from the current coordinates, ignoring the stored Length; points (0,0) and
        // (3,4) give "5.0", with a comma decimal separator replaced by a dot.
        double l = Math.sqrt((this.x1 - this.x2) * (this.x1 - this.x2) + (this.y1 - this.y2) * (this.y1 - this.y2));


        return String.format("%1.1f", l).replace(',', '.');
    }


    public double getValue() {

        return this.Length;
    }

    public void setLength(double val) {

        this.Length = val;
    }

    public void setError(double val) {

        this.error = val;
    }

    public double getErrorVal() {

        return this.error;
    }


    public String getError() {

        // An error of 12.34 gives "12.3%"; zero or negative gives an empty string.
        return (this.error > 0) ? String.format("%1.1f", this.error).replace(',', '.') + "%" : "";
    }


    public void setX1(double val) {
        this.x1 = val;
    }

    public double getX1() {
        return this.x1;
    }

    public void setX2(double val) {

        this.x2 = val;
    }

    public double getX2() {
        return this.x2;
    }


    public void setY1(double val) {

        this.y1 = val;
    }

    public double getY1() {
        return this.y1;
    }

    public double getY2() {
        return this.y2;

    }

    public void setY2(double val) {

        this.y2 = val;
        // Recomputes Length from all four coordinates, so it reflects x1, x2 and y1 only as they
        // were set before this call.
        this.Length = Math.sqrt((this.x1 - this.x2) * (this.x1 - this.x2) + (this.y1 - this.y2) * (this.y1 - this.y2));
    }


    public void setindexfirst(int val) {
        this.indexfirst = val;
    }

    public int getindexfirst() {
        return this.indexfirst;
    }

    /**
     * Returns the value stored by setindexlast.
     */
    public int getindexsecond() {
        return this.indexlast;
    }

    public void setindexlast(int val) {
        this.indexlast = val;
    }


}
