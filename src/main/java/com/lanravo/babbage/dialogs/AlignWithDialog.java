/*
 * Dialog that lets the user pick a sibling node to align with a given comparison node. It finds
 * siblings through the node's parent and keeps only those that lack a side the node has; for
 * processes they must also share its icon key. It lists them by name in a combo. OK is enabled
 * only once a target is selected, and on OK the node records the target's name through
 * setAlignWith. isViable runs the same search without any UI, so a caller can check before opening
 * whether there is anything to choose.
 */
package com.lanravo.babbage.dialogs;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.model.NodeBase;
import com.lanravo.babbage.model.ProcessComparisonNode;
import com.lanravo.babbage.model.ProjectComparisonNode;
import com.lanravo.babbage.model.StateComparisonNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AlignWithDialog extends TitleAreaDialog
{
	private NodeBase m_node;
	private ComboViewer m_alignTarget;

	public AlignWithDialog(Shell parentShell, NodeBase node)
	{
		super(parentShell);

		m_node = node;
	}

	@Override
	public void create()
	{
		super.create();

		setTitle("Align With");
		setMessage(new StringBuilder("Select a node with which to align \"").append(m_node.getName()).append("\"").toString(), IMessageProvider.INFORMATION);
		setTitleImage(Activator.getDefault().getImageRegistry().get(Activator.ICON_BABBABGE_DIALOG));
	}
	
	/**
	 * Siblings are the parent's child collection for its type: states of a project, processes of a
	 * state, linked processes of a process. A node with no parent or another parent type gives
	 * null.
	 */
	private Object[] getSiblings(NodeBase node)
	{
		NodeBase parent = node.getParent();
		
		if (parent != null)
		{
			if (parent instanceof ProjectComparisonNode)
			{
				return ((ProjectComparisonNode)parent).getStates();
			}
			else if (parent instanceof StateComparisonNode)
			{
				return ((StateComparisonNode)parent).getProcesses();
			}
			else if (parent instanceof ProcessComparisonNode)
			{
				return ((ProcessComparisonNode)parent).getLinkedProcesses();
			}
		}
		
		return null;
	}
	
	private List<Object> getAlignTargets()
	{
		List<Object> ret = new ArrayList<Object>();

		// Only process nodes are restricted to siblings with the same icon key; for other node
		// types a null key skips that test.
		String iconKey = (m_node instanceof ProcessComparisonNode ? m_node.getIconKey() : null);
		
		Object[] siblings = getSiblings(m_node);
		
		if (siblings != null)
		{
			for (Object obj : siblings)
			{
				NodeBase node = (NodeBase)obj;
				
				// A candidate must lack a side the node has, so a left-only node matches a sibling
				// with no left side, such as a right-only one. No node lacks its own side, so the
				// node itself is never listed, and a node with neither side gets no targets.
				if ((iconKey == null || iconKey.equals(node.getIconKey())) && ((m_node.hasLeft() && !node.hasLeft()) || (m_node.hasRight() && !node.hasRight())))
				{
					ret.add(node);
				}
			}
		}
			
		return ret;
	}
	
	public boolean isViable()
	{
		List<Object> targets = getAlignTargets();
		
		// getAlignTargets never returns null, so viability comes down to at least one candidate.
		if (targets != null && targets.size() > 0)
		{
			return true;
		}
		
		return false;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite)super.createDialogArea(parent);

		Composite panel = new Composite(area, SWT.NONE);

		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		panel.setLayout(new GridLayout(1, false));

		ISelectionChangedListener comboValidator = new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent e)
			{
				validate();
			}
		};

		m_alignTarget = new ComboViewer(panel, SWT.NONE);
		m_alignTarget.setContentProvider(ArrayContentProvider.getInstance());
		m_alignTarget.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		m_alignTarget.setLabelProvider(new LabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return ((NodeBase)element).getName();
			}
		});

		for (Object obj : getAlignTargets())
		{
		    m_alignTarget.add(obj);
		}

        m_alignTarget.addSelectionChangedListener(comboValidator);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(panel, "com.lanravo.babbage.align_with_dialog_context");

		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);

		// Runs after the buttons exist; with no selection yet, OK starts disabled.
		validate();
	}

	private NodeBase getAlignTarget()
	{
		ISelection sel = m_alignTarget.getSelection();

		if (sel != null && sel instanceof IStructuredSelection)
		{
			return (NodeBase)((IStructuredSelection)sel).getFirstElement();
		}

		return null;
	}

	private boolean isValid()
	{
		if (getAlignTarget() != null)
		{
			return true;
		}

		return false;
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
			System.out.println("OK button was null");
		}
	}

	@Override
	protected void okPressed()
	{
		if (isValid())
		{
			// Only the target's name is stored, not the node.
			m_node.setAlignWith(getAlignTarget().getName());
		}

		super.okPressed();
	}

	@Override
	protected Point getInitialSize()
	{
		return new Point(400, 200);
	}
}
