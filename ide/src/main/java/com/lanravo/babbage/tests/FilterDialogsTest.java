/*
 * Exercises the property table's context menu and the two filter dialogs on comparisons from
 * Fixtures.compare, opening each dialog without blocking and answering it through its widgets. The
 * menu test registers a MenuManager on the site of an opened Projects view and shows the menu to
 * see which contributions appear. The other two tests apply a dialog's result the way the editor
 * does. One adds the new filter to the input's set. The other copies an edited FilterSet back with
 * updateFromCopy, only on OK. Both then call refresh(false) to recompute the statuses.
 */
package com.lanravo.babbage.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanravo.babbage.dialogs.AddEditPropertyFilterDialog;
import com.lanravo.babbage.dialogs.PropertyFiltersDialog;
import com.lanravo.babbage.editors.CompareLifecyclesEditorInput;
import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.model.ComparisonStatus;
import com.lanravo.babbage.model.PropertyValue;

import com.ca.harvest.ui.views.ProjectsView;
import com.lanravo.babbage.model.CompareLifecyclesListContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 8 and 9: the property table's Filter This Property and Property Filters..., offered in its
 * menu and answered through the dialogs' widgets; the result is applied as ActionDelegate applies it.
 */
public class FilterDialogsTest {
	private Shell m_shell = new Shell();

	@AfterEach
	public void dispose() {
		m_shell.dispose();
	}

	@Test
	public void propertyTableMenuOffersBothActionsOnce() throws Exception {
		CompareLifecyclesEditorInput input = Fixtures.compare(Fixtures.STANDARD, Fixtures.PORTAL);
		// The property table's menu, registered under the editor's id on a part's site.
		TableViewer list = new TableViewer(m_shell);
		list.setContentProvider(new CompareLifecyclesListContentProvider());
		list.setInput(input.getInput().getProperties());
		MenuManager menuManager = new MenuManager();
		list.getTable().setMenu(menuManager.createContextMenu(list.getTable()));
		// Registering the MenuManager on a workbench site under this id is what lets the menu's
		// contributions be added when it is about to show.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(ProjectsView.ID).getSite()
				.registerContextMenu("com.lanravo.babbage.objcontrib.listViewMenu", menuManager, list);
		// Object contributions depend on the selection, so a property is selected before the menu
		// is shown.
		list.setSelection(new StructuredSelection(Fixtures.property(input.getInput(), "NOTE")));
		// Sending SWT.Show makes the MenuManager fill the menu as though it were opening.
		list.getTable().getMenu().notifyListeners(SWT.Show, new Event());
		List<String> items = new ArrayList<String>();
		for (MenuItem item : list.getTable().getMenu().getItems()) {
			items.add(item.getText());
		}
		assertEquals(List.of("Filter This Property...", "Property Filters..."), items);
	}

	@Test
	public void filterThisPropertyAppliesTheNewFilterAtOnce() {
		CompareLifecyclesEditorInput input = Fixtures.compare(Fixtures.STANDARD, Fixtures.PORTAL);
		PropertyValue note = Fixtures.property(input.getInput(), "NOTE");
		assertEquals(ComparisonStatus.DIFFERENT, note.getStatus());

		AddEditPropertyFilterDialog dlg = new AddEditPropertyFilterDialog(m_shell, note.getPropertyName());
		dlg.setBlockOnOpen(false);
		dlg.create();
		dlg.open();
		Text pattern = null;
		// The pattern box is an editable Text whose content is not the property name; if several
		// qualify, the last one found wins.
		for (Text t : Fixtures.all(dlg.getShell(), Text.class)) {
			if ((t.getStyle() & SWT.READ_ONLY) == 0 && !t.getText().equals("NOTE")) {
				pattern = t;
			}
		}
		// Only the pattern is changed, so every other field of the new filter keeps the dialog's
		// initial value.
		pattern.setText("lifecycle$");
		Fixtures.press(dlg.getShell(), "OK");
		assertEquals(Window.OK, dlg.getReturnCode());

		// The filter joins the input's set directly, and refresh(false) keeps the same nodes, so
		// the PropertyValue read earlier is the one that turns IDENTICAL.
		input.getFilterSet().add(dlg.getFilter());
		input.refresh(false);
		assertEquals(ComparisonStatus.IDENTICAL, note.getStatus());
	}

	@Test
	public void propertyFiltersEditACopyThatOnlyOkApplies() {
		// The default filters strip TEMPLATE=<id> from the note.
		CompareLifecyclesEditorInput input = Fixtures.compare(Fixtures.PAYMENTS, Fixtures.STANDARD);
		// Comparing PAYMENTS against STANDARD, NOTE starts IDENTICAL, and unchecking the NOTE
		// filter later turns it DIFFERENT.
		PropertyValue note = Fixtures.property(input.getInput(), "NOTE");
		assertEquals(ComparisonStatus.IDENTICAL, note.getStatus());

		// Cancel leaves the input's set untouched, because only the copy was edited.
		assertEquals(Window.CANCEL, uncheckNoteFilter(input, "Cancel"));
		input.refresh(false);
		assertEquals(ComparisonStatus.IDENTICAL, note.getStatus());

		assertEquals(Window.OK, uncheckNoteFilter(input, "OK"));
		input.refresh(false);
		assertEquals(ComparisonStatus.DIFFERENT, note.getStatus());
	}

	private int uncheckNoteFilter(CompareLifecyclesEditorInput input, String button) {
		// The dialog edits a copy, and the input's set changes only through updateFromCopy after
		// OK.
		FilterSet copy = new FilterSet(input.getFilterSet());
		PropertyFiltersDialog dlg = new PropertyFiltersDialog(m_shell, copy);
		dlg.setBlockOnOpen(false);
		dlg.create();
		dlg.open();
		Table table = Fixtures.all(dlg.getShell(), Table.class).get(0);
		// The input's filter set, as shown in the dialog, is expected to hold three filters.
		assertEquals(3, table.getItemCount());
		for (TableItem item : table.getItems()) {
			if (item.getText(0).equals("NOTE")) {
				// setChecked sends no event, so a Selection carrying the item and detail CHECK is
				// sent as a real click would send it, for the dialog to see the change.
				item.setChecked(false);
				Event e = new Event();
				e.item = item;
				e.detail = SWT.CHECK;
				table.notifyListeners(SWT.Selection, e);
			}
		}
		// press throws if no button has this label or if it is disabled.
		Fixtures.press(dlg.getShell(), button);
		if (dlg.getReturnCode() == Window.OK) {
			input.getFilterSet().updateFromCopy(copy);
		}
		return dlg.getReturnCode();
	}
}
