package com.calvetro.netools.ui;

public class UIConstants 
{
	
	  /**
	   * Perspective element IDs. Default, FTP transfer and network designer use the
	   * com.calvetro.ui.basics prefix, the other two com.calvetro.netools.ui.
	   */
	  public static final String NETOOLS_PERSPECTIVE_DEFAULT = "com.calvetro.ui.basics.perspective.default";
	  public static final String NETOOLS_PERSPECTIVE_PROJECTS = "com.calvetro.netools.ui.perspective.projectview";
	  public static final String NETOOLS_PERSPECTIVE_NET_VIS = "com.calvetro.netools.ui.perspective.netvis";
	  public static final String NETOOLS_PERSPECTIVE_FTPTRANSFER = "com.calvetro.ui.basics.perspective.ftptransfer";
	  public static final String NETOOLS_PERSPECTIVE_NETWORK_DESIGNER = "com.calvetro.ui.basics.perspective.build";

	  
}
