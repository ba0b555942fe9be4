package com.ibm.rdi.checkjavawebdependency;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rdi.checkjavawebdependency.messages";//$NON-NLS-1$

	public static String Shellsharing_Install_Text1;
	public static String Shellsharing_Install_Text2;

	public static String Shellsharing_Install_Text_WEBTOOLS_CORE;
	public static String Shellsharing_Install_Text_WAS_DEVELOPMENT;
	public static String Shellsharing_Install_Text_WID;

	static{
		// Fills the public static String fields above from the messages bundle. Each field name
		// must match a key there.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages(){}

}
