/*
 * Builds the workbench preference page for editing the filter sets and the licence key, both kept
 * in the plug-in's preference store under the keys declared here. With the GRID layout, the page
 * lays out the field editors made in createFieldEditors, and each editor loads and stores its own
 * value through that store. getLicenceKey reads the saved key straight from the store without the
 * page being open.
 */
package com.lanravo.babbage.preferences;

import com.lanravo.babbage.Activator;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class implements the preferences page for the Babbage/Harvest
 * bridge.
 */
public class BabbagePreferencesPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	    // Exposed preferences
	    
	    public final static String P_FILTER_SETS = "filterSets";
	    public final static String P_DEFAULT_FILTER_SET = "defaultFilterSet";
	    public final static String P_LICENCE_KEY = "licenceKey";

	    public BabbagePreferencesPage() {
	        super(GRID);
	        
	        // Set the preference store for the preference page.
	        setPreferenceStore(Activator.getDefault().getPreferenceStore());

	        setDescription("Properties for Babbage Harvest Difference Engine");
	    }

	    @Override
	    public void init(IWorkbench workbench) {
	    }

	    @Override
	    protected void createFieldEditors() {
	    	addField (new FilterSetEditor (P_FILTER_SETS, P_DEFAULT_FILTER_SET, "Filter Sets:", getFieldEditorParent()));
	    	addField (new LicenceKeyFieldEditor (P_LICENCE_KEY, "Licence Key:", getFieldEditorParent()));
	    }
	    
	    /**
	     * Any exception thrown while reaching the store is printed and turned into a null return,
	     * so callers must allow for null.
	     */
	    public static String getLicenceKey ()
	    {
	    	try {
	    		return Activator.getDefault().getPreferenceStore().getString(P_LICENCE_KEY);
	    	} catch (Exception e)
	    	{
	    		e.printStackTrace();
	    		return null;
	    	}
	    }
}
