package com.pribevan.mars.GoogleIAB;

import com.pribevan.mars.GoogleIAB.model.Purchase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts verification attempts for one purchase. Each addResult stores a pending token and counts
 * one attempt, and canRetry allows up to three. The third attempt logs an error with the player
 * id, order id and sku.
 */
public class PendingVerification {
    private int verifyAttempts = 0;

    private Purchase purchase = null;
    private List<String> pendingTokens = new ArrayList<>();

    public PendingVerification(Purchase purchase) {
        this.purchase = purchase;

        pendingTokens.clear();
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void addResult( String pendingToken ) {
        pendingTokens.add(pendingToken);
        verifyAttempts++;
        // Because the check is >=, the error is logged on the third call and again on every later
        // one.
        if (verifyAttempts >= 3) {
            logVerifyFailure();
        }
    }

    public boolean canRetry() {
        return verifyAttempts < 3;
    }

    private void logVerifyFailure() {
        if(purchase == null)
        {
            return;
        }
        UjLog.LogErr("[GoogleIAB]playerID="+ LoginMgr.Instance().GetPlayerID()+ " google orderID=" + purchase.getOrderId() + " sku="+ purchase.getSku() +",try to verify fail.",true);
    }
}
