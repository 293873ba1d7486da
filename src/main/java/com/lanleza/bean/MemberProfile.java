/*
 * Holder for one profile field row: display name, image as an int, and numeric ID. Fields are
 * public, so the getters and setters are optional access paths.
 */
package com.lanleza.bean;

public class MemberProfile {
 	
	public String fieldName;  
 	public int fieldImage;
	public int fieldID;

	public String getFieldName() {
		return fieldName;
	}
	public int getFieldImage() {
		return fieldImage;
	}
	public int getFieldID() {
		return fieldID;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public void setFieldImage(int fieldImage) {
		this.fieldImage = fieldImage;
	}
	public void setFieldID(int fieldID) {
		this.fieldID = fieldID;
	}
}
