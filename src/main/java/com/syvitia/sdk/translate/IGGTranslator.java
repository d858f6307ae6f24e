/*
 * Sends game text to a remote translation service chosen by the IDC and hands the parsed results
 * to a listener. Each of the three translate methods builds the same form parameters from the
 * constructor's fields (game id, source, target, detect flag), adds a JSON-encoded "texts" value,
 * and posts it through IGGService with the timeout from getTimeout. The response callback has
 * three outcomes: a request error is reported as a remote error, an "error" object in the body as
 * a business error, and otherwise "data" is parsed into maps of "t" (plus "l" when detect is set)
 * and wrapped in an IGGTranslationSet. JSON failures become system errors.
 */
package com.syvitia.sdk.translate;

import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The util used for text translation.
 */
public class IGGTranslator {

	private IGGSDKConstant.IGGIDC iggIDC;
	private String gameId;
	private String sourceLanguage;
	private String targetLanguage;
	/**
	 * Fixed at construction to 1 when the source language is null and 0 otherwise; it decides both
	 * the "detect" request parameter and whether each result entry must carry an "l" key.
	 */
	private int detect;
	/**
	 * Stays 0 until setTimeout is called; getTimeout turns 0 into the 5000 ms default on first
	 * read.
	 */
	private int timeout;

	/** The constructor of IGGTranslator.<br>
	* @param iggIDC IGGIDC.
	* @param gameId The game ID.
	* @param sourceLanguage The source language.
	* @param targetLanguage The target language.
	*/
	public IGGTranslator(IGGSDKConstant.IGGIDC iggIDC, String gameId, String sourceLanguage, String targetLanguage){
		this.iggIDC = iggIDC;
		this.gameId = gameId;
		this.sourceLanguage = sourceLanguage;
		this.targetLanguage = targetLanguage;
		// A null source language means the server is asked to detect it, so later parsing also
		// reads the "l" field of every result.
		if (sourceLanguage == null) {
			// sourceLanguage为空，detect设置为非0
			detect = 1;
		} else {
			// 设置detect为0.
			detect = 0;
		}

	}

	/**
	* Translates the given text to the pre-setted target language.<br>
	* @param translationSource The {@link IGGTranslationSource} to be translated.
	* @param listener The {@link IGGTranslatorListener} to fetch the result.
	*/
	public void translateText(final IGGTranslationSource translationSource, final IGGTranslatorListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("gameId", gameId);
		parameters.put("source", sourceLanguage);
		parameters.put("target", targetLanguage);
		// The constructor only ever stores 0 or 1, so this maps the flag straight to its string
		// form.
		if(detect == 1){
			parameters.put("detect", "1");
		}else {
			parameters.put("detect", "0");
		}
		try {
			// The single text is wrapped in a one-element array, e.g. ["hello"], so the request
			// has the same "texts" shape as translateTexts.
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(translationSource.getText());
			parameters.put("texts", jsonArray.toString());
			Log.e("translateText","texts:" + jsonArray.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		IGGService.GeneralRequestListener generalRequestListener = new IGGService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer responseHttpCode, String responseTxt) {
				// The single source is wrapped in a list because both listener callbacks report
				// sources as a list.
				List<IGGTranslationSource> list = new ArrayList<IGGTranslationSource>();
				list.add(translationSource);

				if (error.isOccurred()) {
					listener.onFailed(list, IGGError.remoteError(new Exception("404"), "no network", responseTxt));
				} else {
					try {
						JSONObject JSON = new JSONObject(responseTxt);
						Log.e("translateText",responseTxt);
						// isNull is true both when "error" is absent and when it is JSON null, so
						// an explicit "error": null is still handled as success.
						if (!JSON.isNull("error"))
						{
							JSONObject errorJSON = JSON.getJSONObject("error");
							String errorMessage = errorJSON.getString("message");
							String errorCode = errorJSON.getString("code");
							Exception cause = new Exception(errorCode);
							listener.onFailed(list, IGGError.businessError(cause, errorMessage, responseTxt));
						} else {
							JSONArray jsonArray = JSON.getJSONArray("data");
							// Only the first element of "data" is read; an empty array makes
							// getJSONObject throw, which the catch below reports as a system
							// error.
							JSONObject jsonDataObject = jsonArray.getJSONObject(0);
							String t = jsonDataObject.getString("t");
							HashMap<String,String> map = new HashMap<String, String>();
							map.put("t",t);
							// With detection on, a result without "l" throws JSONException and the
							// whole call fails rather than returning only "t".
							if (detect != 0) {
								String l = jsonDataObject.getString("l");
								map.put("l",l);
							}
							IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NORMAL,
									sourceLanguage, list, targetLanguage);
							List<HashMap<String,String>> traTextList = new ArrayList<HashMap<String, String>>();
							traTextList.add(map);
							translationSet.setList(traTextList);
							listener.onTranslated(translationSet);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onFailed(list, IGGError.systemError(e, null, null));
					}
				}
			}
		};
		IGGService igg = new IGGService();
		// The listener is told the outcome only through the callback above; getTimeout supplies
		// 5000 ms unless setTimeout stored a nonzero value.
		igg.postRequest(IGGURLHelper.getTranslateAPI(iggIDC), parameters,getTimeout(),generalRequestListener);
	}

