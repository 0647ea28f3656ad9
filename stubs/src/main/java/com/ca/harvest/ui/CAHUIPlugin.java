/*
 * Stand-in for the Harvest workbench plug-in's activator, which can't be had. It serves the
 * plug-in's images from icons/ (blank placeholders here).
 */
package com.ca.harvest.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CAHUIPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ca.harvest.workbench";

	private static CAHUIPlugin s_plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		s_plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		s_plugin = null;
		super.stop(context);
	}

	public static CAHUIPlugin getDefault() {
		return s_plugin;
	}

	/**
	 * The path is relative to icons/, e.g. "small/project_16.png".
	 */
	public ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + path);
	}
}
