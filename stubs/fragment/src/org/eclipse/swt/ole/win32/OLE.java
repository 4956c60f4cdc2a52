/*
 * Stand-in for Windows SWT's org.eclipse.swt.ole.win32.OLE on Linux: the result code, verb and
 * variant types that the plug-in and the other stand-ins use.
 */
package org.eclipse.swt.ole.win32;

public class OLE {
	public static final int S_OK = 0;
	public static final int OLEIVERB_INPLACEACTIVATE = -5;
	public static final short VT_EMPTY = 0;
	public static final short VT_I4 = 3;
	public static final short VT_BSTR = 8;
	public static final short VT_DISPATCH = 9;
}
