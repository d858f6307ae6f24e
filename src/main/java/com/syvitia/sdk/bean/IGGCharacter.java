/*
 * Holds a character's id, name and level, all as strings; the class has only setters, and each
 * field stays null until its setter is called.
 */
package com.syvitia.sdk.bean;

/**
 * The player character the game reports through IGGGameDelegate.
 */
public class IGGCharacter {

	private String charId;

	private String charName;

	private String level;

	public void setCharId(String charId) {
		this.charId = charId;
	}

	public void setCharName(String charName) {
		this.charName = charName;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
