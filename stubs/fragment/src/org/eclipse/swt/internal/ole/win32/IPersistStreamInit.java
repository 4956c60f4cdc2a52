/*
 * Stand-in for Windows SWT's org.eclipse.swt.internal.ole.win32.IPersistStreamInit on Linux: calls
 * Load (vtable 5) and InitNew (vtable 8) of the COMObject at an address of the int-addressed store.
 */
package org.eclipse.swt.internal.ole.win32;

public class IPersistStreamInit extends IUnknown {
	public IPersistStreamInit(int address) {
		super(address);
	}

	public int Load(int pStm) {
		return COM.VtblCall(5, address, pStm);
	}

	public int InitNew() {
		return COM.VtblCall(8, address);
	}
}
