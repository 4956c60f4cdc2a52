/*
 * Extends the SWT OLE control site with an IDocHostUIHandler COM object that the hosted browser
 * can obtain from its host. createCOMInterfaces builds this object alongside the site's own
 * interfaces. QueryInterface hands out its address when that interface is requested, and
 * disposeCOMInterfaces frees it. Most handler methods return E_NOTIMPL; GetHostInfo writes flags
 * taken from SectionOleBrowser.info, and GetExternal delegates to the Application singleton.
 */
package org.galnetia.eaintegration.editor.internal;

import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.internal.ole.win32.COMObject;
import org.eclipse.swt.internal.ole.win32.GUID;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Composite;
import org.galnetia.eaintegration.Application;

class BrowserOleControlSite extends OleControlSite {
	
	COMObject iDocHostUIHandler;

	public BrowserOleControlSite(Composite parent, int style, String progId) {
		super(parent, style, progId);
	}
	
	@Override
	protected void createCOMInterfaces () {
		super.createCOMInterfaces ();
		// IDocHostUIHandler vtable: the IUnknown methods followed by the handler methods
		iDocHostUIHandler = new COMObject (new int[] {2,0,0,4,1,5,0,0,1,1,1,3,3,2,2,1,3,2}) {
			public int method0 (int[] args) {return QueryInterface (args [0], args [1]);}
			public int method1 (int[] args) {return AddRef ();}
			public int method2 (int[] args) {return Release ();}
			public int method3 (int[] args) {return ShowContextMenu (args [0], args [1], args [2], args [3]);}
			public int method4 (int[] args) {return GetHostInfo (args [0]);}
			public int method5 (int[] args) {return ShowUI (args [0], args [1], args [2], args [3], args [4]);}
			public int method6 (int[] args) {return HideUI ();}
			public int method7 (int[] args) {return UpdateUI ();}
			public int method8 (int[] args) {return EnableModeless (args [0]);}
			public int method9 (int[] args) {return OnDocWindowActivate (args [0]);}
			public int method10 (int[] args) {return OnFrameWindowActivate (args [0]);}
			public int method11 (int[] args) {return ResizeBorder (args [0], args [1], args [2]);}
			public int method12 (int[] args) {return TranslateAccelerator (args [0], args [1], args [2]);}
			public int method13 (int[] args) {return GetOptionKeyPath (args [0], args [1]);}
			public int method14 (int[] args) {return GetDropTarget (args [0], args [1]);}
			public int method15 (int[] args) {return GetExternal (args [0]);}
			public int method16 (int[] args) {return TranslateUrl (args [0], args [1], args [2]);}
			public int method17 (int[] args) {return FilterDataObject (args [0], args [1]);}
		};
	}

	/**
	 * Frees the base site's COM objects, then the handler COM object, whose field is nulled so a
	 * second call does not free it again.
	 */
	protected void disposeCOMInterfaces() {
		super.disposeCOMInterfaces();
		if (iDocHostUIHandler != null) {
			iDocHostUIHandler.dispose();
			iDocHostUIHandler = null;
		}
	}
	
	@Override
	protected int QueryInterface (int riid, int ppvObject) {
		// The base site answers first for the interfaces it knows. Only when it fails and both
		// pointers are non-zero is the requested GUID copied out of native memory and compared.
		int result = super.QueryInterface (riid, ppvObject);
		if (result == COM.S_OK) {
			return result;
		}
		if (riid == 0 || ppvObject == 0) {
			return COM.E_INVALIDARG;
		}
	
		GUID guid = new GUID ();
		COM.MoveMemory (guid, riid, GUID.sizeof);

		if (COM.IsEqualGUID (guid, COM.IIDIDocHostUIHandler)) {
			// The handler's native address is written as a 4-byte pointer into ppvObject. AddRef
			// then counts that returned reference, as a successful QueryInterface must.
			int [] pObject = new int []{iDocHostUIHandler.getAddress ()};
			COM.MoveMemory (ppvObject, pObject, 4);
			AddRef ();
			return COM.S_OK;
		}
	
		// For any other interface, the base site's answer is returned.
		return super.QueryInterface (riid, ppvObject);
	}
	
	@Override
	protected int Release () {
		return super.Release ();
	}
	
