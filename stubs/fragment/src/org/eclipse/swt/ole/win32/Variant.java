/*
 * Stand-in for Windows SWT's org.eclipse.swt.ole.win32.Variant on Linux: an empty, int, string or
 * dispatch value.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.internal.ole.win32.IDispatch;

public final class Variant {
	short type = OLE.VT_EMPTY;
	Object value;

	public Variant() {
	}

	public Variant(int val) {
		type = OLE.VT_I4;
		value = val;
	}

	public Variant(String string) {
		type = OLE.VT_BSTR;
		value = string;
	}

	public Variant(IDispatch idispatch) {
		type = OLE.VT_DISPATCH;
		value = idispatch;
	}

	public IDispatch getDispatch() {
		return (IDispatch) value;
	}

	/** Like the original, a number is converted to its text. */
	public String getString() {
		return value == null ? null : String.valueOf(value);
	}

	public short getType() {
		return type;
	}

	/** Nothing native to free here. */
	public void dispose() {
	}
}
