/* Stand-in for the PayPal SDK's PaymentConfirmation: the proof of an approved payment, as PayPal's JSON. */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable
{
	private final String paymentId;

	public PaymentConfirmation(String paymentId)
	{
		this.paymentId = paymentId;
	}

	/**
	 * State is always approved, with no client block, unlike the PayPal SDK's confirmation JSON.
	 */
	public JSONObject toJSONObject()
	{
		try
		{
			JSONObject response = new JSONObject().put("id", paymentId).put("state", "approved");
			return new JSONObject().put("response", response).put("response_type", "payment");
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(paymentId);
	}
}
