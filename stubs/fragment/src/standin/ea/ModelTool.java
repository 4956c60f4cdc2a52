/*
 * Stand-in for the external modelling tool ("EA") and its native bridge on Linux: the JNI library
 * built from stubs/native/SSEclipse.c forwards each native method of
 * org.galnetia.eaintegration.Application to the static method of the same name here, with the
 * Application object first. The tool runs in the same JVM: a local web server (Server), the open
 * model (Model) and plain SWT shells as its windows. It never waits for the UI thread, since the
 * plug-in calls it from there.
 */
package standin.ea;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public class ModelTool {
	static Model model;
	static boolean offline;
	private static Server server;
	private static Object app;
	private static int windowCount;
	/** Open windows: handle to node id, in opening order. */
	private static final Map<Integer, Integer> windows = new LinkedHashMap<Integer, Integer>();
	private static final Map<Integer, Shell> shells = new HashMap<Integer, Shell>();

	/** The licence always refuses. */
	public static synchronized int CheckLicence(Object application) {
		return 0;
	}

	/** Starts the tool's web server and answers its port, -1 if it can't start. */
	public static synchronized int CreateArchitect(Object application) {
		app = application;
		try {
			if (server == null || !server.running())
				server = new Server();
			return server.port();
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int CloseArchitect(Object application) {
		if (server != null)
			server.stop();
		server = null;
		return 0;
	}

	/** The tool's build; a test may install an older one. */
	public static volatile int build = 1000;

	public static synchronized int GetBuildNumber(Object application) {
		return build;
	}


	/** System property "eaintegration.data", else the folder .eaintegration in the user's home. */
	public static synchronized String GetDataPath(Object application) {
		String path = System.getProperty("eaintegration.data");
		return path != null ? path : System.getProperty("user.home") + File.separator + ".eaintegration";
	}

	public static synchronized boolean CreateModel(Object application, String path, long ownerWindow) {
		try {
			Model.create(new File(path), new File(path).getName().replaceAll("\\.[^.]*$", ""));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Writes the file of a repository connection; it opens like a model. */
	public static synchronized boolean ConnectServer(Object application, String path, long ownerWindow) {
		try {
			Model.create(new File(path), "Repository");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static synchronized int GetExternal(Object application, int ppdispatch) {
		app = application;
		return 0;
	}

	public static synchronized void BringToFront(Object application, int handle) {
		bringWindowToTop(handle);
	}

	/**
	 * Repository.VSCCOpenFile opens a model ("" or the error), VCManager reports the version
	 * control state, SecManager.HasPermission grants everything.
	 */
	public static synchronized String CustomCommand(Object application, String cls, String cmd, String parameters) {
		Map<String, String> p = Server.params(parameters);
		if (cmd.equals("VSCCOpenFile")) {
			try {
				model = new Model(new File(p.get("FilePath")));
				return "";
			} catch (Exception e) {
				model = null;
				return "Cannot open the model " + p.get("FilePath") + ": " + e.getMessage();
			}
		}
		if (cls.equals("SecManager") || cmd.equals("IsPrivateModel"))
			return "TRUE";
		if (cmd.equals("IsVCOffline"))
			return offline ? "TRUE" : "FALSE";
		try {
			if (model != null && cmd.equals("ModelUsesVC"))
				return model.all().stream().anyMatch(e -> e.hasAttribute("VC")) ? "TRUE" : "FALSE";
			if (model != null && cmd.equals("GetPackageVCStatus")) {
				Element e = model.find(p.get("PkgID"));
				String s = e == null ? "" : e.getAttribute("VC");
				return s.isEmpty() ? "csUncontrolled" : s.equals("out") ? (offline ? "csOfflineIGotIt" : "csIGotIt")
						: (offline ? "csOfflineIAintGotIt" : "csCheckedIn");
			}
		} catch (Exception e) {
			return e.getMessage();
		}
		return "";
	}

	/** 1 while the web server runs, 0 after it stopped or crashed. */
	public static synchronized int IsRunning(Object application) {
		return server != null && server.running() ? 1 : 0;
	}

	public static synchronized String GetConnectionString(Object application) {
		return model == null ? "" : model.file.getPath();
	}

	public static synchronized int CloseProject(Object application) {
		model = null;
		return 0;
	}

	/** Licence key entry: opens the tool's licence window, which takes no key. */
	public static synchronized void TempDebug(Object application, int hwnd) {
		licenceWindow();
	}

	/** The tool's licence window, titled "Licence Key": this copy holds none and takes none. */
	static void licenceWindow() {
		Display.getDefault().asyncExec(() -> {
			Shell shell = new Shell(Display.getCurrent());
			shell.setText("Licence Key");
			shell.setLayout(new FillLayout());
			new Label(shell, SWT.NONE).setText("This copy holds no licence key and takes none.");
			shell.setSize(400, 120);
			shell.open();
		});
	}

	/** Ends the tool as a crash would: the server stops and the model is closed. */
	public static synchronized void crash() {
		if (server != null)
			server.stop();
		model = null;
	}

	/** Renames a node of the open model, as a user of the tool would; false if there is none. */
	public static synchronized boolean renameNode(int nodeId, String name) {
		try {
			Element e = model == null ? null : model.find(Integer.toString(nodeId));
			if (e == null)
				return false;
			e.setAttribute("Name", name);
			model.save();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Opens the node in a window of the tool (one per node) and answers its handle. */
	static synchronized int openWindow(Element node) {
		int id = Model.id(node);
		for (Map.Entry<Integer, Integer> w : windows.entrySet())
			if (w.getValue() == id) {
				bringWindowToTop(w.getKey());
				return w.getKey();
			}
		int hwnd = 0x1000 + ++windowCount;
		windows.put(hwnd, id);
		String name = node.getAttribute("Name"), text = Model.TYPES[Model.type(node)] + ": " + name;
		Display.getDefault().asyncExec(() -> {
			if (!isWindowVisible(hwnd))
				return;
			Shell shell = new Shell(Display.getCurrent());
			shell.setText(name);
			shell.setLayout(new FillLayout());
			new Label(shell, SWT.NONE).setText(text);
			shell.setSize(400, 200);
			shell.addDisposeListener(e -> {
				synchronized (ModelTool.class) {
					windows.remove(hwnd);
					shells.remove(hwnd);
				}
			});
			synchronized (ModelTool.class) {
				shells.put(hwnd, shell);
			}
			shell.open();
		});
		return hwnd;
	}

	/** The window opened last that is still open, 0 if none. */
	static synchronized int lastWindow() {
		int last = 0;
		for (int hwnd : windows.keySet())
			last = hwnd;
		return last;
	}

	public static synchronized boolean isWindowVisible(int hwnd) {
		return windows.containsKey(hwnd);
	}

	public static synchronized void bringWindowToTop(int hwnd) {
		Shell shell = shells.get(hwnd);
		if (shell != null)
			shell.getDisplay().asyncExec(() -> {
				if (!shell.isDisposed())
					shell.forceActive();
			});
	}

	/** Closes the window as its user would. */
	public static synchronized void closeWindow(int hwnd) {
		windows.remove(hwnd);
		Shell shell = shells.remove(hwnd);
		if (shell != null)
			shell.getDisplay().asyncExec(() -> {
				if (!shell.isDisposed())
					shell.dispose();
			});
	}

	/**
	 * Called by the page script (window.external in the tool's pages): runs Application.WebEvent
	 * on the UI thread.
	 */
	public static void webEvent(long code, String p1, String p2, String p3) {
		Object application;
		synchronized (ModelTool.class) {
			application = app;
		}
		if (application == null)
			return;
		Display.getDefault().asyncExec(() -> {
			try {
				application.getClass().getMethod("WebEvent", long.class, String.class, String.class, String.class)
						.invoke(null, code, p1, p2, p3);
			} catch (Exception e) {
				System.err.println("Modelling tool stand-in: WebEvent failed: " + e);
			}
		});
	}
}
