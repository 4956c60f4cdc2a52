package org.galnetia.eaintegration.test;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.galnetia.eaintegration.EclipsePlugin;

import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

/**
 * Helpers for tests that run inside the IDE on a non-UI thread: UI access, waiting, and answering
 * SWT shells and the native GTK dialogs (MessageBox, FileDialog) the way a user would.
 */
public abstract class IdeTest {
	public static final int YES = -8, NO = -9, OK = -5, CANCEL = -6, ACCEPT = -3;
	private static final NativeLibrary GTK = NativeLibrary.getInstance("libgtk-3.so.0");

	public interface Block { void run() throws Exception; }

	protected static Display display() {
		return Display.getDefault();
	}

	protected static void ui(Block block) {
		get(() -> { block.run(); return null; });
	}

	protected static <T> T get(Callable<T> callable) {
		Object[] result = new Object[2];
		display().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] instanceof Error) throw (Error) result[1];
		if (result[1] != null) throw new RuntimeException((Throwable) result[1]);
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	/** Runs on the UI thread without waiting: for actions that open a modal dialog. */
	protected static void later(Runnable runnable) {
		display().asyncExec(runnable);
	}

	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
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

	protected static Shell waitShell(String title) {
		Shell[] found = new Shell[1];
		waitUntil("shell " + title, () -> (found[0] = get(() -> {
			for (Shell s : display().getShells())
				if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) return s;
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
			if ((b.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) b.setSelection(!b.getSelection() || (b.getStyle() & SWT.RADIO) != 0);
			b.notifyListeners(SWT.Selection, null);
		});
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

	/** Waits for a native message dialog, answers it with the GTK response id and returns its text. */
	protected static String answerMessage(int response) {
		return answerNative("GtkMessageDialog", null, response);
	}

	/** Waits for a native file dialog, sets the file name and accepts it. */
	protected static void answerFileDialog(String path) {
		answerNative("GtkFileChooserDialog", path, ACCEPT);
	}

	private static String answerNative(String type, String path, int response) {
		String[] text = new String[1];
		waitUntil(type, () -> {
			Object[] done = new Object[1];
			display().syncExec(() -> {
				Pointer list = fn("gtk_window_list_toplevels").invokePointer(new Object[0]);
				for (Pointer l = list; l != null; l = l.getPointer(Native_PTR)) {
					Pointer w = l.getPointer(0);
					String name = fn("g_type_name").invokeString(new Object[] { w.getPointer(0).getPointer(0) }, false);
					if (!type.equals(name) || fn("gtk_widget_get_visible").invokeInt(new Object[] { w }) == 0) continue;
					if (path != null) {
						fn("gtk_file_chooser_set_filename").invokeInt(new Object[] { w, path });
					} else {
						PointerByReference ref = new PointerByReference();
						fn("g_object_get").invokeVoid(new Object[] { w, "text", ref, null });
						text[0] = ref.getValue() == null ? "" : ref.getValue().getString(0);
					}
					fn("gtk_dialog_response").invokeVoid(new Object[] { w, response });
					done[0] = w;
					break;
				}
				fn("g_list_free").invokeVoid(new Object[] { list });
			});
			return done[0] != null;
		});
		return text[0];
	}

	private static final long Native_PTR = com.sun.jna.Native.POINTER_SIZE;

	private static Function fn(String name) {
		return GTK.getFunction(name);
	}
}
