/*
 * Drives in-app purchases for the game through a BillingHelper and a server agent, as a lazily
 * created shared instance. setup sends the public key to the agent; the agent's answer arrives in
 * onInitResult, which marks billing ready, creates the helper and queries any restore SKUs. A
 * purchase runs requestOrder (order command to the agent), then startGooglePurchase (opens
 * GoogleIABProxyActivity), then purchaseListener, verifyPurchase, onPurchaseVerified or
 * consumeCurrentPurchase, and finally consumeListener. Only one purchase is verified at a time:
 * pendingPurchase holds it, and purchaseQueue holds the rest, taken from the front as each
 * verification or consume ends. Inventory queries run in batches of ten through currentBatch and
 * remainingSkus, filling skuDetailsMap for the price getters and queueing owned purchases for
 * verification.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pribevan.mars.GoogleIAB.billing.BillingHelper;
import com.pribevan.mars.GoogleIAB.model.BillingException;
import com.pribevan.mars.GoogleIAB.model.Inventory;
import com.pribevan.mars.GoogleIAB.model.PurchaseResult;
import com.pribevan.mars.GoogleIAB.model.Purchase;
import com.pribevan.mars.GoogleIAB.model.SkuDetails;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a process lifecycle observer in setup, so that onAppForeground can clear a
 * purchase still marked as started when the app returns.
 */
public class GoogleIABPlugin extends GoogleIABBase implements LifecycleObserver {
   /**
    * Invoked only from purchaseListener, when a purchase fails with response 7 and a callback has
    * been set.
    */
   public static ActionCallback listener;
   /**
    * Created on the first getInstance call; calling the public constructor directly does not set
    * this field.
    */
   private static GoogleIABPlugin instance = null;
   private BillingHelper billingHelper = null;
   /**
    * SKU last passed to startGooglePurchase, reported in the analytics event for a cancelled
    * purchase.
    */
   private String productId;
   /**
    * Set only by onInitResult. requestOrder and connectBilling refuse to proceed while it is
    * false.
    */
   private Boolean billingReady = false;
   /**
    * Set when the order command is sent and cleared when the purchase flow finishes, a send fails,
    * or the foreground reset fires. While it is true, requestOrder returns early and an empty
    * inventory result leaves the progress dialog up.
    */
   private Boolean purchaseInProgress;
   /**
    * Set by recheckProductList so that a failed query shows the unfinished-order toast; cleared
    * when the query chain ends either way.
    */
   private Boolean checkingUnfinished;
   /**
    * startGooglePurchase sets this to 1, ForegroundResetTask puts it back to 0, and callers can
    * also change it through setPurchaseStatus.
    */
   private int purchaseStatus;
   /**
    * Set by onRsaKeyMismatch and never cleared here; once set, it blocks requestOrder and
    * recheckProductList.
    */
   private Boolean rsaKeyMismatch = false;
   /**
    * The single purchase awaiting server verification or consumption. verifyPurchase ignores new
    * purchases while this is non-null.
    */
   private Purchase pendingPurchase = null;
   /**
    * Purchases waiting for verification, processed first in, first out.
    */
   private List<Purchase> purchaseQueue;
   private String publicKey;
   private List<String> remainingSkus;
   /**
    * SKUs from onInitResult, queried after each successful connect and on recheck. Callers pass
    * copies because queryInventory removes items from the list it receives.
    */
   private List<String> pendingRestoreSkus;
   /**
    * Most SKUs sent in one inventory query.
    */
   private final int batchSize;
   private Map<String, SkuDetails> skuDetailsMap;
   /**
    * Reused list of SKUs in the query in flight. queryListener reads it to pick which details to
    * keep, so it must not change before that callback.
    */
   private List<String> currentBatch;
   /**
    * Verification records keyed by order id. finishPendingOrders requeues those that canRetry, and
    * consumeListener removes the record of a consumed order.
    */
   private Map<String, PendingVerification> pendingVerifications;
   BillingHelper.PurchaseListener purchaseListener;
   BillingHelper.QueryListener queryListener;
   BillingHelper.ConsumeListener consumeListener;
   BillingHelper.ConsumeAllListener consumeAllListener;

   public static GoogleIABPlugin getInstance() {
      if (instance == null) {
         instance = new GoogleIABPlugin();
      }

      return instance;
   }

