/*
 * Stand-in for Google Play services' GoogleApiClient, a sign-in service. Google Play services are not
 * on this host, so connect() never signs in: it reports SERVICE_MISSING through the failure callback.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<OnConnectionFailedListener> failedListeners;

	private GoogleApiClient(Builder builder)
	{
		failedListeners = builder.failedListeners;
	}

	public void connect()
	{
		// Listeners run inside connect(); Play services returns at once and reports the result
		// later.
		for (OnConnectionFailedListener listener : failedListeners)
			listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
	}

	public boolean isConnected()
	{
		return false;
	}

	public void disconnect()
	{
	}

	public static final class Builder
	{
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context)
		{
		}

		/** Connection callbacks are never called: no connection succeeds here. */
		public Builder addConnectionCallbacks(ConnectionCallbacks listener)
		{
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addScope(Scope scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}
}
