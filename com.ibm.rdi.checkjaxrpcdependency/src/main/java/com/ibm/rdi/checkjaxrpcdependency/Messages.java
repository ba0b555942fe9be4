/*
 * Loads localized message texts once, when the class is first used, filling each public static
 * String field from the bundle key of the same name; the prerequisite check builds its error text
 * from these fields.
 */
package com.ibm.rdi.checkjaxrpcdependency;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rdi.checkjaxrpcdependency.messages";//$NON-NLS-1$

	public static String Shellsharing_Install_Text1;
	public static String Shellsharing_Install_Text2;
	public static String Shellsharing_Install_Text_Struts;
	public static String Shellsharing_Install_Text_JVE;
	
	public static String Shellsharing_Install_Text_WEBTOOLS_CORE;
	public static String Shellsharing_Install_Text_WASDEP;
	public static String Shellsharing_Install_Text_WID;

	static{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages(){}

}
