/*
 * Holds a name and value pair for display. The int and boolean constructors turn the value into
 * text with String.valueOf, so getAppInfoValue always returns a String such as "42" or "true".
 */
package com.zensavo.bodypartner.legacy.beans;

public class ItemAppInfo {
	
	private String mAppInfoName;
	private String mAppInfoValue;
	
	public ItemAppInfo(String appInfoName, String appInfoValue){
		mAppInfoName = appInfoName;
		mAppInfoValue = appInfoValue;
	}

	public ItemAppInfo(String appInfoName, int appInfoValue){
		mAppInfoName = appInfoName;
		mAppInfoValue = String.valueOf(appInfoValue);
	}
	
	public ItemAppInfo(String appInfoName, boolean appInfoValue){
		mAppInfoName = appInfoName;
		mAppInfoValue = String.valueOf(appInfoValue);
	}
	
	public String getAppInfoName() {
		return mAppInfoName;
	}
	
	public String getAppInfoValue(){
		return mAppInfoValue;
	}
}
