/*
 * Stand-in for Windows SWT's org.eclipse.swt.internal.ole.win32.COMObject on Linux: a Java object
 * with vtable methods method0..method17, registered at an address of the int-addressed store so
 * that COM.VtblCall and the interface wrappers reach it from that address.
 */
package org.eclipse.swt.internal.ole.win32;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.internal.win32.OS;

public class COMObject {
	static final Map<Integer, COMObject> objects = new HashMap<>();
	final int address;

	/** argCounts gives each method's argument count, as the native vtable needs; calls here pass int[]. */
	public COMObject(int[] argCounts) {
		address = OS.GlobalAlloc(0, 4);
		objects.put(address, this);
	}

	public int getAddress() {
		return address;
	}

	public void dispose() {
		objects.remove(address);
		OS.GlobalFree(address);
	}

	int call(int index, int[] args) {
		switch (index) {
			case 0: return method0(args);   case 1: return method1(args);   case 2: return method2(args);
			case 3: return method3(args);   case 4: return method4(args);   case 5: return method5(args);
			case 6: return method6(args);   case 7: return method7(args);   case 8: return method8(args);
			case 9: return method9(args);   case 10: return method10(args); case 11: return method11(args);
			case 12: return method12(args); case 13: return method13(args); case 14: return method14(args);
			case 15: return method15(args); case 16: return method16(args); default: return method17(args);
		}
	}

	public int method0(int[] args) {return COM.E_NOTIMPL;}
	public int method1(int[] args) {return COM.E_NOTIMPL;}
	public int method2(int[] args) {return COM.E_NOTIMPL;}
	public int method3(int[] args) {return COM.E_NOTIMPL;}
	public int method4(int[] args) {return COM.E_NOTIMPL;}
	public int method5(int[] args) {return COM.E_NOTIMPL;}
	public int method6(int[] args) {return COM.E_NOTIMPL;}
	public int method7(int[] args) {return COM.E_NOTIMPL;}
	public int method8(int[] args) {return COM.E_NOTIMPL;}
	public int method9(int[] args) {return COM.E_NOTIMPL;}
	public int method10(int[] args) {return COM.E_NOTIMPL;}
	public int method11(int[] args) {return COM.E_NOTIMPL;}
	public int method12(int[] args) {return COM.E_NOTIMPL;}
	public int method13(int[] args) {return COM.E_NOTIMPL;}
	public int method14(int[] args) {return COM.E_NOTIMPL;}
	public int method15(int[] args) {return COM.E_NOTIMPL;}
	public int method16(int[] args) {return COM.E_NOTIMPL;}
	public int method17(int[] args) {return COM.E_NOTIMPL;}
}
