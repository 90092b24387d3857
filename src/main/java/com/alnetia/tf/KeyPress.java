package com.alnetia.tf;

/**
 * A key code waiting in JNILib.key_presses for the next frame.
 */
public class KeyPress
{
	public int key_code;
}