	/**
	* Translates the given text list to the pre-setted target language.<br>
	* @param list The {@link IGGTranslationSource} list to be translated.
	* @param listener The {@link IGGTranslatorListener} to fetch the result.
	*/
	public void translateTexts(final List<IGGTranslationSource> list,final IGGTranslatorListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("gameId", gameId);
		parameters.put("source", sourceLanguage);
		parameters.put("target", targetLanguage);
		if(detect == 1 ){
			parameters.put("detect", "1");
		}else{
			parameters.put("detect", "0");
		}

		// An empty list still sends a request with "texts" set to "[]".
		int len = list.size();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i <len ; i++) {
			// A source that throws while being read is printed and skipped, so "texts" can hold
			// fewer entries than the list.
			try {
				IGGTranslationSource translationSource = list.get(i);
				jsonArray.put(translationSource.getText());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		parameters.put("texts", jsonArray.toString());

		IGGService igg = new IGGService();
		igg.postRequest(IGGURLHelper.getTranslateAPI(iggIDC), parameters, getTimeout(),new IGGService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer responseHttpCode, String responseTxt) {
				if (error.isOccurred()) {
					listener.onFailed(list, IGGError.remoteError(new Exception("404"), "no network", responseTxt));
				} else {
					try {
						JSONObject JSON = new JSONObject(responseTxt);
						Log.e("translateTexts",responseTxt);
						if(!JSON.isNull("error"))
						{
							JSONObject errorJSON = JSON.getJSONObject("error");
							String errorMessage = errorJSON.getString("message");
							String errorCode = errorJSON.getString("code");
							Exception cause = new Exception(errorCode);
							listener.onFailed(list, IGGError.businessError(cause, errorMessage, responseTxt));
						} else {
							JSONArray jsonArray = JSON.getJSONArray("data");
							List<HashMap<String,String>> IGGTranslationSourcelist = new ArrayList<HashMap<String, String>>();
							// One map is built per "data" element in response order; its count is
							// not compared with the size of the input list.
							for (int i = 0; i < jsonArray.length(); ++i) {
								JSONObject jsonDataObject = jsonArray.getJSONObject(i);
								HashMap<String,String> map = new HashMap<String, String>();
								String t = jsonDataObject.getString("t");
								map.put("t",t);
								if (detect != 0) {
										String l = jsonDataObject.getString("l");
										map.put("l",l);
								}
								IGGTranslationSourcelist.add(map);
							}
							// The set receives the original input list alongside the result maps,
							// so callers match them up by position.
							IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NORMAL,
									sourceLanguage, list, targetLanguage);
							translationSet.setList(IGGTranslationSourcelist);
							listener.onTranslated(translationSet);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onFailed(list, IGGError.systemError(e, null, null));
					}
				}
			}
		});
	}

	/**
	* Translates the given named text list to the pre-setted target language.<br>
	* @param list The {@link IGGTranslationNamedSource} list to be translated.
	* @param listener The {@link IGGTranslatorListener} to fetch the result.
	*/
	public void translateNamedTexts(final List<IGGTranslationNamedSource> list,final IGGTranslatorListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("gameId", gameId);
		parameters.put("source", sourceLanguage);
		parameters.put("target", targetLanguage);
		if(detect == 1 ){
			parameters.put("detect", "1");
		}else{
			parameters.put("detect", "0");
		}
		// Final so the callback can rebuild the source list with the same bound after the request
		// returns.
		final int len = list.size();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i <len ; i++) {
			try {
				JSONObject jsonObject = new JSONObject();
				IGGTranslationNamedSource translationSource = list.get(i);
				// Each text becomes a one-key object keyed by its name, e.g.
				// [{"title":"Hello"},{"body":"Bye"}]; a source that throws is skipped.
				jsonObject.put(translationSource.getName(),translationSource.getText());
				jsonArray.put(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e("texts","jsonArray.toString():"+ jsonArray.toString());

		parameters.put("texts",jsonArray.toString());

		IGGService igg = new IGGService();
		igg.postRequest(IGGURLHelper.getTranslateAPI(iggIDC),parameters, getTimeout(),new IGGService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer responseHttpCode, String responseTxt) {
				// The named sources are copied into a List<IGGTranslationSource> because the
				// listener callbacks take that type.
				List<IGGTranslationSource> IGGTranslationSourcelist = new ArrayList<IGGTranslationSource>();
				for (int i = 0; i <len ; i++) {
					IGGTranslationSourcelist.add(list.get(i));
				}
				if (error.isOccurred()) {
					listener.onFailed(IGGTranslationSourcelist, IGGError.remoteError(new Exception("404"), "no network", responseTxt));
				} else {
					try {
						JSONObject JSON = new JSONObject(responseTxt);
						Log.e("translateNamedTexts",responseTxt);
						if(!JSON.isNull("error"))
						{
							JSONObject errorJSON = JSON.getJSONObject("error");
							String errorMessage = errorJSON.getString("message");
							String errorCode = errorJSON.getString("code");
							Exception cause = new Exception(errorCode);
							listener.onFailed(IGGTranslationSourcelist, IGGError.businessError(cause, errorMessage, responseTxt));
						} else {
							HashMap<String, HashMap<String,String>> outerMap = new HashMap<String, HashMap<String,String>>();
							// Here "data" is an object keyed by name, not an array, so results are
							// gathered into a map from each name to its "t"/"l" map.
							JSONObject jsonObject = JSON.getJSONObject("data");
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();

								JSONObject jObject = jsonObject.getJSONObject(key);

								HashMap<String,String> map = new HashMap<String, String>();
								String t = jObject.getString("t");
								map.put("t",t);
								if (detect != 0) {
									String l = jObject.getString("l");
									map.put("l",l);
								}

								outerMap.put(key,map);
							}

							// The NAME type marks a set whose results are stored with setMap
							// instead of setList.
							IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NAME,
									sourceLanguage, IGGTranslationSourcelist, targetLanguage);

							translationSet.setMap(outerMap);
							listener.onTranslated(translationSet);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onFailed(IGGTranslationSourcelist, IGGError.systemError(e, null, null));
					}
				}
			}
		});
	}

	/**
	* Gets game id.<br>
	* @return The game Id.
	*/
	public String getGameId(){
		return gameId;
	}

	/**
	* Gets source language.<br>
	* @return The source language.
	*/
	public String getSourceLanguage(){
		return sourceLanguage;
	}

	/**
	* Gets target language.<br>
	* @return The target language.
	*/
	public String getTargetLanguage(){
		return targetLanguage;
	}

	/**
	* Gets the IDC.
	* @return The IDC.
	*/
	public IGGSDKConstant.IGGIDC getIGGIDC(){
		return iggIDC;
	}

	/**
	* Gets time out.<br>
	* @return The time out.
	*/
	public int getTimeout() {
		// Zero is taken as "not set", so the 5000 ms default is stored; setTimeout(0) therefore
		// goes back to the default, while negative values are returned unchanged.
		if (timeout == 0) {
			//默认timeout设为5000 单位为毫秒
			timeout = 5000;
		}
		Log.i("getTimeout","" + timeout);
		return timeout;
	}

	/**
	* Sets time out.<br>
	* @param timeout The time out.
	*/
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	* Gets detect.<br>
	* @return Detect.
	*/
	public int getDetect(){
		// Returns 1 when the translator was built with a null source language, otherwise 0.
		return detect;
	}

}
