// Stand-in for the Play Store's purchase screen (see InAppBillingServiceStandIn): it shows nothing and ends at once
// with the buy's outcome: "user cancelled" unless the test held a purchase for this SKU on the service.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreenStandIn extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        setResult(InAppBillingServiceStandIn.finishBuy(getIntent(), data), data);
        finish();
    }
}
