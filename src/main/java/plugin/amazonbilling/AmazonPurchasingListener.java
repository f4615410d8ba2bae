/*
 * Receives Amazon purchasing responses and turns each into a queued event: an integer ID plus a
 * string argument, mostly JSON text. Events are kept in arrival order in a list, and callers poll
 * it by index. Product data and receipts are converted to JSON by the ConvertToJson helpers, while
 * failures queue the matching failed ID with a short text. A successful user data response also
 * requests receipt updates. Purchase updates that report more pages are re-requested, and only the
 * last page is queued. The listener must not receive responses or be queried after Clean, which
 * sets the list to null.
 */
package plugin.amazonbilling;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPurchasingListener implements PurchasingListener{
	private String 							mUserID;
	private boolean 						mRvsProductionMode;
	/**
	 * Event queue in arrival order, where getter indexes are positions in this list. It grows
	 * until ClearCallBackEvent or Clean empties it.
	 */
	private List<CallBackInfo>				mCallBackInfoList;

    /**
     * These IDs are what CallBackInfo stores. CALLBACK_EVENT_NONE is what GetCallBackEventID
     * returns for an index past the end of the queue.
     */
    public static final int CALLBACK_EVENT_BILLING_SUPPORT      			= 0;    /// ビリング対応成功
    public static final int CALLBACK_EVENT_BILLING_NOT_SUPPORT  			= 1;    /// ビリング対応失敗
    public static final int CALLBACK_EVENT_QUENRY_INVENTORY_SUCCEEDED	 	= 2;    /// 商品データ取得
    public static final int CALLBACK_EVENT_QUENRY_INVENTORY_FAILED	 		= 3;    /// 商品データ取得失敗
    public static final int CALLBACK_EVENT_PURCHASE_SUCCEEDED            	= 4;    /// 購入処理成功
    public static final int CALLBACK_EVENT_PURCHASE_FAILED                	= 5;    /// 購入処理失敗
    public static final int CALLBACK_EVENT_PURCHASE_UPDATES_SUCCEEDED     	= 6;    /// レシート情報更新成功
    public static final int CALLBACK_EVENT_PURCHASE_UPDATES_FAILED			= 7;    /// レシート情報更新失敗
    public static final int CALLBACK_EVENT_NONE            				= -1;	///	なにもなし
    public static final int CALLBACK_EVENT_MAX								= 8;    /// イベント数最大値
    
    /**
     * One queued event that pairs an ID with its argument text. The argument is null when a JSON
     * conversion failed.
     */
    class CallBackInfo
    {
    	/**
    	 * コンストラクタ
    	 */
	    public CallBackInfo(int inEventID, String inArg){
	    	mEventID	= inEventID;
	    	mEventArg	= inArg;
	    }
	    public void SetEventID(int inEventID){
	    	mEventID	= inEventID;
	    }
	    public int GetEventID(){
	    	return mEventID;
	    }
	    public void SetEventArg(String inArg){
	    	mEventArg	= inArg;
	    }
	    public String GetEventArg(){
	    	return mEventArg;
	    }
	    private int			mEventID;
	    private String		mEventArg;
    }
    
	/**
	 * コンストラクタ
	 */
	public AmazonPurchasingListener(){
		mCallBackInfoList	= new ArrayList<CallBackInfo>();
	}
	    
	    
	/**
     * 商品情報データ取得コールバック関数
     */
	@Override
	public void onProductDataResponse(ProductDataResponse productDataResponse) {
		final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
		
		DLog("onProductDataResponse: RequestStatus (" + status + ")");
		
		// There is no default branch, so a status other than these three queues nothing.
		switch (status) {
		case SUCCESSFUL:
			final Map<String, Product> proData = productDataResponse.getProductData();
			DLog("onProductDataResponse:ProductData: " + proData.toString());
            
	        // The argument is a JSON object with "count" and an "itemDatas" array, for example two
	        // products give count 2 and two item objects.
	        AddCallBackEvent(CALLBACK_EVENT_QUENRY_INVENTORY_SUCCEEDED, ConvertToJsonProductData(proData));
			break;
		case FAILED:
			AddCallBackEvent(CALLBACK_EVENT_QUENRY_INVENTORY_FAILED, "Failed:");
			break;
		case NOT_SUPPORTED:
			// NOT_SUPPORTED uses the same failed ID as FAILED and differs only in the text, which
			// lists the unavailable SKUs.
			AddCallBackEvent(CALLBACK_EVENT_QUENRY_INVENTORY_FAILED, "Failed:Unavailable Skus" + productDataResponse.getUnavailableSkus().toString());
			break;
		}
		
	}
	
	/**
     * Amazon側から購入結果コールバック関数
     */
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
		// Every status other than SUCCESSFUL queues a plain failure, with no receipt data.
		if( status == PurchaseResponse.RequestStatus.SUCCESSFUL ) {
            AddCallBackEvent(CALLBACK_EVENT_PURCHASE_SUCCEEDED, ConvertToJsonReceiptData(purchaseResponse.getReceipt()));
		}else{
            AddCallBackEvent(CALLBACK_EVENT_PURCHASE_FAILED, "Failed");
		}
	}
	
	/**
     * Amazon側からレシート情報コールバック関数
     */
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		switch (purchaseUpdatesResponse.getRequestStatus()) {
		case SUCCESSFUL:
			// When more pages remain, this page's receipts are not queued; another request fetches
			// the next page. Only the final page's receipts reach the queued event.
			if( purchaseUpdatesResponse.hasMore() ){
				PurchasingService.getPurchaseUpdates(false);
			}else{
				AddCallBackEvent(CALLBACK_EVENT_PURCHASE_UPDATES_SUCCEEDED, ConvertToJsonReceiptsData(purchaseUpdatesResponse.getReceipts()));
			}
			break;
		case FAILED:
			AddCallBackEvent(CALLBACK_EVENT_PURCHASE_UPDATES_FAILED, "failed");
			break;
		// Reported exactly like FAILED, with the same ID and text.
		case NOT_SUPPORTED:
			AddCallBackEvent(CALLBACK_EVENT_PURCHASE_UPDATES_FAILED, "failed");
			break;
		}
	}
	
	/**
     * Amazon側からのユーザーID取得結果コールバック関数
     */
	@Override
	public void onUserDataResponse(UserDataResponse userDataResponse) {
		if( userDataResponse.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL ){
			mUserID	= userDataResponse.getUserData().getUserId();
			DLog("onGetUserIdResponse!!!");
			// BILLING_SUPPORT is queued before the receipt update request is made, so it comes
			// before that request's PURCHASE_UPDATES event in the queue.
			AddCallBackEvent(CALLBACK_EVENT_BILLING_SUPPORT, "Success");
			
			//レシート情報更新
			PurchasingService.getPurchaseUpdates(false);
			
			//ユーザーID確認
			DLog("userID:"+userDataResponse.getUserData().getUserId());
		}else{
			DLog("onGetUserIdResponse:failed");
			AddCallBackEvent(CALLBACK_EVENT_BILLING_NOT_SUPPORT, "failed");
		}
        
	}   
	
	
	/**
	 * After this the list is null, so queueing or reading events throws a NullPointerException.
	 */
	public void Clean(){
    	mCallBackInfoList.clear();
    	mCallBackInfoList = null;
    	mUserID = null;
    }
    
    /**
     * Androidのプラグインからのコールバック情報を削除
     */
    public void ClearCallBackEvent(){
        // The isEmpty check only skips the log line when nothing is queued.
        if (!mCallBackInfoList.isEmpty() ){
            mCallBackInfoList.clear();
            DLog("ClearCallBackEvent!!!");
        }
    }
    
    private void AddCallBackEvent(int inEventID, String inArg){
        mCallBackInfoList.add(new CallBackInfo(inEventID,inArg));
    }
    
    /**
     * コールバックの結果種類数を取得
     * @return コールバック種類数を返す
     */
    public int GetCallBackEventNum(){
    	return mCallBackInfoList.size();
    }
    
    /**
     * コールバックのイベントIDを取得
     * @param inIndex どのイベントIDか
     * @return	イベントIDを返す 存在しない場合はCALLBACK_EVENT_NONEが返される
     */
    public int GetCallBackEventID(int inIndex){
    	// Only the upper bound is checked. With three events, index 3 returns CALLBACK_EVENT_NONE,
    	// while a negative index throws from List.get.
    	return (mCallBackInfoList.size() <= inIndex) ? CALLBACK_EVENT_NONE:mCallBackInfoList.get(inIndex).GetEventID();
    }
    
    /**
     * コールバックのイベント情報を取得
     * @param inIndex どのイベント情報か
     * @return	イベント情報を文字列で返す、存在しない場合はnullが返される
     */
    public String GetCallBackEventArg(int inIndex){
    	// Same bound check as the ID getter, but it returns null past the end.
    	return (mCallBackInfoList.size() <= inIndex) ? null:mCallBackInfoList.get(inIndex).GetEventArg();
    }
    
    // レシートデータ->JSON
    private String ConvertToJsonReceiptData(final Receipt inReceipt){
        // Stays null if a put throws, and that null becomes the event argument.
        String json = null;
        try {
            // RootObjectの設定
            JSONObject RootObject = new JSONObject();
            // The result has the shape {"type":…,"id":…,"sku":…} for the single receipt.
            RootObject.put("type", inReceipt.getProductType().toString());
            RootObject.put("id", inReceipt.getReceiptId());
            RootObject.put("sku", inReceipt.getSku());

            DLog("ConvertToJsonReceiptData : " + RootObject.toString());
            json = RootObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    // レシートデータ->JSON
    private String ConvertToJsonReceiptsData(final List<Receipt> inReceipts){
        String json = null;
        try {
            // RootObjectの設定
            JSONObject RootObject = new JSONObject();
            // "count" is written even for an empty list. The "reciptDatas" key, spelled as it
            // stands, is omitted then, so no receipts gives {"count":0}.
            RootObject.put("count",inReceipts.size());
            
            if(!inReceipts.isEmpty()){
            	JSONArray ReceiptArray = new JSONArray();
            	
            	for(final Receipt receipt : inReceipts){
                	// ReceiptObjectの設定
            		JSONObject ReceiptObject = new JSONObject();
            		ReceiptObject.put("type",	receipt.getProductType().toString());
            		ReceiptObject.put("id",	receipt.getReceiptId());
            		ReceiptObject.put("sku",	receipt.getSku());
            		
            		ReceiptArray.put(ReceiptObject);
                }
            	RootObject.put("reciptDatas", ReceiptArray);
            }
            
            DLog("ConvertToJsonReceiptsData : " + RootObject.toString());
            json = RootObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
	
    // 商品データ->JSON
	private String ConvertToJsonProductData(final Map<String, Product> proData){
		String json	= null;
		
		try {
            // RootObjectの設定
			JSONObject RootObject = new JSONObject();
		    JSONArray ItemDataJsonArray = new JSONArray();
		    // The map keys are ignored; each entry writes its product's own getSku value.
		    for( Map.Entry<String, Product> e:proData.entrySet() ) {
	            		
	            // ItemDataObjectの設定
	            JSONObject ItemDataObject = new JSONObject();
	            ItemDataObject.put("description",	e.getValue().getDescription());
	            ItemDataObject.put("sku",			e.getValue().getSku());
	            ItemDataObject.put("type",			e.getValue().getProductType().toString());
	            ItemDataObject.put("price",		e.getValue().getPrice());
	            ItemDataObject.put("smallIconUrl",	e.getValue().getSmallIconUrl());
	            ItemDataObject.put("title",		e.getValue().getTitle());
	            ItemDataJsonArray.put(ItemDataObject);
	          
	        }
		    // "count" is the map size, so it matches the number of entries in "itemDatas".
		    RootObject.put("count", proData.size());
		    RootObject.put("itemDatas", ItemDataJsonArray);
		    
		    DLog("ConvertTOJsonProductData : " + RootObject.toString());
		    json= RootObject.toString();
	       
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
		return json;
	}
	
	/**
	 * Forwards to the plugin's logger, so msDebug also controls this class's output.
	 */
	private static void DLog( String msg ) {
        AmazonBillingPlugin.DLog(msg);
    }
}
