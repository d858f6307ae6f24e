package com.syvitia.sdk.account.transfer;

import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**<b>{@link IGGAccountTransferAgent IGGAccountTransferAgent}</b> provides methods to perform account transfers.
 *
 */
public class IGGAccountTransferAgent {

	/**
	 * Log tag shared by all request logging in this class.
	 */
	private static final String TAG = "IGGAccountTransferAgent";

	/**
	 * Holds only the registration from the latest registerForTransfer response, so stop() reaches
	 * only that one.
	 */
	IGGAccountTransferRegistration transferRegistration;
	String gameId;
	
	/**
	 * Create an account transfer agent instance with the given game id.
	 *
	 * @param gameId	the game id
	 */
	public IGGAccountTransferAgent(String gameId){
		this.gameId=gameId;
	}
	
	/**
	 * Register an account transfer with the provided account profile of the transfer initiator.
	 * 
	 * @param transferor			the account transfer transferor
	 * @param profile				the account profile of the transfer initiator specified for the account transfer.
	 * @param listener		a listener to receive an {@link IGGAccountTransferRegistration IGGAccountTransferRegistration} instance to perform further transfer-able-related actions
	 */
	public void registerForTransfer(IGGAccountTransferParticipator transferor, IGGAccountTransferRegistrationProfile profile, final IGGAccountTransferRegistrationListener listener){
		// The parameter names below are the exact keys the getTransferKey endpoint reads.
		HashMap<String, String>  params = new HashMap<String, String>();
		params.put("m_game_id",this.gameId);
		Log.i(TAG, "registerForTransfer m_game_id:"+this.gameId);
		params.put("access_key",transferor.getAccessKey());
		params.put("m_transfer_data", profile.toJSONString());
		Log.i(TAG, "registerForTransfer m_transfer_data:"+profile.toJSONString());
		new IGGService().postRequest(IGGURLHelper.getCGIURL("/public/getTransferKey"), params,new IGGService.GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,
					String responseString) {
				// Any transport error is reported as a remote error with message "404", and no
				// registration is passed to the listener.
				if (error.isOccurred()) { // in case that the error occurs
					listener.onCompleted(null, IGGError.remoteError(new Exception("404")));
				} else { 
					Log.i("registerForTransfer", responseString);
					// the response ends with a 32-character suffix that is not part of the JSON; a
					// shorter response leaves nothing to parse and fails as malformed
					String result=responseString.substring(0, Math.max(0, responseString.length()-32));
					String transferToken="";
					Date expireDate=null;
					try {
						JSONObject JSON = new JSONObject(result);
						String errCode=JSON.getString("errCode");
						if (errCode.equals("0")) { // errCode 0 means success
							JSONObject jObject=JSON.getJSONObject("result").getJSONObject("0");
							transferToken=jObject.getString("return");
							long period_of_validity=jObject.getLong("period_of_validity");
							long currentTimeMillis=System.currentTimeMillis();
							// period_of_validity is in seconds and is measured from the local
							// clock when the response arrives. For example, 600 gives an expiry
							// ten minutes from now.
							expireDate=new Date(period_of_validity*1000+currentTimeMillis);
							SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Log.i(TAG, "registerForTransfer expire date:" + formater.format(expireDate));
							
							transferRegistration=new  IGGAccountTransferRegistration(transferToken, expireDate, profile);
							listener.onCompleted(transferRegistration,error);
							
						} else { // any other errCode is reported as a business error
							String errstr = JSON.getString("errStr");
							// A non-zero errCode still yields a registration, with an empty token
							// and no expiry, so callers must check the error before using it.
							transferRegistration=new  IGGAccountTransferRegistration("",null, profile);
							listener.onCompleted(transferRegistration, IGGError.businessError(new Exception(errCode), errstr, errCode + ""));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed body is reported as a system error "400", alongside an empty
						// registration.
						transferRegistration=new  IGGAccountTransferRegistration("",null, profile);
						listener.onCompleted(transferRegistration, IGGError.systemError(new Exception("400")));
					}
				}

			}
		});
	}
	
    /**
     *Stop the account transfer registration.
     */
	public void stop(){
		if(transferRegistration != null)
			transferRegistration.stop();
	}

	/**
	 * Get the associated {@link IGGAccountTransferRegistration IGGAccountTransferRegistration} instance that contains the <b>Transfer Token</b> for transferees to perform account transfer.
	 *
	 * @param transferToken			transfer token
	 * @param transferor			the account transfer transferor
	 * @param listener	a listener to receive an {@link IGGAccountTransferRegistration IGGAccountTransferRegistration} instance to perform further transfer-able related actions related to a transfer
	 */
	public void registrationOf(String transferToken,IGGAccountTransferParticipator transferor, final IGGAccountTransferRegistrationListener listener){
		  // The transfer token is sent as m_key, the same key transfer() uses.
		  HashMap<String, String> params=new HashMap<String, String>();
		  params.put("m_game_id",this.gameId);
		  params.put("access_key",transferor.getAccessKey());
		  params.put("m_key",transferToken);
		new IGGService().postRequest(IGGURLHelper.getCGIURL("public/getTransferData"), params,new IGGService.GeneralRequestListener() {
				
				@Override
				public void onGeneralRequestFinished(IGGError error, Integer statusCode,
						String responseString) {
					if (error.isOccurred()) { // in case that the error occurs
						listener.onCompleted(null, IGGError.remoteError(new Exception("404")));
					} else {
						// Strips the same 32-character trailer as in registerForTransfer. A
						// response shorter than 32 characters leaves nothing to parse and ends in
						// the JSONException handler.
						String result=responseString.substring(0, Math.max(0, responseString.length()-32));
						IGGAccountTransferRegistrationProfile profile=new IGGAccountTransferRegistrationProfile();
						try {
							Log.i(TAG, "registrationOf result:"+result);
							JSONObject JSON = new JSONObject(result);
							String errCode=JSON.getString("errCode");
							if (errCode.equals("0")) { // errCode 0 means success
								JSONObject jsObject=JSON.getJSONObject("result");
								String m_transfer_data=jsObject.getString("m_transfer_data");
								// m_transfer_data is itself a JSON string. Its keys match those
								// written by IGGAccountTransferRegistrationProfile.toJSONString().
								JSONObject jObject=new JSONObject(m_transfer_data);
								String name=jObject.getString("name");
								String iggid=jObject.getString("iggid");
								int version=jObject.getInt("version");
								profile.setVersion(version);
								profile.setName(name);
								profile.setIGGId(iggid);
								HashMap<String,String> hashMap=new HashMap<String, String>();
								JSONObject jsonObject=jObject.getJSONObject("extra");
								// Every extra value is read back as a string, whatever JSON type
								// it had.
								Iterator iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = (String) iterator.next();
									Log.e("registrationOf", key);
									Log.e("registrationOf", jsonObject.getString(key));
									hashMap.put(key, jsonObject.getString(key));
								}
								profile.setExtra(hashMap);
								// The expiry is not part of this response, so the returned
								// registration always has a null expiry date.
								IGGAccountTransferRegistration registration= new  IGGAccountTransferRegistration(transferToken,null,profile);
								listener.onCompleted(registration,  error);
							} else { 
								// Any other errCode is reported as a business error, with an
								// empty profile.
								IGGAccountTransferRegistration registration= new  IGGAccountTransferRegistration(transferToken,null,profile);
								listener.onCompleted(registration,  IGGError.businessError(new Exception(errCode)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							IGGAccountTransferRegistration registration= new  IGGAccountTransferRegistration(transferToken,null,profile);
							listener.onCompleted(registration,  IGGError.systemError(new Exception("400")));
						}
					}

				}
			});
	}
	public interface IGGAccountTransferRegistrationListener {

		/**
		 * Callback method
		 * 
		 * @param accountTransferRegistration
		 *            {@link IGGAccountTransferRegistration
		 *            IGGAccountTransferRegistration} instance to perform
		 *            subsequent transfer-able-related actions
		 * @param error
		 *            an {@link com.syvitia.sdk.error.IGGError IGGError} instance
		 *            indicating the error that occurred during the operation,
		 *            if any
		 */
		public void onCompleted(IGGAccountTransferRegistration accountTransferRegistration, IGGError error);
	}

	/**
	 * 
	 * Trigger an account transfer.
	 *
	 * @param registration			The registration transfer for which a transfer is carried out
	 * @param transferor			the account transfer transferor
	 * @param listener						a listener to obtain the error instance that indicates the operation result
	 */
	public void transfer(IGGAccountTransferRegistration registration,IGGAccountTransferParticipator transferor, final IGGAccountTransferListener listener){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("m_game_id", gameId);
		params.put("access_key", transferor.getAccessKey());
		params.put("m_key", registration.getTransferToken());
		// Sent with a fixed value of "1" on every transfer request.
		params.put("only", "1");
		new IGGService().postRequest(IGGURLHelper.getCGIURL("public/Transfer"), params,new IGGService.GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,
					String responseString) {
				if (error.isOccurred()) { // in case that the error occurs
					listener.onCompleted(IGGError.remoteError(new Exception("404")));
				} else {
					// Same 32-character trailer as the other endpoints. Shorter responses leave
					// nothing to parse and end in the JSONException handler.
					String result=responseString.substring(0, Math.max(0, responseString.length()-32));
					try {
						JSONObject JSON = new JSONObject(result);
						String errCode=JSON.getString("errCode");
					
					if (errCode.equals("0")) {// errCode 0 means the request succeeded
						JSONObject jsObject=JSON.getJSONObject("result");
						String return_result=jsObject.getString("return");
						// The transfer counts as done only when result.return is exactly "1". Any
						// other value is a system error "400".
						if(return_result.equals("1"))
						    listener.onCompleted(IGGError.NoneError());
						else{
							listener.onCompleted(IGGError.systemError(new Exception("400")));
						}
					} else if(errCode.equals("100022")){
						listener.onCompleted(IGGError.businessError(new Exception("300")));
					}else {// any other errCode is reported as a system error
						listener.onCompleted(IGGError.systemError(new Exception("400")));
					}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onCompleted(IGGError.systemError(new Exception("400")));
					}
				}
			}
		});
	}
	
	public interface IGGAccountTransferListener {

		/**
		 *Called when the operation has been finished.
		 *
		 * @param error an {@link com.syvitia.sdk.error.IGGError IGGError} instance indicating the error that occurred during the operation, if any
		 */
		public void onCompleted(IGGError error);
	}


}
