/*
 * Shows a FilterSet as a checkable table of filters next to a column of Add, Edit and Delete
 * buttons, and edits that set in place. createDialogArea builds the table first and then the
 * button panel, in a two-column grid. The table's input is the FilterSet itself, so each button
 * handler updates both the set and the viewer to keep them in step. Ticking a row writes straight
 * into that Filter's enabled flag. Edit and Delete act on the one selected row and are enabled
 * only while a row is selected.
 */
package com.lanravo.babbage.dialogs;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.filters.Filter;
import com.lanravo.babbage.filters.FilterScope;
import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.filters.FilterType;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

public class PropertyFiltersDialog extends TitleAreaDialog {
	
	//
	// Members
	//
	
	private FilterSet m_filterSet;
	private Button   m_addBtn;
	private Button   m_editBtn;
	private Button   m_delBtn;
	/**
	 * Created in createList; the button handlers from createPanel rely on it existing before any
	 * click.
	 */
	private CheckboxTableViewer m_list;


	//
	// Methods
	//
	
	public PropertyFiltersDialog(Shell parentShell, FilterSet filterSet) {
		super(parentShell);
		m_filterSet = filterSet;
	}
	
	/**
	 * Title, message and image are set after super.create(), since the title area only exists once
	 * the dialog's widgets are built.
	 */
	@Override
	public void create() {
		super.create();
		setTitle("Property Filters");
		setMessage("Define property filters", IMessageProvider.INFORMATION);
		setTitleImage(Activator.getDefault().getImageRegistry().get(Activator.ICON_BABBABGE_DIALOG));
	}
	
	/**
	 * Returns the first selected filter, or null when nothing is selected; the table is created
	 * without SWT.MULTI, so at most one row can be selected.
	 */
	private Filter getSelectedFilter() {
		ISelection sel = m_list.getSelection();
		if (sel != null && sel instanceof IStructuredSelection) {
			return (Filter) ((IStructuredSelection) sel).getFirstElement();
		}
		
		return null;
	}
	
	/**
	 * Builds the button column that fills the second cell of the two-column grid, to the right of
	 * the table.
	 */
	@SuppressWarnings("unused")
	private void createPanel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridLayout layout = new GridLayout(1, false);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		panel.setLayout(layout);
		
		// Add button
		m_addBtn = new Button(panel, SWT.NONE);
		m_addBtn.setText("Add...");
		m_addBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		m_addBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				AddEditPropertyFilterDialog dlg = new AddEditPropertyFilterDialog(getShell(), (String) null);
				dlg.create();
				if (dlg.open() == OK) {
					// The filter goes into the set and into the viewer separately, because the
					// viewer read the set only once through setInput; adding to the set alone
					// would not show a new row.
					m_filterSet.add(dlg.getFilter());
					m_list.add(dlg.getFilter());
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Edit button
		m_editBtn = new Button(panel, SWT.NONE);
		m_editBtn.setText("Edit...");
		m_editBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		m_editBtn.setEnabled(false);
		m_editBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Filter selection = getSelectedFilter();
				if (selection != null) {
					AddEditPropertyFilterDialog dlg = new AddEditPropertyFilterDialog(getShell(), selection);
					dlg.create();
					if (dlg.open() == OK) {
						// Only this row's labels are re-read from the same Filter object; the set
						// itself is not updated here.
						m_list.refresh(selection);
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Delete button
		m_delBtn = new Button(panel, SWT.NONE);
		m_delBtn.setText("Delete");
		m_delBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		m_delBtn.setEnabled(false);
		m_delBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Filter selection = getSelectedFilter();
				if (selection != null) {
					// As with Add, the set and the viewer are both changed; the removed row leaves
					// no selection, so Delete is disabled by hand.
					m_filterSet.remove(selection);
					m_list.remove(selection);
					m_delBtn.setEnabled(false);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	/**
	 * Builds the checkbox table. Its selection listener uses m_editBtn and m_delBtn, which
	 * createPanel creates later; this works because the listener only runs on user events after
	 * the whole dialog area exists.
	 */
	private void createList(Composite parent) {
		m_list = CheckboxTableViewer.newCheckList(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		m_list.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			@Override
			public void dispose() {
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				// The input is m_filterSet; its filters are copied into an array, one row per
				// filter.
				if (inputElement instanceof FilterSet) {
					return ((FilterSet) inputElement).getFilters().toArray();
				}
				
				return null;
			}
		});
		
		m_list.setCheckStateProvider(new ICheckStateProvider() {
			
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
			
			@Override
			public boolean isChecked(Object element) {
				// Check marks are read from each filter's enabled flag, and the check listener
				// below writes them back, so box and flag agree.
				return ((Filter) element).isEnabled();
			}
		});
		
		// Property name column
		TableViewerColumn col1 = new TableViewerColumn(m_list, SWT.NONE);
		// Column widths add up to 150 + 100 + 200 + 100 = 550 pixels, within the 630-pixel initial
		// width from getInitialSize.
		col1.getColumn().setWidth(150);
		col1.getColumn().setText("Property");
		col1.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Filter) element).getPropertyName();
			}
		});
		
		// Property scope column
		TableViewerColumn col2 = new TableViewerColumn(m_list, SWT.NONE);
		col2.getColumn().setWidth(100);
		col2.getColumn().setText("Scope");
		col2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FilterScope scope = ((Filter) element).getScope();
				// A filter without a scope shows an empty cell instead of failing on null; the
				// Type column does the same.
				return scope != null ? scope.getLabel() : "";
			}
		});
		
		// Pattern column
		TableViewerColumn col3 = new TableViewerColumn(m_list, SWT.NONE);
		col3.getColumn().setWidth(200);
		col3.getColumn().setText("Pattern");
		col3.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Filter) element).getRegexp();
			}
		});
		
		// Type column
		TableViewerColumn col4 = new TableViewerColumn(m_list, SWT.NONE);
		col4.getColumn().setWidth(100);
		col4.getColumn().setText("Type");
		col4.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FilterType type = ((Filter) element).getType();
				return type != null ? type.getLabel() : "";
			}
		});
		
		Table table = m_list.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		m_list.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				// Edit and Delete start disabled in createPanel; here they are turned on only when
				// the new selection holds a filter, and off again when it is cleared.
				boolean enable = false;
				
				ISelection sel = e.getSelection();
				if (sel != null && sel instanceof IStructuredSelection) {
					Filter selection = (Filter) ((IStructuredSelection) sel).getFirstElement();
					if (selection != null) {
						enable = true;
					}
				}
				
				m_editBtn.setEnabled(enable);
				m_delBtn.setEnabled(enable);
			}
		});
		
		m_list.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent e) {
				Filter selection = (Filter) e.getElement();
				if (selection != null) {
					// The filter changes at once; nothing in this dialog undoes it when the user
					// cancels.
					selection.setEnabled(e.getChecked());
				}
			}
		});
		
		// Setting the input last makes the viewer fetch rows only after every provider and column
		// is in place.
		m_list.setInput(m_filterSet);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(layout);
		
		createList(container);
		// createList must run first: it takes the first grid cell and creates m_list, which the
		// button handlers use.
		createPanel(container);
		
		// Ties the container to a context help ID so the workbench help system can show help for
		// this dialog.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(container, "com.lanravo.babbage.property_filters_dialog_context");
		
		return container;
	}
	
	/**
	 * Fixed starting size of 630 by 450 pixels, used instead of a size computed from the content.
	 */
	protected Point getInitialSize() {
		return new Point(630, 450);
	}
}
