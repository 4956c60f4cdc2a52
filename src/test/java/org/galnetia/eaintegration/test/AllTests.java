package org.galnetia.eaintegration.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/** The tests in the order they run inside one IDE; the plug-in's stop runs last. */
@RunWith(Suite.class)
@SuiteClasses({ PluginStartTest.class, OpenModelTest.class, OptionsTest.class, LicenceTest.class, ToolRestartTest.class,
		OpenInToolTest.class, PluginStopTest.class })
public class AllTests {
}
