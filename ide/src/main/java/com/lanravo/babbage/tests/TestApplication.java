/*
 * Runs this bundle's JUnit 5 tests inside a live IDE workbench. start registers this object as the
 * workbench's test harness, creates the IDE workbench application from its extension and starts
 * it. The workbench calls runTests once its UI is ready, and the summary left in m_summary sets
 * the exit code after the workbench returns. runJUnit finds the bundle's *Test.class entries,
 * loads them through the bundle and runs them on the Jupiter engine alone.
 */
package com.lanravo.babbage.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the real IDE workbench; once its window is up, runs every *Test class of this bundle in
 * the UI thread with JUnit, prints "N passed, N failed, N skipped" and closes the workbench. The
 * exit code is 0 only when tests ran and none failed.
 */
public class TestApplication implements IApplication, ITestHarness {
	private TestableObject m_testable;
	private TestExecutionSummary m_summary;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The harness must be set before the workbench starts, because the workbench gets it from
		// the testable object to run the tests.
		m_testable = PlatformUI.getTestableObject();
		m_testable.setTestHarness(this);
		IApplication workbench = null;
		// Each configuration element's first run child names the class to create. With more than
		// one element, the last one wins.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench").getConfigurationElements()) {
			workbench = (IApplication) e.getChildren("run")[0].createExecutableExtension("class");
		}
		// start returns only when the workbench closes, so m_summary is read after the tests have
		// run.
		workbench.start(context);
		// A missing summary or zero tests found counts as failure. For example, 12 found and 0
		// failed gives EXIT_OK, while 0 found gives 1.
		boolean passed = m_summary != null && m_summary.getTestsFoundCount() > 0 && m_summary.getTotalFailureCount() == 0;
		return passed ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void stop() {
	}

	@Override
	public void runTests() {
		m_testable.testingStarting();
		// runTest executes the runnable on the UI thread, where the widget-driving tests must run.
		m_testable.runTest(() -> m_summary = runJUnit());
		m_testable.testingFinished();
	}

	private TestExecutionSummary runJUnit() {
		List<DiscoverySelector> selectors = new ArrayList<DiscoverySelector>();
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		try {
			Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
			while (entries.hasMoreElements()) {
				// The entry "/com/lanravo/babbage/tests/LicenceTest.class" becomes
				// "com.lanravo.babbage.tests.LicenceTest": the leading slash is dropped, the
				// suffix is removed and the slashes become dots.
				String name = entries.nextElement().getPath().substring(1).replace(".class", "").replace('/', '.');
				selectors.add(selectClass(bundle.loadClass(name)));
			}
		}
		catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// With every auto-registration off, only the Jupiter engine given here runs, and no
		// engines or listeners found on the class path are added.
		Launcher launcher = LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.enableTestExecutionListenerAutoRegistration(false).enablePostDiscoveryFilterAutoRegistration(false)
				.enableLauncherDiscoveryListenerAutoRegistration(false).enableLauncherSessionListenerAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build());
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener);
		TestExecutionSummary summary = listener.getSummary();
		// Each failure is printed with at most 20 stack trace lines.
		summary.printFailuresTo(new java.io.PrintWriter(System.out, true), 20);
		System.out.println();
		System.out.println(summary.getTestsSucceededCount() + " passed, " + summary.getTotalFailureCount() + " failed, " + summary.getTestsSkippedCount() + " skipped");
		return summary;
	}
}
