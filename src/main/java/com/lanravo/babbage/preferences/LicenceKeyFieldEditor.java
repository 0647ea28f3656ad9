/*
 * Provides a preference field editor for the licence key: a single-line text field with a status
 * label beneath it, in one column. doLoad shows the stored key, passes it to
 * LicenceManager.instance only if that manager is not already valid, and shows the manager's
 * status. doStore saves the field text and shows the status when setKey accepts the key, or
 * "Invalid Key" when it does not. Keystrokes are limited while typing, and the text is reformatted
 * through LicenceManager.formatKey when the field loses focus.
 */
package com.lanravo.babbage.preferences;

import com.lanravo.babbage.licence.LicenceManager;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * This preference field editor allows us to store and edit the licence key.
 */
public class LicenceKeyFieldEditor extends FieldEditor {
	private StyledText m_licenceTxt;
	private Label m_detailsLbl;
	
	/**
	 * init must run before createControl so the name and label exist when the widgets are built;
	 * failures are printed and leave the editor partly built.
	 */
	public LicenceKeyFieldEditor (String name, String labelText, Composite parent)
	{
		super ();
		try {
			init (name, labelText);
			createControl(parent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
	}

	/**
     * Create the licence key text field.
     * 
     * @param parent
     *            The container for the field
     */
	private void createLicenceKeyField(Composite parent) {
		// Single-line bordered field; its text is what doStore saves.
		m_licenceTxt = new StyledText(parent, SWT.BORDER | SWT.SINGLE);
		m_licenceTxt.addFocusListener(new FocusListener ()
		{
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Force the licence key into a formatted format.
				m_licenceTxt.setText(LicenceManager.formatKey(m_licenceTxt.getText()));
			}        	
        });
		m_licenceTxt.addVerifyKeyListener(new VerifyKeyListener ()
		{
			public void verifyKey (VerifyEvent e)
			{
				// Left arrow, right arrow and delete pass through unchecked.
				if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.DEL)
					return;
				// Check for ctrl-V
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL)
					return;
				// Any other key passes only if its character is an ASCII letter, a digit, a hyphen
				// or a backspace, so a space or an underscore sets doit to false and is dropped.
				// Keys pressed with Ctrl skip this check, so pasted text is not filtered here.
				e.doit = (e.character >= 'a' && e.character <= 'z') ||
						(e.character >= 'A' && e.character <= 'Z') ||
						(e.character >= '0' && e.character <= '9') || 
						(e.character == '-') ||
						(e.character == '\b');
			}
		});
	}
	
	private void createDetailsLabel(Composite parent) {
		m_detailsLbl = new Label (parent, SWT.NONE);
		// Stays "Unlicensed" until doLoad or doStore replaces it.
		m_detailsLbl.setText("Unlicensed");
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		try {
	        // The label spans the whole row, indented 8 pixels; verticalAlignment 1 is
	        // SWT.BEGINNING.
	        Control control = getLabelControl(parent);
	        GridData gd = new GridData();
	        gd.verticalIndent = 8;
	        gd.verticalAlignment = 1;
	        gd.horizontalSpan = numColumns;
	        control.setLayoutData(gd);
	
	        Composite panel = new Composite(parent, 0);
	        gd = new GridData(GridData.FILL_HORIZONTAL);
	        gd.verticalAlignment = SWT.FILL;
	        gd.horizontalSpan = numColumns - 1;
	        gd.grabExcessHorizontalSpace = true;
	        panel.setLayoutData(gd);
	
	        // One column, so the key field sits above the details label.
	        GridLayout gl = new GridLayout(1, false);
	        gl.marginLeft = 0;
	        gl.marginRight = 0;
	        gl.marginWidth = 0;
	        panel.setLayout(gl);
	
	        // control for the licence key
	        createLicenceKeyField(panel);
	        gd = new GridData(GridData.FILL_HORIZONTAL);
	        gd.verticalAlignment = SWT.FILL;
	        gd.grabExcessHorizontalSpace = true;
	        m_licenceTxt.setLayoutData(gd);
	
	        createDetailsLabel(panel);
	        gd = new GridData(GridData.FILL_HORIZONTAL);
	        gd.verticalAlignment = 1;
	        m_detailsLbl.setLayoutData(gd);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void doLoad() {
		// The stored key is shown as saved, without formatKey. setKey is called only when the
		// manager is not already valid, so a licence that is already valid is not replaced by the
		// stored key.
		String key = getPreferenceStore().getString(getPreferenceName());
		m_licenceTxt.setText(key);
		if (!LicenceManager.instance.isValid())
			// Just set the key
			LicenceManager.instance.setKey(key);
		m_detailsLbl.setText(LicenceManager.instance.getStatus());
	}

	@Override
	protected void doLoadDefault() {
		// There is no default value to load
	}

	@Override
	protected void doStore() {
		// The raw field text is stored whether or not setKey accepts it; only the label shows
		// whether the key was valid.
		String key = m_licenceTxt.getText();
		getPreferenceStore().setValue(getPreferenceName(), key);
		if (LicenceManager.instance.setKey(key))
			m_detailsLbl.setText(LicenceManager.instance.getStatus());
		else m_detailsLbl.setText("Invalid Key");
	}

	@Override
	public int getNumberOfControls() {
		// Reports no controls, so this editor adds nothing to the column count the page works out
		// from its editors.
		return 0;
	}
}
