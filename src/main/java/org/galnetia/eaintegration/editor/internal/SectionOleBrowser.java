/*
 * Embeds the "Shell.Explorer" ActiveX control in an SWT OleFrame and drives it through OLE
 * automation. A page is shown either by navigating to a URL or, through setText, by storing HTML
 * in the html field and navigating to about:blank. When the DocumentComplete event then reports
 * about:blank, the stored HTML is loaded into the blank document as a UTF-8 stream with a byte
 * order mark. Other DocumentComplete events go to the single registered IHtmlCompleteListener with
 * their URL. Every method that calls the browser uses oleAutomation, so the constructor must
 * succeed first.
 */
package org.galnetia.eaintegration.editor.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.internal.ole.win32.IDispatch;
import org.eclipse.swt.internal.ole.win32.IPersistStreamInit;
import org.eclipse.swt.internal.ole.win32.IUnknown;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.OleListener;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Composite;
import org.galnetia.eaintegration.Utils;

public class SectionOleBrowser {
	public static final int CSC_UPDATECOMMANDS = 0xffffffff;
	public static final int CSC_NAVIGATEFORWARD = 1;
	public static final int CSC_NAVIGATEBACK = 2;
	public static final int READYSTATE_UNINITIALIZED = 0;
	public static final int READYSTATE_LOADING = 1;
	public static final int READYSTATE_LOADED = 2;
	public static final int READYSTATE_INTERACTIVE = 3;
	public static final int READYSTATE_COMPLETE = 4;
	public static final int BeforeNavigate = 100;
	public static final int NavigateComplete = 101;
	public static final int StatusTextChange = 102;
	public static final int ProgressChange = 108;
	public static final int DownloadComplete = 104;
	public static final int CommandStateChange = 105;
	public static final int DownloadBegin = 106;
	public static final int NewWindow = 107;
	public static final int TitleChange = 113;
	public static final int FrameBeforeNavigate = 200;
	public static final int FrameNavigateComplete = 201;
	public static final int FrameNewWindow = 204;
	public static final int Quit = 103;
	public static final int WindowMove = 109;
	public static final int WindowResize = 110;
	public static final int WindowActivate = 111;
	public static final int PropertyChange = 112;
	public static final int DISPID_READYSTATE = -525;

	private OleFrame webFrame;
	private BrowserOleControlSite webControlSite;
	private OleAutomation oleAutomation;

	// Used flags for ActiveX componet "Shell.Explorer"
	/** <code>int</code> <code>DOCHOSTUIFLAG_NO3DBORDER</code> of the ActiveX componet. */
	static final int DOCHOSTUIFLAG_NO3DBORDER = 0x0004;

    /** <code>int</code> <code>DOCHOSTUIFLAG_NO3DOUTERBORDER</code> of the ActiveX componet. */
	static final int DOCHOSTUIFLAG_NO3DOUTERBORDER = 0x00200000;

    /** <code>value</code> <code>DOCHOSTUIFLAG_THEME</code> of the ActiveX componet. */
	static final int DOCHOSTUIFLAG_THEME = 0x00040000;

	/**
	 * Set only when in-place activation returned S_OK, so dispose deactivates the site only in
	 * that case.
	 */
	private boolean activated = false;

    // Download flags for ActiveX componet "Shell.Explorer"
    /**
     * <code>value</code> <code>DISPID_AMBIENT_DLCONTROL</code> of the
     * ActiveX componet.
     */
    private static final int DISPID_AMBIENT_DLCONTROL = -5512;

    /** <code>value</code> <code>DLCTL_DLIMAGES</code> of the ActiveX componet. */
    private static final int DLCTL_DLIMAGES = 0x0010;

	ProgressListener[] progressListeners = new ProgressListener[0];

	static final int DocumentComplete = 259;

	/**
	 * HTML waiting to be loaded. It is non-null only between setText and the about:blank
	 * DocumentComplete that consumes it, and Navigate clears it.
	 */
	String html;

	/**
	 * Static, so each new browser overwrites this value for all instances.
	 */
	public static int info = DOCHOSTUIFLAG_THEME;

	static final String ABOUT_BLANK = "about:blank"; //$NON-NLS-1$

