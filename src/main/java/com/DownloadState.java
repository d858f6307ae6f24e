/*
 * Static fields hold the state of a download, such as speed, remaining time, progress bar values,
 * OBB size, a state code and a finished flag, shared by every caller. Setters store values and
 * getters return them unchanged. The three peek methods read a value and reset it in the same
 * call, so a change is reported once: the state-changed flag and the progress-info flag go back to
 * false, and the state code goes back to -1.
 */
package com;

public class DownloadState {
	/**
	 * No method in this class assigns this field, so getOpenObb always returns true.
	 */
	private static boolean m_bOpenObb = true;
	private static float m_fSpeed = 0;
	private static int m_nRemainTime = 0;
	private static int m_nProgressBarMax = 0;
	private static int m_nCurrentProgress = 0;
	private static boolean m_bStateChanged = false;
	private static boolean m_bProgressInfo = false;
	/**
	 * -1 is the value peekState resets to, so it marks that no new state has been set since the
	 * last peek.
	 */
	private static int m_nState = -1;
	private static boolean m_bDownloadFinished = false;
	private static int m_nObbSizeMax = 0;
	
	public static boolean getOpenObb()
	{
		return m_bOpenObb;
	}
	public static void setSpeed(float fSpeed){
		m_fSpeed = fSpeed;
	}
	
	public static void setRemainTime(int nRemainTime)
	{
		m_nRemainTime = nRemainTime;
	}
	
	public static void setProgressBarMax(int nProgressBarMax)
	{
		m_nProgressBarMax = nProgressBarMax;
	}
	
	public static void setProgressBarCurrent(int nCurrentProgress)
	{
		m_nCurrentProgress = nCurrentProgress;
	}
	
	public static void setStateChange(boolean bChanged)
	{
		m_bStateChanged = bChanged;
	}
	
	public static void setDownloadFinished(boolean bFinished)
	{
		m_bDownloadFinished = bFinished;
	}
	
	public static boolean getDownloadFinished()
	{
		return m_bDownloadFinished;
	}
	
	public static void setHasDownloadInfo(boolean bHave)
	{
		m_bProgressInfo = bHave;
	}
	
	public static void setObbSize(int iSize)
	{
		m_nObbSizeMax = iSize;
	}
	
	public static int getDownloadObbFileSize(){
		return m_nObbSizeMax;
	}
	
	public static boolean getHasDownloadInfo()
	{
		return m_bProgressInfo;
	}
	
	public static void setState(int nState)
	{
		m_nState = nState;
	}
	
	public static float getSpeed()
	{
		System.out.println("------------------- getSpeed" + m_fSpeed);
		return m_fSpeed;
	}
	
	public static int getRemainTime()
	{
		return m_nRemainTime;
	}
	
	public static int getProgressBarMax()
	{
		return m_nProgressBarMax;
	}
	
	public static int getProgressBarCurrent()
	{
		return m_nCurrentProgress;
	}
	
	/**
	 * Two calls in a row return the stored flag and then false, unless setStateChange(true) runs
	 * between them.
	 */
	public static boolean peekStateChanged()
	{
		boolean bChanged = m_bStateChanged;
		setStateChange(false);
		return bChanged;
	}
	
	public static int getState(){
		return m_nState;
	}
	
	/**
	 * Unlike getState, this consumes the code: after setState(3), peekState returns 3 and a second
	 * peekState returns -1.
	 */
	public static int peekState()
	{
		int nTemp = m_nState;
		setState(-1);
		return nTemp;
	}
	
	/**
	 * This clears the same flag that getHasDownloadInfo reads, so after a peek that getter also
	 * returns false.
	 */
	public static boolean peekHasProgressInfo()
	{
		boolean bInfo = m_bProgressInfo;
		setHasDownloadInfo(false);
		return bInfo;
	}
}
