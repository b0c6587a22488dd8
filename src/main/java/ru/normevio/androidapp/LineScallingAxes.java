/*
 * The chart view of the Construct, Forms, Seams and Measures screens. It draws through
 * ImageViewWithZoom and adds the mode that decides what a tap does: 0 ruler between two vertices,
 * 1 move a vertex, 2 add a point to a new contour, 3 insert a point, 4 delete a point, and 15 pick
 * the two break points of a new level for FormsActivity. Other modes only draw.
 */
package ru.normevio.androidapp;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

public class LineScallingAxes extends ImageViewWithZoom {

	private NMRApplication app;
	private List<Contour> contours;
	private int mode;
	private FormsActivity parent;
	/** Vertex picked by the first tap of a ruler or new-level pair, or moved in mode 1; -1 none. */
	private int picked = -1;

	public LineScallingAxes(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawOnImage(NMRApplication app_in, List<Contour> ca, int mode_in) {
		this.app = app_in;
		this.contours = ca;
		this.mode = mode_in;
		drawOnImage(app_in, 1000, 1000, ca);
	}

	public void setMode(int mode_in) {
		this.mode = mode_in;
		this.picked = -1;
	}

	public void setParent(FormsActivity parent_in) {
		this.parent = parent_in;
	}

	/** Index of the vertex of the first contour nearest to (x, y), or -1 when it has none. */
	private int nearest(double x, double y) {
		int best = -1;
		double bd = Double.MAX_VALUE;
		if (contours == null || contours.isEmpty()) return -1;
		List<PointData> pts = contours.get(0).contour;
		for (int i = 0; i < pts.size(); i++) {
			double d = (pts.get(i).x - x) * (pts.get(i).x - x) + (pts.get(i).y - y) * (pts.get(i).y - y);
			if (d < bd) { bd = d; best = i; }
		}
		return best;
	}

	/** Index of the vertex that starts the edge of the first contour nearest to (x, y). */
	private int nearestEdge(double x, double y) {
		List<PointData> pts = contours.get(0).contour;
		int best = 0;
		double bd = Double.MAX_VALUE;
		for (int i = 0; i < pts.size(); i++) {
			PointData a = pts.get(i), b = pts.get((i + 1) % pts.size());
			double dx = b.x - a.x, dy = b.y - a.y, len = dx * dx + dy * dy;
			double t = len > 0 ? Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len)) : 0;
			double d = (a.x + t * dx - x) * (a.x + t * dx - x) + (a.y + t * dy - y) * (a.y + t * dy - y);
			if (d < bd) { bd = d; best = i; }
		}
		return best;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		if (app == null || ev.getPointerCount() > 1) return true;
		// view pixels -> bitmap pixels -> contour units, the inverse of Redraw's mapping
		float[] p = {ev.getX(), ev.getY()};
		Matrix inv = new Matrix();
		getImageMatrix().invert(inv);
		inv.mapPoints(p);
		double x = (p[0] - dLDrawn) / kzoomDrawn + minxDrawn;
		double y = (dLDrawn + wmaxDrawn * kzoomDrawn - p[1]) / kzoomDrawn + minyDrawn;
		int action = ev.getActionMasked();
		int near = nearest(x, y);
		if (mode == 1) {
			if (action == MotionEvent.ACTION_DOWN) picked = near;
			else if (picked >= 0 && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
				contours.get(0).contour.get(picked).x = x;
				contours.get(0).contour.get(picked).y = y;
				if (action == MotionEvent.ACTION_UP) picked = -1;
				Redraw();
			}
			return true;
		}
		if (action != MotionEvent.ACTION_UP) return true;
		switch (mode) {
		case 0:
		case 15:
			if (near < 0) break;
			if (picked < 0 || picked == near) { picked = near; break; }
			if (mode == 0) app.addMeasureRuler(picked, near);
			else if (parent != null) {
				parent.new_level_first_point = picked;
				parent.new_level_end_point = near;
				parent._curentform = FormsActivity.IDD_NEWLEVEL_PP;
				parent.showDialog(FormsActivity.IDD_NEWLEVEL_PP);
			}
			picked = -1;
			break;
		case 2:
			app.AddPointTempContour(x, y);
			break;
		case 3:
			if (near >= 0) app.insertPointTempContour(x, y, nearestEdge(x, y) + 1);
			break;
		case 4:
			if (near >= 0) app.DeletePointTempContour(near);
			break;
		default:
			return true;
		}
		Redraw();
		return true;
	}
}
