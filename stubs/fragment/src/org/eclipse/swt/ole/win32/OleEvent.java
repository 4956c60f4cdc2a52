/*
 * Stand-in for Windows SWT's org.eclipse.swt.ole.win32.OleEvent on Linux: an event of the control
 * site with its arguments.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.widgets.Widget;

public final class OleEvent {
	public int type;
	public Widget widget;
	public Variant[] arguments;
}
