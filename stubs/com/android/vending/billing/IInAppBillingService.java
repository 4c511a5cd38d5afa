/*
 * Stand-in for Google Play's in-app billing service (AIDL v3). Google Play is not on this host: the
 * service answers unpaid. It owns nothing and gives no buy intent (BILLING_UNAVAILABLE), unless a test
 * itself marks a SKU as owned with Stub.setOwnedSkus.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService
{
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) throws RemoteException;

	abstract class Stub implements IInAppBillingService
	{
		private static final int BILLING_RESPONSE_RESULT_OK = 0;
		private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

		private static ArrayList<String> ownedSkus = new ArrayList<String>();

		/** For tests only: the SKUs that the signed-in account owns. */
		public static void setOwnedSkus(ArrayList<String> skus)
		{
			ownedSkus = skus;
		}

		public static IInAppBillingService asInterface(IBinder obj)
		{
			return new IInAppBillingService()
			{
				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
						String developerPayload)
				{
					Bundle answer = new Bundle();
					answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
					return answer;
				}

				public Bundle getPurchases(int apiVersion, String packageName, String type,
						String continuationToken)
				{
					ArrayList<String> purchaseData = new ArrayList<String>();
					for (String sku : ownedSkus)
						purchaseData.add("{\"productId\":\"" + sku + "\",\"packageName\":\"" + packageName + "\"}");

					// Unlike Google Play, no INAPP_DATA_SIGNATURE_LIST is returned, and type and
					// continuationToken are ignored.
					Bundle answer = new Bundle();
					answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
					answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
					answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
					return answer;
				}
			};
		}
	}
}
