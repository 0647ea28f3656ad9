/*
 * Opens the Babbage preference page through the workbench's preference dialog without blocking,
 * types a licence key into the page's first StyledText, and fires a focus-out so the page regroups
 * the key. It then presses Apply and reads the plug-in's preference store. It also checks that the
 * page shows exactly one table whose first column is headed "Filter Set", that the stored filter
 * sets mention "filters", and that an "Invalid Key" label appears.
 */
package com.lanravo.babbage.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.preferences.BabbagePreferencesPage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * Job 11: Window > Preferences > Babbage, a key typed, formatted on leaving the field, applied and
 * refused.
 */
public class PreferencesTest {
	@Test
	public void licenceKeyIsFormattedStoredAndChecked() {
		Shell shell = new Shell();
		PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(shell, "com.lanravo.babbage.preferences.BabbagePreferencesPage", null, null);
		// Without blocking, open() returns at once, so the test can go on driving the dialog from
		// this same UI thread.
		dlg.setBlockOnOpen(false);
		dlg.open();
		Shell page = dlg.getShell();
		assertEquals(1, Fixtures.all(page, Table.class).stream().filter(t -> t.getColumn(0).getText().equals("Filter Set")).count());
		StyledText key = Fixtures.all(page, StyledText.class).get(0);
		key.setText("ABCD1234EFGH5678");
		// setText sends no focus events, so FocusOut is sent by hand to run the page's formatting
		// listener. "ABCD1234EFGH5678" must come back as four groups of four.
		key.notifyListeners(SWT.FocusOut, new Event());
		assertEquals("ABCD-1234-EFGH-5678", key.getText());

		Fixtures.press(page, "Apply");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals("ABCD-1234-EFGH-5678", store.getString(BabbagePreferencesPage.P_LICENCE_KEY));
		assertTrue(store.getString(BabbagePreferencesPage.P_FILTER_SETS).contains("filters"));
		assertTrue(Fixtures.all(page, Label.class).stream().anyMatch(l -> l.getText().equals("Invalid Key")));
		dlg.close();
		shell.dispose();
	}
}
