/*
 * Stand-in for the maker's commons library (com.calvetro.commons), which can't be had.
 */
package com.calvetro.commons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The shared icons, as blank 16x16 placeholders made on the UI thread.
 */
public final class SharedImages {

	public static final Image ACCEPT = blank();
	public static final Image ADD_ITEM = blank();
	public static final Image CANCEL = blank();
	public static final Image ERROR = blank();
	public static final Image FILE_WARNING = blank();
	public static final Image PROCESS_INFO = blank();
	public static final Image PROJECT = blank();
	public static final Image SEARCH = blank();
	public static final Image TABLE = blank();
	public static final ImageDescriptor ADD_ITEM_DESC = ImageDescriptor.createFromImage(ADD_ITEM);
	public static final ImageDescriptor REMOVE_ITEM_DESC = ImageDescriptor.createFromImage(blank());

	private SharedImages() {
	}

	private static Image blank() {
		Display display = Display.getDefault();
		Image[] image = new Image[1];
		display.syncExec(() -> image[0] = new Image(display, 16, 16));
		return image[0];
	}
}
