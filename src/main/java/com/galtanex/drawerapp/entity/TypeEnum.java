/*
 * Six constants naming kinds of entries, in declaration order.
 */
package com.galtanex.drawerapp.entity;

public enum TypeEnum {
	CONTACT, APP, SHORTCUT, ACTION, AD, WIDGET
}
