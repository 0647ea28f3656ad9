/*
 * Runs the plug-in life cycle and serves shared UI resources to the rest of the plug-in. start
 * records the shared instance, makes empty font and colour caches and loads the column-name
 * properties, while stop disposes whatever fonts and colours were created in between. getFont and
 * getColour fill their caches lazily on the UI thread: on first use they build a small registry of
 * font data or RGB values, then turn its entries into SWT resources owned by this class. Images
 * are registered as descriptors under string keys, gathered from this bundle, CAHUIPlugin, another
 * bundle looked up by id, and the Eclipse compare bundle.
 */
package com.lanravo.babbage;

import com.ca.harvest.ui.CAHUIPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin
{
	// The plug-in ID
	public static final String PLUGIN_ID = "com.lanravo.babbage";
	/**
	 * Image registry keys for the three overlay icons taken from the Eclipse compare bundle in
	 * initializeImageRegistry.
	 */
	public static final String DECORATOR_DIFFERENT = "com.lanravo.babbage.decorators.different";
	public static final String DECORATOR_LEFT_ONLY = "com.lanravo.babbage.decorators.leftOnly";
	public static final String DECORATOR_RIGHT_ONLY = "com.lanravo.babbage.decorators.rightOnly";
	/**
	 * Keys for images loaded from this plug-in's own icons folder.
	 */
	public static final String ICON_BABBABGE = "com.lanravo.babbage.icon";
	public static final String ICON_BABBABGE_DIALOG = "com.lanravo.babbage.icon.dialog";
    public static final String ICON_ALIGN_WITH = "com.lanravo.babbage.icon.alignWith";
	public static final String ICON_REMOVE_ALIGN = "com.lanravo.babbage.icon.removeAlign";
	/**
	 * These keys map to descriptors supplied by CAHUIPlugin, except ICON_USERGROUP, which is
	 * located directly in a bundle by path.
	 */
	public static final String ICON_FILTER = "com.lanravo.babbage.icons.filter";
	public static final String ICON_PROJECT = "com.lanravo.babbage.icons.project";
	public static final String ICON_STATE = "com.lanravo.babbage.icons.state";
	public static final String ICON_USERGROUP = "com.lanravo.babbage.icons.usergroup";
	
	/**
	 * Each process key is bound to one 16-pixel descriptor from CAHUIPlugin in
	 * initializeImageRegistry.
	 */
	public static final String ICON_APPROVE_PROCESS = "com.lanravo.babbage.icons.approveProcess";
	public static final String ICON_CHECKIN_PROCESS = "com.lanravo.babbage.icons.checkinProcess";
	public static final String ICON_CHECKOUT_PROCESS = "com.lanravo.babbage.icons.checkoutProcess";
	public static final String ICON_COMPARE_VIEW = "com.lanravo.babbage.icons.compareViewProcess";
	public static final String ICON_CONCURRENT_MERGE = "com.lanravo.babbage.icons.concurrentMergeProcess";
	public static final String ICON_CREATE_PACKAGE = "com.lanravo.babbage.icons.createPackageProcess";
	public static final String ICON_XPROJECT_MERGE = "com.lanravo.babbage.icons.crossProjectMergeProcess";
	public static final String ICON_DELETE_PACKAGE = "com.lanravo.babbage.icons.deletePackageProcess";
	public static final String ICON_DELETE_VERSION = "com.lanravo.babbage.icons.deleteVersionProcess";
	public static final String ICON_DEMOTE_PROCESS = "com.lanravo.babbage.icons.demoteProcess";
	public static final String ICON_INTERACTIVE_MERGE = "com.lanravo.babbage.icons.interactiveMergeProcess";
	public static final String ICON_LIST_VERSION = "com.lanravo.babbage.icons.listVersionProcess";
	public static final String ICON_MOVE_ITEM = "com.lanravo.babbage.icons.moveItemProcess";
	public static final String ICON_MOVE_PACKAGE = "com.lanravo.babbage.icons.movePackageProcess";
	public static final String ICON_MOVE_PATH = "com.lanravo.babbage.icons.movePathProcess";
	public static final String ICON_NOTIFY_PROCESS = "com.lanravo.babbage.icons.notifyProcess";
	public static final String ICON_PROMOTE_PROCESS = "com.lanravo.babbage.icons.promoteProcess";
	public static final String ICON_REMOVE_ITEM = "com.lanravo.babbage.icons.removeItemProcess";
	public static final String ICON_REMOVE_PATH = "com.lanravo.babbage.icons.removePathProcess";
	public static final String ICON_RENAME_ITEM = "com.lanravo.babbage.icons.renameItemProcess";
	public static final String ICON_RENAME_PATH = "com.lanravo.babbage.icons.renamePathProcess";
	public static final String ICON_SWITCH_PACKAGE = "com.lanravo.babbage.icons.switchPackageProcess";
	public static final String ICON_TAKE_SNAPSHOT = "com.lanravo.babbage.icons.takeSnapshotProcess";
	public static final String ICON_UDP_PROCESS = "com.lanravo.babbage.icons.UDPProcess";
	
	/**
	 * FONT_BOLD is the only entry in the font registry. COLOUR_GREY goes into the plug-in's own
	 * colour registry, which is what getColour reads. COLOUR_RED and COLOUR_GREY are both also put
	 * into the JFace shared colour registry.
	 */
	public static final String FONT_BOLD = "com.lanravo.babbage.fonts.bold";	
	public static final String COLOUR_GREY = "com.lanravo.babbage.colours.grey";
	public static final String COLOUR_RED = "com.lanravo.babbage.colours.red";
	
	// shared instance
	private static Activator s_plugin;
	/**
	 * Built on the first getFont miss and never rebuilt. The Font objects in m_fonts belong to
	 * this plug-in and are disposed in stop, so callers must not dispose them.
	 */
	private FontRegistry m_fontRegisty;
	private Hashtable<String, Font> m_fonts;
	/**
	 * Holds RGB values only. The Color objects made from it are cached in m_colours and, like the
	 * fonts, disposed in stop.
	 */
	private ColorRegistry m_colourRegisty;
	private Hashtable<String, Color> m_colours;
	/**
	 * Column-name properties read once in start and shared through getHumanNames.
	 */
	private Properties m_humanNames;
	
	/**
	 * getFont and getColour must not be called before this runs, because until then m_fonts and
	 * m_colours are null.
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		s_plugin = this;
		m_fonts = new Hashtable<String, Font>();
		m_colours = new Hashtable<String, Color>();
		loadHumanNames();
	}

	public void stop(BundleContext context) throws Exception
	{
		// Cleared first, so getDefault returns null while the resources below are being disposed.
		s_plugin = null;
		// The fonts and colours made by getFont and getColour are released; start makes new caches.
		for (Font font : m_fonts.values())
		{
			font.dispose();
		}
		for (Color colour : m_colours.values())
		{
			colour.dispose();
		}
		super.stop(context);
	}

	/**
	 * Null before start and after stop.
	 */
	public static Activator getDefault()
	{
		return s_plugin;
	}

	/**
	 * The path is resolved relative to this plug-in's bundle, for example "icons/babbage.png".
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		return imageDescriptorFromPlugin(Activator.PLUGIN_ID, path);
	}
	
	/**
	 * Cache hits return at once. On a miss, syncExec runs the creation on the UI thread and blocks
	 * until it finishes, so the second lookup finds the new entry. For example, the first
	 * getColour(COLOUR_GREY) builds the registry and creates a Color from the system grey RGB; a
	 * later call returns that same Color without touching the display.
	 */
	public Color getColour(final String key)
	{		
		Color ret = m_colours.get(key);
		if(ret == null)
		{			
			// Must stay synchronous: the lookup after this call relies on the put inside having
			// already happened.
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					if(m_colourRegisty == null)
					{
						initialiseColourRegistry();
					}
					m_colours.put(key, m_colourRegisty.getColorDescriptor(key).createColor(Display.getDefault()));
				}
			});
			ret = m_colours.get(key);	
		}
		return ret;
	}
	
	/**
	 * Same lazy, UI-thread creation and caching as getColour, but for fonts.
	 */
	public Font getFont(final String key)
	{		
		Font ret = m_fonts.get(key);
		if(ret == null)
		{			
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					if(m_fontRegisty == null)
					{
						initialiseFontRegistry();
					}
					// A new Font is made for each key on its first request, so for FONT_BOLD it is
					// the system font in bold.
					m_fonts.put(key, new Font(Display.getDefault(), m_fontRegisty.getFontData(key)));
				}
			});
			ret = m_fonts.get(key);	
		}
		return ret;
	}
	
	/**
	 * AbstractUIPlugin calls this when the image registry is first requested. Only descriptors are
	 * stored here; the registry creates images from them on demand.
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry registry)
	{
		super.initializeImageRegistry(registry);
		ImageDescriptor id;
		registry.put(ICON_BABBABGE, getImageDescriptor("icons/babbage.png"));
		registry.put(ICON_BABBABGE_DIALOG, getImageDescriptor("icons/dialog/babbage_64.png"));
        registry.put(ICON_ALIGN_WITH, getImageDescriptor("icons/align_with.png"));
		registry.put(ICON_REMOVE_ALIGN, getImageDescriptor("icons/remove_align.png"));
		
		// Each of these descriptors comes from CAHUIPlugin's shared instance, so that plug-in must
		// already be active when the registry is first built.
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/filter_enabled_16.png");
		registry.put(ICON_FILTER, id);
		
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/project_16.png");
		registry.put(ICON_PROJECT, id);
		
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/state_16.png");
		registry.put(ICON_STATE, id);
		
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/approve_16.png");
		registry.put(ICON_APPROVE_PROCESS, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/checkin_16.png");
		registry.put(ICON_CHECKIN_PROCESS, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/checkout_16.png");
		registry.put(ICON_CHECKOUT_PROCESS, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/create_package_16.png");
		registry.put(ICON_CREATE_PACKAGE, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/compare_view_16.png");
		registry.put(ICON_COMPARE_VIEW, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/concurrent_merge_16.png");
		registry.put(ICON_CONCURRENT_MERGE, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/cross_project_merge_16.png");
		registry.put(ICON_XPROJECT_MERGE, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/delete_package_16.png");
		registry.put(ICON_DELETE_PACKAGE, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/delete_version_16.png");
		registry.put(ICON_DELETE_VERSION, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/demote_16.png");
		registry.put(ICON_DEMOTE_PROCESS, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/interactive_merge_16.png");
		registry.put(ICON_INTERACTIVE_MERGE, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/list_version_16.png");
		registry.put(ICON_LIST_VERSION, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/move_item_16.png");
		registry.put(ICON_MOVE_ITEM, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/move_package_16.png");
		registry.put(ICON_MOVE_PACKAGE, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/move_item_path_16.png");
		registry.put(ICON_MOVE_PATH, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/notify_16.png");
		registry.put(ICON_NOTIFY_PROCESS, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/promote_16.png");
		registry.put(ICON_PROMOTE_PROCESS, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/remove_item_16.png");
		registry.put(ICON_REMOVE_ITEM, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/remove_itempath_16.png");
		registry.put(ICON_REMOVE_PATH, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/rename_item_16.png");
		registry.put(ICON_RENAME_ITEM, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/rename_itempath_16.png");
		registry.put(ICON_RENAME_PATH, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/switch_package_16.png");
		registry.put(ICON_SWITCH_PACKAGE, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/take_snapshot_16.png");
		registry.put(ICON_TAKE_SNAPSHOT, id);
		id = CAHUIPlugin.getDefault().getImageDescriptor("small/udp_16.png");
		registry.put(ICON_UDP_PROCESS, id);		
		
		
		// The user-group icon is found by its path inside that bundle, and the URL from
		// FileLocator is turned into a descriptor.
		Bundle cabundle = Platform.getBundle("com.ca.harvest.workbench");
		registry.put(ICON_USERGROUP, ImageDescriptor.createFromURL(FileLocator.find(cabundle,new Path("icons/small/users_16.png"), null)));
		
		// The compare plug-in's own overlay icons are reused for the changed, left-only and
		// right-only decorations.
		Bundle bundle = Platform.getBundle("org.eclipse.compare");
		registry.put(DECORATOR_DIFFERENT, ImageDescriptor.createFromURL(FileLocator.find(bundle,new Path("icons/full/ovr16/confchg_ov.png"), null)));
		registry.put(DECORATOR_LEFT_ONLY, ImageDescriptor.createFromURL(FileLocator.find(bundle,new Path("icons/full/ovr16/inadd_ov.png"), null)));
		registry.put(DECORATOR_RIGHT_ONLY, ImageDescriptor.createFromURL(FileLocator.find(bundle,new Path("icons/full/ovr16/outadd_ov.png"), null)));
	}
	
	/**
	 * Returns a modified copy of the given font data. It sets the given style
	 * allowing bold and italic to be applied
	 * 
	 * @param originalData
	 *            The original font data as an array of FontData
	 * @param additionalStyle
	 *            The style to apply to the data. Use a combination of SWT.NORMAL,
	 *            SWT.BOLD, and SWT.ITALIC.
	 * 
	 * @return The styled data for the font
	 */
	private static FontData[] getModifiedFontData(FontData[] originalData, int additionalStyle)
	{
		// A new array is built, so the caller's data is left unchanged. Each entry keeps its name
		// and height and ORs in the extra style; for example, a style of SWT.ITALIC combined with
		// SWT.BOLD gives SWT.ITALIC | SWT.BOLD.
		FontData[] styleData = new FontData[originalData.length];

		for (int i = 0; i < styleData.length; i++)
		{
			FontData base = originalData[i];
			styleData[i] = new FontData(base.getName(), base.getHeight(), base.getStyle() | additionalStyle);
		}
		return styleData;
	}
	
	private void initialiseFontRegistry()
	{
		m_fontRegisty = new FontRegistry();
		// Built from the system font, so the bold font follows the platform's face and height.
		FontData[] boldFontData = getModifiedFontData(Display.getDefault().getSystemFont().getFontData(), SWT.BOLD);
		m_fontRegisty.put(FONT_BOLD, boldFontData);
	}
	
	private void initialiseColourRegistry()
	{
		m_colourRegisty = new ColorRegistry();
		// The registry stores the system grey's RGB rather than the system Color, so getColour can
		// create its own Color and dispose it later.
		m_colourRegisty.put(COLOUR_GREY, Display.getDefault().getSystemColor(SWT.COLOR_GRAY).getRGB());
		
		// Puts the same RGB values into the JFace shared registry, for code that looks up these
		// keys through JFaceResources instead of getColour.
		JFaceResources.getColorRegistry().put(COLOUR_RED, Display.getDefault().getSystemColor(SWT.COLOR_RED).getRGB());
		JFaceResources.getColorRegistry().put(COLOUR_GREY, Display.getDefault().getSystemColor(SWT.COLOR_GRAY).getRGB());
	}
	
	private void loadHumanNames()
	{
		// The leading slash makes the name absolute, resolved from the root of this plug-in's
		// class loader.
		InputStream is = getClass().getResourceAsStream("/columnnames.properties");
		m_humanNames = new Properties();
		try
		{
			m_humanNames.load(is);
			is.close();
		} 
		catch (IOException e)
		{
			// A read failure is only printed. m_humanNames still holds a Properties object,
			// possibly empty or partly filled, so start carries on.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the shared Properties object itself, so changes made by a caller are seen
	 * everywhere.
	 */
	public Properties getHumanNames()
	{
		return m_humanNames;
	}
}
