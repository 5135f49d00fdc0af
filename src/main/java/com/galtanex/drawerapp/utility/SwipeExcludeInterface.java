/*
 * One-method callback taking an item position; implementers decide what happens.
 */
package com.galtanex.drawerapp.utility;

public interface SwipeExcludeInterface {
	public void excludeOnSwipe(int position);
}
