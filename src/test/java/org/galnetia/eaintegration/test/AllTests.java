package org.galnetia.eaintegration.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/** The tests in the order they run inside one IDE; the plug-in's stop runs last. */
@RunWith(Suite.class)
@SuiteClasses({ PluginStartTest.class, OpenModelTest.class, OptionsTest.class, LicenceTest.class, ToolRestartTest.class,
		OpenInToolTest.class, BrowserEditorTest.class, WebEventTest.class, ViewCodeTest.class, GenerateCodeTest.class,
		RunProjectTest.class, ToolDialogsTest.class, VersionControlTest.class, RefreshTest.class, LinkProjectTest.class,
		SyncWithCodeTest.class, DefaultModelAtStartTest.class, PluginStopTest.class })
public class AllTests {
}
