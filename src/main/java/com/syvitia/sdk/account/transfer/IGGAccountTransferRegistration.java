package com.syvitia.sdk.account.transfer;

import java.util.Date;

/**<b> {@link IGGAccountTransferRegistration IGGAccountTransferRegistration} </b>represents a successful account transfer registration. It exposes the <b>Transfer Token</b> 
 * and provides methods to access to the associated {@link IGGAccountTransferRegistrationProfile IGGAccountTransferRegistrationProfile} and 
 * the {@link IGGAccountTransferRegistrationExpirationCountdownTimer IGGAccountTransferRegistrationExpirationCountdownTimer} instances.
 * 
 *
 */
public class IGGAccountTransferRegistration {
	private String transferToken;
	private Date expiredAt;
	private IGGAccountTransferRegistrationProfile accountProfile;
	private IGGAccountTransferRegistrationExpirationCountdownTimer countdownTimer;
	
	/**
	 * expiredAt may be null, as for registrations built by registrationOf or after failed
	 * requests. transferToken may be empty.
	 */
	public IGGAccountTransferRegistration(String transferToken,Date expiredAt,IGGAccountTransferRegistrationProfile accountProfile){
		this.transferToken=transferToken;
		this.expiredAt=expiredAt;
		this.accountProfile=accountProfile;
	}

	/**
	 * Return a java.lang.String representation of the <b>Transfer Token</b> that has been chunked for readability.
	 * 
	 * @return a java.lang.String representation of the Transfer Token
	 */
	public String readableTransferToken(){
		    // A token of at least 12 characters is chunked: "ABCDEFGHIJKLMN" gives "ABCD EFGH IJKL",
		    // and characters past the twelfth are dropped. A shorter or empty token is returned as
		    // it is.
		    return transferToken!=null && transferToken.length() >= 12 ?  transferToken.substring(0, 4) + " " + transferToken.substring(4, 8) + " " + transferToken.substring(8, 12) : transferToken;
	}
	
	/**
	 * Return the {@link IGGAccountTransferRegistrationProfile IGGAccountTransferRegistrationProfile} instance associated with this account transfer registration.
	 * 
	 * @return an IGGAccountTransferRegistrationProfile instance
	 */
	public IGGAccountTransferRegistrationProfile accountProfile(){
		 return accountProfile;
	}

	/**
	 * Return the {@link IGGAccountTransferRegistrationExpirationCountdownTimer IGGAccountTransferRegistrationExpirationCountdownTimer} instance associated with this account transfer registration.
	 * 
	 * @return an IGGAccountTransferRegistrationExpirationCountdownTimer instance
	 */
	public IGGAccountTransferRegistrationExpirationCountdownTimer getCountdownTimer(){
		// Each call creates a new timer and replaces the stored one, so stop() reaches only the
		// timer from the latest call.
		countdownTimer=new IGGAccountTransferRegistrationExpirationCountdownTimer(this.expiredAt);
		 return countdownTimer;
	}

	/**
	 * Return an java.lang.String representation of the <b>Transfer Token</b> itself.
	 *
	 * @return an java.lang.String representation of the Transfer Token
	 */
	public String getTransferToken() {
		return transferToken;
	}
	
	/**
	 * Does nothing unless getCountdownTimer() has been called at least once.
	 */
	public void stop(){
		if(countdownTimer != null)
			countdownTimer.stop();
	}
}
