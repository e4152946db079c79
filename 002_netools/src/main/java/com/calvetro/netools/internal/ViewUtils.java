package com.calvetro.netools.internal;

import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.tracking.ExecStatus;

import org.eclipse.swt.graphics.Image;

public class ViewUtils {
	
	/**
	 * A null status and Unknown both show the cancel image; any status without a case falls back
	 * to the running image.
	 */
	public static Image getExecStatusImage(ExecStatus execStatus) {
		
		if(execStatus == null) {
			return SharedImages.CANCEL;
		}
		
		switch (execStatus) {
			case Running:
				return SharedImages.PROCESS_INFO;
	
			case Failed:
				return SharedImages.ERROR;
	
			case Finished:
				return SharedImages.ACCEPT;
			
			case Warning:
				return SharedImages.FILE_WARNING;
				
	
			case Unknown:
				return SharedImages.CANCEL;
				
			default:
				return SharedImages.PROCESS_INFO;
	
		}
	}

}
