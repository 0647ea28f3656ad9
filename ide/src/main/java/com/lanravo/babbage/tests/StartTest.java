/*
 * Checks that the plug-in's activator is running and that its human names map ENVIRONMENTNAME to
 * "Project Name". It also checks that each public field named ICON_ or DECORATOR_ holds an image
 * key registered with a real descriptor and a loadable image.
 */
package com.lanravo.babbage.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.lanravo.babbage.Activator;

import java.lang.reflect.Field;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.junit.jupiter.api.Test;

/**
 * Job 1: the plug-in starts in the IDE, with its column names and every image it names.
 */
public class StartTest {
	@Test
	public void activatorLoadsNamesAndEveryImage() throws Exception {
		Activator plugin = Activator.getDefault();
		assertNotNull(plugin);
		assertEquals("Project Name", plugin.getHumanNames().getProperty("ENVIRONMENTNAME"));
		ImageRegistry registry = plugin.getImageRegistry();
		int keys = 0;
		for (Field f : Activator.class.getFields()) {
			if (f.getName().startsWith("ICON_") || f.getName().startsWith("DECORATOR_")) {
				String key = (String) f.get(null);
				// A path that does not resolve gives JFace's missing-image descriptor, so being
				// the same object as it marks a bad icon path.
				assertNotSame(ImageDescriptor.getMissingImageDescriptor(), registry.getDescriptor(key), key);
				assertNotNull(registry.get(key), key);
				keys++;
			}
		}
		// The count pins how many such fields exist, so adding or removing one means changing 35.
		assertEquals(35, keys);
	}
}
