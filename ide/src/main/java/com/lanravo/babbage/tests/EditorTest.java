/*
 * Drives the pieces of the Compare Lifecycles editor without the editor itself: the tree and list
 * content providers, the label provider, the filter-set toolbar combo, the Align With dialog and
 * the decorator, all over a comparison of the STANDARD and PORTAL projects from Fixtures.compare.
 * Field initialisers give each test a fresh input and Shell, and dispose frees the Shell after
 * each one, so widgets from one test don't reach the next. Selection events are raised by hand
 * with notifyListeners. Calling refresh on the input runs the comparison again, so node statuses
 * can be checked before and after.
 */
package com.lanravo.babbage.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.decorators.CompareLifecyclesDecorator;
import com.lanravo.babbage.dialogs.AlignWithDialog;
import com.lanravo.babbage.editors.CompareLifecyclesEditorInput;
import com.lanravo.babbage.editors.FilterSetToolbarItem;
import com.lanravo.babbage.filters.Filter;
import com.lanravo.babbage.filters.FilterScope;
import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.filters.FilterSetManager;
import com.lanravo.babbage.filters.FilterType;
import com.lanravo.babbage.model.CompareLifecyclesListContentProvider;
import com.lanravo.babbage.model.CompareLifecyclesTreeContentProvider;
import com.lanravo.babbage.model.CompareLifecyclesTreeLabelProvider;
import com.lanravo.babbage.model.ComparisonStatus;
import com.lanravo.babbage.model.NodeBase;
import com.lanravo.babbage.model.PropertyValue;
import com.lanravo.babbage.model.RootComparisonNode;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 6, 7 and 13: what the Compare Lifecycles editor shows and does, driven through the parts it
 * uses, since the editor itself opens only with a licence key. The input is built as ActionDelegate
 * builds it.
 */
public class EditorTest {
	/**
	 * JUnit builds a new instance for each test method, so the alignment and refiltering done by
	 * one test never reach another.
	 */
	private CompareLifecyclesEditorInput m_input = Fixtures.compare(Fixtures.STANDARD, Fixtures.PORTAL);
	private Shell m_shell = new Shell();

	@AfterEach
	public void dispose() {
		m_shell.dispose();
	}

