package org.galnetia.eaintegration.test;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.utilities.Resources;
import org.galnetia.eaintegration.views.EAModelTreeViewer;
import org.galnetia.eaintegration.views.ModelTreeViewPart;
import org.galnetia.eaintegration.views.PopupMenu;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;

import com.sun.jna.Callback;
import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

/**
 * Helpers for tests that run inside the IDE on a non-UI thread: UI access, waiting, and answering
 * SWT shells and the native GTK dialogs (MessageBox, FileDialog) the way a user would.
 */
public abstract class IdeTest {
	/** SWT's message boxes answer with SWT's ids, the file chooser with GTK's accept and cancel. */
	public static final int YES = SWT.YES, NO = SWT.NO, OK = SWT.OK, CANCEL = SWT.CANCEL, ACCEPT = -3;
	private static final NativeLibrary GTK = NativeLibrary.getInstance("libgtk-3.so.0");

	public interface Block { void run() throws Exception; }

	protected static Display display() {
		return Display.getDefault();
	}

	protected static void ui(Block block) {
		get(() -> { block.run(); return null; });
	}

	/**
	 * Runs on the UI thread and returns the result. It goes through a GLib idle callback, so it also
	 * runs while a native dialog (MessageBox, FileDialog) holds the UI thread in its own loop.
	 */
	protected static <T> T get(Callable<T> callable) {
		Object[] result = new Object[2];
		CountDownLatch done = new CountDownLatch(1);
		SourceFunc call = data -> {
			try {
				result[0] = callable.call();
			} catch (Throwable t) {
				result[1] = t;
			}
			done.countDown();
			return 0;
		};
		if (display().getThread() == Thread.currentThread()) call.invoke(null);
		else fn("g_idle_add").invokeInt(new Object[] { call, null });
		try {
			if (!done.await(180, TimeUnit.SECONDS)) fail("the UI thread did not answer");
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (result[1] instanceof Error) throw (Error) result[1];
		if (result[1] != null) throw new RuntimeException((Throwable) result[1]);
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	/**
	 * Runs on the UI thread without waiting: for actions that open a modal dialog. Run from a timer,
	 * since a native dialog opened inside SWT's idle handler would hold back every later runnable.
	 */
	protected static void later(Runnable runnable) {
		display().asyncExec(() -> display().timerExec(0, runnable));
	}

	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) return;
			sleep(200);
		}
		fail("timed out waiting for " + what);
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Leaves the licence state as a passed check does (valid build, licensed user). */
	protected static void passLicenceCheck() {
		EclipsePlugin.ea_version = 1;
		EclipsePlugin.ea_user = 2;
	}

	/** The visible shell whose title starts with the text. */
	protected static Shell waitShell(String title) {
		Shell[] found = new Shell[1];
		waitUntil("shell " + title, () -> (found[0] = get(() -> {
			for (Shell s : display().getShells())
				if (!s.isDisposed() && s.isVisible() && s.getText().startsWith(title)) return s;
			return null;
		})) != null);
		return found[0];
	}

