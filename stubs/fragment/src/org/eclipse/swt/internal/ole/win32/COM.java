/*
 * Stand-in for Windows SWT's org.eclipse.swt.internal.ole.win32.COM on Linux: the result codes and
 * interface ids the plug-in uses, GUID copies on the int-addressed store of OS, and vtable calls on
 * the COMObjects registered at their addresses.
 */
package org.eclipse.swt.internal.ole.win32;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.eclipse.swt.internal.win32.OS;

public class COM extends OS {
	public static final int S_OK = 0;
	public static final int S_FALSE = 1;
	public static final int E_NOTIMPL = 0x80004001;
	public static final int E_NOINTERFACE = 0x80004002;
	public static final int E_INVALIDARG = 0x80070057;
	public static final int DISP_E_MEMBERNOTFOUND = 0x80020003;
	public static final int DISPATCH_PROPERTYGET = 0x2;

	public static final GUID IIDIDocHostUIHandler = IIDFromString("{BD3F23C0-D43E-11CF-893B-00AA00BDCE1A}");
	public static final GUID IIDIPersistStreamInit = IIDFromString("{7FD52380-4E07-101B-AE2D-08002B2EC713}");

	static GUID IIDFromString(String lpsz) {
		String hex = lpsz.replaceAll("[{}-]", "");
		GUID guid = new GUID();
		guid.Data1 = Integer.parseUnsignedInt(hex.substring(0, 8), 16);
		guid.Data2 = (short) Integer.parseInt(hex.substring(8, 12), 16);
		guid.Data3 = (short) Integer.parseInt(hex.substring(12, 16), 16);
		for (int i = 0; i < 8; i++) guid.Data4[i] = (byte) Integer.parseInt(hex.substring(16 + 2 * i, 18 + 2 * i), 16);
		return guid;
	}

	public static boolean IsEqualGUID(GUID rguid1, GUID rguid2) {
		return rguid1.Data1 == rguid2.Data1 && rguid1.Data2 == rguid2.Data2 && rguid1.Data3 == rguid2.Data3
				&& Arrays.equals(rguid1.Data4, rguid2.Data4);
	}

	public static void MoveMemory(int Destination, GUID Source, int Length) {
		buffer(Destination).putInt(Source.Data1).putShort(Source.Data2).putShort(Source.Data3).put(Source.Data4);
	}

	public static void MoveMemory(GUID Destination, int Source, int Length) {
		ByteBuffer source = buffer(Source);
		Destination.Data1 = source.getInt();
		Destination.Data2 = source.getShort();
		Destination.Data3 = source.getShort();
		source.get(Destination.Data4);
	}

	/** Calls method fnNumber of the COMObject at address ppVtbl. */
	public static int VtblCall(int fnNumber, int ppVtbl, int... args) {
		return COMObject.objects.get(ppVtbl).call(fnNumber, args);
	}
}