   /**
    * Builds the four billing callbacks once; they reach shared state through GoogleIABPlugin.this.
    */
   public GoogleIABPlugin() {
      this.productId = "";
      this.purchaseQueue = new ArrayList<>();
      this.publicKey = "";
      this.remainingSkus = new ArrayList<>();
      this.pendingRestoreSkus = new ArrayList<>();
      this.batchSize = 10;
      this.skuDetailsMap = new HashMap<>();
      this.currentBatch = new ArrayList<>();
      this.purchaseInProgress = false;
      this.checkingUnfinished = false;
      this.purchaseStatus = 0;
      this.pendingVerifications = new HashMap<>();
      this.purchaseListener = new BillingHelper.PurchaseListener() {
         @Override
         public void onPurchaseFinished(PurchaseResult result, Purchase purchase) {
            // Cleared before branching so that any outcome frees requestOrder for a new order.
            GoogleIABPlugin.this.purchaseInProgress = false;
            if (result.isSuccess()) {
               // Success hands off to server verification; verifyPurchase drops the purchase if
               // another verification is still pending.
               GoogleIABPlugin.this.verifyPurchase(purchase);
            } else if (result.getResponse() == BillingHelper.ERROR_USER_CANCELLED) {
               // Cancel path: shows a warning that is dismissed after 3000 ms, logs an
               // initiated-checkout analytics event for productId, then tells the game the
               // response code.
               WaitProgress.Instance().SetWarningMessage(UjTools.GetStringResource("PurchaseCancel"));
               WaitProgress.Instance().HideProgress();
               WaitProgress.Instance().DelayDismissProgress(3000L);
               Bundle bundle = new Bundle();
               bundle.putString("fb_content_type", "product");
               bundle.putString("fb_content_id", GoogleIABPlugin.this.productId);
               bundle.putInt("fb_num_items", 1);
               bundle.putInt("fb_payment_info_available", 0);
               bundle.putString("fb_currency", "TWD");
               FacebookManager.getInstance().logEventWithParams("fb_mobile_initiated_checkout", bundle);
               GoogleIABPlugin.this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, new String[]{"" + result.getResponse()});
            } else {
               WaitProgress.Instance().DismissProgress();
               if (result.getResponse() == 7 && GoogleIABPlugin.listener != null) {
                  GoogleIABPlugin.listener.onAction();
               }

               UjLog.LogErr("[GoogleIAB]google purchase fail,result = " + result.toString(), true);
               UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + result.getResponse());
               GoogleIABPlugin.this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{"" + result.getResponse()});
            }

         }
      };
      this.queryListener = new BillingHelper.QueryListener() {
         @Override
         public void onQueryFinished(PurchaseResult result, Inventory inventory) {
            // Only BillingException thrown by queryInventoryAsync is caught; it is printed and the
            // chain stops.
            try {
               if (result.isSuccess()) {
                  // Details are kept only for SKUs in the batch that was just queried.
                  Iterator<String> iterator = GoogleIABPlugin.this.currentBatch.iterator();

                  while(iterator.hasNext()) {
                     String sku = iterator.next();
                     if (inventory.hasSkuDetails(sku)) {
                        SkuDetails details = inventory.getSkuDetails(sku);
                        GoogleIABPlugin.this.skuDetailsMap.put(sku, details);
                     }
                  }

                  // Keep querying the remaining SKUs, ten at a time
                  if (!GoogleIABPlugin.this.remainingSkus.isEmpty()) {
                     // With 25 SKUs, queryInventory sends 10 and leaves 15; this callback then
                     // sends 10 more and leaves 5; the next sends the final 5 and empties the
                     // list; the third callback goes on to the purchase branch. That makes three
                     // queries in all.
                     if (GoogleIABPlugin.this.remainingSkus.size() > GoogleIABPlugin.this.batchSize) {
                        GoogleIABPlugin.this.currentBatch.clear();

                        for(int i = 0; i < GoogleIABPlugin.this.batchSize; ++i) {
                           // Removing from the front keeps the SKUs in their original order across
                           // batches.
                           GoogleIABPlugin.this.currentBatch.add(GoogleIABPlugin.this.remainingSkus.remove(0));
                        }

                        GoogleIABPlugin.this.billingHelper.queryInventoryAsync(true, GoogleIABPlugin.this.currentBatch, null, GoogleIABPlugin.this.queryListener);
                     } else {
                        GoogleIABPlugin.this.currentBatch.clear();
                        GoogleIABPlugin.this.currentBatch.addAll(GoogleIABPlugin.this.remainingSkus);
                        GoogleIABPlugin.this.remainingSkus.clear();
                        GoogleIABPlugin.this.billingHelper.queryInventoryAsync(true, GoogleIABPlugin.this.currentBatch, null, GoogleIABPlugin.this.queryListener);
                     }
                  } else {
                     // Purchases are read only from the inventory returned for the last batch.
                     List<Purchase> purchases = inventory.getAllPurchases();
                     if (purchases.isEmpty()) {
                        // While a purchase is in flight, the progress dialog stays up for that
                        // flow to dismiss.
                        if (!GoogleIABPlugin.this.purchaseInProgress) {
                           WaitProgress.Instance().DismissProgress();
                        }

                        if (GoogleIABPlugin.this.checkingUnfinished) {
                           GoogleIABPlugin.this.checkingUnfinished = false;
                        }
                     } else {
                        if (GoogleIABPlugin.this.checkingUnfinished) {
                           GoogleIABPlugin.this.checkingUnfinished = false;
                        }

                        // All owned purchases are queued and the first is verified; the rest
                        // follow as each verification or consume completes.
                        GoogleIABPlugin.this.purchaseQueue.addAll(purchases);
                        Purchase next = GoogleIABPlugin.this.purchaseQueue.remove(0);
                        GoogleIABPlugin.this.verifyPurchase(next);
                     }
                  }
               } else {
                  // A failed query ends the chain. Any SKUs left in remainingSkus stay there until
                  // the next queryInventory clears them.
                  WaitProgress.Instance().DismissProgress();
                  if (GoogleIABPlugin.this.checkingUnfinished) {
                     GoogleIABPlugin.this.checkingUnfinished = false;
                     UjTools.SafeToast(UjTools.GetStringResource("LookingForUnfinishOrderFail"));
                  }

                  UjLog.LogErr("[GoogleIAB]check goods failed, info=" + result.toString(), true);
               }
            } catch (BillingException e) {
               e.printStackTrace();
            }

         }
      };
      this.consumeListener = new BillingHelper.ConsumeListener() {
         @Override
         public void onConsumeFinished(Purchase purchase, PurchaseResult result) {
            if (result.isSuccess()) {
               // Drops the record for the consumed order so that finishPendingOrders does not
               // requeue it.
               if (GoogleIABPlugin.this.pendingVerifications.size() > 0 && GoogleIABPlugin.this.pendingVerifications.containsKey(GoogleIABPlugin.this.pendingPurchase.getOrderId())) {
                  GoogleIABPlugin.this.pendingVerifications.remove(GoogleIABPlugin.this.pendingPurchase.getOrderId());
               }

               GoogleIABPlugin.this.pendingPurchase = null;
               // Moves on to the next queued purchase. With none left, finishPendingOrders retries
               // eligible orders or dismisses the progress dialog.
               if (!GoogleIABPlugin.this.purchaseQueue.isEmpty()) {
                  Purchase next = GoogleIABPlugin.this.purchaseQueue.remove(0);
                  GoogleIABPlugin.this.verifyPurchase(next);
               } else {
                  GoogleIABPlugin.this.finishPendingOrders();
               }

               GoogleIABPlugin.this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{"1"});
            } else {
               // A failed consume gets the same cleanup, so it does not stall the queue; the game
               // receives "0" instead of "1".
               if (GoogleIABPlugin.this.pendingVerifications.size() > 0 && GoogleIABPlugin.this.pendingVerifications.containsKey(GoogleIABPlugin.this.pendingPurchase.getOrderId())) {
                  GoogleIABPlugin.this.pendingVerifications.remove(GoogleIABPlugin.this.pendingPurchase.getOrderId());
               }

               GoogleIABPlugin.this.pendingPurchase = null;
               if (!GoogleIABPlugin.this.purchaseQueue.isEmpty()) {
                  Purchase next = GoogleIABPlugin.this.purchaseQueue.remove(0);
                  GoogleIABPlugin.this.verifyPurchase(next);
               } else {
                  GoogleIABPlugin.this.finishPendingOrders();
               }

               GoogleIABPlugin.this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{"0"});
               UjLog.LogErr("[GoogleIAB]google consume order fail,result = " + result.toString(), true);
            }

         }
      };
      this.consumeAllListener = new BillingHelper.ConsumeAllListener() {
         @Override
         public void onConsumeAllFinished(List<Purchase> purchases, List<PurchaseResult> results) {
            // Maps each SKU to its consume status. Purchases and results are paired by index, so
            // results must be at least as long as purchases, and a repeated SKU overwrites its
            // earlier entry.
            JSONObject report = new JSONObject();

            try {
               for(int i = 0; i < purchases.size(); ++i) {
                  Purchase purchase = purchases.get(i);
                  PurchaseResult result = results.get(i);
                  if (purchase != null && result != null) {
                     String status = "consume success";
                     if (result.isFailure()) {
                        status = "consume fail";
                     }

                     report.put(purchase.getSku(), status);
                  }
               }

               UjLog.LogErr("[GoogleIAB]consume all result:" + report.toString(), true);
            } catch (JSONException e) {
               e.printStackTrace();
            }

         }
      };
   }

   /**
    * Returns early, sending nothing, when the user is not logged in or there is no network.
    * Readiness is not set here: it arrives later through onInitResult, after the agent answers the
    * key query.
    */
   public void setup(String publicKey) {
      if (this.isBillingReady()) {
         this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});
      } else {
         if (!LoginMgr.Instance().CheckLoginState()) {
            return;
         }

         if (!UjTools.CheckNetworkConnection()) {
            return;
         }

         this.publicKey = publicKey;
         // State from an earlier session is reset before a new init, so stale purchases and SKUs
         // are not processed.
         this.purchaseQueue = new ArrayList<>();
         this.remainingSkus = new ArrayList<>();
         this.pendingRestoreSkus.clear();
         this.pendingVerifications.clear();
         int result = this.requestAgentQuery(publicKey);
         // A result of -1 from sendCommand means the query was not sent, and the game is told init
         // failed.
         if (result == -1) {
            this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
            return;
         }

         if (this.billingHelper != null && this.billingHelper.isConnected()) {
            return;
         }

         ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
      }

   }

   public Boolean isBillingReady() {
      return this.billingReady;
   }

   /**
    * False when no helper exists yet.
    */
   private boolean isBusy() {
      return this.billingHelper != null && this.billingHelper.isAsyncInProgress();
   }

   private String getBusyState() {
      return this.billingHelper != null ? this.billingHelper.getAsyncOperation() : "";
   }

   public void setPurchaseStatus(int status) {
      this.purchaseStatus = status;
   }

   public int getPurchaseStatus() {
      return this.purchaseStatus;
   }

   public int getPendingPurchaseCount() {
      return this.purchaseQueue.size();
   }

   public void setPurchaseInProgress(Boolean inProgress) {
      this.purchaseInProgress = inProgress;
   }

   /**
    * Arguments must be non-null, since they are compared with equals. Each guard returns quietly
    * except the RSA mismatch (toast) and not-ready (fail message with -1013) cases.
    */
   public void requestOrder(final String uid, final String serverId, final String characterId, final String characterName, final String extraInfo) {
      if (!LoginMgr.Instance().CheckLoginState()) {
         return;
      }

      if (this.rsaKeyMismatch) {
         UjTools.SafeToast(UjTools.GetStringResource("GoogleRSAKeyNotMatch"));
         return;
      }

      if (!this.billingReady) {
         this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(-1013)});
         return;
      }

      if (this.purchaseInProgress) {
         return;
      }

      if (this.isBusy()) {
         UjLog.LogDebug("[RequestUJOrder] IabHelper is Busy: " + this.getBusyState());
         return;
      }

      // A leftover pendingPurchase cancels this order: it is cleared, unfinished orders are
      // rechecked, and the caller has to request again.
      if (this.pendingPurchase != null) {
         this.pendingPurchase = null;
         this.recheckProductList();
         return;
      }

      // Character info must be either all empty or all present
      if ((serverId.equals("") || characterId.equals("") || characterName.equals("")) && (!serverId.equals("") || !characterId.equals("") || !characterName.equals(""))) {
         UjLog.LogWarn("miss some character info");
         return;
      }

      this.connectBilling(new Runnable() {
         @Override
         public void run() {
            // The flag is set before sending, so a second requestOrder during the send is
            // rejected. It is rolled back if the command fails with -1.
            GoogleIABPlugin.this.purchaseInProgress = true;
            int result = AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 10, new String[]{uid, serverId, characterId, characterName, extraInfo});
            if (result == -1) {
               GoogleIABPlugin.this.purchaseInProgress = false;
               WaitProgress.Instance().DismissProgress();
            }

         }
      }, new Runnable() {
         @Override
         public void run() {
            // Runs when connecting fails, reporting BillingHelper.ERROR_REMOTE to the game.
            GoogleIABPlugin.this.purchaseInProgress = false;
            WaitProgress.Instance().DismissProgress();
            GoogleIABPlugin.this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(BillingHelper.ERROR_REMOTE)});
         }
      });
   }

   /**
    * Returns the sendCommand result; callers treat -1 as not sent.
    */
   public int requestAgentQuery(String publicKey) {
      return AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 13, new String[]{publicKey});
   }

   /**
    * A resultCode of 0 means success. Init finished is reported before the helper connects, so
    * billingReady does not mean connected, and connectBilling reconnects when needed.
    */
   public void onInitResult(int resultCode, ArrayList<String> restoreSkus) {
      if (resultCode != 0) {
         this.billingReady = false;
         this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
      } else {
         this.billingReady = true;
         this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});
         // Restore SKUs are stored before setup starts, so the success callback can query them.
         if (restoreSkus != null) {
            this.setRestoreSkus(restoreSkus);
         }

         UjLog.LogInfo("start init google IAB");
         // The helper is created only once here; later successful results keep the existing
         // helper.
         if (this.billingHelper == null) {
            this.billingHelper = new BillingHelper(this.getActivity(), this.publicKey);
            this.billingHelper.startSetup(new BillingHelper.SetupListener() {
               @Override
               public void onSetupFinished(PurchaseResult result) {
                  if (!result.isSuccess()) {
                     if (result.getResponse() == 3) {
                        UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
                        GoogleIABPlugin.this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[]{"0"});
                     } else if (result.getResponse() == BillingHelper.ERROR_INVALID_SERVICE) {
                        UjTools.SafeToast(UjTools.GetStringResource("BillingServiceDeprecated"));
                     } else {
                        UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
                     }
                  } else {
                     UjLog.LogInfo("init done");
                     // Passes a copy, because queryInventory consumes the list it receives.
                     if (GoogleIABPlugin.this.pendingRestoreSkus.size() > 0) {
                        GoogleIABPlugin.this.queryInventory(new ArrayList<>(GoogleIABPlugin.this.pendingRestoreSkus));
                     }
                  }

               }
            });
         }
      }

   }

   /**
    * Three cases. If billing is not ready, it only logs and neither callback runs. If already
    * connected, onReady runs at once on the caller's thread. Otherwise it creates or replaces the
    * helper and hands both callbacks to connect; an exception while doing so runs onFail.
    */
   private void connectBilling(final Runnable onReady, final Runnable onFail) {
      if (!this.billingReady) {
         UjLog.LogWarn("billing not set up.");
      } else if (this.billingHelper != null && this.billingHelper.isConnected()) {
         if (onReady != null) {
            onReady.run();
         }

      } else {
         try {
            if (this.billingHelper == null) {
               UjLog.LogDebug("create billing service");
               this.billingHelper = new BillingHelper(this.getActivity(), this.publicKey);
            } else {
               UjLog.LogWarn("billing disconnected, reconnect it...");
               // The old helper is disposed before it is replaced.
               this.billingHelper.dispose();
               this.billingHelper = new BillingHelper(this.getActivity(), this.publicKey);
            }

            this.billingHelper.connect(new BillingHelper.SetupListener() {
               @Override
               public void onSetupFinished(PurchaseResult result) {
                  if (!result.isSuccess()) {
                     if (result.getResponse() == 3) {
                        UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
                        GoogleIABPlugin.this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[]{"0"});
                     } else if (result.getResponse() == BillingHelper.ERROR_INVALID_SERVICE) {
                        UjTools.SafeToast(UjTools.GetStringResource("BillingServiceDeprecated"));
                     } else {
                        UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
                     }
                  } else {
                     UjLog.LogInfo("reconnect billing service success.");
                     // Each successful reconnect queries the restore SKUs again.
                     if (GoogleIABPlugin.this.pendingRestoreSkus.size() > 0) {
                        GoogleIABPlugin.this.queryInventory(new ArrayList<>(GoogleIABPlugin.this.pendingRestoreSkus));
                     }
                  }

               }
            }, onReady, onFail);
         } catch (Exception e) {
            if (onFail != null) {
               onFail.run();
            }

            e.printStackTrace();
         }

      }
   }

   /**
    * Records the SKU for analytics and sets status 1 so the foreground handler can reset a flow
    * left hanging. An AsyncTask then starts the proxy activity on the UI thread.
    */
   public void startGooglePurchase(String sku, String token, String playerId, String developerId) {
      UjLog.LogInfo("start google billing");
      this.productId = sku;
      WaitProgress.Instance().HideProgress();
      this.purchaseStatus = 1;
      (new GoogleIABPlugin.LaunchPurchaseTask(sku, token, playerId, developerId)).execute();
   }

   /**
    * Uses the same all-or-none character rule as requestOrder, then sends command 12; the send
    * result is ignored.
    */
   public void reportPurchaseInfo(String serverId, String characterId, String characterName) {
      if (!LoginMgr.Instance().CheckLoginState()) {
         return;
      }

      if ((serverId.equals("") || characterId.equals("") || characterName.equals("")) && (!serverId.equals("") || !characterId.equals("") || !characterName.equals(""))) {
         UjLog.LogWarn("miss some character info");
         return;
      }

      AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 12, new String[]{serverId, characterId, characterName});
   }

   /**
    * Requires a helper to exist; the outcome arrives in purchaseListener.
    */
   public void launchPurchaseFlow(Activity activity, String sku, String token, String playerId, String developerId) {
      this.billingHelper.launchPurchaseFlow(activity, sku, 10001, this.purchaseListener, token, playerId, developerId);
   }

   /**
    * Returns false when no helper exists.
    */
   public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
      return this.billingHelper != null && this.billingHelper.handleActivityResult(requestCode, resultCode, data);
   }

   /**
    * Ignored while the helper is busy. Otherwise it clears queued purchases and cached details;
    * purchases dropped from the queue come back only if the query returns them.
    */
   public void queryInventory(List<String> skus) {
      if (this.isBusy()) {
         UjLog.LogDebug("[queryInventory] IabHelper is Busy: " + this.getBusyState());
      } else {
         this.remainingSkus.clear();
         this.purchaseQueue.clear();
         this.skuDetailsMap.clear();

         try {
            // For more than ten SKUs, the first ten are removed from the caller's list and that
            // same list becomes remainingSkus, which is why callers pass copies.
            if (skus.size() > this.batchSize) {
               this.currentBatch.clear();

               for(int i = 0; i < this.batchSize; ++i) {
                  this.currentBatch.add(skus.remove(0));
               }

               this.remainingSkus = skus;
               this.billingHelper.queryInventoryAsync(true, this.currentBatch, null, this.queryListener);
            } else {
               this.currentBatch.clear();
               this.currentBatch.addAll(skus);
               this.billingHelper.queryInventoryAsync(true, this.currentBatch, null, this.queryListener);
            }
         } catch (BillingException e) {
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Does nothing without a pendingPurchase. consumeListener later clears it and continues with
    * the queue.
    */
   public void consumeCurrentPurchase() {
      if (this.pendingPurchase != null) {
         this.connectBilling(new Runnable() {
            @Override
            public void run() {
               UjLog.LogInfo("consume item...");

               try {
                  GoogleIABPlugin.this.billingHelper.consumeAsync(GoogleIABPlugin.this.pendingPurchase, GoogleIABPlugin.this.consumeListener);
               } catch (BillingException e) {
                  e.printStackTrace();
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }
         }, null);
      }
   }

   /**
    * Handles one purchase at a time: while a verification is pending, the purchase passed in is
    * dropped, not queued. The signature and original JSON go to the agent, and the verdict returns
    * through onPurchaseVerified.
    */
   public void verifyPurchase(Purchase purchase) {
      if (this.pendingPurchase == null) {
         UjLog.LogInfo("start purchase verify");
         this.pendingPurchase = purchase;
         int result = AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 11, new String[]{purchase.getSignature(), purchase.getOriginalJson()});
         // On a failed send, pendingPurchase stays set; the next requestOrder clears it and
         // rechecks unfinished orders.
         if (result == -1) {
            this.purchaseInProgress = false;
            WaitProgress.Instance().DismissProgress();
         }
      }

   }

   public void onRsaKeyMismatch() {
      this.rsaKeyMismatch = true;
      this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, new String[]{"0"});
   }

   /**
    * Returns "-1" when no inventory query has loaded details for the SKU.
    */
   public String getPrice(String sku) {
      if (this.skuDetailsMap.containsKey(sku)) {
         UjLog.LogInfo(this.skuDetailsMap.get(sku).toString());
         return this.skuDetailsMap.get(sku).getPrice();
      } else {
         return "-1";
      }
   }

   public String getPriceCurrencyCode(String sku) {
      if (!this.skuDetailsMap.containsKey(sku)) {
         return "-1";
      } else {
         String currencyCode = "-1";

         try {
            // Skips the first 11 characters of the details' string form; the rest must parse as
            // JSON, or "-1" is returned.
            JSONObject json = new JSONObject(this.skuDetailsMap.get(sku).toString().substring(11));
            currencyCode = json.getString("price_currency_code");
         } catch (JSONException e) {
            e.printStackTrace();
         }

         return currencyCode;
      }
   }

   /**
    * Returns "-1" when details are missing or the JSON fails to parse; other exceptions, such as
    * an unknown currency code, propagate.
    */
   public String getFormattedPrice(String sku) {
      if (!this.skuDetailsMap.containsKey(sku)) {
         return "-1";
      } else {
         String formatted = "-1";

         try {
            JSONObject json = new JSONObject(this.skuDetailsMap.get(sku).toString().substring(11));
            String currencyCode = json.getString("price_currency_code");
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(Currency.getInstance(currencyCode));
            String price = this.skuDetailsMap.get(sku).getPrice();
            String[] parts;
            // Strip non-digits from the price text before re-formatting it
            if (price.contains(".")) {
               parts = price.split("\\.");
               if (parts.length == 2) {
                  price = parts[0].replaceAll("\\D", "");
                  price = price + "." + parts[1].replaceAll("\\D", "");
                  formatted = format.format(Float.parseFloat(price));
               }
            } else {
               price = price.replaceAll("\\D", "");
               formatted = format.format(Integer.parseInt(price));
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

         return formatted;
      }
   }

   /**
    * Puts the pending purchase back on the queue, then consumes the whole queue on the UI thread.
    * The queue itself is passed and is not cleared here.
    */
   public void consumePurchases() {
      if (this.pendingPurchase != null) {
         this.purchaseQueue.add(this.pendingPurchase);
         this.pendingPurchase = null;
      }

      if (!this.purchaseQueue.isEmpty()) {
         this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               try {
                  GoogleIABPlugin.this.billingHelper.consumeAllAsync(GoogleIABPlugin.this.purchaseQueue, GoogleIABPlugin.this.consumeAllListener);
               } catch (BillingHelper.BillingCallException e) {
                  e.printStackTrace();
               } catch (BillingException e) {
                  e.printStackTrace();
               }

            }
         });
      }

   }

   /**
    * Stores a copy, so later changes to the caller's list do not affect it.
    */
   public void setRestoreSkus(ArrayList<String> skus) {
      this.pendingRestoreSkus = new ArrayList<>(skus);
   }

   /**
    * Connects, shows the progress dialog and queries the restore SKUs; owned purchases found go
    * through verification. queryListener clears checkingUnfinished when the query chain ends.
    */
   public void recheckProductList() {
      if (!LoginMgr.Instance().CheckLoginState()) {
         return;
      }

      if (this.rsaKeyMismatch) {
         UjTools.SafeToast(UjTools.GetStringResource("GoogleRSAKeyNotMatch"));
         return;
      }

      if (this.isBusy()) {
         UjLog.LogDebug("[RecheckProductList] IabHelper is Busy: " + this.getBusyState());
      } else {
         this.connectBilling(new Runnable() {
            @Override
            public void run() {
               GoogleIABPlugin.this.checkingUnfinished = true;
               WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("LookingForUnfinishOrder"));
               WaitProgress.Instance().ShowProgress();
               GoogleIABPlugin.this.queryInventory(new ArrayList<>(GoogleIABPlugin.this.pendingRestoreSkus));
            }
         }, null);
      }
   }

   /**
    * Ignored when no purchase is pending. Repeated verifications of the same order add their
    * messages to one record.
    */
   public void onPurchaseVerified(String message) {
      if (this.pendingPurchase != null) {
         String orderId = this.pendingPurchase.getOrderId();
         if (this.pendingVerifications.containsKey(orderId)) {
            this.pendingVerifications.get(orderId).addResult(message);
         } else {
            PendingVerification verification = new PendingVerification(this.pendingPurchase);
            verification.addResult(message);
            this.pendingVerifications.put(orderId, verification);
         }

         this.pendingPurchase = null;
         if (this.purchaseQueue.size() > 0) {
            Purchase next = this.purchaseQueue.remove(0);
            this.verifyPurchase(next);
         } else {
            this.finishPendingOrders();
         }
      }

   }

   /**
    * Requeues each recorded order that canRetry, without removing its record, and restarts
    * verification with a toast. When none qualify, it ends the flow: after a purchase it dismisses
    * the progress dialog 2000 ms later on a daemon timer, otherwise at once.
    */
   private void finishPendingOrders() {
      if (this.pendingVerifications.size() > 0) {
         Iterator<String> iterator = this.pendingVerifications.keySet().iterator();

         while(iterator.hasNext()) {
            String orderId = iterator.next();
            PendingVerification verification = this.pendingVerifications.get(orderId);
            if (verification.canRetry()) {
               this.purchaseQueue.add(verification.getPurchase());
            }
         }

         if (this.purchaseQueue.size() > 0) {
            UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderTryAgain"));
            Purchase next = this.purchaseQueue.remove(0);
            this.verifyPurchase(next);
            return;
         }
      }

      if (this.purchaseInProgress) {
         this.purchaseInProgress = false;
         Timer timer = new Timer(true);
         timer.schedule(new GoogleIABPlugin.DismissProgressTask(), 2000L);
      } else {
         WaitProgress.Instance().DismissProgress();
      }

   }

   @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
   private void onAppBackground() {
      UjLog.LogInfo("Detect App To Background");
   }

   @OnLifecycleEvent(Lifecycle.Event.ON_START)
   private void onAppForeground() {
      UjLog.LogInfo("Detect App To Foreground");
      // Back from the purchase screen: clear the progress if the purchase flow is still marked as started
      if (this.purchaseStatus == 1) {
         // The task checks the status again when it runs, so a status changed through
         // setPurchaseStatus within that second cancels the reset.
         Timer timer = new Timer(true);
         timer.schedule(new GoogleIABPlugin.ForegroundResetTask(), 1000L);
      }

   }

   /**
    * Runs on the Timer's thread, not the UI thread.
    */
   private class DismissProgressTask extends TimerTask {
      private DismissProgressTask() {
      }

      @Override
      public void run() {
         WaitProgress.Instance().DismissProgress();
      }
   }

   private class ForegroundResetTask extends TimerTask {
      private ForegroundResetTask() {
      }

      @Override
      public void run() {
         if (GoogleIABPlugin.this.purchaseStatus == 1) {
            WaitProgress.Instance().DismissProgress();
            GoogleIABPlugin.this.purchaseInProgress = false;
            GoogleIABPlugin.this.purchaseStatus = 0;
         }

      }
   }

   public interface ActionCallback {
      void onAction();
   }

   /**
    * The background step only posts the activity launch to the UI thread; its return value is only
    * received by onPostExecute, which just logs.
    */
   private class LaunchPurchaseTask extends AsyncTask<Void, Void, Integer> {
      String sku;
      String token;
      String playerId;
      String developerId;

      private LaunchPurchaseTask(String sku, String token, String playerId, String developerId) {
         this.sku = sku;
         this.token = token;
         this.playerId = playerId;
         this.developerId = developerId;
      }

      @Override
      protected void onPreExecute() {
         UjLog.LogInfo("GoogleActionTask onPreExecute]");
      }

      @Override
      protected Integer doInBackground(Void... params) {
         UjLog.LogInfo("GoogleActionTask doInBackground]");
         GoogleIABPlugin.this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               Intent intent = new Intent(GoogleIABPlugin.this.getActivity(), GoogleIABProxyActivity.class);
               intent.putExtra("sku", LaunchPurchaseTask.this.sku);
               intent.putExtra("token", LaunchPurchaseTask.this.token);
               intent.putExtra("playerId", LaunchPurchaseTask.this.playerId);
               intent.putExtra("developerId", LaunchPurchaseTask.this.developerId);
               GoogleIABPlugin.this.getActivity().startActivity(intent);
            }
         });
         return 1;
      }

      @Override
      protected void onPostExecute(Integer result) {
         UjLog.LogInfo("GoogleActionTask onPostExecute]");
      }
   }
}
