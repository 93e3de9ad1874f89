/*
 * Hosts a GL view with a banner ad at the bottom of the screen, and fuses gyroscope, magnetometer
 * and gravity readings into an orientation matrix that it hands to native code. Listeners are
 * registered in onResume and removed in onPause. Magnetometer and gravity events only cache their
 * latest vectors. Gyroscope events integrate rotation into the shared matrix M, pull it toward
 * magnetic north, rebuild it from gravity, remap it for the screen rotation and send it to
 * GLJNILib. Barometer readings are forwarded to native code as they arrive.
 */
package com.ixmelor.compass;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class GLJNIActivity extends Activity implements SensorEventListener
{
	private SensorManager mSensorManager;
	private Sensor mMagnetometer;
	private Sensor mGravity;
	private Sensor mGyroscope;
	private Sensor mBarometer;
	/**
	 * Latest raw vectors, overwritten by each event of their sensor; mMagnet and mGrav are read
	 * only when a gyroscope event arrives.
	 */
	private float[] mMagnet= new float[3];
	private float[] mGrav= new float[3];
	private float[] mGyro= new float[3];
	/**
	 * Fused orientation as a 4x4 row-major matrix, kept from one gyroscope event to the next.
	 */
	private float[] M = new float[16];
	/**
	 * Nanosecond time of the previous gyroscope event; 0 means no time base yet.
	 */
	private long timestamp = 0;
	private AdView adView;
	GLJNIView mView;
	@Override protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		mView = new GLJNIView(getApplication());
		adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout mainLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the ad to the bottom of the layout, over the GL view.
		layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayout.addView(mView);
		mainLayout.addView(adView, layParam);
		setContentView(mainLayout);
		adView.loadAd(new AdRequest());
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		mBarometer = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		// Integration starts from no rotation.
		Matrix.setIdentityM(M, 0);
	}
	
	@Override public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override protected void onPause() {
		super.onPause();
		mView.onPause();
		mSensorManager.unregisterListener(this);
		// Clearing the time base keeps the first step after resuming from spanning the whole
		// pause.
		timestamp = 0;
	}

	@Override protected void onResume() {
		super.onResume();
		mView.onResume();
		mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_FASTEST);
		mSensorManager.registerListener(this, mGravity, SensorManager.SENSOR_DELAY_FASTEST);
		mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_FASTEST);
		mSensorManager.registerListener(this, mBarometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Separate ifs compare sensor identity, so each event reaches only the branch for its own
		// sensor.
		if (event.sensor == mBarometer) {
			GLJNILib.Barometer(event.values[0]);
		}
		if (event.sensor == mMagnetometer) {
	        System.arraycopy(event.values, 0, mMagnet, 0, event.values.length);
		}
		if (event.sensor == mGravity) {
	        System.arraycopy(event.values, 0, mGrav, 0, event.values.length);
		}
		if (event.sensor == mGyroscope) {
	        System.arraycopy(event.values, 0, mGyro, 0, event.values.length);
	        if (timestamp == 0) {
	        	timestamp = event.timestamp;
	        } else {
		        // Converts nanoseconds to seconds, e.g. a gap of 5,000,000 ns gives dT = 0.005.
		        float dT = (event.timestamp - timestamp) * 0.000000001f;
		        timestamp = event.timestamp;
		        float axisX = event.values[0];
		        float axisY = event.values[1];
		        float axisZ = event.values[2];
		        float omegaMagnitude = (float) Math.sqrt(axisX*axisX + axisY*axisY + axisZ*axisZ);
		        // Only normalize a non-zero rotation axis, otherwise NaN would spread into M
		        if (omegaMagnitude > 0.0000001f) {
		            axisX /= omegaMagnitude;
		            axisY /= omegaMagnitude;
		            axisZ /= omegaMagnitude;
		        }
		        // Half the angle turned in this step, e.g. 2 rad/s over 0.005 s gives 0.005; the
		        // four values below form a unit quaternion.
		        float thetaOverTwo = omegaMagnitude * dT / 2.0f;
		        float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
		        float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);
		        float[] deltaRotationVector = new float[4];
		        deltaRotationVector[0] = sinThetaOverTwo * axisX;
		        deltaRotationVector[1] = sinThetaOverTwo * axisY;
		        deltaRotationVector[2] = sinThetaOverTwo * axisZ;
		        deltaRotationVector[3] = cosThetaOverTwo;
		        float[] deltaRotationMatrix = new float[16];
		        SensorManager.getRotationMatrixFromVector(deltaRotationMatrix, deltaRotationVector);
		        // Applies this step's rotation on the left of the accumulated orientation.
		        Matrix.multiplyMM(M, 0, deltaRotationMatrix, 0, M, 0);
		        float[] North = new float[3];
		        // Elements 4 to 6 are the second row of M; adding 0.002 times the field vector
		        // nudges it toward the measured field, e.g. a reading of 50 adds 0.1.
		        North[0] = M[4] + mMagnet[0] * 0.002f;
		        North[1] = M[5] + mMagnet[1] * 0.002f;
		        North[2] = M[6] + mMagnet[2] * 0.002f;
		        // Rebuilds M from gravity and the blended north, so gyroscope drift cannot tilt it
		        // away from gravity.
		        SensorManager.getRotationMatrix(M, null, mGrav, North);
		        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		        // Values 0 to 3 are the four screen rotations, each remapped below so axes match
		        // the screen.
		        int DRot = display.getRotation();
		        float[] N = new float[16];
		        if(DRot == 0) {
		        	SensorManager.remapCoordinateSystem(M,SensorManager.AXIS_X, SensorManager.AXIS_Y, N);
		        }
		        if(DRot == 1) {
		        	SensorManager.remapCoordinateSystem(M,SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, N);
		        }
		        if(DRot == 2) {
		        	SensorManager.remapCoordinateSystem(M,SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, N);
		        }
		        if(DRot == 3) {
		        	SensorManager.remapCoordinateSystem(M,SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, N);
		        }
		        // Sends the upper-left 3x3 block of N, row by row.
		        GLJNILib.Matrix(N[0],N[1],N[2],N[4],N[5],N[6],N[8],N[9],N[10]);
	        }
		}
	}
}
