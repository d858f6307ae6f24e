/*
 * Runs in-app purchases of consumable items through PurchasingService, backed by a game payment
 * server. loadItems fetches the item catalogue and purchase-limit flags from IGGPaymentService and
 * works out how many product-data batches to expect. Each batch is then fed back through
 * getValidPurchaseForSkus; once all have arrived, the merged product map goes to the purchase
 * listener and pay can start purchases for those SKUs. Receipts passed to handleReceipt are
 * submitted to IGGPaymentGateway and, if accepted, fulfilled against records kept in
 * PurchaseDataSource, with results reported to the listener set by initialize.
 */
package com.syvitia.android.kingdomsmobile.amazonpay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.google.IGGPaymentGateway;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapManager {

    private static final String TAG = "IapManager";
    /**
     * Batch size for product queries: the item count is split into batches of this many, and
     * searchTimes counts the batches still to come.
     */
    public static final int SEARCHPRECOUNT = 20; 
    /**
     * Bit flags combined with OR in purchaseLimit; Both (3) equals User (1) | Device (2).
     */
    public static final int IGGPaymentPurchaseLimitationNone = 0;
    public static final int IGGPaymentPurchaseLimitationUser = 1; //！< 购买限制 为 user
    public static final int IGGPaymentPurchaseLimitationDevice = 2; //！< 购买限制 为 Device
    public static final int IGGPaymentPurchaseLimitationBoth = 3; //！< 购买限制 为 Both
    
    private int itemCount;
    private int purchaseLimit = IGGPaymentPurchaseLimitationNone;
    private int searchTimes ;  // 查询次数
    /**
     * True when no catalogue or product load is running; cleared by loadItems and set again on a
     * load error, after the last product batch, or by PurchasePrepare.
     */
    private boolean isLoadItemsEnd = true;

    private String gameId;
    private String iggId;
    private IGGPurchaseListener purchaseListener;
    private final Context context;

    private UserIapData userIapData;
    /**
     * SKU to Product map merged from every batch; pay only accepts SKUs found here, and
     * grantConsumablePurchase rejects receipts whose SKU is missing.
     */
    private Map<String, Product> productData;
    /**
     * Local store of purchase records keyed by receipt and user, tracking each receipt's PAID,
     * FULFILLED or UNAVAILABLE status.
     */
    private final PurchaseDataSource dataSource;

    /**
     * 定义了支持付款的游戏道具的状态
     * */
    public interface PaymentItemsListener {

        /**
         * 当购买列表加载结束的是调用这个函数.
         * 如果没有错误发生, 你可以获得有效的购买详情列表；如果有错误发生，你可以从错误结构体中获得错误详情。
         */
        void onPaymentItemsLoadFinished(final IGGError error, List<IGGGameItem> items);

    }

    /**
     * 购买游戏道具的时候的错误类型定义.
    */
    public enum IGGPurchaseFailureType {
        IAB_SETUP, //<! 在购买道具的时候有错误发生
        IAB_PURCHASE, //<! 购买的时候发生了亚马逊 IAP 支付失败
        INVALID_PRODUCT_PURCHASE, //<! 尝试购买一个无效的SKU产品
        IGG_GATEWAY //<! 购买的时候IGG gateway同步支付信息失败
    }

    /**
     * 定义购买道具的监听器.
     */
    public interface IGGPurchaseListener {

        /**
         * 从亚马逊IAP获取游戏道具列表结束时的回调函数
         * @param products 从亚马逊IAP获取的游戏道具列表
         **/
        void onIGGGetPurchaseProuduct(final Map<String, Product> products);


        /**
         * 购买操作结束时的回调函数
         * @param receipt 被查询到的游戏道具订单详情
         */
        void onIGGPurchaseFinished(final Receipt receipt);

        /**
         * 用户购买失败回调函数
           @param failureType 失败显示的类型
         * @param sku 购买失败的道具 SKU
         */
        void onIGGPurchaseFailed(final IGGPurchaseFailureType failureType, String sku);

        /**
         * 准备数据失败，玩家无法购买
         */
        void onIGGPurchasePreparingFailedFinished(final AmazonPreparingFailureType failureType, String message);
    }

    /**
     * Which preparation step failed, passed to onIGGPurchasePreparingFailedFinished through
     * PurchasePrepare.
     */
    public enum AmazonPreparingFailureType {
        GET_USER_DATA,
        GET_PRODUCT_DATA
    }

    /*
     *　初始化IabManager.
     */
    public IapManager(Activity activity, String gameId, String iggId) {

        this.gameId = gameId;
        this.iggId = iggId;

        context = activity;
        dataSource = new PurchaseDataSource(activity);

        // Starts empty, so pay returns false until product batches have been delivered.
        productData = new HashMap<String, Product>();
    }
    /**
     * Stores the listener that every result, failure and product-map callback goes to; it is used
     * without null checks, so call this before loading items or handling receipts.
     */
    public void initialize(IGGPurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void loadItems(final PaymentItemsListener paymentItemsListener) {
        loadItems("amazonmobile", paymentItemsListener);
    }

    /**
     * 获取游戏道具，这个函数调用后会异步的向IGG服务器请求游戏道具
     * @param paymentItemsListener 当游戏道具加载结束的时候，可以注册这个监听器
     */
    public void loadItems(String channelName, final PaymentItemsListener paymentItemsListener) {
        // Marks a load as running; on success it stays false until the last product batch arrives
        // in getValidPurchaseForSkus.
        isLoadItemsEnd = false;

        IGGPaymentService iggService = new IGGPaymentService();
        iggService.loadItems(iggId, channelName, new IGGPaymentService.PaymentItemsListener() {

            @Override
            public void onPaymentItemsLoadFinished(IGGError error,
                                                   String responseString) {

                // Transport error: the listener gets the error and a null list.
                if (error.isOccurred()) {
                    isLoadItemsEnd = true;
                    paymentItemsListener.onPaymentItemsLoadFinished(error, null);
                }else {
                    Log.e(TAG,"responseString:"+ responseString);

                    ArrayList<IGGGameItem> items = new ArrayList<IGGGameItem>();

                    try {
                        JSONObject j = new JSONObject(responseString);
                        // Server-level error code in the response body; any non-zero value is
                        // turned into a business error with a null list.
                        int code = j.getJSONObject("error").getInt("code");

                        if (code != 0) {
                            isLoadItemsEnd = true;
                            paymentItemsListener.onPaymentItemsLoadFinished(IGGError.businessError(new Exception()), null);
                            return;
                        }

                        JSONObject data = j.getJSONObject("data");

                        Boolean ifLimit = data.getBoolean("user_limit");
                        Log.i(TAG, "ifLimit=>" + ifLimit);

                        // Flags are OR-ed into purchaseLimit and never cleared, so a flag set by
                        // an earlier load stays set after later loads.
                        if (ifLimit)
                            purchaseLimit |= IGGPaymentPurchaseLimitationUser;

                        Boolean ifDeviceLimit = data.getBoolean("device_limit");
                        Log.i(TAG, "ifDeviceLimit=>" + ifDeviceLimit);

                        if (ifDeviceLimit)
                            purchaseLimit |= IGGPaymentPurchaseLimitationDevice;

                        // card_data holds a JSON array as a string, so it is parsed a second time.
                        String card_data = data.getString("card_data");
                        JSONArray json = new JSONArray(card_data);

                        itemCount = json.length();
                        // number of product queries needed, SEARCHPRECOUNT items per query
                        searchTimes = itemCount / SEARCHPRECOUNT ;
                        // Rounds up: 45 items give 45/20 = 2 full batches, and the remainder 5
                        // adds a third, so searchTimes = 3; 0 items give 0.
                        int modNum = itemCount % SEARCHPRECOUNT;
                        if (modNum != 0)
                            searchTimes += 1;

                        for( int i = 0; i < json.length(); i++ ) {
                            JSONObject cardItem = json.getJSONObject(i);
                            items.add(IGGGameItem.createFromJSON(cardItem));
                        }

                    }catch (JSONException e) {
                        // Any missing key or malformed JSON ends the load and reports a business
                        // error wrapping the exception, with a null list.
                        e.printStackTrace();
                        isLoadItemsEnd = true;
                        paymentItemsListener.onPaymentItemsLoadFinished(IGGError.businessError(e), null);
                        return;
                    }

                    // On success the incoming error object, which reported no error, is passed
                    // along with the parsed items; isLoadItemsEnd stays false here.
                    paymentItemsListener.onPaymentItemsLoadFinished(error, items);

                }
            }
        });
    }

    /**
     * Returns the OR of the limitation flags, e.g. 3 when both user_limit and device_limit were
     * true.
     */
    public int  getPurchaseLimit(){
        return this.purchaseLimit;
    }

    /**
     * A null id drops the cached user data; a new or changed id replaces it, while the same id
     * keeps the existing object even if the marketplace differs.
     */
    public void setAmazonUserId(final String newAmazonUserId, final String newAmazonMarketplace) {
        if (newAmazonUserId == null){
            if (userIapData != null){
                userIapData = null;
            }
            return;
        }
        if (userIapData == null || !newAmazonUserId.equals(userIapData.getAmazonUserId())) {
            userIapData = reloadUserData(newAmazonUserId, newAmazonMarketplace);
        }
    }

    /**
     * Called once per product-data batch: merges the batch into productData and counts down
     * searchTimes, and when it reaches zero the whole map goes to the listener. With searchTimes =
     * 3 the third call fires it; if searchTimes is already 0 (no items, or extra calls), every
     * call fires it.
     */
    public void getValidPurchaseForSkus(Map<String, Product> productData) {

        for (Map.Entry<String, Product> entry : productData.entrySet()) {
            Log.e(TAG, "Key = " + entry.getValue().getSku() + " sku=" + entry.getValue().getPrice());
        }

        this.productData.putAll(productData);

        if (searchTimes != 0) {
            Log.e(TAG, "searchTimes" + searchTimes);
            searchTimes--;
        }
        Log.e(TAG, "second searchTimes:" + searchTimes);
        if (searchTimes == 0) {
            isLoadItemsEnd = true;
            purchaseListener.onIGGGetPurchaseProuduct(this.productData);
        }
    }
    public boolean isLoadItemsEnd() {
        return isLoadItemsEnd;
    }
    /**
     * Starts a purchase only for a loaded SKU and returns whether it was started; the outcome
     * arrives later through the PurchasingService listener, not through this return value.
     */
    public boolean pay(String sku) {
        boolean re = true;
        if (productData.containsKey(sku)) {
            PurchasingService.purchase(sku);
        }else
            re = false;
        return re;
    }
    public void getUserData() {
        // The user data comes back asynchronously through the PurchasingService listener.
        PurchasingService.getUserData();
    }

    public void getPurchaseUpdates(boolean startFromBeginning) {
        // true asks for the full purchase history, false only for changes since the last request.
        PurchasingService.getPurchaseUpdates(startFromBeginning);
    }

    /**
     * Canceled receipts go to revokeConsumablePurchase; others are submitted to the gateway, and
     * only a successful and valid submission leads to fulfillment. If a stored record for the
     * receipt exists and is neither FULFILLED nor UNAVAILABLE, fulfillment is reported straight
     * away; otherwise grantConsumablePurchase creates and fulfills the record. A rejected
     * submission reports IGG_GATEWAY.
     */
    public void handleConsumablePurchase(final Receipt receipt, final UserData userData) {
        try {
            if (receipt.isCanceled()) {
                revokeConsumablePurchase(receipt, userData);
            } else {
                Log.i(TAG, "receiptId:" + receipt.getReceiptId());
                Log.i(TAG, "userId:" + userData.getUserId());
                Log.i(TAG, "iggId:" + iggId);
                Log.i(TAG, "sku:" + receipt.getSku());

                IGGPaymentGateway igginventory = new IGGPaymentGateway();

                igginventory.submit(receipt.getReceiptId(),userData.getUserId(),gameId,iggId,receipt.getSku(),null, new IGGPaymentGateway.SubmittalAmazonOfPurchaseFinishedListener(){
                    @Override
                    public void onIGGPurchaseSubmittalFinished(boolean success,
                                                               boolean valied, String receiptId) {
                        if (success && valied) {
                            if (success && valied) {
                                if (receiptAlreadyFulfilled(receipt.getReceiptId(), userData)) {
                                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                                    Log.i(TAG, "purchase success.");
                                    purchaseListener.onIGGPurchaseFinished(receipt);
                                } else {
                                    grantConsumablePurchase(receipt, userData);
                                }
                            }
                        }else{
                            purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, receipt.getSku());
                        }
                    }
                });

            }
        }catch (final Throwable e) {
            // notify the listener that the purchase failed
            Log.e(TAG, "Purchase cannot be completed, please retry");
            // Exceptions thrown while starting the handling, such as from a null userData, are
            // reported as an IAB_PURCHASE failure for the receipt's SKU.
            purchaseFailed(receipt.getSku());
        }
    }

    public void handleReceipt(final Receipt receipt, final UserData currentUserData) {
        // Only consumable receipts are handled; other product types are ignored without any
        // callback.
        switch(receipt.getProductType()) {
            case CONSUMABLE:
                handleConsumablePurchase(receipt, currentUserData);
                break;
            default:
                break;
        }
    }

    public void purchaseInvalidProductFailed(String sku) {
        purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.INVALID_PRODUCT_PURCHASE, sku);

    }

    public void purchaseFailed(String sku) {
        purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, sku);
    }

    public UserIapData getUserIapData() {
        return userIapData;
    }

    /**
     * Reports a failed preparation step and ends the load state, so isLoadItemsEnd returns true
     * afterwards.
     */
    public void PurchasePrepare(AmazonPreparingFailureType failureType, String errMsg) {
        isLoadItemsEnd = true;
        purchaseListener.onIGGPurchasePreparingFailedFinished(failureType, errMsg);
    }

    public void deactivate() {
        // Closes the purchase record store that the fulfillment path reads and updates.
        dataSource.close();
    }

    public void activate() {
        // Opens the purchase record store that the fulfillment path reads and updates.
        dataSource.open();
    }

    /**
     * Submits the canceled receipt to the gateway the same way as a purchase; the callback only
     * logs, so the listener gets no result and PurchasingService gets no fulfillment notice.
     */
    private void revokeConsumablePurchase(Receipt receipt, UserData userData) {

        IGGPaymentGateway igginventory = new IGGPaymentGateway();

        igginventory.submit(receipt.getReceiptId(),userData.getUserId(),gameId,iggId,receipt.getSku(),null, new IGGPaymentGateway.SubmittalAmazonOfPurchaseFinishedListener(){

            @Override
            public void onIGGPurchaseSubmittalFinished(boolean success,
                                                       boolean valied, String receiptId) {

                Log.e(TAG,"revokeConsumablePurchase " + " receiptId："+ receiptId + " submit " );
            }

        });
    }

    private UserIapData reloadUserData(String newAmazonUserId, String newAmazonMarketplace) {
        UserIapData userIapData;
        // Builds a fresh holder from the arguments; no stored state is read.
        userIapData = new UserIapData(newAmazonUserId, newAmazonMarketplace);
        return userIapData;
    }

    /**
     * 真正的授予道具
     */
    private void grantConsumablePurchase(final Receipt receipt, final UserData currentUserData) {
        try
        {
            // A PAID record is inserted before the SKU check, so the status updates below have a
            // record to change.
            createPurchase(receipt.getReceiptId(), currentUserData.getUserId());

            if (productData == null) {
                Log.e(TAG,"productData null");
            }else {
                Iterator<Map.Entry<String, Product>> iterator = productData.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Product> entry = iterator.next();
                    Object key = entry.getKey();
                    Object val = entry.getValue();
                    Log.i(TAG, "key=" + key + " value=" + val );
                }
            }
            // For a SKU absent from productData, the record is set to UNAVAILABLE with a null
            // origin status, PurchasingService is told the item is unavailable, and the listener
            // gets INVALID_PRODUCT_PURCHASE.
            if (!productData.containsKey(receipt.getSku())) {
                Log.w(TAG, "The SKU [" + receipt.getSku() + "] in the receipt is not valid anymore ");

                updatePurchaseStatus(receipt.getReceiptId(), null, PurchaseDataSource.PurchaseStatus.UNAVAILABLE);
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
                purchaseInvalidProductFailed(receipt.getSku());
            }
            else if (updatePurchaseStatus(receipt.getReceiptId(), PurchaseDataSource.PurchaseStatus.PAID, PurchaseDataSource.PurchaseStatus.FULFILLED)){
                Log.i(TAG, "Successfuly update purchase from PAID->FULFILLED for receipt id " + receipt.getReceiptId());
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                Log.i(TAG, "purchase success..");

                purchaseListener.onIGGPurchaseFinished(receipt);
            }
            else{ //already fulfilled
                Log.w(TAG, "Failed to update purchase from PAID->FULFILLED for receipt id " + receipt.getReceiptId() + ", Status already changed.");
            }
        }
        catch (final Throwable e) {
            // Errors here are only logged; neither the listener nor PurchasingService hears about
            // them.
            Log.e(TAG, "Failed to grant consumable purchase, with error " + e.getMessage());
        }

    }
    /**
     * Check the stored purchase record of a receipt.
     * @param receiptId receipt id
     * @param currentUserData user data
     * @return true if a record exists and its status is neither FULFILLED nor UNAVAILABLE
     */
    private boolean receiptAlreadyFulfilled(final String receiptId, final UserData currentUserData) {
        // True when a record exists in any status other than FULFILLED or UNAVAILABLE, such as the
        // PAID status set by createPurchase.
        final PurchaseRecord receiptRecord = dataSource.getPurchaseRecord(receiptId, currentUserData.getUserId());
        return receiptRecord != null && PurchaseDataSource.PurchaseStatus.FULFILLED != receiptRecord.getStatus() && PurchaseDataSource.PurchaseStatus.UNAVAILABLE != receiptRecord.getStatus();
    }

    /**
     * Update the stored purchase status.
     * @param receiptId    receipt id
     * @param statusOrigin previous purchase status
     * @param statusNew    new purchase status
     * @return true if the update successful
     */
    private boolean updatePurchaseStatus(final String receiptId, final PurchaseDataSource.PurchaseStatus statusOrigin, final PurchaseDataSource.PurchaseStatus statusNew) {
        return dataSource.updatePurchaseStatus(receiptId, statusOrigin, statusNew);
    }

    /**
     * Insert a new purchase record.
     * @param receiptId receipt id
     * @param userId user id
     */
    private void createPurchase(final String receiptId, final String userId) {
        dataSource.createPurchase(receiptId, userId, PurchaseDataSource.PurchaseStatus.PAID);
    }

    /**
     * Plain holder for one stored purchase, with its receipt id, user id and status, as returned
     * by PurchaseDataSource.getPurchaseRecord.
     */
    public static class PurchaseRecord {

        /**
         * Receipt id of the purchase
         */
        private String receiptId;

        /**
         * End-user ID requesting the purchase
         */
        private String userId;
        public PurchaseDataSource.PurchaseStatus getStatus() {
            return status;
        }


        public void setStatus(final PurchaseDataSource.PurchaseStatus status) {
            this.status = status;
        }

        /**
         * Updated status of the purchase
         */
        private PurchaseDataSource.PurchaseStatus status;

        public String getReceiptId() {
            return receiptId;
        }

        public void setReceiptId(final String receiptId) {
            this.receiptId = receiptId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(final String userId) {
            this.userId = userId;
        }
    }
}
