/*
 * Provides a preference field editor that shows filter sets in a one-column table with a column of
 * buttons beside it. All filter sets are kept as one XML string under the preference name. doLoad
 * parses that string with the Simple XML Persister into a FilterSetManager held in m_fsm and makes
 * it the table input; doStore writes m_fsm back to XML and saves it. The table's content provider
 * asks that manager for its filter sets, and the label provider shows each set's name. The
 * constructor builds the controls through createControl, which calls doFillIntoGrid, so m_table
 * exists before any load.
 */
package com.lanravo.babbage.preferences;

import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.filters.FilterSetManager;

import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * This preference field editor allows us to store and edit filter sets.
 */
public class FilterSetEditor extends FieldEditor {
	private TableViewer m_table;
	private Composite m_buttonBox;
    private Button m_addBtn;
    private Button m_editBtn;
    private Button m_removeBtn;
    private Button m_defaultBtn;
	
    /**
     * Filled by doLoad, and the very object doStore serializes, so changes made to it are what get
     * saved; it stays null until a load succeeds.
     */
    private FilterSetManager m_fsm;
    
	/**
	 * init records the preference name and label text before createControl builds the widgets; any
	 * exception during construction is printed and leaves the editor only partly built.
	 */
	public FilterSetEditor (String name, String defName, String labelText, Composite parent)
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

	/**
	 * Gives the label one column and the table numColumns - 1; both casts rely on the GridData
	 * that doFillIntoGrid has already set.
	 */
	@Override
	protected void adjustForNumColumns(int numColumns) {
        Control control = getLabelControl();
        ((GridData) control.getLayoutData()).horizontalSpan = 1;
        ((GridData) m_table.getTable().getLayoutData()).horizontalSpan = numColumns - 1;
	}

