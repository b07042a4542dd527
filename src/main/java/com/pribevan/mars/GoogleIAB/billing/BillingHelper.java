/*
 * Drives Google Play in-app billing through the Play Store's billing service. connect binds the
 * service and checks billing support on a worker thread, and isConnected turns true only after
 * that check succeeds, so the other calls can run only then. One operation at a time holds the
 * busy flag set by flagStartAsync. launchPurchaseFlow keeps the flag until handleActivityResult
 * receives the buy screen's result, while the query and consume calls clear it on their worker
 * thread just before posting their listener. Each purchase read from the buy result or from the
 * owned-items list must pass verifySignature before it becomes a Purchase.
 */
package com.pribevan.mars.GoogleIAB.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.pribevan.mars.GoogleIAB.model.BillingException;
import com.pribevan.mars.GoogleIAB.model.IabException;
import com.pribevan.mars.GoogleIAB.model.Inventory;
import com.pribevan.mars.GoogleIAB.model.Purchase;
import com.pribevan.mars.GoogleIAB.model.PurchaseResult;
import com.pribevan.mars.GoogleIAB.model.SkuDetails;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play in-app billing (service API 3) over the Play Store's IInAppBillingService: binds the service, starts
 * the buy screen, checks every purchase's signature with the app's base64 RSA public key (SHA1withRSA), lists owned
 * purchases and SKU details, consumes purchases. Service calls of the async operations run on a background thread;
 * the listeners are called on the main thread.
 */
public class BillingHelper {
    // response codes of the billing service that the helper itself looks at
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    // helper's own codes
    public static final int ERROR_BAD_RESPONSE = -1002;
    /**
     * Reported by handleActivityResult when the bought item's signature fails; owned purchases
     * that fail the check are left out of the inventory instead.
     */
    public static final int ERROR_VERIFICATION_FAILED = -1003;
    public static final int ERROR_SEND_INTENT_FAILED = -1004;
    public static final int ERROR_USER_CANCELLED = -1005;
    public static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int ERROR_MISSING_TOKEN = -1007;
    /**
     * Only launchPurchaseFlow turns a busy helper into this code for its listener; the other async
     * calls throw BillingException instead.
     */
    public static final int ERROR_BUSY = -1008;
    /**
     * Also reported when binding fails and when launchPurchaseFlow runs without a connection, not
     * only on RemoteException.
     */
    public static final int ERROR_REMOTE = -1011;
    public static final int ERROR_INVALID_SERVICE = -1012;

