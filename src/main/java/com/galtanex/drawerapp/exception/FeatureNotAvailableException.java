/*
 * Checked exception carrying a message; getMessage returns the superclass message unchanged.
 */
package com.galtanex.drawerapp.exception;

public class FeatureNotAvailableException extends Exception {
	
	public FeatureNotAvailableException(String msg){
		super(msg);
	}
	
	@Override
	public String getMessage(){
		return super.getMessage();
	}
}
