/*
 * Stand-in for Windows SWT's org.eclipse.swt.ole.win32.OleControlSite on Linux: the site of the
 * "Shell.Explorer" control hands the rendering to SWT's own Browser, fires DocumentComplete when a
 * page completes, keeps the site properties, and connects window.external through the plug-in's
 * IDocHostUIHandler.
 */
package org.eclipse.swt.ole.win32;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.internal.ole.win32.COMObject;
import org.eclipse.swt.internal.ole.win32.GUID;
import org.eclipse.swt.internal.ole.win32.IDispatch;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import standin.ea.ModelTool;

public class OleControlSite extends Composite {
	static final int DocumentComplete = 259;

	final Browser browser;
	/** The control's document: its IPersistStreamInit (itself) loads a stream into the browser. */
	final COMObject document;
	final Map<Integer, Variant> siteProperties = new HashMap<>();
	final Map<Integer, List<OleListener>> eventListeners = new HashMap<>();
	int refCount;

	public OleControlSite(Composite parent, int style, String progId) {
		// SWT.EMBEDDED would make a GTK socket for a foreign window; the browser is a plain child
		super(parent, style & ~SWT.EMBEDDED);
		createCOMInterfaces();
		setLayout(new FillLayout());
		browser = new Browser(this, SWT.NONE);
		// shown by the in-place activation (doVerb)
		browser.setVisible(false);
		browser.addProgressListener(ProgressListener.completedAdapter(e -> documentComplete()));
		document = new COMObject(new int[] {2, 0, 0, 1, 0, 1, 2, 1, 0}) {
			@Override
			public int method0(int[] args) {
				GUID guid = new GUID();
				COM.MoveMemory(guid, args[0], GUID.sizeof);
				if (!COM.IsEqualGUID(guid, COM.IIDIPersistStreamInit)) return COM.E_NOINTERFACE;
				OS.MoveMemory(args[1], new int[] {getAddress()}, 4);
				return COM.S_OK;
			}
			// AddRef and Release: the document lives as long as the site
			@Override
			public int method1(int[] args) {
				return 1;
			}
			@Override
			public int method2(int[] args) {
				return 1;
			}
			@Override
			public int method5(int[] args) {
				return load(args[0]);
			}
			// InitNew: Load replaces the whole page anyway
			@Override
			public int method8(int[] args) {
				return COM.S_OK;
			}
		};
		addDisposeListener(e -> {
			disposeCOMInterfaces();
			document.dispose();
		});
		connectExternal();
	}

	/** IPersistStreamInit::Load: reads the stream (IStream::Read) to its end and shows the UTF-8 text. */
	int load(int pStm) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int[] count = new int[1];
		int pv = OS.GlobalAlloc(0, chunk.length), pcbRead = OS.GlobalAlloc(0, 4);
		do {
			COM.VtblCall(3, pStm, pv, chunk.length, pcbRead);
			OS.MoveMemory(count, pcbRead, 4);
			OS.MoveMemory(chunk, pv, count[0]);
			text.write(chunk, 0, count[0]);
		} while (count[0] > 0);
		OS.GlobalFree(pv);
		OS.GlobalFree(pcbRead);
		String html = text.toString(StandardCharsets.UTF_8);
		browser.setText(html.startsWith("\uFEFF") ? html.substring(1) : html);
		return COM.S_OK;
	}

	/** Asks the IDocHostUIHandler got through QueryInterface for GetExternal; on S_OK the pages get eaWebEvent. */
	void connectExternal() {
		int riid = OS.GlobalAlloc(0, GUID.sizeof), ppvObject = OS.GlobalAlloc(0, 4), ppDispatch = OS.GlobalAlloc(0, 4);
		COM.MoveMemory(riid, COM.IIDIDocHostUIHandler, GUID.sizeof);
		if (QueryInterface(riid, ppvObject) == COM.S_OK) {
			int[] handler = new int[1];
			OS.MoveMemory(handler, ppvObject, 4);
			if (COM.VtblCall(15, handler[0], ppDispatch) == COM.S_OK) {
				new BrowserFunction(browser, "eaWebEvent") {
					@Override
					public Object function(Object[] arguments) {
						ModelTool.webEvent(((Number) arguments[0]).longValue(), (String) arguments[1], (String) arguments[2], (String) arguments[3]);
						return null;
					}
				};
			}
			COM.VtblCall(2, handler[0]);
		}
		OS.GlobalFree(riid);
		OS.GlobalFree(ppvObject);
		OS.GlobalFree(ppDispatch);
	}

	/** arguments[0]: the IDispatch of the completed document; arguments[1]: its URL. */
	void documentComplete() {
		OleEvent event = new OleEvent();
		event.type = DocumentComplete;
		event.widget = this;
		event.arguments = new Variant[] {new Variant(new IDispatch(document.getAddress())), new Variant(browser.getUrl())};
		for (OleListener listener : eventListeners.getOrDefault(DocumentComplete, List.of())) listener.handleEvent(event);
	}

	/** A javascript: URL runs as script in the current page, as it does in the control. */
	void navigate(String url) {
		if (url.startsWith("javascript:")) browser.execute(url.substring("javascript:".length()));
		else browser.setUrl(url);
	}

	public void addEventListener(int eventID, OleListener listener) {
		eventListeners.computeIfAbsent(eventID, id -> new ArrayList<>()).add(listener);
	}

	public void setSiteProperty(int dispId, Variant value) {
		siteProperties.put(dispId, value);
	}

	public Variant getSiteProperty(int dispId) {
		return siteProperties.get(dispId);
	}

	/** The verb the plug-in uses, in-place activation, shows the control in the site. */
	public int doVerb(int verb) {
		browser.setVisible(true);
		layout();
		return OLE.S_OK;
	}

	/** Also called while the editor closes, when the browser may be disposed already. */
	public void deactivateInPlaceClient() {
		if (!browser.isDisposed()) browser.setVisible(false);
	}

	protected void createCOMInterfaces() {
	}

	protected void disposeCOMInterfaces() {
	}

	/** The site itself answers no interface here; subclasses add theirs. */
	protected int QueryInterface(int riid, int ppvObject) {
		return COM.E_NOINTERFACE;
	}

	protected int AddRef() {
		return ++refCount;
	}

	protected int Release() {
		return --refCount;
	}
}
