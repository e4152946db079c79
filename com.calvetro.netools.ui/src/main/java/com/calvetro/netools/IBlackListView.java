/*
 * Lets code that changes a design's blacklist ask its view to redraw.
 */
package com.calvetro.netools;

public interface IBlackListView {
	
	void refreshView();

}
