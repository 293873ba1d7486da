/*
 * Holder pairing an int code with a card name; the public fields and their getters and setters
 * reach the same values.
 */
package com.lanleza.bean;

public class MemberCard {

	public int membCardCode;  
 	public String membCardName;
	public String getMembCardName() {
		return membCardName;
	}
	public int getMembCardCode() {
		return membCardCode;
	}
	public void setMembCardCode(int membCardCode) {
		this.membCardCode = membCardCode;
	}
	public void setMembCardName(String membCardName) {
		this.membCardName = membCardName;
	}
 	
}
