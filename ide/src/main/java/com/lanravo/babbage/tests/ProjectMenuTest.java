/*
 * Drives the project actions as a user would. Each test selects ProjectNodes by name in the
 * Projects view's table viewer and shows the viewer's context menu so its contributions are filled
 * in. It then finds an item by its label and fires a selection on it. run expects exactly one
 * editor reference with the compare-lifecycles id afterwards, and takes the comparison from that
 * reference's input. The last test checks template lookup in a project note directly, without any
 * UI.
 */
package com.lanravo.babbage.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cmsdk.Project;
import com.ca.harvest.ui.model.ProjectNode;
import com.ca.harvest.ui.views.ProjectsView;
import com.lanravo.babbage.ProjectUtils;
import com.lanravo.babbage.actions.ActionDelegate;
import com.lanravo.babbage.dialogs.SelectTemplateDialog;
import com.lanravo.babbage.editors.CompareLifecyclesEditor;
import com.lanravo.babbage.editors.CompareLifecyclesEditorInput;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 2 to 5: the project actions, run from the context menu of the Harvest Projects view as a
 * user runs them. Each loads and compares two projects; the editor then refuses to open, for no
 * licence key is set, and the comparison is read from the refused editor's input.
 */
public class ProjectMenuTest {
	private IWorkbenchPage m_page;
	private TableViewer m_viewer;

	@BeforeEach
	public void showProjects() throws Exception {
		m_page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Closing every editor without saving matters because run asserts exactly one editor
		// reference after each action.
		m_page.closeAllEditors(false);
		// The view's selection provider is its TableViewer, which select and item both work on.
		m_viewer = (TableViewer) m_page.showView(ProjectsView.ID).getSite().getSelectionProvider();
	}

	/**
	 * Nodes are added in the viewer's element order, not in the order of names. A name with no
	 * matching node is skipped, and a name given twice adds its node twice.
	 */
	private void select(String... names) {
		List<Object> nodes = new ArrayList<Object>();
		for (Object o : (List<?>) m_viewer.getInput()) {
			for (String name : names) {
				if (((ProjectNode) o).getName().equals(name)) {
					nodes.add(o);
				}
			}
		}
		m_viewer.setSelection(new StructuredSelection(nodes));
	}

	private MenuItem item(String label) {
		Menu menu = m_viewer.getTable().getMenu();
		// The Show event makes the menu's contributors fill its items for the current selection
		// before they are read. A label that is not contributed for this selection gives null.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (item.getText().equals(label)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Runs the menu item and returns the input of the editor it opened, checking that the editor
	 * itself refused to open.
	 */
	private CompareLifecyclesEditorInput run(String label) throws Exception {
		MenuItem item = item(label);
		assertTrue(item.isEnabled(), label);
		item.notifyListeners(SWT.Selection, new Event());
		Fixtures.flush();
		IEditorReference[] refs = m_page.getEditorReferences();
		assertEquals(1, refs.length);
		assertEquals(ActionDelegate.EDITOR_COMPARE_LIFECYCLES, refs[0].getId());
		// getEditor(true) restores the part, which must not be a CompareLifecyclesEditor. The
		// input is still read from the reference, so the comparison can be checked even though the
		// editor refused to open.
		assertFalse(refs[0].getEditor(true) instanceof CompareLifecyclesEditor);
		return (CompareLifecyclesEditorInput) refs[0].getEditorInput();
	}

	@Test
	public void compareLifecycles() throws Exception {
		select("Standard Lifecycle", "Web Portal");
		CompareLifecyclesEditorInput input = run("Compare Lifecycles");
		assertEquals("Standard Lifecycle", input.getLeftName());
		assertEquals("Web Portal", input.getRightName());
		assertEquals(List.of("Development", "Test", "Production", "QA"), Fixtures.names(input.getInput()));
	}

	@Test
	public void compareWithDefinedTemplateOnlyWhereTheNoteNamesOne() throws Exception {
		select("Standard Lifecycle");
		assertNull(item("Compare Lifecycle With Defined Template"));
		select("Payments");
		CompareLifecyclesEditorInput input = run("Compare Lifecycle With Defined Template");
		assertEquals("Payments", input.getLeftName());
		assertEquals("Standard Lifecycle", input.getRightName());
	}

	@Test
	public void compareWithChosenTemplate() throws Exception {
		List<String> offered = new ArrayList<String>();
		// This runnable is queued before the menu item fires, so it runs from the event loop that
		// is active while the template dialog is open. It finds the dialog's shell by its data,
		// records the combo's items, picks "Payments", sends the Selection event that a
		// programmatic select does not, and presses OK.
		Display.getCurrent().asyncExec(() -> {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.getData() instanceof SelectTemplateDialog) {
					Combo combo = Fixtures.all(shell, Combo.class).get(0);
					offered.addAll(List.of(combo.getItems()));
					combo.select(offered.indexOf("Payments"));
					combo.notifyListeners(SWT.Selection, new Event());
					Fixtures.press(shell, "OK");
				}
			}
		});
		select("Web Portal");
		CompareLifecyclesEditorInput input = run("Compare Lifecycle With Template...");
		assertArrayEquals(new String[] { "Payments", "Standard Lifecycle", "Web Portal" }, offered.toArray());
		assertEquals("Web Portal", input.getLeftName());
		assertEquals("Payments", input.getRightName());
	}

	@Test
	public void selectForCompareThenCompareWith() throws Exception {
		// Clearing the left-selection property keeps an earlier test from leaving it set, since
		// "Compare With Lifecycle" must be absent until "Select For Compare" runs.
		System.clearProperty(ActionDelegate.PROP_HAS_LEFT_SELECTION);
		select("Web Portal");
		assertNull(item("Compare With Lifecycle"));
		item("Select For Compare").notifyListeners(SWT.Selection, new Event());
		select("Payments");
		CompareLifecyclesEditorInput input = run("Compare With Lifecycle");
		assertEquals("Web Portal", input.getLeftName());
		assertEquals("Payments", input.getRightName());
	}

	@Test
	public void definedTemplateIsTheFirstNumberAfterTemplateInTheNote() {
		// For "x TEMPLATE=42 y TEMPLATE=7" the result is "42", so the first TEMPLATE= wins. A
		// non-numeric value or a null note gives null.
		assertEquals("42", ProjectUtils.getDefinedTemplate(node("x TEMPLATE=42 y TEMPLATE=7")));
		assertNull(ProjectUtils.getDefinedTemplate(node("TEMPLATE=x")));
		assertNull(ProjectUtils.getDefinedTemplate(node(null)));
	}

	private static ProjectNode node(String note) {
		// The project has no session, id 9 and name "p", and carries only the note under test.
		return new ProjectNode(new Project(null, 9, "p", note));
	}
}
