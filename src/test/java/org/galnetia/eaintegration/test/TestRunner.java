package org.galnetia.eaintegration.test;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests inside the IDE once the workbench is up (only with -Deaintegration.test=true),
 * prints "N passed, N failed" and ends the IDE with a non-zero code when a test fails.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		if (!Boolean.getBoolean("eaintegration.test")) {
			return;
		}
		int code = 1;
		try {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			long end = System.currentTimeMillis() + 120000;
			while (System.currentTimeMillis() < end) {
				final boolean[] up = new boolean[1];
				display.syncExec(() -> up[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
				if (up[0]) break;
				Thread.sleep(500);
			}
			// -Deaintegration.tests=A,B runs only those test classes (of this package)
			String only = System.getProperty("eaintegration.tests", "");
			Class<?>[] classes = { AllTests.class };
			if (!only.isEmpty()) {
				String[] names = only.split(",");
				classes = new Class<?>[names.length];
				for (int i = 0; i < names.length; i++) classes[i] = Class.forName(getClass().getPackageName() + "." + names[i].trim());
			}
			Result result = new JUnitCore().run(classes);
			for (Failure f : result.getFailures()) {
				System.out.println("FAILED " + f.getTestHeader() + ": " + f.getMessage());
				System.out.println(f.getTrace());
			}
			int failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
			code = failed == 0 && result.getRunCount() > 0 ? 0 : 1;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.out.flush();
		Runtime.getRuntime().halt(code);
	}
}
