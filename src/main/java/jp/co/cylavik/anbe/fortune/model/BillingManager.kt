/*
 * Wraps a Play Billing client for two jobs: buying a product and reading when the monthly
 * subscription was last bought. initialize builds the client, and its purchase listener turns each
 * purchase result into the caller's success or failure callback. startPurchase connects, looks the
 * product up through querySkuList and then launches the billing flow. querySkuList first consumes
 * every owned in-app item through consumeAsync. queryStatus and mySkuDetailsList carry the lookup
 * result back to startPurchase. checkSubscription stands alone: it builds a fresh client, finds
 * the newest monthly purchase in the history and stores its day in SharedPreferencesManager.
 */
package jp.co.cylavik.anbe.fortune.model

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import jp.co.cylavik.anbe.fortune.commons.CommonMethods
import jp.co.cylavik.anbe.fortune.commons.showAlertDialog

class BillingManager : AcknowledgePurchaseResponseListener {
    lateinit var billingClient:BillingClient
    lateinit var context:Context
    /**
     * Goes from Processing, set by startPurchase, to Success or Failure in querySkuList. It stays
     * Processing when consuming fails, so startPurchase treats that case as a failure too.
     */
    private var queryStatus = QueryStatus.Never
    /**
     * Holds the details returned by the last successful querySkuList and is read by getSkuDetails.
     * It stays empty until then.
     */
    private var mySkuDetailsList = listOf<SkuDetails>()

    /**
     * Both callbacks must be set through initialize before startPurchase or the purchase listener
     * runs, or reading them throws.
     */
    lateinit var billingSuccessProcess:()->Unit
    lateinit var billingFailureProcess:()->Unit

