/*
 * Sells and restores one in-app product, whose id is read from R.string.pro_id, through a
 * BillingManager, and reports each outcome back to the caller. init must run first. It checks
 * Google Play services, loads the product id and the Base64-decoded public key, and creates the
 * BillingManager; that manager's setup callback fetches the price and, when requested, starts a
 * restore. startPurchase and startRestore store a Handler, set the isRestore flag and trigger the
 * billing call, and onPurchasesUpdated reads that flag to choose the purchase or the restore
 * branch. Outcomes update SharedClass.pro, may call SharedClass.unLock, and are sent as a Message
 * whose Bundle holds an "action" of "paid", "error" or "refunded" plus a "message" text.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.drabetia.dictionary.english.util.Base64;
import com.drabetia.dictionary.english.util.Base64DecoderException;
import com.drabetia.dictionary.english.util.BillingManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillingController {
	private BillingManager biller;
	private boolean support_billing;
	private String pro_id;
	/**
	 * Static, so every instance shares the last fetched price. It is null until a SKU query
	 * returns OK, and it is "" if the product was not among the returned SKUs.
	 */
	private static String price;
	/**
	 * Becomes true once the SKU query finishes, fails or throws; it stays false if init returned
	 * early or setup never finished.
	 */
	private boolean ready;
	private boolean query_inventory;
	private Activity activity;
	private String package_name;
	private String public_key;
	/**
	 * Receives result Messages. It is replaced by each startPurchase or startRestore call, and
	 * while it is null, outcomes are only tracked and logged.
	 */
	private Handler purchaseresult_timeHandler;
	
	/**
	 * Selects the branch taken in onPurchasesUpdated. startPurchase clears it; startRestore and
	 * the automatic restore in init set it.
	 */
	private boolean isRestore = false;
	
	public BillingController(Activity ctx) {
		activity = ctx;
	}

	/**
	 * Swaps in the given Activity first, so the Play services check, the resource lookups and the
	 * new BillingManager all use it.
	 */
	public void init(boolean queryInventory, Activity ctx) {
		activity = ctx; 
		this.init(queryInventory);
				
	}	
	
	public void init(boolean queryInventory) {
		// For these three statuses, init returns before biller is created. support_billing then
		// stays false, so startPurchase and startRestore show the unsupported dialog, and ready
		// stays false. Any other status continues.
		if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SERVICE_INVALID ||
				GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SERVICE_DISABLED ||
				GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SERVICE_MISSING)
		{
			
			return;
		}
		
		query_inventory = queryInventory;
		ready = false;
		package_name = activity.getPackageName();
		pro_id = activity.getResources().getString(R.string.pro_id);
		public_key = activity.getResources().getString(R.string.public_key);
		try {
			// If decoding fails, the exception is logged and public_key keeps the raw resource
			// text.
			public_key = new String(Base64.decode(public_key));
		} catch (Base64DecoderException e1) {
			SharedClass.appendLog(e1);
		}

		biller = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
      		@Override
      		public void onBillingClientSetupFinished() {
				try {
					// Billing is marked supported as soon as setup reports finished, before the
					// SKU query has answered.
					support_billing = true;
	            	SharedClass.appendLog("init query Setup successful. Querying inventory.");
	    			try {
	    					List<String> additionalSkuList = new ArrayList<String>();
	    					additionalSkuList.add(pro_id);
	    					biller.querySkuDetailsAsync(BillingClient.SkuType.INAPP, additionalSkuList, new SkuDetailsResponseListener() {
			                    @Override
			                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList)
			                    {
			            			SharedClass.appendLog("Query inventory finished.");
			            			try {
			            				if (responseCode == BillingResponse.OK){      
			            					 // The price is reset first, so it stays "" when no
			            					 // returned SKU matches pro_id.
			            					 price = "";
			            					 for( SkuDetails sku : skuDetailsList ) {
			            						 if( sku.getSku().equals(pro_id)) {
			            							 // The automatic restore runs only when init was
			            							 // called with true and the product is not already
			            							 // unlocked. Setting isRestore routes the resulting
			            							 // onPurchasesUpdated call to the restore branch.
			            							 if(query_inventory && !SharedClass.pro) {
			            								 SharedClass.appendLog("Query inventory got.");
			            								 isRestore = true;
			            								 biller.queryPurchases();
			            							 }
			            							 price = sku.getPrice(); 
			            							 break;
			            						 }
			            					 } 
			            					// ready is set on every outcome, including failure and
			            					// exceptions, so isReady turns true even when no price
			            					// was obtained.
			            					ready = true;
			            				} else {
			            					ready = true;
			            					SharedClass.appendLog("Failed to query inventory: " + responseCode);
			            				}	            				
			        			} catch(Exception e){SharedClass.appendLog(e); ready = true;}
			                 }
							});      
	    					}catch(IllegalStateException e) {                                                                                                            
	    						// A query rejected with IllegalStateException also ends the wait
	    						// by marking ready.
	    						ready = true; 
                            }
				} catch(Exception e){support_billing = false; ready = true;}
				
      		}
   
    	@Override
    	public void onConsumeFinished(String token, int result) {
    	} 

    	@Override
    	public void onPurchasesUpdated(List<Purchase> purchases, int result) {
    		// The branch depends on whichever of startPurchase, startRestore or the automatic
    		// restore last set isRestore.
    		if (isRestore) {
    				if (result == BillingResponse.OK || result == BillingResponse.ITEM_ALREADY_OWNED) {
    					SharedClass.appendLog("Query inventory finished.");
    					try {
    						SharedClass.appendLog("Query inventory was successful.");
    							if (result == BillingResponse.OK){
    								 for( Purchase sku : purchases ) {
    									 // The first purchase matching pro_id counts as restored.
    									 // unLock runs only if pro was false and the activity is
    									 // still alive, and pro is set to true afterwards.
    									 if( sku.getSku().equals(pro_id)) {
    										 SharedClass.sendTrackerEvent(activity, "Restore Purchase action", "Transaction Status", "Restore Purchase successfully");  
                    						 
                    						 if( !SharedClass.pro && activity != null && !activity.isFinishing()) SharedClass.unLock(activity, false);
                    						 SharedClass.pro = true;
                    						 
                    						String result_msg = "";
                    						if( activity != null ) {
                    							result_msg += activity.getResources().getString(R.string.purchase_result_success_restore);
                    						} else result_msg += "Purchase is restored";
                    						Message msg = new Message();
                    						Bundle data = new Bundle();
                    						data.putString("action", "paid");
                    						data.putString("message", result_msg + "");
                    						msg.setData(data);
                    						if( purchaseresult_timeHandler != null ) purchaseresult_timeHandler.sendMessage(msg);
                    						
                    						return;
    									 }
    								 } 
    								 
    								 // Reached when the result is OK but no purchase matched
    								 // pro_id; an "error" message with the restore-failure text is
    								 // sent.
    								 String result_msg = "";
 									if( activity != null ) result_msg += activity.getResources().getString(R.string.purchase_result_fail_restore);
 									else result_msg += "Purchase is not found!";      							
 									Message msg = new Message();
 									Bundle data = new Bundle();
 									data.putString("action", "error");       							
 									data.putString("message", result_msg + "");
 									msg.setData(data);
 									if( purchaseresult_timeHandler != null ) purchaseresult_timeHandler.sendMessage(msg);   								 
    								   								
    							} else if (result == BillingResponse.ITEM_ALREADY_OWNED) {
    								SharedClass.sendTrackerEvent(activity, "Restore Purchase action", "Transaction Status", "Restore Purchase successfully");
    								
    								if( !SharedClass.pro && activity != null && !activity.isFinishing()) SharedClass.unLock(activity, false);
    								SharedClass.pro = true;
    								
    								String result_msg = "";
             						if( activity != null ) result_msg += activity.getResources().getString(R.string.purchase_result_success_restore);
             						else result_msg += "Purchase is restored";
             						Message msg = new Message();
             						Bundle data = new Bundle();
             						data.putString("action", "paid");
             						data.putString("message", result_msg + "");
             						msg.setData(data);
             						if( purchaseresult_timeHandler != null ) purchaseresult_timeHandler.sendMessage(msg);
    								
             						return;
    							}  
    						 } catch(Exception e){}
    				} else { 
						// Any other result code is tracked and reported as "error", with the
						// numeric code in the text.
						SharedClass.sendTrackerEvent(activity, "Restore Purchase action", "Restore Purchase Failed", "Restore Purchase Failed: " + result);
						try {
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("message", "Restore Purchase Failed: " + result + "");
							data.putString("action", "error");
							msg.setData(data);
							if( purchaseresult_timeHandler != null ) purchaseresult_timeHandler.sendMessage(msg);
						} catch(Exception e) {}						
					}
    		} else {
    			try {
    			// The purchase branch mirrors the restore branch, but the matching purchase also
    			// goes through a time check.
    			if (result == BillingResponse.OK){
    				 for( Purchase sku : purchases ) {
    					 SharedClass.appendLog("sku " + sku.getSku());
    					 if( sku.getSku().equals(pro_id)) {
    						 String result_msg = "";
    						 Bundle data = new Bundle();
                    		 // A purchase time not later than now counts as completed. A later
                    		 // time takes the refund path: pro becomes false, "F" is written to
                    		 // the private file noads, and the action is "refunded". Unlike the
                    		 // restore branch, unLock here does not depend on the previous pro
                    		 // value.
                    		 if( sku.getPurchaseTime() <= System.currentTimeMillis() ) {                			 
                    			SharedClass.sendTrackerEvent(activity, "Purchase action", "Transaction Status", "Complete Purchase successfully");  
                						
                    			if( activity != null && !activity.isFinishing()) SharedClass.unLock(activity, false);
                				SharedClass.pro = true;
                				if( activity != null ) result_msg += activity.getResources().getString(R.string.purchase_result_success); 
                    			else result_msg += "Purchase is successful! Thank you!";
                    			data.putString("action", "paid");
                    			
                			 } else {
                				 SharedClass.pro = false;
                				 if( activity != null ) result_msg += activity.getResources().getString(R.string.purchase_result_refund);
                				 else result_msg += "Purchase is refunded!";
                				 
                				 try { 
                					 if( activity != null && !activity.isFinishing()) {
                						 // MODE_PRIVATE replaces any earlier contents of the file.
                						 FileOutputStream fos = activity.openFileOutput("noads", Context.MODE_PRIVATE); 
                					 	 fos.write("F".getBytes()); 
                					 	 fos.close();
                					 }
                				 } catch (FileNotFoundException e) {SharedClass.appendLog(e);} catch (IOException e) {SharedClass.appendLog(e);}
                				 
                				 data.putString("action", "refunded");
                			 }
                			 
    						 Message msg = new Message();
    						 data.putString("message", result_msg + "");
    						 msg.setData(data);
    						 if( purchaseresult_timeHandler != null ) purchaseresult_timeHandler.sendMessage(msg);
    						 return;
    					 }
    				 }    				 
    				
    				 // The purchased item was not among the returned purchases
    				 SharedClass.sendTrackerEvent(activity, "Purchase action", "Payment Failed", "Payment Failed: " + result);
    				 Message msg = new Message();
    				 Bundle data = new Bundle();
    				 if( activity != null ) data.putString("message", activity.getResources().getString(R.string.purchase_cancel)); 
    				 else data.putString("message", "Payment Failed"); 
    				 data.putString("action", "error");
    				 msg.setData(data);
    				 if( purchaseresult_timeHandler != null ) purchaseresult_timeHandler.sendMessage(msg);
    				
    			} else if (result == BillingResponse.ITEM_ALREADY_OWNED) {
    				SharedClass.sendTrackerEvent(activity, "Purchase action", "Transaction Status", "Restore Purchase successfully");
    				
    				 Bundle data = new Bundle();
    				 if( activity != null && !activity.isFinishing()) SharedClass.unLock(activity, false);
    				SharedClass.pro = true;
    				String result_msg = "";
    				if( activity != null ) result_msg += activity.getResources().getString(R.string.purchase_result_success); 
        			else result_msg += "Purchase is successful! Thank you!";
        			data.putString("action", "paid");
        			
    				Message msg = new Message();
    				data.putString("message", result_msg + "");
    				msg.setData(data);
    				
    				if( purchaseresult_timeHandler != null ) purchaseresult_timeHandler.sendMessage(msg);
    			}  else { 
    				SharedClass.sendTrackerEvent(activity, "Purchase action", "Payment Failed", "Payment Failed: " + result);
    				Message msg = new Message();
    				Bundle data = new Bundle();
    				if( activity != null ) data.putString("message", activity.getResources().getString(R.string.purchase_cancel)); 
    				else data.putString("message", "Payment Failed"); 
    				data.putString("action", "error");
    				msg.setData(data);
    				if( purchaseresult_timeHandler != null ) purchaseresult_timeHandler.sendMessage(msg);
    			} 
    			} catch(Exception e){}
    		}
    		
    	}        
      });	
	}
	
	public void startPurchase(Handler timeHandler) {
		// The handler is stored before the connection check, so it is kept even when the call
		// returns early below.
		purchaseresult_timeHandler = timeHandler;

		// Without any connected network, only a toast is shown; no billing call is made and no
		// message is sent.
		if( !checkConnection() ) {
			Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_SHORT).show();
			return;  
		}
		
		if(getSupportBilling()) {
			// Clearing the flag makes the asynchronous result take the purchase branch of
			// onPurchasesUpdated.
			isRestore = false;
 
			SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment", "Tap Check Price");
			
      		try {
      			SharedClass.appendLog("straart purchase ");
      			// The outcome arrives later through onPurchasesUpdated, not as a return value.
      			biller.initiatePurchaseFlow(pro_id, BillingClient.SkuType.INAPP);
      		} catch (Exception e) {}
		} else {		     
		     SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment", "Not Support Billing");     
		     
		     // Shown whenever billing is not marked supported, including when init returned early
		     // or setup has not finished yet.
		     AlertDialog.Builder lv_Builder = new AlertDialog.Builder(activity);
				LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				inflater.inflate(R.layout.center_dialog , null);
				lv_Builder.setTitle(R.string.purchase_result);
				lv_Builder.setMessage(R.string.purchase_error_support);
				lv_Builder.setPositiveButton(activity.getResources().getString(R.string.ok) , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog , int id) {		
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = lv_Builder.create();
				alertDialog.show();	     
		}
	}

	public void startRestore(Handler timeHandler) {
		purchaseresult_timeHandler = timeHandler;

		if( !checkConnection() ) {
			Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_SHORT).show();
			return;  
		}
		
		if(getSupportBilling()) {
 			SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment", "Tap Restore Purchase");
			
			// The flag must be set before queryPurchases so the results take the restore branch.
			isRestore = true;
			try {
      			biller.queryPurchases(); 
      		} catch (Exception e) {}
		} else {		     
		     SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment", "Not Support Billing");     
		     
			     AlertDialog.Builder lv_Builder = new AlertDialog.Builder(activity);
					LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					inflater.inflate(R.layout.center_dialog , null);
					lv_Builder.setTitle(R.string.purchase_result);
					lv_Builder.setMessage(R.string.purchase_error_support);
					lv_Builder.setPositiveButton(activity.getResources().getString(R.string.ok) , new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog , int id) {		
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = lv_Builder.create();
					alertDialog.show();	     
		}
	}

	public BillingManager getBiller() {
		return biller;
	}
	
	public boolean getSupportBilling() {
		return support_billing;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public String getPrice() {
		return price;
	}
	
	/**
	 * Does nothing when init never created biller; exceptions thrown by destroy are ignored.
	 */
	public void clear() {
		try {
			if (biller != null) biller.destroy();
		} catch(Exception e){	}
	}
	
	/**
	 * Returns true if any network the ConnectivityManager reports is connected, not only the
	 * active one; an empty array gives false.
	 */
	private boolean checkConnection() {
		boolean result = false;
		
		ConnectivityManager cm = (ConnectivityManager)activity. getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {   
		    if (ni.isConnected()) {
		    	result = true;
		    	break;	        
		    }
		}  
		
	    return result;
	}
}
