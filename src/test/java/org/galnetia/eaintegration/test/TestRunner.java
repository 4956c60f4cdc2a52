/*
 * Runs as an IDE startup hook only when the eaintegration.test property is true. It polls the UI
 * thread until a workbench window is active or two minutes pass, then runs AllTests or the classes
 * and methods named in eaintegration.tests. It prints each failure with its trace and a pass/fail
 * count, then halts the JVM.
 */
package org.galnetia.eaintegration.test;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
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
		// The code stays 1 unless the run completes with tests and no failures, so a throw
		// anywhere also ends with 1.
		int code = 1;
		try {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			long end = System.currentTimeMillis() + 120000;
			while (System.currentTimeMillis() < end) {
				final boolean[] up = new boolean[1];
				// A one-element array lets the lambda, which runs on the display thread, hand its
				// result back.
				display.syncExec(() -> up[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
				if (up[0]) break;
				Thread.sleep(500);
			}
			// -Deaintegration.tests=A,B#method runs only those test classes (of this package) or methods
			String only = System.getProperty("eaintegration.tests", "");
			Request request = Request.aClass(AllTests.class);
			if (!only.isEmpty()) {
				List<Request> requests = new ArrayList<>();
				for (String name : only.split(",")) {
					String[] parts = name.trim().split("#");
					// Names resolve in this class's package; for
					// RefreshTest#reloadKeepsExpandedNodesAndTheSelection, the part after # picks
					// out one method.
					Class<?> c = Class.forName(getClass().getPackageName() + "." + parts[0]);
					requests.add(parts.length > 1 ? Request.method(c, parts[1]) : Request.aClass(c));
				}
				// A custom Runner runs each chosen request in turn against the one notifier, so
				// all results add up in a single Result.
				request = Request.runner(new Runner() {
					public Description getDescription() { return Description.createSuiteDescription("chosen tests"); }
					public void run(RunNotifier notifier) { for (Request r : requests) r.getRunner().run(notifier); }
				});
			}
			Result result = new JUnitCore().run(request);
			for (Failure f : result.getFailures()) {
				System.out.println("FAILED " + f.getTestHeader() + ": " + f.getMessage());
				System.out.println(f.getTrace());
			}
			int failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
			// A run of zero tests also counts as a failure.
			code = failed == 0 && result.getRunCount() > 0 ? 0 : 1;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.out.flush();
		// halt ends the JVM at once without running shutdown hooks, so the IDE closes with this
		// exit code.
		Runtime.getRuntime().halt(code);
	}
}
