/* Stand-in for the Moga controller SDK's KeyEvent: a button of a Moga controller pressed or released. */
package com.bda.controller;

public final class KeyEvent
{
	private final int keyCode;
	private final int action;

	/**
	 * Unlike the Moga SDK's event, eventTime and controllerId are not kept.
	 */
	public KeyEvent(long eventTime, int controllerId, int keyCode, int action)
	{
		this.keyCode = keyCode;
		this.action = action;
	}

	public int getKeyCode()
	{
		return keyCode;
	}

	public int getAction()
	{
		return action;
	}
}
