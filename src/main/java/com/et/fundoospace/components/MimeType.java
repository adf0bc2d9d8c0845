/*
 * Maps each content category to a fixed integer code and back, so a category can be stored as an
 * int and restored later. The constructor stores the code, getValue returns it, and getMimeType
 * turns a code back into its constant.
 */
package com.et.fundoospace.components;

/**
 * Enum to store the mime types. It will include all kinds of mime types like text, audio, video'
 */
public enum MimeType {

	/**
	 * Codes run 0 to 17 in declaration order; a new constant also needs its own case in
	 * getMimeType, or its code maps back to TEXT.
	 */
	NAV_BACK(0),
	DIRECTORY(1),
	TEXT(2),
	IMAGE(3),
	AUDIO(4),
	VIDEO(5),
	HTML(6),
	FORM(7),
	DUMMY(8),
	NA(9),
	PDF(10),
	SPREADSHEET(11),
	APK(12),
	TEXT_MESSAGES(13),
	DOCUMENTS(14),
	PRESENTATIONS(15),
	ARCHIVES(16),
	XML(17);
	
	private int value;
	
	private MimeType(int val) {
		value = val;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Codes outside 0 to 17 match no case and keep the TEXT default, so getMimeType(42) returns
	 * TEXT, the same as getMimeType(2).
	 */
	public static MimeType getMimeType(int val) {
		MimeType toBeReturned = MimeType.TEXT;
		switch(val) {
		case 0: toBeReturned =  MimeType.NAV_BACK;break;
		case 1: toBeReturned =  MimeType.DIRECTORY;break;
		case 2: toBeReturned =  MimeType.TEXT;break;
		case 3: toBeReturned =  MimeType.IMAGE;break;
		case 4: toBeReturned =  MimeType.AUDIO;break;
		case 5: toBeReturned =  MimeType.VIDEO;break;
		case 6: toBeReturned =  MimeType.HTML;break;
		case 7: toBeReturned =  MimeType.FORM;break;
		case 8: toBeReturned =  MimeType.DUMMY;break;
		case 9: toBeReturned =  MimeType.NA;break;
		case 10: toBeReturned =  MimeType.PDF;break;
		case 11: toBeReturned =  MimeType.SPREADSHEET;break;
		case 12: toBeReturned =  MimeType.APK;break;
		case 13: toBeReturned =  MimeType.TEXT_MESSAGES;break;
		case 14: toBeReturned =  MimeType.DOCUMENTS;break;
		case 15: toBeReturned =  MimeType.PRESENTATIONS;break;
		case 16: toBeReturned =  MimeType.ARCHIVES;break;
		case 17: toBeReturned =  MimeType.XML;break;
		} 
		
		return toBeReturned;
	}
}
