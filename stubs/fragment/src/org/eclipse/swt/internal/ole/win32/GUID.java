/*
 * Stand-in for Windows SWT's org.eclipse.swt.internal.ole.win32.GUID on Linux: the interface id
 * that COM.MoveMemory copies to and from the int-addressed store.
 */
package org.eclipse.swt.internal.ole.win32;

public class GUID {
	public int Data1;
	public short Data2;
	public short Data3;
	public byte[] Data4 = new byte[8];
	public static final int sizeof = 16;
}
