/*
 * Holds process-wide image settings in one lazily created instance: sample size 3, quality 60 and
 * a sub-select position of 1, until a setter changes them.
 */
package com.syvitia.crm.ext.configure;

public class IGGConfigure {

    public static final int DEFAULT_INSAMPLESIZE = 3;
    public static final int DEFAULT_QUALITY = 60;
    private static IGGConfigure instance = null;
    private static final int DEFAULT_SUB_SELECT_POS = 1;
    private int inSampleSize = DEFAULT_INSAMPLESIZE;
    private int quality = DEFAULT_QUALITY;
    private int subSelcetPos = DEFAULT_SUB_SELECT_POS;

    private IGGConfigure() {

    }

    /**
     * Creates the instance on the first call. The second null check inside the lock stops two
     * threads that both passed the first check from creating two instances.
     */
    public static IGGConfigure sharedInstance() {
        if (instance == null) {
            synchronized (IGGConfigure.class) {
                if (instance == null) {
                    instance = new IGGConfigure();
                }
            }
        }
        return instance;
    }

    public int getInSampleSize() {
        return inSampleSize;
    }

    /**
     * No range check; values are stored as given.
     */
    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getSubSelcetPos() {
        return subSelcetPos;
    }

    public void setSubSelcetPos(int subSelcetPos) {
        this.subSelcetPos = subSelcetPos;
    }
}