    /**
     * Support checks, buy intents and owned-item queries use only ITEM_TYPE_INAPP; ITEM_TYPE_SUBS
     * is used only to look up SKU details.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present while getPurchases has more pages; queryPurchases passes it back until it comes back
     * empty.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";

    private final Context context;
    private final String publicKey;
    /**
     * Every posted listener call and every setup result from the worker thread goes through this
     * handler to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection serviceConnection;
    /**
     * Written by the connection callbacks and read by worker threads and public calls; each
     * operation copies it once into a local, so a disconnect during a call does not turn it null
     * under that call.
     */
    private volatile IInAppBillingService service;
    /**
     * True only after isBillingSupported returned OK; binding alone leaves it false, so
     * isConnected stays false until then.
     */
    private volatile boolean setupDone = false;
    private volatile boolean disposed = false;
    /**
     * Guarded by this object's lock through the synchronized methods, since worker threads clear
     * it.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";
    /**
     * requestCode and purchaseListener are set only once a buy screen is launched;
     * handleActivityResult accepts a result only while the listener is non-null and the code
     * matches, then clears the listener so a second result is ignored.
     */
    private int requestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Activity activity, String publicKey) {
        // The application context is kept rather than the activity, and the same context binds and
        // unbinds the service.
        this.context = activity.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void startSetup(SetupListener listener) {
        connect(listener, null, null);
    }

    /** Binds the billing service; on success runs onReady, on failure onFail, then tells the listener. */
    public void connect(final SetupListener listener, final Runnable onReady, final Runnable onFail) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, so no listener runs on a
                // disposed helper.
                if (disposed) {
                    return;
                }
                final IInAppBillingService svc = IInAppBillingService.Stub.asInterface(binder);
                if (svc == null) {
                    finishSetup(new PurchaseResult(ERROR_INVALID_SERVICE, "Billing service is invalid or no longer offered."), listener, onReady, onFail);
                    return;
                }
                // service is set before the support check, but isConnected stays false until
                // finishSetup records success.
                service = svc;
                // isBillingSupported is a blocking call to another process, so it runs off the
                // main thread; its result is posted back so that finishSetup and the listener run
                // on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseResult result;
                        try {
                            int response = svc.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                            // Any code other than 0 from the service, e.g. 3, becomes a failed
                            // result carrying that same code.
                            result = response == BILLING_RESPONSE_RESULT_OK
                                    ? new PurchaseResult(response, "Setup successful.")
                                    : new PurchaseResult(response, "Billing v3 is not supported for in-app items.");
                        } catch (RemoteException e) {
                            result = new PurchaseResult(ERROR_REMOTE, "RemoteException while setting up in-app billing.");
                        }
                        final PurchaseResult r = result;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishSetup(r, listener, onReady, onFail);
                            }
                        });
                    }
                }, "BillingHelper-setup").start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                UjLog.LogWarn("[GoogleIAB]billing service disconnected");
                // Clearing service makes isConnected false and makes checkConnected throw; if the
                // system reconnects, onServiceConnected runs again and redoes the support check,
                // calling the listener again.
                service = null;
            }
        };

        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(VENDING_PACKAGE);
        boolean bound;
        try {
            // bindService can throw SecurityException; both that and a false return take the
            // failure path at once, on the thread that called connect.
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            finishSetup(new PurchaseResult(ERROR_REMOTE, "Billing service unavailable on device."), listener, onReady, onFail);
        }
    }

    private void finishSetup(PurchaseResult result, SetupListener listener, Runnable onReady, Runnable onFail) {
        if (disposed) {
            return;
        }
        // A later failed setup, for example after a reconnection, turns setupDone off again.
        setupDone = result.isSuccess();
        // the caller's own work goes first, so that what the listener starts does not find the helper busy
        if (result.isSuccess()) {
            if (onReady != null) {
                onReady.run();
            }
        } else if (onFail != null) {
            onFail.run();
        }
        if (listener != null) {
            listener.onSetupFinished(result);
        }
    }

    public boolean isConnected() {
        return setupDone && !disposed && service != null;
    }

    public synchronized boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public synchronized String getAsyncOperation() {
        return asyncOperation;
    }

    /**
     * disposed is set first, so that finishSetup and onServiceConnected drop a setup result still
     * in flight.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
        if (serviceConnection != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not bound;
                // that case is only logged.
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                UjLog.LogWarn("[GoogleIAB]billing service was not bound");
            }
        }
        serviceConnection = null;
        service = null;
        // Dropping purchaseListener makes a later handleActivityResult return false.
        purchaseListener = null;
    }

    /**
     * Starts the Play Store's buy screen for sku on activity; its result comes back through
     * handleActivityResult(requestCode, ...). The developer payload carries the order token, the hashed player
     * id and the developer id.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String token, String playerId, String developerId) {
        // The service is read once into svc, so the instance that is checked is also the one used.
        IInAppBillingService svc = service;
        if (svc == null || !isConnected()) {
            listener.onPurchaseFinished(new PurchaseResult(ERROR_REMOTE, "Billing service is not connected."), null);
            return;
        }
        try {
            // From here the busy flag stays set until handleActivityResult or one of the failure
            // branches below clears it.
            flagStartAsync("launchPurchaseFlow");
        } catch (BillingException e) {
            listener.onPurchaseFinished(new PurchaseResult(ERROR_BUSY, e.getMessage()), null);
            return;
        }

        // The developer payload is one JSON object with the keys token, playerId and developerId,
        // each holding the matching argument.
        Map<String, String> payload = new HashMap<>();
        payload.put("token", token);
        payload.put("playerId", playerId);
        payload.put("developerId", developerId);
        try {
            Bundle buyIntentBundle = svc.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP,
                    new JSONObject(payload).toString());
            int response = getResponseCode(buyIntentBundle);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            // getResponseCode reads a missing code as OK, so a missing BUY_INTENT with an OK code
            // is reported as ERROR_BAD_RESPONSE; otherwise the service's own code is passed on.
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                flagEndAsync();
                listener.onPurchaseFinished(new PurchaseResult(response != BILLING_RESPONSE_RESULT_OK ? response : ERROR_BAD_RESPONSE,
                        "Unable to buy item " + sku), null);
                return;
            }
            // These are stored only after the buy intent is valid, so handleActivityResult ignores
            // results of launches that failed.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            // The result comes back to the activity's onActivityResult, which has to pass it to
            // handleActivityResult; until then the helper stays busy.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The listener was already stored, so it is cleared so that a stray activity result
            // cannot call it a second time.
            this.purchaseListener = null;
            flagEndAsync();
            listener.onPurchaseFinished(new PurchaseResult(ERROR_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new PurchaseResult(ERROR_REMOTE, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Returns false when the result is not the one of a purchase flow in progress. data may be null. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and a pending listener must match, so results of other activities
        // are passed over.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        // The busy flag is cleared before the listener runs, so the listener can start the next
        // operation.
        flagEndAsync();

        PurchaseResult result;
        Purchase purchase = null;
        // Cancel is checked before data, so a cancel with null data still reads as user cancelled,
        // while RESULT_OK with null data becomes ERROR_BAD_RESPONSE.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new PurchaseResult(ERROR_USER_CANCELLED, "User cancelled.");
        } else if (data == null) {
            result = new PurchaseResult(ERROR_BAD_RESPONSE, "Null data in purchase result.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new PurchaseResult(ERROR_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response: " + resultCode);
        } else {
            // A missing RESPONSE_CODE extra counts as OK here, so success then rests on the data
            // and signature being present and valid.
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new PurchaseResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || dataSignature == null) {
                result = new PurchaseResult(ERROR_BAD_RESPONSE, "Purchase data or signature missing.");
            } else if (!verifySignature(purchaseData, dataSignature)) {
                UjLog.LogErr("[GoogleIAB]purchase signature verification failed: " + purchaseData, true);
                result = new PurchaseResult(ERROR_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // Only a verified and parsed purchase becomes a Purchase; each failure branch
                    // passes null as the purchase.
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    result = new PurchaseResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new PurchaseResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /** Lists the owned in-app purchases with a valid signature, and if querySkuDetails the details of the SKUs given. */
    public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryListener listener) throws BillingException {
        // checkConnected throws BillingCallException before the busy flag is touched, and
        // flagStartAsync throws BillingException while another operation runs; in both cases no
        // thread starts and the listener is not called.
        final IInAppBillingService svc = checkConnected("queryInventory");
        flagStartAsync("queryInventory");
        // The SKU lists are copied, so changes the caller makes after this call do not reach the
        // worker thread; a null list stays null and skips that detail query.
        final List<String> itemSkus = moreItemSkus == null ? null : new ArrayList<>(moreItemSkus);
        final List<String> subsSkus = moreSubsSkus == null ? null : new ArrayList<>(moreSubsSkus);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchaseResult result = new PurchaseResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(svc, querySkuDetails, itemSkus, subsSkus);
                } catch (IabException e) {
                    // On failure the inventory stays null and the result carries the
                    // IabException's code.
                    result = e.getResult();
                }
                // The flag is cleared on the worker thread before the post, so the listener finds
                // the helper free.
                flagEndAsync();
                final PurchaseResult r = result;
                final Inventory inv = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryFinished(r, inv);
                    }
                });
            }
        }, "BillingHelper-queryInventory").start();
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) throws BillingException {
        final IInAppBillingService svc = checkConnected("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // consume does not throw; each failure comes back as a result with its code.
                final PurchaseResult result = consume(svc, purchase);
                flagEndAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }, "BillingHelper-consume").start();
    }

    public void consumeAllAsync(List<Purchase> purchases, final ConsumeAllListener listener) throws BillingCallException, BillingException {
        final IInAppBillingService svc = checkConnected("consumeAll");
        flagStartAsync("consumeAll");
        // The copy is also what the listener receives, so results.get(i) is the outcome for
        // toConsume.get(i).
        final List<Purchase> toConsume = new ArrayList<>(purchases);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PurchaseResult> results = new ArrayList<>();
                for (Purchase purchase : toConsume) {
                    // Each purchase is consumed in turn, even after one fails; failures land in
                    // results rather than stopping the loop.
                    results.add(consume(svc, purchase));
                }
                flagEndAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeAllFinished(toConsume, results);
                    }
                });
            }
        }, "BillingHelper-consumeAll").start();
    }

    private Inventory queryInventory(IInAppBillingService svc, boolean querySkuDetails, List<String> itemSkus,
                                     List<String> subsSkus) throws IabException {
        try {
            Inventory inventory = new Inventory();
            // Only in-app purchases are listed, and a failure here stops the query before any SKU
            // detail lookup.
            int response = queryPurchases(svc, inventory, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                // Subscription details are asked for only when the in-app details came back OK, so
                // the first failing code is the one thrown.
                response = querySkuDetails(svc, ITEM_TYPE_INAPP, inventory, itemSkus);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    response = querySkuDetails(svc, ITEM_TYPE_SUBS, inventory, subsSkus);
                }
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                }
            }
            return inventory;
        } catch (RemoteException e) {
            // Remote and JSON errors become an IabException with the helper's own codes, so the
            // caller handles one exception type.
            throw new IabException(ERROR_REMOTE, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(ERROR_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    private int queryPurchases(IInAppBillingService svc, Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        // Each page's purchases are added before the next getPurchases call; a continuation token
        // such as abc makes the loop ask again, and the loop stops once the token is null or
        // empty.
        do {
            Bundle owned = svc.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // An error on a later page returns that code; purchases already added are then
                // lost, because queryInventory throws instead of returning the inventory.
                return response;
            }
            ArrayList<String> dataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // The two lists are matched by index, so a missing list or lists of different sizes
            // fail the whole query with ERROR_BAD_RESPONSE.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return ERROR_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                // A purchase whose signature fails is logged and left out; the query itself still
                // succeeds.
                if (verifySignature(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(itemType, dataList.get(i), signatureList.get(i)));
                } else {
                    UjLog.LogErr("[GoogleIAB]purchase signature verification failed, purchase not listed: " + dataList.get(i), true);
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService svc, String itemType, Inventory inventory, List<String> skus)
            throws RemoteException, JSONException {
        // With no SKUs there is no service call, and the result is OK.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList(ITEM_ID_LIST, new ArrayList<>(skus));
        Bundle details = svc.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        // The details list is checked before the response code, because a missing code reads as
        // OK: no list with code 0 gives ERROR_BAD_RESPONSE, and no list with, say, code 6 gives 6.
        ArrayList<String> detailsList = details.getStringArrayList(DETAILS_LIST);
        if (detailsList == null) {
            int response = getResponseCode(details);
            return response != BILLING_RESPONSE_RESULT_OK ? response : ERROR_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            inventory.addSkuDetails(new SkuDetails(itemType, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private PurchaseResult consume(IInAppBillingService svc, Purchase purchase) {
        // A null or empty token is refused before any service call.
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new PurchaseResult(ERROR_MISSING_TOKEN, "Purchase is missing its token, sku: " + purchase.getSku());
        }
        try {
            // Any non-zero code from consumePurchase is returned as is, in a failed result.
            int response = svc.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            if (response == BILLING_RESPONSE_RESULT_OK) {
                return new PurchaseResult(response, "Successful consume of sku " + purchase.getSku());
            }
            return new PurchaseResult(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new PurchaseResult(ERROR_REMOTE, "Remote exception while consuming sku " + purchase.getSku());
        }
    }

    /** SHA1withRSA check of signedData against the base64 signature, with the base64 X.509 public key. */
    private boolean verifySignature(String signedData, String signature) {
        // Any empty input, the configured key included, makes the check fail, so no purchase
        // passes without a key.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            // The key is decoded and built on every call; malformed base64 throws
            // IllegalArgumentException and an unparsable key throws GeneralSecurityException, and
            // both are caught below as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON string exactly as received, so the
            // data must not be reformatted before it is checked.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            UjLog.LogWarn("[GoogleIAB]signature check failed: " + e.getMessage());
            return false;
        }
    }

    private static int getResponseCode(Bundle bundle) {
        // A null bundle or an absent code counts as OK. An Integer is returned as is, a Long is
        // narrowed (e.g. 7L gives 7), and any other type gives ERROR_BAD_RESPONSE.
        Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) (long) (Long) o;
        }
        return ERROR_BAD_RESPONSE;
    }

    private IInAppBillingService checkConnected(String operation) throws BillingCallException {
        IInAppBillingService svc = service;
        // Returns the service as read once, so the caller keeps using the same instance that
        // passed the check.
        if (!isConnected() || svc == null) {
            throw new BillingCallException("Billing service is not connected, can't perform operation: " + operation);
        }
        return svc;
    }

    private synchronized void flagStartAsync(String operation) throws BillingException {
        // A second start throws and leaves the running operation's name and flag as they were.
        if (asyncInProgress) {
            throw new BillingException("Can't start async operation (" + operation + ") because another async operation ("
                    + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    /**
     * Called from worker threads as well as the main thread, hence synchronized.
     */
    private synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /** Thrown when the helper is not connected to the billing service. */
    public static class BillingCallException extends BillingException {
        private static final long serialVersionUID = 1L;

        public BillingCallException(String message) {
            super(message);
        }
    }

    /**
     * onSetupFinished runs on the main thread once the support check ends, but on the thread that
     * called connect when binding fails.
     */
    public interface SetupListener {
        void onSetupFinished(PurchaseResult result);
    }

    /**
     * purchase is non-null only on success; for a failed launch the call happens at once, on the
     * thread that called launchPurchaseFlow.
     */
    public interface PurchaseListener {
        void onPurchaseFinished(PurchaseResult result, Purchase purchase);
    }

    public interface QueryListener {
        void onQueryFinished(PurchaseResult result, Inventory inventory);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, PurchaseResult result);
    }

    /**
     * results has one entry per purchase, in the same order.
     */
    public interface ConsumeAllListener {
        void onConsumeAllFinished(List<Purchase> purchases, List<PurchaseResult> results);
    }
}
