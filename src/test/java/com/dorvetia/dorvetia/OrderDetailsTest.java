/*
 * Opens the order-details screen on a freshly seeded order with price 8 and a discount flag. The
 * test then confirms it by cash, or through the knetBtn payment page by handing the page's web
 * client a success or failure URL. Each test reads the order row back to check its payment method,
 * track id and status.
 */
package com.dorvetia.dorvetia;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailsTest extends AppTest {
    /**
     * Set by details and read by payByKnet's URL check.
     */
    String orderId;

    OrderDetailsActivity details() throws Exception {
        // OrderTest.order also creates the order's company, slot and address rows.
        orderId = OrderTest.order(signUp(), "price", 8, "status", "new");
        Intent intent = new Intent(app(), OrderDetailsActivity.class).putExtra("ORDER_ID", orderId).putExtra("isDiscount", true);
        final OrderDetailsActivity screen = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // The screen loads its order in the background, so it waits until the field is filled.
        await(() -> screen.order != null);
        return screen;
    }

    /** Pays by Knet, the payment page ending on the return URL. */
    void payByKnet(OrderDetailsActivity screen, String returnUrl) throws Exception {
        screen.findViewById(R.id.knetBtn).performClick();
        WebViewActivity page = opened(screen, WebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webView1);
        // The payment URL carries the order's id and its amount of 8.
        assertEquals("http://payments.example/pay?orderId=" + orderId + "&amount=8", shadowOf(web).getLastLoadedUrl());
        // Calling the web client directly stands for the page navigating to the return URL, and
        // the screen's client decides the outcome from that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, returnUrl);
        returned(screen, page);
    }

    @Test
    public void detailsShowAndCashConfirmsTheOrder() throws Exception {
        final OrderDetailsActivity screen = details();
        // Company, day with slot hours, address name, price and the discount flag from the intent.
        assertEquals("Shiny\nSun, Dec 20, 2026 at 2:00 PM - 3:00 PM\nHome\nPrice: 8\nDiscount applied",
                ((TextView) screen.findViewById(R.id.detailsText)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.knetBtn).getVisibility());

        screen.findViewById(R.id.cashBtn).performClick();
        await(() -> screen.isFinishing());
        JSONObject order = row("Order", orderId);
        assertEquals("cash", order.getString("paymentMethod"));
        assertEquals("confirmed", order.getString("status"));
    }

    @Test
    public void knetPaymentConfirmsTheOrderWithItsTrackId() throws Exception {
        final OrderDetailsActivity screen = details();
        payByKnet(screen, "http://payments.example/paymentsuccess?id=TRACK42");
        await(() -> screen.isFinishing());
        JSONObject order = row("Order", orderId);
        assertEquals("knet", order.getString("paymentMethod"));
        assertEquals("TRACK42", order.getString("trackid"));
        assertEquals("confirmed", order.getString("status"));
    }

    @Test
    public void failedKnetPaymentLeavesTheOrderUnpaid() throws Exception {
        OrderDetailsActivity screen = details();
        payByKnet(screen, "http://payments.example/paymentfail");
        // A failed payment shows a toast and leaves the order's status and payment method
        // untouched.
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        JSONObject order = row("Order", orderId);
        assertEquals("new", order.getString("status"));
        assertFalse(order.has("paymentMethod"));
    }
}
