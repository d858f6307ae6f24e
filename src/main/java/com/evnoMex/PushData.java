/*
 * Plain holder with no logic or checks: both fields are public and whoever parses a line fills
 * them.
 */
package com.evnoMex;

/**
 * One local push read from a line "seconds&text" of kingdomsmobile_notify_file.txt: the time it is
 * due, in seconds since the epoch, and the text to show. localPush and ColService both read it.
 */
public class PushData {
	public int iPushTime;
	public String sPushTxt;
}
