/*
 * Java interface to the native library "nmr-construct", which is loaded once when the class is
 * initialised. Every method is native: the geometry is computed inside that library, and these
 * calls only pass strings and coordinate arrays in and read areas, perimeters, counts and point
 * arrays back.
 */
package ru.normevio.androidapp;

public class NMRConstruct  {
	//получение информации о площадях фигуры
	public native double getPayableArea();
	public native double getsquareFigureshrink();
	public native double gettextureSquare();
	//получение информации о периметрах фигуры
	public native double getPerimeterFigure();
	public native double getPerimeterCurves();
	public native double getPerimeterCuts();
	public native int getAngCount();					//получить число углов
	public native double[] getDashContour();
	public native double[] formsConstruction(
			double[] points,
			String formstr);
	public native double[] seamsConstruction(
			double[] square,
			int typesqaure,
			String razv_str,
			double otstup_x0,
			double otstup_y0,
			double anlend);
	public native double[] draftUnConstruction(
			String razv_str,
			int height);
	public native double[] draftConstruction(
			String razv_str,
			int height);
	public native double[] separateBform(
			String base_str);
	static {
		// If the library cannot be found, class initialisation fails with UnsatisfiedLinkError,
		// and no method here can be called.
		System.loadLibrary("nmr-construct");
	}
}
