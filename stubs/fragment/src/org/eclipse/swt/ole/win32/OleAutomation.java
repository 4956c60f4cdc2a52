/*
 * Stand-in for Windows SWT's org.eclipse.swt.ole.win32.OleAutomation on Linux: the automation
 * interface of the "Shell.Explorer" control, whose members act on the site's SWT Browser.
 */
package org.eclipse.swt.ole.win32;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.internal.ole.win32.IDispatch;

public final class OleAutomation {
	/** A member's DISPID is its index here; a parameter's DISPID is its position in the member. */
	static final List<String> MEMBERS = Arrays.asList("Navigate", "Refresh", "Document");
	static final int NAVIGATE = 0, REFRESH = 1, DOCUMENT = 2;
	static final List<String> NAVIGATE_PARAMETERS = Arrays.asList("URL");

	OleControlSite site;

	public OleAutomation(OleControlSite clientSite) {
		site = clientSite;
	}

	/** Returns null when the member is unknown, like the original. */
	public int[] getIDsOfNames(String[] names) {
		int[] ids = new int[names.length];
		ids[0] = MEMBERS.indexOf(names[0]);
		for (int i = 1; i < names.length; i++) ids[i] = NAVIGATE_PARAMETERS.indexOf(names[i]);
		return ids[0] < 0 ? null : ids;
	}

	public Variant getProperty(int dispIdMember) {
		return dispIdMember == DOCUMENT ? new Variant(new IDispatch(site.document.getAddress())) : null;
	}

	public Variant invoke(int dispIdMember) {
		if (dispIdMember != REFRESH) return null;
		site.browser.refresh();
		return new Variant();
	}

	/** Navigate's one argument is the URL, whether it is passed by name or by position. */
	public Variant invoke(int dispIdMember, Variant[] rgvarg, int[] rgdispidNamedArgs) {
		if (dispIdMember != NAVIGATE) return null;
		site.navigate(rgvarg[0].getString());
		return new Variant();
	}

	/** The control belongs to the site, which disposes it. */
	public void dispose() {
	}
}
