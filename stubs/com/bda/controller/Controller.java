/*
 * Stand-in for the Moga controller SDK's Controller, a device. No Moga controller is connected to this
 * host, so no event arrives; the Controller keeps the listener that the app hands it.
 */
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public final class Controller
{
	private ControllerListener listener;

	private Controller(Context context)
	{
	}

	public static Controller getInstance(Context context)
	{
		return new Controller(context);
	}

	public boolean init()
	{
		return false;
	}

	public void setListener(ControllerListener listener, Handler handler)
	{
		this.listener = listener;
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void exit()
	{
		listener = null;
	}
}
