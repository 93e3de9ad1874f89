/*
 * Declares the static bridge into the native library: sizing, resume, per-frame step and touch
 * calls, plus the orientation matrix and barometric pressure from the activity.
 */
package com.ixmelor.compass;

public class GLJNILib {
	static
	{
		// Runs once when the class is first used, before any native method can be called.
		System.loadLibrary("Native");
	}
	public static native void init(int width, int height);
	public static native void resume();
	public static native void step();
	public static native void touch(int x, int y);
	public static native void MTouch(int type, int action, int x, int y);
	public static native void Matrix(float NorthX, float NorthY, float NorthZ, float VertX, float VertY, float VertZ, float GravityX, float GravityY, float GravityZ);
	public static native void Barometer(float Pressure);
	public static native void Temperature(float Temp);
}
