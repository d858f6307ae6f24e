package com;

/**
 * This class encapsulates the data from each individual XAPK file.
 */
public class XAPKFile {
    /**
     * Fields are public and non-final, so holders can change them after construction.
     */
    public boolean mIsMain;
    public int mFileVersion;
    public long mFileSize;

    public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
        mIsMain = isMain;
        mFileVersion = fileVersion;
        mFileSize = fileSize;
    }
}