	/**
	 * A one-element holder, so at most one listener is registered and adding another replaces it.
	 */
	private IHtmlCompleteListener[] htmlCompleteListener = new IHtmlCompleteListener[1];

	public SectionOleBrowser(Composite parent, int style) {
		try {
			webFrame = new OleFrame(parent, SWT.NONE);
			info = DOCHOSTUIFLAG_NO3DOUTERBORDER | DOCHOSTUIFLAG_NO3DBORDER
					| DOCHOSTUIFLAG_THEME;
			webFrame.setLayoutData(new GridData(GridData.FILL_BOTH));
			webFrame.setLayout(new FillLayout());
			html = null;
			// Create a control site as a subclass of OleControlSite.
			webControlSite = new BrowserOleControlSite(webFrame, SWT.EMBEDDED,
                    "Shell.Explorer");

            // Set download attribute
            Variant download = new Variant(DLCTL_DLIMAGES);
            // The ambient download-control property is set on the site before the automation
            // object is created and the control is activated.
            webControlSite.setSiteProperty(DISPID_AMBIENT_DLCONTROL, download);

			// Create the ActiveX component
			oleAutomation = new OleAutomation (webControlSite);
			// A failed activation does not throw; it only leaves activated false.
			activated = (webControlSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE) == OLE.S_OK);
			addOleListener();
		} catch (Exception e) {
			Utils.Log("Error 3900 " + e.getMessage());
			// Construction fails with an unchecked exception after logging, so no half-built
			// browser is returned.
			throw new RuntimeException(e);
		}
	}

	private void addOleListener() {
		if (webControlSite != null) {
			webControlSite.addEventListener(SectionOleBrowser.DocumentComplete,
					new OleListener() {
						@Override
						public void handleEvent(OleEvent event) {
							try {
								Variant varResult = event.arguments[0];
								varResult.getDispatch();
								varResult = event.arguments[1];
								String url = varResult.getString();
								// The stream load happens only when setText left HTML pending and
								// the finished document is about:blank. A plain
								// Navigate("about:blank") clears html first, so it reaches the
								// listener instead.
								if (html != null && url.equals(ABOUT_BLANK)) {
									// Load the pending HTML into the blank document as a UTF-8 stream
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											// html is cleared before loading, so a later
											// about:blank completion finds null and returns
											// without loading it again.
											if (html == null)
												return;
											int length = html.length();
											char[] chars = new char[length];
											html.getChars(0, length, chars, 0);
											html = null;

											// With a null buffer and size 0 this call only returns
											// the UTF-8 byte count, e.g. "aé" (2 chars) gives 3
											// bytes.
											int byteCount = OS
													.WideCharToMultiByte(
															OS.CP_UTF8, 0,
															chars, length,
															null, 0, null,
															null);
											// The byte order mark at the front tells the document
											// to decode the stream as UTF-8.
											byte[] UTF8BOM = new byte[] { (byte) 0xEF,
													(byte) 0xBB, (byte) 0xBF };
											// The buffer holds the 3 mark bytes plus the text,
											// e.g. 3 + 3 = 6 bytes for "aé".
											int hHeap2 = OS.GlobalAlloc(0,
													UTF8BOM.length + byteCount);
											if (hHeap2 == 0)
												return;
											OS.MoveMemory(hHeap2, UTF8BOM,
													UTF8BOM.length);
											// This second call writes the encoded text directly
											// after the byte order mark.
											OS.WideCharToMultiByte(
													OS.CP_UTF8,
													0,
													chars,
													length,
													hHeap2 + UTF8BOM.length,
													byteCount, null, null);
											int[] ppstm = new int[1];
											// With delete-on-release true the stream owns the
											// memory, so it is freed here only when creating the
											// stream fails.
											if (OS.CreateStreamOnHGlobal(hHeap2,
													true, ppstm) != OLE.S_OK) {
												OS.GlobalFree(hHeap2);
												return;
											}

											// The browser's Document property gives the blank
											// document that was just loaded.
											int[] rgdispid = oleAutomation
													.getIDsOfNames(new String[] { "Document" });
											Variant pVarResult = oleAutomation
													.getProperty(rgdispid[0]);
											IDispatch dispatchDocument = pVarResult
													.getDispatch();

											int[] ppvObject = new int[1];
											int result = dispatchDocument
													.QueryInterface(
															COM.IIDIPersistStreamInit,
															ppvObject);
											if (result == COM.S_OK) {
												IPersistStreamInit persistStreamInit = new IPersistStreamInit(
														ppvObject[0]);
												// InitNew resets the document, and the stream is
												// loaded into it only if that succeeds.
												result = persistStreamInit
														.InitNew();
												if (result == COM.S_OK) {
													result = persistStreamInit
															.Load(ppstm[0]);
												}
												persistStreamInit
														.Release();
											}
											pVarResult.dispose();

											// Releasing the stream also frees the global memory,
											// because it was created with delete-on-release.
											IUnknown stream = new IUnknown(
													ppstm[0]);
											stream.Release();
										}
									};
									// Runs at once on the event thread rather than being queued.
									runnable.run();
								} else {
									// Without a registered listener the completion is ignored.
									if (htmlCompleteListener[0] != null) {
										varResult = event.arguments[1];
										url = varResult.getString();
										htmlCompleteListener[0]
												.handEvent(new CompleteEvent(
														url));
									}
								}
							} catch (Exception e) {
								// Errors are logged and swallowed so that event delivery
								// continues.
								Utils.Log("Error 3901 " + e.getMessage());
							}
						}
					});
		}
	}

	public void addHtmlCompleteListener(IHtmlCompleteListener iHtmlCompleteListener) {
		this.htmlCompleteListener[0] = iHtmlCompleteListener;
	}

	public void removeHtmlCompleteListener() {
		this.htmlCompleteListener[0] = null;
	}


	/**
	 * Once oleAutomation is null, refresh and setText throw, while Navigate only logs the error.
	 */
	public void dispose() {
		if (activated) {
			webControlSite.deactivateInPlaceClient ();
			activated = false;
		}
		if (oleAutomation != null)
			oleAutomation.dispose ();
		oleAutomation = null;
	}

	public void Navigate(String url) {
		try {
			html = null;

			// Looks up the Navigate method and its URL parameter; rgdispid[1] is passed as the
			// named-argument id.
			int[] rgdispid = oleAutomation
					.getIDsOfNames(new String[] { "Navigate", "URL" });
			int dispIdMember = rgdispid[0];
			Variant[] rgvarg = new Variant[1];
			rgvarg[0] = new Variant(url);
			int[] rgdispidNamedArgs = new int[1];
			rgdispidNamedArgs[0] = rgdispid[1];
			oleAutomation.invoke(dispIdMember, rgvarg, rgdispidNamedArgs);
		} catch (Exception e) {
			Utils.Log("Error 3902 " + e.getMessage());
		}
	}

	public void refresh() {
		int[] rgdispid = oleAutomation
				.getIDsOfNames(new String[] { "Refresh" });
		// Refresh is invoked with no arguments.
		oleAutomation.invoke(rgdispid[0]);
	}

	public void initialScriptEvent() {
	}

	/**
	 * Returns false for null html or a null invoke result and true only when Navigate returned
	 * VT_EMPTY. The HTML itself is loaded later, in the DocumentComplete handler.
	 */
	public boolean setText(String html) {
		if (html == null)
			return false;
		// Stored before navigating so that the about:blank completion handler finds it.
		this.html = html;
		int[] rgdispid = oleAutomation.getIDsOfNames(new String[] { "Navigate",
				"URL" });
		int dispIdMember = rgdispid[0];
		Variant[] rgvarg = new Variant[1];
		rgvarg[0] = new Variant(ABOUT_BLANK);
		int[] rgdispidNamedArgs = new int[1];
		rgdispidNamedArgs[0] = rgdispid[1];
		Variant pVarResult = oleAutomation.invoke(dispIdMember, rgvarg,
				rgdispidNamedArgs);
		// The argument variant is disposed once the call has returned.
		rgvarg[0].dispose();
		if (pVarResult == null)
			return false;
		boolean result = pVarResult.getType() == OLE.VT_EMPTY;
		pVarResult.dispose();
		return result;
	}
}
