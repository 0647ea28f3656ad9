/*
 * Lets the user pick one template by name from a drop-down, to compare a named project against,
 * and reports that template's numeric id. The caller calls create() first, which builds the combo,
 * then adds entries through addTemplate, then opens the dialog and reads getResult after it
 * returns. Each selection change in the combo stores the picked entry in m_selection, which
 * getResult turns into its id, or -1 if nothing was picked.
 */
package com.lanravo.babbage.dialogs;

import com.lanravo.babbage.Activator;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SelectTemplateDialog extends TitleAreaDialog {

	/**
	 * Pairs the id that getResult reports with the name shown in the combo.
	 */
	private class TemplateProject {
		private int m_objId;
		private String m_name;
		
		public TemplateProject(int objId, String name) {
			m_objId = objId;
			m_name = name;
		}

		public int getObjId() {
			return m_objId;
		}
		
		public String getName() {
			return m_name;
		}
	}
	
	//
	// Members
	//
	
	private String m_otherProject;
	private ComboViewer m_templates;
	/**
	 * Last entry picked in the combo; null until the user picks one.
	 */
	private TemplateProject m_selection;
	
	//
	// Methods
	//
	
	public SelectTemplateDialog(Shell parentShell, String otherProject) {
		super(parentShell);
		m_otherProject = otherProject;
	}
	
	@Override
	public void create() {
		super.create();
		setTitle("Select a Template");
		// The other project's name is shown in quotes in the message.
		setMessage("Select a Template to compare \""+m_otherProject+"\" against", IMessageProvider.INFORMATION);
		setTitleImage(Activator.getDefault().getImageRegistry().get(Activator.ICON_BABBABGE_DIALOG));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(2, false);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(layout);
		
		Label templateLabel = new Label(container, SWT.NONE);
		templateLabel.setText("Template:");
		// templateGd goes on the combo below, making it stretch across the rest of the row while
		// the label keeps its natural width.
		GridData templateGd = new GridData();
		templateGd.grabExcessHorizontalSpace = true;
		templateGd.horizontalAlignment = GridData.FILL;
		
		m_templates = new ComboViewer(container, SWT.NONE);
		// No input is ever set, so the entries come only from the ComboViewer.add calls in
		// addTemplate.
		m_templates.setContentProvider(new ArrayContentProvider());
		m_templates.getCombo().setLayoutData(templateGd);
		m_templates.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TemplateProject) element).getName(); 
			}
		});
		
		m_templates.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				ISelection sel = e.getSelection();
				System.out.println(sel.getClass().getName());
				if (sel != null && sel instanceof IStructuredSelection) {
					// Keeps the first selected element; the field stays set after the dialog
					// closes, which is when getResult reads it.
					m_selection = (TemplateProject) ((IStructuredSelection) sel).getFirstElement();
					System.out.println("Enable OK button");
				}
			}
		});
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(container, "com.lanravo.babbage.select_template_dialog_context");

		return container;
	}
	
	protected Point getInitialSize() {
		return new Point(500, 450);
	}
	
	/**
	 * Entries added before create() are silently ignored, since m_templates stays null until
	 * createDialogArea runs; add them between create() and open(), because open() blocks until the
	 * dialog closes.
	 */
	public void addTemplate(int objId, String name) {
		if (m_templates != null) {
			m_templates.add(new TemplateProject(objId, name));
		}
	}
	
	/**
	 * Returns the int id widened to long, or -1 when no template was picked; the OK or Cancel
	 * outcome is not checked here.
	 */
	public long getResult() {
		return m_selection != null ? m_selection.getObjId() : -1;
	}
}