    /**
     * Utility method that creates a push button instance and sets the default
     * layout data.
     * 
     * @param parent
     *            the parent for the new button
     * @param label
     *            the label for the new button
     * @return the newly-created button
     */
    private Button createPushButton(Composite parent, String label) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setFont(parent.getFont());
        // Buttons are created disabled.
        button.setEnabled(false);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // The width hint is the larger of the standard dialog button width, converted from dialog
        // units to pixels, and the width the label needs, so short labels get a uniform width and
        // long ones are not clipped.
        int widthHint = convertHorizontalDLUsToPixels(button,
                IDialogConstants.BUTTON_WIDTH);
        data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT,
                SWT.DEFAULT, true).x);
        button.setLayoutData(data);
        return button;
    }

    /**
     * Create the table of filter sets.
     * 
     * @param parent
     *            The container for the table
     */
	private void createTable(Composite parent) {
		// The table shows no rows until doLoad calls setInput with the parsed manager.
		m_table = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		// Set the content provider to treat the input as a filter set manager
		m_table.setContentProvider (new IStructuredContentProvider ()
		{

			@Override
			public Object[] getElements(Object object) {
				// Only a FilterSetManager input yields rows; any other input gives null.
				if (object instanceof FilterSetManager)
					return ((FilterSetManager)object).getFilterSets();
				return null;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}			
		});
		
		// A single column 200 pixels wide headed "Filter Set".
		TableViewerColumn tvc = new TableViewerColumn (m_table, SWT.NONE);
		tvc.getColumn().setWidth(200);
		tvc.getColumn().setText("Filter Set");
		tvc.setLabelProvider(new CellLabelProvider()
		{
			public void update (ViewerCell cell)
			{
				// Each element is cast to FilterSet, and its name becomes the cell text.
				cell.setText(((FilterSet)cell.getElement()).getName());
			}
		});
	}
	
    /**
     * Create the add/edit/remove buttons.
     * 
     * @param parent
     *            the parent control _inside_ the inner button panel
     */
    private void createButtonBox(Composite parent) {
        // top level container for button box
        m_buttonBox = new Composite(parent, SWT.NONE);
        // Zero margin width keeps the button column flush with the table beside it.
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        m_buttonBox.setLayout(layout);
        // The buttons stack in this one-column grid in the order they are created: Add, Edit,
        // Remove, Set Default.
        m_addBtn = createPushButton(m_buttonBox, "Add...");
        m_editBtn = createPushButton(m_buttonBox, "Edit...");
        m_removeBtn = createPushButton(m_buttonBox, "Remove");
        m_defaultBtn = createPushButton(m_buttonBox, "Set Default");
        
        // Handle the add
        m_addBtn.addSelectionListener(new SelectionListener ()
        {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
			}        	
        });

        // Handle the edit
        m_editBtn.addSelectionListener(new SelectionListener ()
        {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
			}        	
        });

        // Handle the removal of an item
        m_removeBtn.addSelectionListener(new SelectionListener ()
        {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
			}        	
        });

        // Handle the selection of a default filter set.
        m_defaultBtn.addSelectionListener(new SelectionListener ()
        {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
			}        	
        });
    }

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		try {
	        Control control = getLabelControl(parent);
	        GridData gd = new GridData();
	        // The label sits on its own row across all columns, 8 pixels down.
	        gd.verticalIndent = 8;
	        gd.verticalAlignment = SWT.BEGINNING;
	        gd.horizontalSpan = numColumns;
	        control.setLayoutData(gd);
	
	        // The panel takes numColumns - 1 columns of the page grid, the same span
	        // adjustForNumColumns later gives the table.
	        Composite panel = new Composite(parent, SWT.NONE);
	        gd = new GridData(GridData.FILL_HORIZONTAL);
	        gd.verticalAlignment = SWT.FILL;
	        gd.horizontalSpan = numColumns - 1;
	        gd.grabExcessHorizontalSpace = true;
	        panel.setLayoutData(gd);
	
	        // Two columns of unequal width, with no margins: the table fills the first column and
	        // the button box the second.
	        GridLayout gl = new GridLayout(2, false);
	        gl.marginLeft = 0;
	        gl.marginRight = 0;
	        gl.marginWidth = 0;
	        panel.setLayout(gl);
	
	        // top-level control for the table of filter sets
	        createTable(panel);
	        // The table is created before the button box, so it takes the panel's first column; it
	        // grows horizontally and fills the row's height.
	        gd = new GridData(GridData.FILL_HORIZONTAL);
	        gd.verticalAlignment = SWT.FILL;
	        gd.grabExcessHorizontalSpace = true;
	        m_table.getTable().setLayoutData(gd);
	
	        // button panel
	        createButtonBox(panel);
	        // The button box aligns to the top of the row instead of stretching to the table's
	        // height.
	        gd = new GridData();
	        gd.verticalAlignment = SWT.BEGINNING;
	        m_buttonBox.setLayoutData(gd);
		} catch (Exception e)
		{
			// Layout errors are printed and swallowed, so any controls not yet made stay
			// uncreated.
			e.printStackTrace();
		}
	}

	@Override
	protected void doLoad() {
		try {
			System.out.println("FilterSetEditor.doLoad()");
			// Reads the stored XML string; if reading or parsing throws, the exception is printed
			// and m_fsm and the table input keep their earlier values.
			String filterSets = getPreferenceStore().getString(getPreferenceName());
			System.out.println(filterSets);
			Serializer serializer = new Persister (new AnnotationStrategy ());
			StringReader sr = new StringReader (filterSets);
			m_fsm = serializer.read(FilterSetManager.class, sr);
			m_table.setInput(m_fsm);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void doLoadDefault() {
	}

	@Override
	protected void doStore() {
		try {
			System.out.println("FilterSetEditor.doStore()");
			// Uses the same Persister and AnnotationStrategy as doLoad, so the stored XML reads
			// back the same way; if writing throws, setValue is never reached and the stored value
			// stays as it was.
			Serializer serializer = new Persister (new AnnotationStrategy ());
			StringWriter sw = new StringWriter ();
			serializer.write(m_fsm, sw);
			System.out.println(sw.toString());
			getPreferenceStore().setValue(getPreferenceName(), sw.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}
}
