/*
 * Routes workbench menu actions to lifecycle comparison, alignment and property-filter handlers,
 * choosing the handler by the action's definition id. selectionChanged records the one or two
 * currently selected objects, and run passes them to the chosen handler. Each compare handler
 * resolves two project ids, loads and compares their data on a progress dialog's worker thread,
 * then opens the comparison editor back on the UI thread. The align and filter handlers act only
 * when the active editor is a CompareLifecyclesEditor. A static saved selection, mirrored in a
 * system property, carries a chosen left side from the select-for-compare action to the
 * compare-with action.
 */
package com.lanravo.babbage.actions;

import com.ca.cmsdk.CmsdkAuthorizationException;
import com.ca.cmsdk.CmsdkException;
import com.ca.cmsdk.PersistedObject;
import com.ca.cmsdk.SqlQuery;
import com.ca.cmsdk.session.Session;
import com.ca.cmsdk.util.ContainerResultSet;
import com.ca.harvest.ui.model.ProjectNode;
import com.lanravo.babbage.Activator;
import com.lanravo.babbage.ProjectUtils;
import com.lanravo.babbage.data.DataLoader;
import com.lanravo.babbage.dialogs.AddEditPropertyFilterDialog;
import com.lanravo.babbage.dialogs.AlignWithDialog;
import com.lanravo.babbage.dialogs.PropertyFiltersDialog;
import com.lanravo.babbage.dialogs.SelectTemplateDialog;
import com.lanravo.babbage.editors.CompareLifecyclesEditor;
import com.lanravo.babbage.editors.CompareLifecyclesEditorInput;
import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.model.NodeBase;
import com.lanravo.babbage.model.PropertyValue;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class ActionDelegate implements IWorkbenchWindowActionDelegate {
	/**
	 * Action ids are compared with IAction.getActionDefinitionId() in run; an id that matches none
	 * of them is only logged.
	 */
	public static String ACTION_COMPARE_LIFECYCLES = "com.lanravo.babbage.ui.compareLifecycles";
	public static String ACTION_COMPARE_LIFECYCLE_WITH_DECLARED_TEMPLATE = "com.lanravo.babbage.ui.compareLifecycleWithDefinedTemplate";
	public static String ACTION_COMPARE_LIFECYCLE_WITH_TEMPLATE = "com.lanravo.babbage.ui.compareLifecycleWithTemplate";
	public static String ACTION_SELECT_FOR_COMPARE = "com.lanravo.babbage.ui.selectForCompare";
	public static String ACTION_COMPARE_WITH_LIFECYCLE = "com.lanravo.babbage.ui.compareWithLifecycle";
	public static String ACTION_ALIGN_WITH = "com.lanravo.babbage.ui.alignWith";
	public static String ACTION_REMOVE_ALIGN = "com.lanravo.babbage.ui.removeAlign";
	public static String ACTION_FILTER_THIS_PROPERTY = "com.lanravo.babbage.ui.filterThisProperty";
	public static String ACTION_PROPERTY_FILTERS = "com.lanravo.babbage.ui.propertyFilters";
	/**
	 * Editor id passed to IDE.openEditor when a comparison finishes.
	 */
	public static String EDITOR_COMPARE_LIFECYCLES = "com.lanravo.babbage.editors.CompareLifecyclesEditor";
	/**
	 * System property key whose value is the string "true" or "false", written by run and
	 * selectionChanged.
	 */
	public static String PROP_HAS_LEFT_SELECTION = "com.lanravo.babbage.actions.hasLeftSelection";
	
	/**
	 * Both fields are overwritten only by a selection of exactly two items; a one-item selection
	 * updates m_selection1 alone, so m_selection2 can still hold an item from an earlier
	 * selection.
	 */
	private Object m_selection1;
	private Object m_selection2;
	
	/**
	 * Static, so every instance of this delegate sees the left side saved by the
	 * select-for-compare action.
	 */
	private static	Object s_savedSelection;
	
	@Override
	public void init(IWorkbenchWindow window) {
		// nothing to do
	}

	@Override
	public void dispose() {
		// nothing to do
	}

	/**
	 * Runs on the progress dialog's worker thread and reports four work units: load left, load
	 * right, compare, open editor. Each side is loaded through its own session, together with that
	 * session's broker name.
	 */
	private void doCompareLifecycles(long p1id, String p1name, Session p1sess, long p2id, String p2name, Session p2sess, IProgressMonitor monitor, IWorkbenchWindow window) {
		System.out.println("In doCompareLifecycles");
		CompareLifecyclesEditorInput input = new CompareLifecyclesEditorInput();
		monitor.beginTask("Loading '" + p1name + "' ...", 4);
		input.setLeftData(new DataLoader(p1sess).fetchProjectData(p1id, p1sess.getBroker().getName()));
		monitor.worked(1);
		monitor.setTaskName("Loading '" + p2name + "' ...");
		input.setRightData(new DataLoader(p2sess).fetchProjectData(p2id, p2sess.getBroker().getName()));
		monitor.worked(1);
		monitor.setTaskName("Comparing '" + p1name + "' with '" + p2name + "'...");
		input.compare();
		monitor.worked(1);
		// Open the editor
		monitor.setTaskName("Opening editor...");
		System.out.println("Opening editor...");
		// Opening an editor needs the UI thread, so it is queued with asyncExec; this thread does
		// not wait for it, and a PartInitException is only printed.
		window.getShell().getDisplay().asyncExec(new Runnable() {
		    public void run() {
				IWorkbenchPage page = window.getActivePage();
				try {
					System.out.println("Opening editor");
					IDE.openEditor(page, input, EDITOR_COMPARE_LIFECYCLES);
				} catch (PartInitException e) {
					e.printStackTrace();
				}
		    }
		});
		System.out.println("Opened editor");
		monitor.worked(1);	
	}
	
	/**
	 * Both selections must be ProjectNode instances; otherwise the method logs and returns without
	 * telling the user.
	 */
	private void runCompareLifecycles(Object selection1, Object selection2) {
		System.out.println("Entering runCompareLifecycles");
		if (selection1 == null || selection2 == null) {
			System.out.println("One or both selections were null");
			return;
		}
		if (!(selection1 instanceof ProjectNode) || !(selection2 instanceof ProjectNode)) {
			System.out.println("Selections were not both projects");
			return;
		}
		ProjectNode p1 = (ProjectNode)selection1;
		ProjectNode p2 = (ProjectNode)selection2;
		System.out.println("About to start compare");
		// Run the compare in a progress dialog
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			System.out.println("Window was null");
			return;
		}
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(window.getShell());
		try {
			// Ids, names and sessions are read here, on the calling thread, before the worker
			// starts; the worker then receives only these captured values. getObject can throw
			// CmsdkException, which the catch clauses below handle.
			PersistedObject o1 = p1.getObject();
			PersistedObject o2 = p2.getObject();
			final long o1id = o1.getObjId();
			final String o1name = o1.getName();
			final Session o1sess = o1.getSession();
			final long o2id = o2.getObjId();
			final String o2name = o2.getName();
			final Session o2sess = o2.getSession();
			// fork=true runs the runnable on a separate thread, and cancelable=false hides the
			// Cancel button; the modal dialog returns only after the runnable finishes.
			progressDialog.run(true, false, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException {
					System.out.println("In run");
					doCompareLifecycles(o1id, o1name, o1sess, o2id, o2name, o2sess, monitor, window);
				}
				
			});
			System.out.println("After compare");
		} catch (CmsdkAuthorizationException e) {
			e.printStackTrace();
		} catch (CmsdkException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * The right side is the project's declared template. ProjectUtils returns its id as a string:
	 * null ends the action, "42" becomes 42L, and a non-numeric value throws
	 * NumberFormatException, which is caught below.
	 */
	private void runCompareLifecycleWithDefinedTemplate(Object selection) {
		System.out.println("Entering runCompareLifecycleWithDefinedTemplate");
		if (selection == null) {
			System.out.println("Selection was null");
			return;
		}
		if (!(selection instanceof ProjectNode)) {
			System.out.println("Selection was not a project");
			return;
		}
		ProjectNode p1 = (ProjectNode)selection;
		System.out.println("About to start compare");
		// Run the compare in a progress dialog
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			System.out.println("Window was null");
			return;
		}
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(window.getShell());
		try {
			PersistedObject o1 = p1.getObject();
			final long o1id = o1.getObjId();
			final String o1name = o1.getName();
			final Session o1sess = o1.getSession();
			String templateId = ProjectUtils.getDefinedTemplate(p1);
			if (templateId == null) {
				System.out.println("Selection has no defined template");
				return;
			}
			final long p2id = Long.parseLong(templateId);
			progressDialog.run(true, false, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException {
					System.out.println("In run");
					// The template is loaded through the project's own session and labelled
					// "Template" in the progress text.
					doCompareLifecycles(o1id, o1name, o1sess, p2id, "Template", o1sess, monitor, window);
				}
				
			});
			System.out.println("After compare");
		} catch (CmsdkAuthorizationException e) {
			e.printStackTrace();
		} catch (CmsdkException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Lets the user choose a template from a dialog, then compares the project against it the same
	 * way as the declared-template action.
	 */
	private void runCompareLifecycleWithTemplate(Object selection) {
		System.out.println("Entering runCompareLifecycleWithTemplate");
		if (selection == null) {
			System.out.println("Selections were null");
			return;
		}
		if (!(selection instanceof ProjectNode)) {
			System.out.println("Selection was not a project");
			return;
		}
		ProjectNode p1 = (ProjectNode)selection;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			System.out.println("Window was null");
			return;
		}
		SelectTemplateDialog dlg = new SelectTemplateDialog(window.getShell(), p1.getName());
		// The dialog is created before it is opened so that addTemplate can fill it while the
		// query runs.
		dlg.create();
		// Load up the templates
		try {
			PersistedObject obj = p1.getObject();
			Session session = obj.getSession();
			// Column 2 is environmentname, so the list is sorted by name; only rows with
			// envisactive = 'T' are offered.
			String stmt = "SELECT envobjid, environmentname FROM harenvironment WHERE envisactive = 'T' ORDER BY 2";
			SqlQuery query = new SqlQuery(session);
			query.setBypassAccess();
			query.setStatement(stmt);
			query.executeQuery();
			if (query.isOk()) {
				ContainerResultSet rs = query.getResultSet();
				for (int r = 0; r < rs.getRowCount(); r++) {
					// Columns are read by their upper-case names, ENVOBJID and ENVIRONMENTNAME.
					dlg.addTemplate(rs.getInt(r, "ENVOBJID"), rs.getString(r, "ENVIRONMENTNAME"));
				}
			} else {
				// A failed query is only logged, and the dialog still opens with no templates.
				System.out.println("Query '" + stmt + "' failed:");
				System.out.println(query.getErrMsg());
			}
		} catch (CmsdkException e) {
			e.printStackTrace();
			// Without the project or the query there is no template to offer.
			MessageBox msg = new MessageBox(window.getShell());
			msg.setText("Select Template Error");
			msg.setMessage("The templates could not be loaded: " + e.getMessage());
			msg.open();
			// The dialog was created but never opened, so it is closed here to release it.
			dlg.close();
			return;
		}
		if (dlg.open() == Window.OK) {
			final long p2id = dlg.getResult();
			// A result of -1 is treated as no template chosen, and the action ends without
			// comparing.
			if (p2id == -1) {
				return;
			}
			// Run the compare in a progress dialog
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(window.getShell());
			try {
				PersistedObject o1 = p1.getObject();
				final long o1id = o1.getObjId();
				final String o1name = o1.getName();
				final Session o1sess = o1.getSession();
				progressDialog.run(true, false, new IRunnableWithProgress() {
	
					@Override
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException {
						System.out.println("In run");
						doCompareLifecycles(o1id, o1name, o1sess, p2id, "Template", o1sess, monitor, window);
					}
					
				});
				System.out.println("After compare");
			} catch (CmsdkAuthorizationException e) {
				e.printStackTrace();
			} catch (CmsdkException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Public and static, so it does not depend on the selection fields. It needs a NodeBase
	 * selection and a CompareLifecyclesEditor as the active editor, and returns silently when the
	 * editor check fails.
	 */
	public static void alignWith(Object selection) {
		if (selection == null) {
			System.out.println("Selection was null");
			return;
		}
		if (!(selection instanceof NodeBase)) {
			System.out.println("Selection was not a tree node");
			return;
		}
		NodeBase node = (NodeBase)selection;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			System.out.println("Window was null");
			return;
		}
		try {
			// Any exception along this chain, such as a NullPointerException when there is no
			// active page, reaches the catch below and is printed.
			IEditorPart part = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if (!(part instanceof CompareLifecyclesEditor)) {
				return;
			}
			CompareLifecyclesEditor cle = (CompareLifecyclesEditor)part;
			AlignWithDialog dlg = new AlignWithDialog(window.getShell(), node);
			// isViable is checked before the dialog is created; when it fails, only an error box
			// is shown and nothing changes.
			if (dlg.isViable()) {
				dlg.create();
				if (dlg.open() == Window.OK) {
					// After OK, refresh(true) redraws the tree and setDirty marks the editor as
					// modified so the new alignment can be saved.
					cle.refresh(true);
					cle.setDirty(true);
				}
			}
			else {
				MessageBox msg = new MessageBox(window.getShell());
				msg.setText("Align With Error");
				msg.setMessage("There is nothing to align with in this location");
				msg.open();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Clears the node's alignment with no confirmation, then refreshes the editor and marks it
	 * dirty as alignWith does; it does nothing unless the active editor is a
	 * CompareLifecyclesEditor.
	 */
	public static void removeAlign(Object selection) {
		if (selection == null) {
			System.out.println("Selection was null");
			return;
		}
		if (!(selection instanceof NodeBase)) {
			System.out.println("Selection was not a tree node");
			return;
		}
		NodeBase node = (NodeBase)selection;
		try {
			IEditorPart part = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if (part instanceof CompareLifecyclesEditor) {
				CompareLifecyclesEditor cle = (CompareLifecyclesEditor)part;
				node.clearAlignWith();
				cle.refresh(true);
				cle.setDirty(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Builds a filter for the selected property's name and adds it straight to the editor's filter
	 * set, then calls refresh(false). Unlike an alignment change, the editor is not marked dirty.
	 */
	private void filterThisProperty(Object selection) {
		if (selection == null) {
			System.out.println("Selection was null");
			return;
		}
		if (!(selection instanceof PropertyValue)) {
			System.out.println("Selection was not a property value");
			return;
		}
		PropertyValue p = (PropertyValue)selection;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			System.out.println("Window was null");
			return;
		}
		try {
			IEditorPart part = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if (part instanceof CompareLifecyclesEditor) {
				CompareLifecyclesEditor cle = (CompareLifecyclesEditor)part;
				AddEditPropertyFilterDialog dlg = new AddEditPropertyFilterDialog(window.getShell(), p.getPropertyName());
				dlg.create();
				if (dlg.open() == Window.OK) {
					cle.getFilterSet().add(dlg.getFilter());
					cle.refresh(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void propertyFilters() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			System.out.println("Window was null");
			return;
		}
		try {
			IEditorPart part = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if (part instanceof CompareLifecyclesEditor) {
				CompareLifecyclesEditor cle = (CompareLifecyclesEditor)part;
				// The dialog edits a copy, so Cancel leaves the editor's filters unchanged; the
				// copy is written back only after OK.
				FilterSet copy = new FilterSet(cle.getFilterSet());
				PropertyFiltersDialog dlg = new PropertyFiltersDialog(window.getShell(), copy);
				dlg.create();
				if (dlg.open() == Window.OK) {
					cle.getFilterSet().updateFromCopy(copy);
					cle.refresh(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run(IAction action) {
		String actionId = action.getActionDefinitionId();
		if (actionId.equals(ACTION_COMPARE_LIFECYCLES)) {
			runCompareLifecycles(m_selection1, m_selection2);
		}
		else if (actionId.equals(ACTION_COMPARE_LIFECYCLE_WITH_DECLARED_TEMPLATE)) {
			runCompareLifecycleWithDefinedTemplate(m_selection1);
		}
		else if (actionId.equals(ACTION_COMPARE_LIFECYCLE_WITH_TEMPLATE)) {
			runCompareLifecycleWithTemplate(m_selection1);
		}
		else if (actionId.equals(ACTION_SELECT_FOR_COMPARE)) {
			// The current first selection becomes the saved left side, and the property is set to
			// "true".
			System.out.println("saved = " + m_selection1);
			s_savedSelection = m_selection1;
			System.setProperty(PROP_HAS_LEFT_SELECTION, "true");
		}
		else if (actionId.equals(ACTION_COMPARE_WITH_LIFECYCLE)) {
			System.out.println("saved = " + s_savedSelection + "; sel1 = " + m_selection1);
			// The saved item is the left side and the current first selection is the right;
			// runCompareLifecycles rejects either one if it is null or not a project.
			runCompareLifecycles(s_savedSelection, m_selection1);
		}
		else if (actionId.equals(ACTION_ALIGN_WITH)) {
			alignWith(m_selection1);
		}
		else if (actionId.equals(ACTION_REMOVE_ALIGN)) {
			removeAlign(m_selection1);
		}
		else if (actionId.equals(ACTION_FILTER_THIS_PROPERTY)) {
			filterThisProperty(m_selection1);
		}
		else if (actionId.equals(ACTION_PROPERTY_FILTERS)) {
			propertyFilters();
		}
		else {
			System.out.println("Unhandled action: " + actionId);
		}
		
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Selections that are not structured, and structured selections of any size other than one
		// or two, leave the stored fields unchanged.
		if (selection == null || !(selection instanceof IStructuredSelection)) {
			return;
		}
		IStructuredSelection  structuredSelection = (IStructuredSelection )selection;
	    if (structuredSelection.size() == 2) {
	    	Object[] sel = structuredSelection.toArray();
	 		m_selection1 = sel[0];
			m_selection2 = sel[1];
	    }
	    else if (structuredSelection.size() == 1) {
	    	Object[] sel = structuredSelection.toArray();
	 		m_selection1 = sel[0];
			// The comparison uses identity (==). Once A is saved, selecting A again gives "false"
			// and selecting B gives "true"; with nothing saved the value is always "false".
			System.setProperty(PROP_HAS_LEFT_SELECTION, (s_savedSelection == null || m_selection1 == s_savedSelection) ? "false" : "true");
	    }
	}

}
