/*
 * Puts a read-only drop-down of the manager's filter sets on a toolbar or in a composite, and runs
 * the given action whenever the user picks a set. Each entry shows the set's name, with a trailing
 * asterisk while the set is marked modified. The constructor subscribes to the manager, so every
 * reported filter set change refreshes the labels. The viewer is built only when one of the fill
 * methods calls createCombo. createCombo sets the input and preselects the manager's selected set
 * before it attaches the selection listener, so that first preselection does not run the action.
 */
package com.lanravo.babbage.editors;

import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.filters.FilterSetChangeEvent;
import com.lanravo.babbage.filters.FilterSetChangeListener;
import com.lanravo.babbage.filters.FilterSetManager;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FilterSetToolbarItem extends ContributionItem {
	/**
	 * Null until a fill method runs; the manager listener and setSelectedFilterSet both go through
	 * it.
	 */
	private ComboViewer m_combo;
	/**
	 * Only the toolbar variant of fill creates this item; it stays null when filled into a plain
	 * composite.
	 */
	private ToolItem m_item;
	private IAction m_action;
	private FilterSetManager m_fsm;

	public FilterSetToolbarItem(FilterSetManager fsm, IAction action) {
		super();
		m_fsm = fsm;
		m_action = action;
		
		m_fsm.addFilterSetChangeListener(new FilterSetChangeListener() {
			public void filterSetChanged(FilterSetChangeEvent e) {
				System.out.println("FilterSetToolbarItem.anon1.filterSetChanged()");
				// Passing true also re-asks the label provider, so the asterisk appears or
				// disappears as a set's modified flag changes.
				m_combo.refresh(true);
			}
		});
	}

	private Control createCombo(Composite parent) {
		m_combo = new ComboViewer(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		
		m_combo.setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			public void dispose() {
			}
			
			// The input is the manager, so the entries are a fresh array of its sets in list
			// order; any other input yields null.
			public Object[] getElements(Object object) {
				if (object instanceof FilterSetManager) {
					return ((FilterSetManager)object).getFilterSets();
				}
				return null;
			}
		});

		m_combo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// For example, a modified set named "Default" is shown as "Default*".
				String label = ((FilterSet)element).getName();
				if (((FilterSet)element).isModified()) {
					label = label + "*";
				}
				return label;
			}
		});
		
		m_combo.setInput(m_fsm);
		setSelectedFilterSet(m_fsm.getSelectedFilterSet());
		
		m_combo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				// The chosen FilterSet travels to the action in the event's data field; it is null
				// when the selection is empty.
				Event event = new Event();
				event.data = getSelectedFilterSet();
				m_action.runWithEvent(event);
			}
		}); 
		
		// This layout data only takes effect when the parent composite uses a grid layout.
		m_combo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		return m_combo.getCombo();
	}

	public void fill(Composite parent) {
		createCombo(parent);
	}
	
	public void fill(ToolBar parent, int index) {
		// A separator tool item is the SWT way to host an arbitrary control in a toolbar; its
		// width is then fixed at 150 pixels.
		m_item = new ToolItem(parent, SWT.SEPARATOR, index);
		Control combo = createCombo(parent);
		m_item.setControl(combo);
		m_item.setWidth(150);
	}
	
	private FilterSet getSelectedFilterSet() {
		ISelection sel = m_combo.getSelection();
		// getFirstElement gives null for an empty selection; the cast relies on every element
		// being a FilterSet, as the content provider supplies.
		if (sel != null && sel instanceof IStructuredSelection) {
			return (FilterSet)((IStructuredSelection)sel).getFirstElement();
		}
		return null;
	}
	
	private void setSelectedFilterSet(FilterSet fs) {
		// Before fill there is no viewer, so the call does nothing; createCombo applies the
		// manager's selection once the viewer exists.
		if (m_combo != null) {
			m_combo.setSelection(new StructuredSelection(fs));
		}
	}
}