	private int Invoke (int dispIdMember, int riid, int lcid, int dwFlags, int pDispParams, int pVarResult, int pExcepInfo, int pArgErr) {
		if (pVarResult == 0 || dwFlags != COM.DISPATCH_PROPERTYGET) {
			if (pExcepInfo != 0) {
				COM.MoveMemory (pExcepInfo, new int[1], 4);
			}
			if (pArgErr != 0) {
				COM.MoveMemory (pArgErr, new int[1], 4);
			}
			return COM.DISP_E_MEMBERNOTFOUND;
		}
		Variant result = getSiteProperty (dispIdMember);
		if (result != null) {
			if (pVarResult != 0) {
				result.getString ();
			}
			return COM.S_OK;
		}
		// ambient property dispids
		switch (dispIdMember) {
			case -5502:
			case -5501:
			case -706:
			case -705:
			case -704:
			case -703:
			case -701:
				if (pVarResult != 0) {
					COM.MoveMemory (pVarResult, new int[1], 4);
				}
				if (pExcepInfo != 0) {
					COM.MoveMemory (pExcepInfo, new int[1], 4);
				}
				if (pArgErr != 0) {
					COM.MoveMemory (pArgErr, new int[1], 4);
				}
				return COM.E_NOTIMPL;
			case -714:
			case -712:
			case -711:
				if (pVarResult != 0) {
					COM.MoveMemory (pVarResult, new int[1], 4);
				}
				if (pExcepInfo != 0) {
					COM.MoveMemory (pExcepInfo, new int[1], 4);
				}
				if (pArgErr != 0) {
					COM.MoveMemory (pArgErr, new int[1], 4);
				}
				return COM.S_FALSE;
			default:
				if (pVarResult != 0) {
					COM.MoveMemory (pVarResult, new int[1], 4);
				}
				if (pExcepInfo != 0) {
					COM.MoveMemory (pExcepInfo, new int[1], 4);
				}
				if (pArgErr != 0) {
					COM.MoveMemory (pArgErr, new int[1], 4);
				}
				return COM.DISP_E_MEMBERNOTFOUND;
		}
	}	
	
	/**
	 * These handler callbacks return E_NOTIMPL, telling the browser that the host does not
	 * implement them.
	 */
	protected int EnableModeless (int fEnable) {
		return COM.E_NOTIMPL;
	}

	protected int FilterDataObject (int pDO, int ppDORet) {
		return COM.E_NOTIMPL;
	}
	
	protected int GetDropTarget (int pDropTarget, int ppDropTarget) {
		return COM.E_NOTIMPL;
	}
	
	protected int GetExternal (int ppDispatch) {
		// The out-pointer is handed to the Application singleton to fill, and S_OK is returned
		// whatever it writes.
		Application app = Application.getInstance();
		app.getExternal(ppDispatch);
		return COM.S_OK;
	}
	
	protected int GetHostInfo (int pInfo) {
		// writes the DOCHOSTUIINFO flags field
		OS.MoveMemory(pInfo + 4, new int[]{SectionOleBrowser.info}, 4);
		return COM.S_OK;
	}
	
	protected int GetOptionKeyPath (int pchKey, int dw) {
		return COM.E_NOTIMPL;
	}
	
	protected int HideUI () {
		return COM.E_NOTIMPL;
	}
	
	protected int OnDocWindowActivate (int fActivate) {
		return COM.E_NOTIMPL;
	}
	
	protected int OnFrameWindowActivate (int fActivate) {
		return COM.E_NOTIMPL;
	}

	protected int ResizeBorder (int prcBorder, int pUIWindow, int fFrameWindow) {
		return COM.E_NOTIMPL;
	}
	
	protected int ShowContextMenu (int dwID, int ppt, int pcmdtReserved, int pdispReserved) {
		return COM.E_NOTIMPL;
	}
	
	protected int ShowUI (int dwID, int pActiveObject, int pCommandTarget, int pFrame, int pDoc) {
		return COM.E_NOTIMPL;
	}
	
	protected int TranslateAccelerator (int lpMsg, int pguidCmdGroup, int nCmdID) {
		return COM.E_NOTIMPL;
	}
	
	protected int TranslateUrl (int dwTranslate, int pchURLIn, int ppchURLOut) {
		return COM.E_NOTIMPL;
	}
	
	protected int UpdateUI () {
		return COM.E_NOTIMPL;
	}
	
	interface idispatch {
		
		int QueryInterface();
		void AddRe();
		void Release();
		void GetTypeInfoCount();
		void GetTypeInfo();
		void GetIDsOfNames();
		void Invoke();
	}	
}
