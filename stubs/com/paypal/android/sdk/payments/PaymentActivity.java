/*
 * Stand-in for the PayPal SDK's PaymentActivity, a billing service. PayPal can't be reached from this
 * host, so no payment is made: the activity answers unpaid by finishing cancelled.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
