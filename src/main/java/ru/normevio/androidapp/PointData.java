/*
 * Public-field record holding an id, a name, x and y coordinates, and an int defined value.
 */
package ru.normevio.androidapp;

public class PointData {

	 public int id;
	 public String name;
	 public double x;
	 public double y;
	 public int defined;
}
