/*
 * Stand-in for Windows SWT's org.eclipse.swt.ole.win32.OleListener on Linux: receives the control
 * site's events (DocumentComplete).
 */
package org.eclipse.swt.ole.win32;

public interface OleListener {
	void handleEvent(OleEvent event);
}
