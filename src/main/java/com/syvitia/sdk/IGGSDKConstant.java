package com.syvitia.sdk;

/**
 * Shared enums and message constants used across the SDK.
 */
public class IGGSDKConstant {

	/** The Enum ThirdAccountType. */
	public enum ThirdAccountType {

		/** The GOOGLE_PLAY. */
		GOOGLE_PLAY,
		/** The FACEBOOK. */
		FACEBOOK,
		/** The WECHAT. */
		WECHAT,
		/** The AMAZON. */
		AMAZON,
		/** The ALL_TYPE. */
		ALL_TYPE
	}

	/** The Enum CDNType. */
	public enum CDNType {
		STATIC_ADDRESS, DYNAMIC_ADDRESS
	}

	/** The Enum PushMessageBusinessType. */
	public enum PushMessageBusinessType {
		CRM
	}

	/** The Constant GCM_REGISTERED_SUCCESS_INFO. */
	public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";

	/** The Constant GCM_REGISTERED_FAIL_INFO. */
	public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: failed added device!";

	/** The Constant ADM_REGISTERED_SUCCESS_INFO. */
	public static final String ADM_REGISTERED_SUCCESS_INFO = "From Amazon ADM Server: successfully added device!";

	/** The Constant ADM_REGISTERED_FAIL_INFO. */
	public static final String ADM_REGISTERED_FAIL_INFO = "From Amazon ADM Server: failed added device!";

	/**
	 * Payment API access domains
	 */
	public static enum PayDNS {
		PAY_SKYUNION,

		PAY_APP_IGG
	}

	/** The payment types. */
	public static enum PaymentType {

		/** Google Play. */
		GOOGLE_PLAY,
		/** The bazaar. */
		BAZAAR
	}

	/** The Enum orderType. */
	public static enum orderType {

		/** The normal. */
		NORMAL,
		/** The fraud repay. */
		FRAUD_REPAY
	}

	public static enum IGGTranslationType {
		NORMAL, NAME
	}

	/** The Enum of IGGLoginType */
	public static enum IGGLoginType {
		NONE, GUEST, GOOGLE_PLAY, IGG, FACEBOOK, WECHAT, AMAZON, VK
	}

	public static enum IGGAppConfigContentFormat {
		DEFAULT,
		/* JSON format */
		JSON,
		/* XML format */
		XML,
	}

	public static enum IGGMobileDeviceMessageState {
	    OFFLINE_ARRIVAL,
	    OFFLINE_READ,
	    ONLINE_ARRIVAL
	}

    public static enum IGGAppSource {

        REMOTE,
        LOCAL,
        RESCUE

    }

    /**
     * The IGGSDK constructor defaults to IGG.
     */
    public static enum IGGPlatform {
        /**
         * IGG platform.
         */
        IGG,
        /**
         * M176 platform.
         */
        M176
    }

    /**
     * IGGStorage maps each value to its own storage host. A value added here without a case there
     * makes getAPIURL return the bare URI.
     */
    public static enum IGGIDC {
        /**
         * SND node.
         * */
        SND,
        /** TW platform. */
        TW,
        /** SG platform. */
        SG,
        /**
         * EU platform.
         * */
        EU
    }

    /** Product Family */
    public static enum IGGFamily {
		/** Default Family IGG*/
		IGG,
        /** FantasyPlus Family [ FP ] */
        FP
    }
}
