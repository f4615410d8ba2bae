/*
 * Wraps the Amazon in-app purchasing service in one static instance that a caller creates, uses
 * and deletes. Create builds the instance, and Init registers a purchasing listener and requests
 * user data. The request methods only forward to PurchasingService. Results arrive later in the
 * listener and are read back here by index: get the event count, then each event's ID and
 * argument, then clear the queue. Delete empties the listener's queue and drops the instance.
 */
package plugin.amazonbilling;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

/**
 * Amazonサービスを利用するためのプラグインクラスです
 **/
public class AmazonBillingPlugin {
	/// デバッグ設定
	public static final int	AMAZON_BILLING_PLUGIN_DEBUG_OFF	= 0;
	public static final int AMAZON_BILLING_PLUGIN_DEBUG_ON	= 1;
	
	/**
	 * DLog checks this on every call and it defaults to on, so debug output is written unless a
	 * caller sets it to AMAZON_BILLING_PLUGIN_DEBUG_OFF.
	 */
	public static int	msDebug		= AMAZON_BILLING_PLUGIN_DEBUG_ON;
	
	private static AmazonBillingPlugin			sInstance			= null;
	private Activity							mActivity;
	private AmazonPurchasingListener			mListener			= null;
	
	/**
	 * インスタンス取得
	 */
	public static AmazonBillingPlugin GetInstance(){
	    // Null before Create and after Delete, so Create must be called first.
	    return sInstance;
	}
	
	/**
	 * 生成
	 */
	public static void Create(){
	    // Repeated Create calls are ignored, so the listener is registered only once per instance.
	    if (sInstance == null){
	    	sInstance = new AmazonBillingPlugin();
	    	sInstance.Init();
	    }
	}
	
	/**
	 * 破棄
	 */
	public static void Delete(){
	    if (sInstance != null){
	    	sInstance.Clean();
	    	sInstance = null;
	    }
	}
	//-------------------------------------------------------
	// Amazonプラグイン
	//-------------------------------------------------------
	/**
	 * 商品情報を要求します
	 * @param skus 商品IDの配列
	 * 
	 */
	public void QueryInventory(String[] skus){
		// Duplicate IDs collapse in the set, so ["a","a","b"] requests two SKUs; a null array
		// throws at skus.length.
		Set<String> SkuSet = new HashSet<String>();
		for(int i=0; i<skus.length; i++){
			SkuSet.add(skus[i]);
		}
		PurchasingService.getProductData(SkuSet);
	}
	
	/**
	 * skuを指定し、購入実行
	 * @param sku 商品ID
	 */
	public void PurchaseProduct(String sku){
		PurchasingService.purchase(sku);
	}
	
	/**
	 * レシート情報更新するよう要求します
	 */
	public void RequestUpdateReceipt(){
		// The false argument asks the service not to reset, so only changes since the last sync
		// come back, in onPurchaseUpdatesResponse.
		PurchasingService.getPurchaseUpdates(false);
	}
	
	/**
	 * コールバックされた処理の情報を削除
	 */
	public void ClearCallbackEvent(){
		if(mListener != null){
			mListener.ClearCallBackEvent();
		}
	}
	
	//--コールバック内容参照------------------------------------------------------
	/**
	 * Amazonのプラグインからのコールバックのイベント数を取得
	 * @return イベント数
	 */
	public int GetCallBackEventNum(){
		// With no listener, these getters return defaults: 0, CALLBACK_EVENT_NONE or null.
		return (mListener == null)	? 0:mListener.GetCallBackEventNum();
	}
	
	/**
	 * Amazonのプラグインからのコールバックのイベント情報を取得
	 * @param inIndex:どの番号の内容を取り出すか
	 * @return イベント番号を返す
	 */
	public int GetCallBackEventID(int inIndex){
		return (mListener == null)	? AmazonPurchasingListener.CALLBACK_EVENT_NONE:mListener.GetCallBackEventID(inIndex);
	}
	
	/**
	 * Amazonのプラグインからのコールバックのイベント内容の引数情報から文字列を取得
	 * @param inIndex:どの番号の内容を取り出すか
	 * @return イベント内容を文字列で返す
	 */
	public String GetCallBackEventArg(int inIndex){
		return (mListener == null)	? null:mListener.GetCallBackEventArg(inIndex);
	}
	//------------------------------------------------------
	
	/**
	 * 初期化処理
	 */
	private void Init(){
		DLog("Call!! Init");
		// UnityPlayer.currentActivity must already be set, or getApplicationContext below throws.
		mActivity	= UnityPlayer.currentActivity;
		
		//AmazonのPurchasingリスナーを登録
		mListener	= new AmazonPurchasingListener();
		// Registration comes before any request, because responses are delivered only to this
		// listener.
		PurchasingService.registerListener(mActivity.getApplicationContext(), mListener);
		
		// The user data response starts the chain: on success the listener queues BILLING_SUPPORT
		// and then requests receipt updates.
		PurchasingService.getUserData();
		
		if(PurchasingService.IS_SANDBOX_MODE){
			DLog("TestMode!!!");
		}
		
		DLog("Call Init");
	}
	
	/**
	 * 破棄処理
	 */
	private void Clean(){
		mListener.Clean();
		mListener	= null;
		mActivity	= null;
	}
	
	
	//-------------------------------------------------------
	// ログ出力
	//-------------------------------------------------------
	public static void DLog( String msg ) {
        if ( msDebug == AMAZON_BILLING_PLUGIN_DEBUG_ON ){
            Log.d("AmazonPlugin", msg);
        }
    }
}
