package com.syvitia.sdk.account.transfer;

import android.util.Log;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**<b>{@link IGGAccountTransferRegistrationProfile IGGAccountTransferRegistrationProfile}</b> represents an account profile
 * 
 *
 */
public class IGGAccountTransferRegistrationProfile {
	private String iggId;
	private String name;
	private int version;
	private HashMap<String, String> extra;
	public IGGAccountTransferRegistrationProfile(){
	}
	
	/**
	 * Serialises to {"name","iggid","version","extra"}, the shape registrationOf parses back. A
	 * null name or iggId leaves that key out, and the method returns null if building the JSON
	 * fails.
	 */
	public String toJSONString(){
		String string=null;
		try {
			JSONObject jObject = new JSONObject();
			// A null extra map is still written, as an empty "extra" object.
			if(extra != null){
			    Set<String> keys = extra.keySet();
				for(String key:keys){
					jObject.put(key, extra.get(key));
				}
			
			}
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("name", name);
			jsonObject.put("iggid", iggId);
			jsonObject.put("version", version);
			jsonObject.put("extra",jObject);
			Log.e("IGGAccountTransferRegistrationProfile",jsonObject.toString());
			string=jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}
	/**	<p> Get the globally unique IGG ID bound to the account associated with this profile.</p>
	 * @return the IGG ID associated with the account
	 */
	public String getIGGId() {
		return iggId;
	}

	/**	<p> Get the user-defined account name.</p>
	 * @return the user-defined name
	 */
	public String getName() {
		return name;
	}
	/**	<p> Get the IGG SDK version that the generation of this profile is relevant to.</p>
	 * @return the IGG SDK version
	 */
	public int getVersion() {
		return version;
	}

	/**	<p> Get the user defined extra profile data.</p>
	 * @return the user-defined extra profile data. It can be null.
	 */
	public HashMap getExtra() {
		// Returns the stored map itself, so changes to it alter this profile.
		return extra;
	}

	public void setIGGId(String iGGId) {
		iggId = iGGId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setExtra(HashMap extra) {
		this.extra = extra;
	}
	
	

}
