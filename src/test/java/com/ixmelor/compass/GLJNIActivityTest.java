/*
 * Robolectric tests that start GLJNIActivity from the launcher intent on a device with magnetic,
 * gravity, gyroscope and pressure sensors. They check the layout, sensor registration across
 * pause, and the gyroscope-driven rotation in the private field M. They also check that the
 * renderer and touch calls into the library run without throwing.
 */
package com.ixmelor.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

@RunWith(RobolectricTestRunner.class)
public class GLJNIActivityTest
{
	private static final int[] SENSORS = {Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_PRESSURE};
	private Intent launch;
	private ActivityController<GLJNIActivity> controller;
	private SensorManager sensorManager;

	// Starts the launcher activity of the manifest, as the host does, on a device with the four sensors.
	@Before public void start()
	{
		Context context = RuntimeEnvironment.getApplication();
		launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		controller = Robolectric.buildActivity(GLJNIActivity.class, launch);
		// The shadow sensors must be added before setup runs the lifecycle, or there would be
		// nothing for the activity to register for.
		sensorManager = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		for (int type : SENSORS) {
			shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
		}
		controller.setup();
	}

	/**
	 * Delivers one event to the listeners of the default sensor of that type. Timestamps are
	 * nanoseconds, so i * 20000000L places steps 20 ms apart.
	 */
	private void send(int type, long timestamp, float... values)
	{
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensorManager.getDefaultSensor(type)).setTimestamp(timestamp).setValues(values).build());
	}

	@Test public void launcherOpensTheGlViewWithTheBannerAtTheBottom()
	{
		assertEquals(GLJNIActivity.class.getName(), launch.getComponent().getClassName());
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The content view's first child is the activity's layout. The GL view comes first, so the
		// later banner draws over it.
		RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
		assertTrue(layout.getChildAt(0) instanceof GLJNIView);
		assertTrue(layout.getChildAt(1) instanceof AdView);
		int[] rules = ((RelativeLayout.LayoutParams) layout.getChildAt(1).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
	}

	@Test public void resumeRegistersTheFourSensorsAndPauseUnregistersThem()
	{
		for (int type : SENSORS) {
			assertTrue(shadowOf(sensorManager).hasListener(controller.get(), sensorManager.getDefaultSensor(type)));
		}
		controller.pause();
		// Without a sensor argument, hasListener asks whether the activity is still registered for
		// any sensor at all.
		assertFalse(shadowOf(sensorManager).hasListener(controller.get()));
	}

	@Test public void gyroscopeStepsTurnMTowardTheMagneticNorth() throws Exception
	{
		send(Sensor.TYPE_GRAVITY, 0, 0, 0, 9.81f);
		send(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, 0, -40);
		// 300 zero-rate steps, 20 ms apart, span 6 s in which only the gravity and field readings
		// can move M.
		for (int i = 1; i <= 300; i++) {
			send(Sensor.TYPE_GYROSCOPE, i * 20000000L, 0, 0, 0);
		}
		// Pause and resume drop and re-register the listeners. The next step comes at 9 s, 3 s
		// after the last, with a rate of 1 about z, and must still leave M free of NaN.
		controller.pause().resume();
		send(Sensor.TYPE_GYROSCOPE, 9000000000L, 0, 0, 1);
		// M is private, so it is read by reflection.
		Field field = GLJNIActivity.class.getDeclaredField("M");
		field.setAccessible(true);
		float[] M = (float[]) field.get(controller.get());
		for (float value : M) {
			assertFalse(Float.isNaN(value));
		}
		// The field lies along the device's x axis, so M's north row turns from y to x.
		assertEquals(1, M[4], 0.01f);
		// A field of 30 on x and -40 on z has its horizontal part only on x, so the row reads (1,
		// 0) within 0.01.
		assertEquals(0, M[5], 0.01f);
	}

	@Test public void barometerRendererAndTouchRunThroughTheLibrary()
	{
		// The test passes as long as nothing throws. A pressure of 1013 reaches the activity
		// before any frame is drawn.
		send(Sensor.TYPE_PRESSURE, 0, 1013);
		GLJNIView view = controller.get().mView;
		// Null GL and config arguments are enough, since the view's callbacks never read them.
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 480, 800);
		view.onDrawFrame(null);
		// DOWN at (100, 100) gives a touch plus a pointer call. MOVE to (300, 100) gives only the
		// pointer call.
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 100, 0)));
		view.onDrawFrame(null);
	}
}
