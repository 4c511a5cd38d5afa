/* Stand-in for the Moga controller SDK's ControllerListener: the calls a Controller makes about its input. */
package com.bda.controller;

public interface ControllerListener
{
	void onKeyEvent(KeyEvent event);

	void onMotionEvent(MotionEvent event);

	void onStateEvent(StateEvent event);
}