	@Test
	public void treeTableAndFilterSets() {
		CompareLifecyclesTreeContentProvider tree = new CompareLifecyclesTreeContentProvider();
		// RootComparisonNode wraps the project node, so the content provider's first top-level
		// element is the project comparison itself.
		Object project = tree.getElements(new RootComparisonNode(m_input.getInput()))[0];
		assertSame(m_input.getInput(), project);
		NodeBase checkIn = Fixtures.node(m_input.getInput(), "Development", "Check In");
		// A linked process such as Notify Leads appears as a child of the process that links to
		// it, here the first one.
		assertSame(Fixtures.node(checkIn, "Notify Leads"), tree.getChildren(checkIn)[0]);
		CompareLifecyclesTreeLabelProvider labels = new CompareLifecyclesTreeLabelProvider();
		assertEquals("Check In", labels.getText(checkIn));
		// The icon follows the kind of process, here the Check In process icon from the
		// activator's image registry.
		assertSame(Activator.getDefault().getImageRegistry().get(Activator.ICON_CHECKIN_PROCESS), labels.getImage(checkIn));
		// The Filter button hides identical nodes, here Check Out.
		assertFalse(Fixtures.node(m_input.getInput(), "Development", "Check Out").filterIdentical());
		assertTrue(checkIn.filterIdentical());

		// Every row of the property table has a human name.
		Object[] rows = new CompareLifecyclesListContentProvider().getElements(checkIn.getProperties());
		// One row per property: the list provider neither drops nor adds rows.
		assertEquals(checkIn.getProperties().size(), rows.length);
		assertHumanNames(m_input.getInput());

		// Choosing another filter set in the combo compares again and updates the nodes in place;
		// the editor offers its "Test" set beside the input's.
		FilterSet test = new FilterSet(false);
		test.setName("Test");
		// Excluding the harvest entry from NOTIFYLIST everywhere is what turns Notify Leads
		// IDENTICAL once this set is chosen.
		test.add(new Filter("NOTIFYLIST", FilterScope.SCOPE_ALL, "harvest", FilterType.FILTER_EXCLUDE_ELEMENT));
		test.setModified(false);
		FilterSetManager fsm = new FilterSetManager();
		fsm.add(test);
		fsm.add(m_input.getFilterSet());
		fsm.setSelectedFilterSet(m_input.getFilterSet());
		// The action does what the editor does when the combo changes: event.data carries the
		// chosen FilterSet, which becomes the input's set before refresh(false) compares again.
		new FilterSetToolbarItem(fsm, new Action() {
			@Override
			public void runWithEvent(Event event) {
				m_input.setFilterSet((FilterSet) event.data);
				m_input.refresh(false);
			}
		}).fill(new ToolBar(m_shell, SWT.NONE), 0);
		Combo combo = Fixtures.all(m_shell, Combo.class).get(0);
		// Items follow the order in which the sets were added to the manager, and the input's own
		// set is named Default.
		assertEquals(List.of("Test", "Default"), List.of(combo.getItems()));
		NodeBase notifyLeads = Fixtures.node(checkIn, "Notify Leads");
		assertEquals(ComparisonStatus.DIFFERENT, notifyLeads.getStatus());
		combo.select(0);
		// A call to select fires no event, so the Selection event is sent by hand to reach the
		// action.
		combo.notifyListeners(SWT.Selection, new Event());
		// refresh(false) updates the existing nodes, so the same Notify Leads object now reports
		// IDENTICAL.
		assertSame(notifyLeads, Fixtures.node(m_input.getInput(), "Development", "Check In", "Notify Leads"));
		assertEquals(ComparisonStatus.IDENTICAL, notifyLeads.getStatus());
	}

	/**
	 * Walks every node and checks that each property name has an entry in the activator's human
	 * names, using the name as the failure message.
	 */
	private static void assertHumanNames(NodeBase node) {
		for (PropertyValue p : node.getProperties()) {
			assertNotNull(Activator.getDefault().getHumanNames().getProperty(p.getPropertyName()), p.getPropertyName());
		}
		for (Object child : Fixtures.children(node)) {
			assertHumanNames((NodeBase) child);
		}
	}

	@Test
	public void alignWithAndRemoveAlign() {
		// A one-sided node with no one-sided sibling of its kind has nothing to align with.
		assertFalse(new AlignWithDialog(m_shell, Fixtures.node(m_input.getInput(), "Development", "Promote to Test", "Run Build")).isViable());
		// Test exists only on the left and QA only on the right, which makes QA the one candidate
		// the dialog offers.
		AlignWithDialog dlg = new AlignWithDialog(m_shell, Fixtures.node(m_input.getInput(), "Test"));
		assertTrue(dlg.isViable());
		// With blocking off, open returns at once, so the test can work the dialog's widgets.
		dlg.setBlockOnOpen(false);
		dlg.create();
		dlg.open();
		Combo combo = Fixtures.all(dlg.getShell(), Combo.class).get(0);
		assertEquals(List.of("QA"), List.of(combo.getItems()));
		combo.select(0);
		// As with the toolbar combo, select sends no event, so the Selection event is raised for
		// the dialog to take QA.
		combo.notifyListeners(SWT.Selection, new Event());
		Fixtures.press(dlg.getShell(), "OK");
		assertEquals(Window.OK, dlg.getReturnCode());

		// As the editor's refresh(true) after Align With.
		m_input.refresh(true);
		// The pair takes Test's place in the left order, and with QA paired no right-only state is
		// appended.
		assertEquals(List.of("Development", "Test / QA", "Production"), Fixtures.names(m_input.getInput()));
		NodeBase aligned = Fixtures.node(m_input.getInput(), "Test / QA");
		assertTrue(aligned.hasAlignWith());
		PropertyValue approvers = Fixtures.property(Fixtures.node(aligned, "Approve Release"), "APPROVELIST");
		// Approve Release is reached inside the pair, and its APPROVELIST holds a value on the
		// left side only.
		assertEquals(ComparisonStatus.LEFT_ONLY, approvers.getStatus());

		// Remove Align With.
		aligned.clearAlignWith();
		m_input.refresh(true);
		// After clearAlignWith and refresh(true), Test is back in its place and QA is again
		// appended after the left states.
		assertEquals(List.of("Development", "Test", "Production", "QA"), Fixtures.names(m_input.getInput()));
	}

