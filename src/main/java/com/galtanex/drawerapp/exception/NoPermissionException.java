/*
 * Checked exception whose message is the package name passed in.
 */
package com.galtanex.drawerapp.exception;

public class NoPermissionException extends Exception {

	public NoPermissionException(String pkgName){
		super(pkgName);
	}
}
