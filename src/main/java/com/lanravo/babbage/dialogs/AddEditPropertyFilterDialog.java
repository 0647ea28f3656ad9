/*
 * Dialog for creating or editing a property filter, with a property name, a scope, a regular
 * expression and a filter type laid out in one row. In add mode it starts from a fresh Filter. In
 * edit mode it works on the Filter passed in, which okPressed updates in place, so getFilter
 * returns that same object either way. Every field change calls validate. validate enables OK only
 * when the name and pattern are non-empty and both combos have a selection. The pattern field also
 * turns red while its text fails to compile.
 */
package com.lanravo.babbage.dialogs;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.filters.Filter;
import com.lanravo.babbage.filters.FilterScope;
import com.lanravo.babbage.filters.FilterType;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AddEditPropertyFilterDialog extends TitleAreaDialog
{
	private String m_title;
	private String m_message;
	private Filter m_filter;
	private Text m_propertyName;
	private ComboViewer m_filterScope;
	private Text m_filterPattern;
	private ComboViewer m_filterType;
	private Color m_normalColour;

	public AddEditPropertyFilterDialog(Shell parentShell, String propName)
	{
		super(parentShell);

		// Defaults are the given property name or an empty one, all scopes, an empty pattern and
		// FILTER_KEEP_MATCH; the empty pattern keeps OK disabled until one is typed.
		m_filter = new Filter((propName != null ? propName : ""), FilterScope.SCOPE_ALL, "", FilterType.FILTER_KEEP_MATCH);
		m_title = "Add Property Filter";
		m_message = "Define new filter to add";
	}

	public AddEditPropertyFilterDialog(Shell parentShell, Filter filter)
	{
		super(parentShell);

		m_filter = filter;
		m_title = "Edit Property Filter";
		// The filter object itself is kept rather than copied, so pressing OK changes the caller's
		// filter.
		m_message = new StringBuilder("Edit filter for the property \"").append(m_filter.getPropertyName()).append("\"").toString();
	}

	public Filter getFilter()
	{
		return m_filter;
	}
	
	@Override
	public void create()
	{
		super.create();

		setTitle(m_title);
		setMessage(m_message, IMessageProvider.INFORMATION);

		setTitleImage(Activator.getDefault().getImageRegistry().get(Activator.ICON_BABBABGE_DIALOG));
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite)super.createDialogArea(parent);

		Composite panel = new Composite(area, SWT.NONE);

		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

		// Four columns put the name, scope, pattern and type controls side by side in a single
		// row.
		GridLayout layout = new GridLayout(4, false);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		panel.setLayout(layout);

		ISelectionChangedListener comboValidator = new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent e)
			{
				validate();
			}
		};

		m_propertyName = new Text(panel, SWT.BORDER | SWT.SINGLE);
		m_propertyName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The initial text is set before the listener is attached, so no validate call runs before
		// the OK button exists.
		m_propertyName.setText(m_filter.getPropertyName());
		m_propertyName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validate();
			}
		});

		m_filterScope = new ComboViewer(panel, SWT.READ_ONLY);
		m_filterScope.setContentProvider(ArrayContentProvider.getInstance());
		m_filterScope.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		m_filterScope.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
            	return ((FilterScope)element).getLabel();
            }
		});

        for (FilterScope scope : FilterScope.values())
        {
		    m_filterScope.add(scope);
        }

        // Preselects the filter's current scope; the listener is added afterwards so this does not
        // trigger validate.
        m_filterScope.setSelection(new StructuredSelection(m_filter.getScope()));

        m_filterScope.addSelectionChangedListener(comboValidator);

		m_filterPattern = new Text(panel, SWT.BORDER | SWT.SINGLE);
		m_filterPattern.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		m_filterPattern.setText(m_filter.getRegexp());
		// The original foreground is captured here so the listener can restore it once the pattern
		// compiles again.
		m_normalColour = m_filterPattern.getForeground();
		m_filterPattern.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				try
				{
					// This only tests the syntax and discards the compiled pattern. An invalid
					// pattern such as an unclosed bracket turns the text red but does not by
					// itself disable OK.
					Pattern.compile(getFilterPattern());
					m_filterPattern.setForeground(m_normalColour);
				}
				catch (Exception ex)
				{
					m_filterPattern.setForeground(JFaceResources.getColorRegistry().get(Activator.COLOUR_RED));
				}
				
				validate();
			}
		});

		m_filterType = new ComboViewer(panel, SWT.READ_ONLY);
		m_filterType.setContentProvider(ArrayContentProvider.getInstance());
		m_filterType.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		m_filterType.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
            	return ((FilterType)element).getLabel();
            }
		});

        for (FilterType type : FilterType.values())
        {
		    m_filterType.add(type);
        }

        m_filterType.setSelection(new StructuredSelection(m_filter.getType()));

        m_filterType.addSelectionChangedListener(comboValidator);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(panel, "com.lanravo.babbage.addedit_property_filter_dialog_context");

		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);

		// Dialog creates the button bar after the dialog area, so this is the first point where OK
		// can be set to match the initial field values.
		validate();
	}

	private String getPropertyName()
	{
		return m_propertyName.getText();
	}

	private FilterScope getFilterScope()
	{
		ISelection sel = m_filterScope.getSelection();

		// Returns the first selected scope, or null when nothing is selected, which isValid treats
		// as invalid.
		if (sel != null && sel instanceof IStructuredSelection)
		{
			return (FilterScope)((IStructuredSelection)sel).getFirstElement();
		}

		return null;
	}

	private String getFilterPattern()
	{
		return m_filterPattern.getText();
	}

	private FilterType getFilterType()
	{
		ISelection sel = m_filterType.getSelection();

		if (sel != null && sel instanceof IStructuredSelection)
		{
			return (FilterType)((IStructuredSelection)sel).getFirstElement();
		}

		return null;
	}

	private boolean isValid()
	{
		String propName = getPropertyName();
		String filterPattern = getFilterPattern();

		// For example an empty name or an empty pattern gives false; whether the pattern compiles
		// is not checked here.
		if (propName == null || propName.length() <= 0 || getFilterScope() == null || getFilterType() == null || filterPattern == null || filterPattern.length() <= 0)
		{
			return false;
		}

		return true;
	}

	private void validate()
	{
		Button ok = getButton(IDialogConstants.OK_ID);

		if (ok != null)
		{
			ok.setEnabled(isValid());
		}
		else
		{
			// Reached when validate runs while no OK button exists.
			System.out.println("OK button was null");
		}
	}

	@Override
	protected void okPressed()
	{
		// Fields are copied into the filter only when valid; the dialog closes with OK either way.
		if (isValid())
		{
			m_filter.setPropertyName(getPropertyName());
			m_filter.setScope(getFilterScope());
			m_filter.setRegexp(getFilterPattern());
			m_filter.setType(getFilterType());
		}

		super.okPressed();
	}

	@Override
	protected Point getInitialSize()
	{
		// Initial width and height in pixels.
		return new Point(600, 200);
	}
}
