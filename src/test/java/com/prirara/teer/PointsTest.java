/*
 * Follows a deposit from the offers list to the payment screen, then checks the purchase the
 * server records.
 */
package com.prirara.teer;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import org.junit.Test;

public class PointsTest extends AppTest {
    @Test
    public void anOfferOpensTheDepositWhichSendsThePaymentReference() throws Exception {
        loadData();
        Points_Offers offers = start(Points_Offers.class);
        LinearLayout rows = offers.findViewById(R.id.ntcontainer);
        // The first offer costs 100 and gives 110 coins, shown with its 10% bonus.
        assertEquals("110 (+10%)", text(rows.getChildAt(0), R.id.cnt3));
        click(rows.getChildAt(0).findViewById(R.id.buy));
        Points_QR_Offline deposit = next(Points_QR_Offline.class);
        assertEquals("100", text(deposit, R.id.amount));
        assertEquals("110", text(deposit, R.id.coins));

        click(deposit, R.id.submit);
        // Submitting with no reference sets an error on that field instead of sending.
        assertEquals("Please Enter Payment Reference", ((EditText) deposit.findViewById(R.id.reference)).getError().toString());
        set(deposit, R.id.reference, "UTR77");
        click(deposit, R.id.submit);
        next(App_Home.class);
        // The deposit is stored with Status "0". getData's newuser check counts only Status "1",
        // so this deposit does not count as completed.
        JsonObject buy = server.data.getAsJsonArray("buys").get(0).getAsJsonObject();
        assertEquals("100", buy.get("Amount").getAsString());
        assertEquals("110", buy.get("Coins").getAsString());
        assertEquals("0", buy.get("Status").getAsString());
    }
}
