package com.alnetia.tf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view the native engine draws into. Creating it initialises the native library with the
 * apk path; it is its own renderer and passes touches to native code.
 */
public class JNIView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	public JNIView(Context context, ApplicationInfo appInfo)
	{
		super(context);
		JNILib.init_lib(appInfo.sourceDir);
		setRenderer(this);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		JNILib.resize(width, height);
	}

	/**
	 * Keys queued since the last frame reach native code before the step.
	 */
	public void onDrawFrame(GL10 gl)
	{
		JNILib.send_keypresses();
		JNILib.step();
	}

	/**
	 * Downs and ups are sent for the pointer that changed, moves for every pointer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			JNILib.touch(event.getPointerId(index), MotionEvent.ACTION_DOWN, event.getX(index), event.getY(index));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			JNILib.touch(event.getPointerId(index), MotionEvent.ACTION_UP, event.getX(index), event.getY(index));
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++)
				JNILib.touch(event.getPointerId(i), MotionEvent.ACTION_MOVE, event.getX(i), event.getY(i));
			break;
		}
		return true;
	}
}