	@Test
	public void decorationsFollowTheStatus() {
		// The decorator is checked as enabled in the workbench, and the test then calls decorate
		// on it directly.
		assertTrue(PlatformUI.getWorkbench().getDecoratorManager().getEnabled("com.lanravo.babbage.decorators.CompareLifecyclesDecorator"));
		ILightweightLabelDecorator decorator = new CompareLifecyclesDecorator();
		assertOverlay(decorator, Fixtures.node(m_input.getInput(), "Development"), Activator.DECORATOR_DIFFERENT);
		assertOverlay(decorator, Fixtures.node(m_input.getInput(), "Test"), Activator.DECORATOR_LEFT_ONLY);
		assertOverlay(decorator, Fixtures.node(m_input.getInput(), "QA"), Activator.DECORATOR_RIGHT_ONLY);
		// An IDENTICAL node gets no overlay, so the recorded overlay must stay null.
		assertOverlay(decorator, Fixtures.node(m_input.getInput(), "Development", "Check Out"), null);

		Decoration excluded = new Decoration();
		// An EXCLUDED property is painted grey with no font change, while a DIFFERENT one is set
		// in bold.
		decorator.decorate(Fixtures.property(m_input.getInput(), "MODIFIEDTIME"), excluded);
		assertEquals(Activator.getDefault().getColour(Activator.COLOUR_GREY), excluded.m_foreground);
		assertNull(excluded.m_font);
		Decoration different = new Decoration();
		decorator.decorate(Fixtures.property(m_input.getInput(), "NOTE"), different);
		assertEquals(Activator.getDefault().getFont(Activator.FONT_BOLD), different.m_font);
	}

	private static void assertOverlay(ILightweightLabelDecorator decorator, NodeBase node, String key) {
		Decoration decoration = new Decoration();
		decorator.decorate(node, decoration);
		// Compares the registry's descriptor under key with what addOverlay recorded; a null key
		// expects that no overlay was added.
		assertSame(key == null ? null : Activator.getDefault().getImageRegistry().getDescriptor(key), decoration.m_overlay);
	}

	/**
	 * Records what a decorator sets.
	 */
	private static class Decoration implements IDecoration {
		private ImageDescriptor m_overlay;
		private Color m_foreground;
		private Font m_font;

		public void addOverlay(ImageDescriptor overlay, int quadrant) {
			// Every overlay must go to the top-right quadrant, or the assertion fails inside the
			// decorator's own call.
			assertEquals(IDecoration.TOP_RIGHT, quadrant);
			m_overlay = overlay;
		}

		public void setForegroundColor(Color colour) {
			m_foreground = colour;
		}

		public void setFont(Font font) {
			m_font = font;
		}

		public void addOverlay(ImageDescriptor overlay) {
			// The one-argument form passes through the quadrant form, so the top-right check
			// applies either way.
			addOverlay(overlay, IDecoration.TOP_RIGHT);
		}

		/**
		 * Prefixes, suffixes and background colours are ignored, since no test checks them.
		 */
		public void addPrefix(String prefix) {
		}

		public void addSuffix(String suffix) {
		}

		public void setBackgroundColor(Color colour) {
		}

		public IDecorationContext getDecorationContext() {
			// Returns null, so a decorator that reads the context gets null.
			return null;
		}
	}
}
