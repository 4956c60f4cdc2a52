/*
 * Stand-in for Windows SWT's org.eclipse.swt.internal.ole.win32.IUnknown on Linux: calls the
 * IUnknown methods of the COMObject at an address of the int-addressed store.
 */
package org.eclipse.swt.internal.ole.win32;

import org.eclipse.swt.internal.win32.OS;

public class IUnknown {
	int address;

	public IUnknown(int address) {
		this.address = address;
	}

	public int QueryInterface(GUID riid, int[] ppvObject) {
		int pRiid = OS.GlobalAlloc(0, GUID.sizeof), ppv = OS.GlobalAlloc(0, 4);
		COM.MoveMemory(pRiid, riid, GUID.sizeof);
		int result = COM.VtblCall(0, address, pRiid, ppv);
		OS.MoveMemory(ppvObject, ppv, 4);
		OS.GlobalFree(pRiid);
		OS.GlobalFree(ppv);
		return result;
	}

	public int Release() {
		return COM.VtblCall(2, address);
	}
}
