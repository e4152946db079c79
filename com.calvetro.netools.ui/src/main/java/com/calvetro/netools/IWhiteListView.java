/*
 * Lets code that changes a design's whitelist ask its view to redraw.
 */
package com.calvetro.netools;

public interface IWhiteListView {
	
	void refreshView();

}
