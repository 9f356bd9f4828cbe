/*
 * Checks that the Payment activity builds its gateway address from the intent extras and the
 * stored user name. loadedUrl writes DATA_NAME into the "UserLogin" preferences, starts Payment
 * with fixed price, id and type extras, and returns the last URL its WebView loaded.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private String loadedUrl(String payType) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the name at once, so it is there before the activity reads it.
        context.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit().putString("DATA_NAME", "Somchai").commit();
        Intent intent = new Intent(context, Payment.class)
                .putExtra("price", "1500").putExtra("Id", "42").putExtra("RegisType", "1").putExtra("PayType", payType);
        // setup runs the activity through creation and resume, which is when the page gets loaded.
        Payment payment = Robolectric.buildActivity(Payment.class, intent).setup().get();
        return shadowOf((WebView) payment.findViewById(R.id.webpayment)).getLastLoadedUrl();
    }

    @Test
    public void gatewayPageIsBuiltFromTheExtras() {
        // Price 1500, Id 42 and RegisType 1 become amount=1500&id=42&regisType=1 for both types;
        // only the Counter page also appends the stored name.
        assertEquals("https://app-gateway.example/other/kbank/qr/?amount=1500&id=42&regisType=1", loadedUrl("QR"));
        assertEquals("https://app-gateway.example/other/payatall/?amount=1500&id=42&regisType=1&name=Somchai", loadedUrl("Counter"));
    }
}
