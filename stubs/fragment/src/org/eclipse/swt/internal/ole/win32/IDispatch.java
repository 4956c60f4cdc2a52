/*
 * Stand-in for Windows SWT's org.eclipse.swt.internal.ole.win32.IDispatch on Linux: the dispatch
 * interface of a COMObject at an address of the int-addressed store (only IUnknown's methods are called).
 */
package org.eclipse.swt.internal.ole.win32;

public class IDispatch extends IUnknown {
	public IDispatch(int address) {
		super(address);
	}
}
