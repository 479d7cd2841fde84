/*
 * Builds two canvas-transform animations for a Sleek. Each is a PercentDrawView whose start
 * callback saves the canvas and applies a Camera Y-axis rotation around a moving pivot, and whose
 * end callback restores the canvas. The Sleek's drawing for a given progress p therefore has to
 * happen between the two calls.
 */
package com.soldador.support.sleekcanvas.statik;

import android.graphics.Camera;
import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVpercent;
import com.soldador.lib.sleek.contract.ISleekAnimRun;

@SuppressWarnings({"WeakerAccess", "unused"})
public class StSleekAnim {
	// Public static methods.
	public static SAVpercent.PercentDrawView getAnimIllegalAction() {
		return new SAVpercent.PercentDrawView() {
			@Override
			public void percentDrawStart(float p, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
				canvas.save();
				
				// Translating sleeks x and y.
				float pivotY = sleek.getSleekY() + sleek.getSleekH()/2f;
				// The pivot slides from the left edge at p=0 to the right edge at p=1.
				float pivotX = sleek.getSleekX() + sleek.getSleekW()*p;
				canvas.translate(pivotX, pivotY);
				final Camera camera = new Camera();
				// The angle rises from 0 to 22.5 degrees over the first half and falls back to 0,
				// so p=0.25 and p=0.75 both give 11.25.
				if(p < 0.5f) {
					camera.rotate(0f, (p)*45f, 0f);
				} else {
					camera.rotate(0f, 22.5f-((p-0.5f)*45f), 0f);
				}
				camera.setLocation(0f, 0f, -24f);
				camera.applyToCanvas(canvas);
				// Moving to the pivot before applying the camera, and back afterwards, makes the
				// rotation turn around the pivot instead of the canvas origin.
				canvas.translate(-pivotX, -pivotY);
				
			}
			
			@Override
			public void percentDrawEnd(float p, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
				canvas.restore();
			}
		};
	}
	
	public static SAVpercent.PercentDrawView getAnimFlipView(
		final boolean nextView, final boolean animateStart, final ISleekAnimRun doneRun) {
		
		return new SAVpercent.PercentDrawView() {
			@Override
			public void percentDrawStart(float p, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
				canvas.save();
				
				// Translating sleeks x and y.
				float pivotY = sleek.getSleekY() + sleek.getSleekH()/2f;
				float pivotX;
				if(animateStart) {
					// When opening, the pivot moves from the left edge to the centre while the
					// angle goes from 0 to -90 for nextView (+90 otherwise). When closing, this
					// runs in reverse: with nextView it goes from 90 at p=0 to 0 at p=1, with the
					// pivot moving from the centre back to the edge.
					pivotX = sleek.getSleekX() + sleek.getSleekW()*0.5f*p;
				} else {
					pivotX = sleek.getSleekX()
						+ sleek.getSleekW()*0.5f
						- sleek.getSleekW()*0.5f*p;
				}
				canvas.translate(pivotX, pivotY);
				final Camera camera = new Camera();
				float angle = (nextView) ? -90f : 90f;
				if(animateStart) {
					camera.rotate(0f, angle*p, 0f);
				} else {
					camera.rotate(0f, (-angle)+(angle*p), 0f);
				}
				camera.setLocation(0f, 0f, -24f);
				camera.applyToCanvas(canvas);
				canvas.translate(-pivotX, -pivotY);
				
			}
			
			@Override
			public void percentDrawEnd(float p, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
				canvas.restore();
				// doneRun fires only when p is exactly 1, after the canvas is restored.
				if(p == 1f) {
					doneRun.run(info);
				}
			}
		};
	}
}
