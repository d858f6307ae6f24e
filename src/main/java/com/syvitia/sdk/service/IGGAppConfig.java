/*
 * Serializable holder for one app configuration, filled by IGGAppConfigService from the X-IGG
 * response header and the raw body. That service stores it Base64-encoded in local storage as a
 * fallback cache. serialVersionUID therefore has to stay fixed for previously stored copies to
 * read back.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKConstant;

import java.io.Serializable;

public class IGGAppConfig  implements Serializable {   
  
    /**
     * Changing this makes cached configurations fail to deserialize; the loader then treats them
     * as missing.
     */
    private static final long serialVersionUID = 4318838659250781722L;
  
    /**
     * Parsed with Integer.parseInt from the second comma field of the header's first section.
     */
    private int id;
    
    /**
     * Kept as the raw third comma field, unparsed.
     */
    private String updateAt;
    
    //Retain the original string
	private String rawString;

	//The source of the remote configuration, local configuration, and local rescue configuration
	private IGGSDKConstant.IGGAppSource source;

	//The current server time stamp
	private long serverTimestamp;

	//IP address of the client
	private String clientIp;

	//Representing different protocol versions of the version number
	private String protocolNumber;

	//Current node
	private IGGSDKConstant.IGGIDC node;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}

	public String getRawString() {
		return rawString;
	}

	public void setRawString(String rawString) {
		this.rawString = rawString;
	}

	public IGGSDKConstant.IGGAppSource getSource() {
		return source;
	}

	public void setSource(IGGSDKConstant.IGGAppSource source) {
		this.source = source;
	}

	/**
	 * Parsed from the value after '=' in the header's second section.
	 */
	public long getServerTimestamp() {
		return serverTimestamp;
	}

	public void setServerTimestamp(long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getProtocolNumber() {
		return protocolNumber;
	}

	public void setProtocolNumber(String protocolNumber) {
		this.protocolNumber = protocolNumber;
	}

	public IGGSDKConstant.IGGIDC getNode() {
		return node;
	}

	public void setNode(IGGSDKConstant.IGGIDC node) {
		this.node = node;
	}

}
