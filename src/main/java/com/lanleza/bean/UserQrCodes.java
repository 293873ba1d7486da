/*
 * A scanned QR code record: module, GMT date string, scanner, item code, sub code and text, all
 * strings.
 */
package com.lanleza.bean;

public class UserQrCodes {
	public String Module = "";
	public String GMT_DATE = "";
	public String SCANNER_ID = "";
	public String ITEM_CODE = "";
	public String QR_TEXT = "";
	public String SUB_CODE = "";
	public String UD_FIELD1 = "";
}
