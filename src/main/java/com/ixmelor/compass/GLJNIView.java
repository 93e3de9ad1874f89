/*
 * Acts as its own renderer, so the GL thread's callbacks map straight onto static GLJNILib calls:
 * creating the surface resumes, each size change reruns init with the new width and height, and
 * each frame steps.
 */
package com.ixmelor.compass;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

// The GL surface of the compass: its renderer joins the GL thread to the native library.
class GLJNIView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	public GLJNIView(Context context)
	{
		super(context);
		// setRenderer may be called only once, so it sits in the constructor.
		setRenderer(this);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		// Only a first finger going down also gets a single-point touch. Every event then passes
		// each pointer's id and position, with the shared masked action.
		if (action == MotionEvent.ACTION_DOWN) {
			GLJNILib.touch((int) event.getX(), (int) event.getY());
		}
		for (int i = 0; i < event.getPointerCount(); i++) {
			GLJNILib.MTouch(event.getPointerId(i), action, (int) event.getX(i), (int) event.getY(i));
		}
		return true;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLJNILib.resume();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLJNILib.init(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		GLJNILib.step();
	}
}