	protected static Button button(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText())) return (Button) c;
			if (c instanceof Composite) {
				Button b = button((Composite) c, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Selects (radio/check) or presses (push) the button with that text, as a click would. */
	protected static void click(Shell shell, String text) {
		later(() -> {
			Button b = button(shell, text);
			if ((b.getStyle() & SWT.RADIO) != 0)
				for (Control c : b.getParent().getChildren())
					if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0) ((Button) c).setSelection(c == b);
			if ((b.getStyle() & SWT.CHECK) != 0) b.setSelection(!b.getSelection());
			b.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** A fresh copy of a model file of the test data (src/test/resources/models). */
	protected static File copyModel(String name) throws IOException {
		File file = File.createTempFile(name, ".eap");
		try (InputStream in = IdeTest.class.getResourceAsStream("/models/" + name + ".xml")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/** Opens the model file as a user does: the plug-in's menu, then "Open an Existing Model". */
	protected static void openModel(File model) {
		passLicenceCheck();
		TreeObject before = firstModelNode();
		chooseModel(model);
		waitLoaded(before);
	}

	/** The plug-in's menu "Open Model...", "Open an Existing Model" and the file, without waiting. */
	protected static void chooseModel(File model) {
		runMenu("&Open Model...");
		Shell dialog = waitShell("Open an UML Model");
		click(dialog, "Open an Existing Model");
		click(dialog, "OK");
		answerFileDialog(model.getPath());
	}

	protected static ModelTreeViewPart view() {
		return get(() -> Launcher.getModelTreeViewPart());
	}

	protected static EAModelTreeViewer viewer() {
		return view().getTreeViewer();
	}

	/** The first node of the tree that holds a model item (not a placeholder), or null. */
	protected static TreeObject firstModelNode() {
		return get(() -> {
			if (view() == null || viewer() == null || viewer().getTreeRoot() == null) return null;
			TreeObject first = TreeUtils.getFistModelItem(viewer().getTreeRoot());
			return first != null && first.getModelItem().getNodeID() > 0 ? first : null;
		});
	}

	protected static void waitLoaded() {
		waitLoaded(null);
	}

	/** Waits until the tree holds a model loaded after the tree showed the node before. */
	protected static void waitLoaded(TreeObject before) {
		waitUntil("the model tree", () -> {
			TreeObject first = firstModelNode();
			return first != null && first != before && !viewer().inProcessOfLoading;
		});
	}

	/** The tree node of that name, or null. */
	protected static TreeObject node(String name) {
		return get(() -> find(viewer().getTreeRoot(), name));
	}

	private static TreeObject find(TreeObject node, String name) {
		if (name.equals(node.getModelItem().getName())) return node;
		if (node instanceof TreeParent)
			for (TreeObject child : ((TreeParent) node).getChildren()) {
				TreeObject found = find(child, name);
				if (found != null) return found;
			}
		return null;
	}

	/** The names of the node's children as the tree shows them. */
	protected static String children(String name) {
		return get(() -> {
			StringBuilder sb = new StringBuilder();
			TreeObject node = find(viewer().getTreeRoot(), name);
			if (node instanceof TreeParent)
				for (TreeObject child : ((TreeParent) node).getChildren()) sb.append(child.getModelItem().getName()).append(' ');
			return sb.toString().trim();
		});
	}

	/** Selects the node in the tree, as a click does. */
	protected static void select(String name) {
		TreeObject node = node(name);
		ui(() -> viewer().setSelection(new StructuredSelection(node), true));
	}

	/**
	 * Right-clicks the node as a user does and returns the popup menu's items by their text (without
	 * '&'; items of a submenu as "Parent/Item"). The menu is closed again.
	 */
	protected static Map<String, MenuItem> contextMenu(String name) {
		select(name);
		return get(() -> {
			Event e = new Event();
			e.button = 3;
			viewer().getTree().notifyListeners(SWT.MouseUp, e);
			Field field = ModelTreeViewPart.class.getDeclaredField("popUpMenuObject");
			field.setAccessible(true);
			Menu menu = ((PopupMenu) field.get(view())).getPopUpMenu();
			Map<String, MenuItem> items = new LinkedHashMap<>();
			for (Menu m : new Menu[] { menu }) if (m != null) collect(m, "", items);
			return items;
		});
	}

	private static void collect(Menu menu, String prefix, Map<String, MenuItem> items) {
		menu.setVisible(false);
		for (MenuItem item : menu.getItems()) {
			if ((item.getStyle() & SWT.SEPARATOR) != 0) continue;
			String text = prefix + item.getText().replace("&", "");
			items.put(text, item);
			if (item.getMenu() != null) collect(item.getMenu(), text + "/", items);
		}
	}

	/** The popup menu text of a menu key (Information.POPUP_MENU_ITEMS, texts from Resources). */
	protected static String menuText(String key) {
		for (int i = 0; i < Information.POPUP_MENU_ITEMS.length; i++)
			if (key.equals(Information.POPUP_MENU_ITEMS[i][4])) return Resources.POPUP_MENU_ITEMS_TEXT[i].replace("&", "");
		return null;
	}

	/** Right-clicks the node and chooses the item; returns at once (the command may open dialogs). */
	protected static void runContextMenu(String name, String text) {
		MenuItem item = contextMenu(name).get(text);
		if (item == null) fail("no menu item " + text + " on " + name + ": " + contextMenu(name).keySet());
		later(() -> item.notifyListeners(SWT.Selection, new Event()));
	}

	/** The item of the plug-in's menu in the workbench window's menu bar, as a user opens it. */
	protected static MenuItem menuItem(String text) {
		return get(() -> {
			for (MenuItem top : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems()) {
				if (!"EA &Integration".equals(top.getText())) continue;
				top.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem item : top.getMenu().getItems())
					if (text.equals(item.getText())) return item;
			}
			return null;
		});
	}

	/** Chooses the item of the plug-in's menu; returns at once (the action may open dialogs). */
	protected static void runMenu(String text) {
		MenuItem item = menuItem(text);
		later(() -> item.notifyListeners(SWT.Selection, new Event()));
	}

	/** Waits for a native message dialog, answers it with a button (YES, NO, OK, CANCEL) and returns its message. */
	protected static String answerMessage(int response) {
		return answerNative("GtkMessageDialog", null, response);
	}

	/** Waits for a native file dialog, sets the file name and accepts it. */
	protected static void answerFileDialog(String path) {
		answerNative("GtkFileChooserDialog", path, ACCEPT);
	}

	protected static void cancelFileDialog() {
		answerNative("GtkFileChooserDialog", null, -6);
	}

	/** A GLib idle callback: it runs on the UI thread also inside a native dialog's own loop. */
	public interface SourceFunc extends Callback {
		int invoke(Pointer data);
	}

	private static String answerNative(String type, String path, int response) {
		String[] text = new String[1];
		boolean[] answered = new boolean[1];
		waitUntil(type, () -> get(() -> {
			Pointer dialog = null;
			Pointer list = fn("gtk_window_list_toplevels").invokePointer(new Object[0]);
			for (Pointer l = list; l != null; l = l.getPointer(Native_PTR)) {
				Pointer w = l.getPointer(0);
				String name = fn("g_type_name").invokeString(new Object[] { w.getPointer(0).getPointer(0) }, false);
				if (type.equals(name) && fn("gtk_widget_get_visible").invokeInt(new Object[] { w }) != 0) dialog = w;
			}
			fn("g_list_free").invokeVoid(new Object[] { list });
			if (dialog == null) return answered[0];
			// a file chooser takes the name once its folder is read: repeated until it closes
			if (path != null && new File(path).exists()) {
				fn("gtk_file_chooser_set_filename").invokeInt(new Object[] { dialog, path });
			} else if (path != null) { // a new file: its folder and name
				fn("gtk_file_chooser_set_current_folder").invokeInt(new Object[] { dialog, new File(path).getParent() });
				fn("gtk_file_chooser_set_current_name").invokeVoid(new Object[] { dialog, new File(path).getName() });
			} else if (type.equals("GtkMessageDialog")) {
				// a MessageBox with a title shows the title as its text and the message as secondary text
				PointerByReference ref = new PointerByReference(), secondary = new PointerByReference();
				fn("g_object_get").invokeVoid(new Object[] { dialog, "text", ref, "secondary-text", secondary, null });
				Pointer message = secondary.getValue() != null ? secondary.getValue() : ref.getValue();
				text[0] = message == null ? "" : message.getString(0);
			}
			fn("gtk_dialog_response").invokeVoid(new Object[] { dialog, response });
			answered[0] = true;
			return false;
		}));
		return text[0];
	}

	private static final long Native_PTR = com.sun.jna.Native.POINTER_SIZE;

	private static Function fn(String name) {
		return GTK.getFunction(name);
	}
}