    //------------------------------------------
    //  initialize
    //------------------------------------------
    fun initialize(context:Context,billingSuccessProcess:()->Unit,billingFailureProcess:()->Unit){
        this.context = context
        this.billingSuccessProcess = billingSuccessProcess
        this.billingFailureProcess = billingFailureProcess

        // Every purchase result from launchBillingFlow arrives in this listener. An already-owned
        // item counts as success once the dialog is confirmed. An OK result succeeds if at least
        // one purchase reports "purchased", so a list that holds only pending purchases ends in
        // billingFailureProcess.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener { billingResult, list ->
            if(billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED){
                showAlertDialog(context,"すでに定期購読を購入済みです。","会員モードが有効になります。","OK",{billingSuccessProcess()})
            }else if(billingResult.responseCode == BillingResponseCode.OK && list != null){
                var isPurchased = false
                for(purchase in list){
                    if(handlePurchase(purchase) == "purchased"){
                        isPurchased = true
                    }
                }
                if(isPurchased){
                    billingSuccessProcess()
                } else {
                    billingFailureProcess()
                }
            } else {
                billingFailureProcess()
            }
        }.build()
    }

    //------------------------------------------
    //  checkSubscription
    //------------------------------------------
    fun checkSubscription(context:Context, spm:SharedPreferencesManager, isSkipCheckProcess:Boolean, endProcess:()->Unit){
        if(isSkipCheckProcess){
            endProcess()
            return
        }
        // This replaces the client built by initialize with one whose purchase listener ignores
        // updates. initialize must run again before startPurchase, or purchase results never reach
        // the callbacks.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener { billingResult, list ->

        }.build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if(billingResult.responseCode == BillingResponseCode.OK ){
                    billingClient.queryPurchaseHistoryAsync("subs"){
                        billingResult: BillingResult, purchasesList: MutableList<PurchaseHistoryRecord>? ->
                        if(billingResult.responseCode == BillingResponseCode.OK && purchasesList != null){
                            // Starts at the same base date that each record is measured from, so
                            // any real purchase time is later and replaces it.
                            var maxDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse("1970-01-01 00:00:00")
                            for(purchaseHistoryRecord in purchasesList){
                                if(purchaseHistoryRecord.sku == "jp.co.cylavik.anbe.fortune.monthly") {
                                    var curDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse("1970-01-01 00:00:00")
                                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                                    calendar.time = curDate
                                    // Adds whole hours since the epoch, truncated by integer
                                    // division: 5,400,000 ms is 1.5 hours and adds only 1. The
                                    // record's time of day is therefore rounded down to the hour.
                                    calendar.add(Calendar.HOUR, (purchaseHistoryRecord.purchaseTime/1000/60/60).toInt())
                                    curDate = calendar.time
                                    // Only later dates replace maxDate, so when several monthly
                                    // records exist, the newest one wins.
                                    if (maxDate.before(curDate)) {
                                        maxDate = curDate
                                    }
                                }
                            }
                            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                            calendar.time = maxDate
                            // When no monthly record was found, maxDate keeps its 1970 base year.
                            // This check then leaves contractDate unchanged.
                            if(calendar.get(Calendar.YEAR) > 2010) {
                                val year  = String.format("%04d",calendar.get(Calendar.YEAR))
                                val month = String.format("%02d",calendar.get(Calendar.MONTH) + 1)
                                val day   = String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH))
                                // Pads the fields so that month index 2 becomes "03" and day 5
                                // becomes "05". The stored time is always noon at +09:00, whatever
                                // time the purchase was made.
                                spm.contractDate = "$year-$month-$day 12:00:00.000+09:00"
                            }
                        }
                    }
                }
                // Runs as soon as the history query has been issued. The query callback that
                // writes contractDate may still run after endProcess.
                endProcess()
            }
            // A lost connection still calls endProcess, so the caller moves on without a check
            // result.
            override fun onBillingServiceDisconnected() {
                endProcess()
          }
        })
    }

    //------------------------------------------
    //  startPurchase
    //------------------------------------------
    fun startPurchase(activity:Activity, sku:String, isSubscriptionItem:Boolean){
        billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                }
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode ==  BillingResponseCode.OK) {
                        queryStatus = QueryStatus.Processing
                        // The callback reads queryStatus after querySkuList finishes. It launches
                        // the flow only when the lookup succeeded and returned the requested SKU.
                        querySkuList(sku, isSubscriptionItem) {
                            if(queryStatus == QueryStatus.Success){
                                val skuDetails = getSkuDetails(sku)
                                if(skuDetails != null){
                                    val flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build()
                                    // The outcome of the flow is not handled here. It arrives in
                                    // the purchase listener built by initialize.
                                    billingClient.launchBillingFlow(activity, flowParams)
                                } else {
                                    billingFailureProcess()
                                }
                            } else {
                                billingFailureProcess()
                            }
                        }
                    } else {
                        billingFailureProcess()
                    }
                }
        })
    }

    //------------------------------------------
    //  querySkuList
    //------------------------------------------
    fun querySkuList(sku:String, isSubscriptionItem:Boolean, endProcess:()->Unit){
        val skuIdList = mutableListOf<String>()
        skuIdList.add(sku)
        val skuDetailsParams = SkuDetailsParams.newBuilder().apply{
            setSkusList(skuIdList).setType(if (isSubscriptionItem) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
        }
        // Asks for details of this one SKU, as a subscription or an in-app item depending on
        // isSubscriptionItem.
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), SkuDetailsResponseListener{ billingResult, skuDetailsList ->

            if(billingResult.responseCode == BillingResponseCode.OK){
                // Details are saved and the status set to Success only after every owned in-app
                // purchase has been consumed without error. On a consume failure, endProcess runs
                // with queryStatus untouched.
                consumeAsync(
                    successProcess = {
                        mySkuDetailsList = skuDetailsList!!
                        queryStatus = QueryStatus.Success
                        endProcess()
                    },
                    failureProcess = { endProcess() }
                )
            } else {
                queryStatus = QueryStatus.Failure
                endProcess()
            }
        })
    }

    //------------------------------------------
    //  getSkuDetails
    //------------------------------------------
    private fun getSkuDetails(sku:String):SkuDetails?{
        // Scans the whole list, so if a SKU appears twice, the last match is returned. It returns
        // null when nothing matches.
        var ret :SkuDetails? = null

        for(skuDetails in mySkuDetailsList){
            if(skuDetails.sku == sku){
                ret = skuDetails
            }
        }
        return ret
    }

    //------------------------------------------
    //  endConnection
    //------------------------------------------
    fun endConnection(){
        billingClient.endConnection()
    }

    //------------------------------------------
    //  handlePurchase
    //------------------------------------------
    fun handlePurchase(purchase:Purchase):String{
        // Returns a text tag that the purchase listener compares with "purchased". Any state not
        // matched below keeps "error".
        var ret = "error"
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            ret="purchased"
            // Only a PURCHASED purchase that is not yet acknowledged is acknowledged. The reply
            // goes to onAcknowledgePurchaseResponse on this object.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            ret="pending"
        } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            ret="unspecified state"
        }

        return ret
    }

    //------------------------------------------
    //  consumeAsync
    //------------------------------------------
    fun consumeAsync(successProcess:()->Unit,failureProcess:()->Unit){
        // Reads the in-app purchases synchronously. Each one then gets its own asynchronous
        // consume request.
        val purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        // Null when the result has no purchase list. With an empty list, no requests are sent and
        // both counters stay 0.
        val listCount = purchases.purchasesList?.size
        var endCount = 0
        var errorCount = 0
        for (purchase in purchases.purchasesList!!){
            billingClient.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(),
                ConsumeResponseListener { result, _ ->
                    if (result.responseCode != BillingResponseCode.OK) {
                        // Counts failed consumes. Any failure sends the whole batch to
                        // failureProcess.
                        errorCount += 1
                    }
                    endCount += 1
                }
            )
        }
        // keep waiting until every consume request has answered
        CommonMethods.wait({listCount == null || endCount != listCount},{
            if(errorCount == 0){
                successProcess()
            } else {
                failureProcess()
            }
        })
    }

    /**
     * Acknowledgement results are ignored, so a failed acknowledgement does not change the outcome
     * reported by the purchase listener.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
    }
}
