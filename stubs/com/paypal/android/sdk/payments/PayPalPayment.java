/* Stand-in for the PayPal SDK's PayPalPayment: what PaymentActivity is asked to charge. */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public final class PayPalPayment implements Parcelable
{
	private final BigDecimal amount;
	private final String currencyCode;
	private final String shortDescription;
	private final String paymentIntent;

	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent)
	{
		this.amount = amount;
		this.currencyCode = currencyCode;
		this.shortDescription = shortDescription;
		this.paymentIntent = paymentIntent;
	}

	@Override
	public String toString()
	{
		return shortDescription + ": " + amount.toPlainString() + " " + currencyCode + " (" + paymentIntent + ")";
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(amount.toPlainString());
		dest.writeString(currencyCode);
		dest.writeString(shortDescription);
		dest.writeString(paymentIntent);
	}
}
