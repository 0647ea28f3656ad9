/*
 * Shows a two-sided lifecycle comparison as an Eclipse editor. The left pane holds a filterable
 * tree of comparison nodes; the right pane is a table of the property values of whichever node is
 * selected. init must run first: it checks the licence, receives or loads the
 * CompareLifecyclesEditorInput, registers that input's filter set with the FilterSetManager and
 * fixes the column labels, all of which createPartControl then relies on to build the toolbar,
 * tree and table. Toolbar actions and callers of refresh re-run the comparison through the input
 * and push the result into both viewers. Saving serializes that same input object to an XML
 * workspace file, sending inputs that are not files through Save As first.
 */
package com.lanravo.babbage.editors;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.actions.ActionDelegate;
import com.lanravo.babbage.data.NotifyProcessData;
import com.lanravo.babbage.filters.Filter;
import com.lanravo.babbage.filters.FilterScope;
import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.filters.FilterSetManager;
import com.lanravo.babbage.filters.FilterType;
import com.lanravo.babbage.licence.LicenceManager;
import com.lanravo.babbage.model.CompareLifecyclesListContentProvider;
import com.lanravo.babbage.model.CompareLifecyclesListLabelProvider;
import com.lanravo.babbage.model.CompareLifecyclesTreeContentProvider;
import com.lanravo.babbage.model.CompareLifecyclesTreeLabelProvider;
import com.lanravo.babbage.model.NodeBase;
import com.lanravo.babbage.model.PropertyValue;
import com.lanravo.babbage.model.RootComparisonNode;
import com.lanravo.babbage.model.StyledColumnLabelProvider;
import com.lanravo.babbage.preferences.BabbagePreferencesPage;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class CompareLifecyclesEditor extends EditorPart {
	
	/**
	 * Table of PropertyValue rows for the tree node last selected; its input is replaced on each
	 * tree selection and cleared by a structural refresh.
	 */
	private TableViewer m_list;
	/**
	 * The comparison being shown; set in init and shared by the tree, the filter-set toolbar,
	 * refresh and saving.
	 */
	private CompareLifecyclesEditorInput m_input;
	/**
	 * Changed only by init, a successful save and setDirty; isDirty reports it to the workbench.
	 */
	private boolean m_dirty;
	private TreeViewer m_tv;
	/**
	 * Shows only tree nodes whose filterIdentical() returns true; the toolbar's Filter button adds
	 * or removes it.
	 */
	private ViewerFilter m_filter;
	/**
	 * Headers for the two value columns; they are read once when the table is built, so init must
	 * set them before createPartControl runs.
	 */
	private String m_leftLabel = "Left";
	private String m_rightLabel = "Right";
	private FilterSetManager m_fsm = new FilterSetManager();
	/**
	 * Loaded on first use by getHumanName and then kept for the editor's lifetime.
	 */
	private Properties m_humanNames;
	
	public CompareLifecyclesEditor() 
	{
		// Registers a preset set named "Test" holding one exclusion filter, with its modified flag
		// cleared; init adds the input's own set alongside it.
		FilterSet test = new FilterSet(false);
		test.setName("Test");
		test.add(new Filter(NotifyProcessData.NOTIFY_LIST, FilterScope.SCOPE_ALL, "harvest", FilterType.FILTER_EXCLUDE_ELEMENT));
		test.setModified(false);
		m_fsm.add(test);
	}
	
	/**
	 * Maps a raw property name to its display name, loading the table on the first call; a name
	 * with no entry comes back unchanged, so "foo" with no mapping shows as "foo".
	 */
	private String getHumanName(String name) {
		if (m_humanNames == null) {
			m_humanNames = Activator.getDefault().getHumanNames();
		}
		
		String ret = m_humanNames.getProperty(name);
		return ret != null ? ret : name;
	}

	

	public void doSave(IProgressMonitor monitor) {
		System.out.println("CompareLifecyclesEditor.doSave() - input = " + getEditorInput().getClass().getName());
		
		// Only file-backed inputs have a target path; a fresh comparison goes through Save As,
		// which picks a workspace file, installs it as the input and calls back here.
		if (!(getEditorInput() instanceof FileEditorInput) && !(getEditorInput() instanceof EditorInputWrapper)) {
			doSaveAs();
			return;
		}
		
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
			@Override
			public void execute(IProgressMonitor monitor) throws InvocationTargetException
			{
				try {
					IEditorInput input = getEditorInput();
					// init stores files opened from disk inside a wrapper, so the wrapper is
					// peeled off here to reach the FileEditorInput and its path.
					if (input instanceof EditorInputWrapper) {
						input = ((EditorInputWrapper) input).getDelegate();
					}
					
					Serializer serializer = new Persister(new AnnotationStrategy());
					// Writes the whole input, both project data sets and the filter set, directly
					// to the file's path on disk; the comparison tree is not written and is
					// rebuilt by compare() when the file is read.
					serializer.write(m_input, ((FileEditorInput) input).getPath().toFile());
					// Only the flag here: PROP_DIRTY is fired on the UI thread once run returns.
					m_dirty = false;
				}
				catch (Exception e) {
					throw new InvocationTargetException(e);
				}
	        }
	    };
	    
	    try {
	    	// Forked so the write runs off the UI thread, and not cancelable. Failures are printed
	    	// and shown, and the dirty flag is left set.
	    	new ProgressMonitorDialog(getSite().getShell()).run(true, false, operation);
	    	// Reached only when run returned without throwing, so the workbench learns of the
	    	// cleared flag only after a good write.
	    	firePropertyChange(EditorPart.PROP_DIRTY);
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	MessageBox msg = new MessageBox(getSite().getShell(), SWT.ICON_ERROR);
	    	msg.setText("Save Error");
	    	// execute wraps the real error in InvocationTargetException, so its cause is shown
	    	// when there is one.
	    	msg.setMessage("The comparison could not be saved: " + (e.getCause() != null ? e.getCause() : e));
	    	msg.open();
	    }
	}

	public void doSaveAs() {
		System.out.println("CompareLifecyclesEditor.doSaveAs()");
		SaveAsDialog saveAsDialog = new SaveAsDialog(getSite().getShell());
		saveAsDialog.open();
		
		IPath path = saveAsDialog.getResult();
		if (path != null) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			
			if (file != null) {
				doSaveAs(new FileEditorInput(file));
			}
		}		
	}
	
	/**
	 * Installing the new input first is what lets doSave pass its file-input check;
	 * setInputWithNotify also tells the workbench the input changed.
	 */
	protected void doSaveAs(IEditorInput editorInput)
	{
		setInputWithNotify(editorInput);
		setPartName(editorInput.getName());
		IProgressMonitor progressMonitor = new NullProgressMonitor();
		doSave(progressMonitor);
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		
		System.out.println("CompareLifecyclesEditor.init()");
		
		// Runs before any input is read; an invalid key throws PartInitException, so the editor
		// never opens.
		LicenceManager.instance.setKey(BabbagePreferencesPage.getLicenceKey());
		if (!LicenceManager.instance.isValid()) {
			throw new PartInitException("Licence key is not valid");
		}
		
		if (input instanceof CompareLifecyclesEditorInput) {
			// A comparison handed in directly has never been saved, so it opens dirty.
			m_dirty = true;
			m_input = (CompareLifecyclesEditorInput) input;
		}
		else if (input instanceof FileEditorInput) {
			System.out.println("About to deserialize XML");
			
			try {
				Serializer serializer = new Persister(new AnnotationStrategy());
				m_input = serializer.read(CompareLifecyclesEditorInput.class, ((FileEditorInput) input).getPath().toFile());
				// Only left, right and the filter set come from XML; compare() rebuilds the
				// comparison tree that the viewers need.
				m_input.compare();
			}
			catch (Exception e) {	
				e.printStackTrace();
				throw new PartInitException("Failed to read input: " + e.getMessage());
			}
			
			// Wrap the file input; the wrapper does not adapt to IResource
			input = new EditorInputWrapper(input);
		}
		else {
			throw new PartInitException("Unknown Editor Input Type: " + input.getClass().getName());
		}
		if (m_input != null) {
			FilterSet fs = m_input.getFilterSet();
			// The input's set joins the manager's sets and becomes the selected one, so the
			// toolbar starts on the set the comparison was built with.
			m_fsm.add(fs);
			m_fsm.setSelectedFilterSet(fs);
			setLeftLabel(m_input.getLeftName());
			setRightLabel(m_input.getRightName());
		
		}
		// EditorPart expects init to record the site and input; for files the stored input is the
		// wrapper, which is why doSave unwraps it.
		setSite(site);
		setInput(input);		
	}
	
	public boolean isDirty() {
		return m_dirty;
	}
	
	/**
	 * Firing PROP_DIRTY makes the workbench refresh the dirty marker and the Save command for
	 * callers outside this class.
	 */
	public void setDirty(boolean dirty) {
		m_dirty = dirty;
		firePropertyChange(EditorPart.PROP_DIRTY);
	}

	public boolean isSaveAsAllowed() {
		System.out.println("CompareLifecyclesEditor.isSaveAsAllowed()");
		// With false the workbench keeps its Save As command disabled for this editor; doSave
		// still calls doSaveAs itself for inputs that are not files.
		return false;
	}
	
	/**
	 * Delegates to the input, which creates an empty set when it has none.
	 */
	public FilterSet getFilterSet() {
		return m_input.getFilterSet();
	}
	
	private void setLeftLabel(String label) {
		m_leftLabel = label != null ? label : "Left";
	}
	private void setRightLabel(String label) {
		m_rightLabel = label != null ? label : "Right";
	}

	/**
	 * A fixed 28-pixel height keeps the toolbar from growing, while the tree below takes the spare
	 * vertical space.
	 */
	private void createToolbar(Composite parent) {
		ToolBar toolbar = new ToolBar(parent, SWT.NONE);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.heightHint = 28;
		gd.minimumHeight = 28;
		toolbar.setLayoutData(gd);
		
		ToolBarManager manager = new ToolBarManager(toolbar);
		
		manager.add(new Action() {
			@Override
			public ImageDescriptor getImageDescriptor() {
				return Activator.getDefault().getImageRegistry().getDescriptor(Activator.ICON_FILTER);
			}
			
			@Override
			public String getText() {
				return "Filter";
			}
			
			@Override
			public void run() {
				// Toggles on whether the tree has any filter at all; m_filter is the only one
				// added here, so an empty array means it is off.
				ViewerFilter[] filters = m_tv.getFilters();
				if (filters == null || filters.length == 0) {
					m_tv.addFilter(m_filter);
				}
				else {
					m_tv.removeFilter(m_filter);
				}
			}
		});
		
		manager.add(new FilterSetToolbarItem(m_fsm, new Action() {
			@Override
			public void runWithEvent(Event event) {
				// The filter-set item passes the chosen set in event.data; it becomes the input's
				// set, and refresh(false) recomputes the comparison without replacing the tree's
				// root.
				if (event.data instanceof FilterSet) {
					m_input.setFilterSet((FilterSet) event.data);
					refresh(false);
				}
			}
		}));
		
		// Forces the toolbar widgets to be created for the contributions added above.
		manager.update(true);
	}
	
	private void createTree(Composite parent) {
		m_tv = new TreeViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		Tree tree = m_tv.getTree();
		tree.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

		m_tv.setContentProvider(new CompareLifecyclesTreeContentProvider());
		ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
		m_tv.setLabelProvider(new DecoratingLabelProvider(new CompareLifecyclesTreeLabelProvider(), decorator));
		// Content and label providers are set before the input so the first render uses them;
		// expandAll then opens every level.
		m_tv.setInput(new RootComparisonNode(m_input.getInput()));
		
		m_tv.expandAll();
		
		// m_list is created only after this method returns in createPartControl, which is fine
		// because selections arrive once both viewers exist.
		m_tv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection sel = event.getSelection();
				if (sel instanceof TreeSelection) {
					TreeSelection tsel = (TreeSelection) sel;
					Object obj = tsel.getFirstElement();
					if (obj instanceof NodeBase) {
						m_list.setInput(((NodeBase) obj).getProperties());
					}
				}
			}
		});
		
		m_filter = new ViewerFilter() {
			public boolean select(Viewer tv, Object parent, Object element) 
			{
				// Assumes every tree element is a NodeBase; the cast fails on anything else the
				// content provider returns.
				NodeBase node = (NodeBase) element;
				return node.filterIdentical();
			}
		};
		// The tree starts filtered, so the first Filter click removes the filter.
		m_tv.addFilter(m_filter);
		
		MenuManager menuManager = new MenuManager();
		// The menu is emptied before each showing, so menuAboutToShow rebuilds the two actions for
		// the current selection every time.
		menuManager.setRemoveAllWhenShown(true);
		Menu contextMenu = menuManager.createContextMenu(tree);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				System.out.println("menuAboutToShow");
				ISelection sel = m_tv.getSelection();
				if (sel.isEmpty()) {
					return;
				}
				
				if (sel instanceof TreeSelection) {
					TreeSelection tsel = (TreeSelection) sel;
					Object obj = tsel.getFirstElement();
					if (obj instanceof NodeBase) {						
						NodeBase node = (NodeBase) obj;
						
						Action alignWith = new Action("Align With...", Activator.getDefault().getImageRegistry().getDescriptor(Activator.ICON_ALIGN_WITH)) {
							@Override
							public void run() {
								ActionDelegate.alignWith(obj);
							}
						};
						alignWith.setId(ActionDelegate.ACTION_ALIGN_WITH);
						// Both actions are always added but are enabled only when the node allows
						// them, so Remove Align With is greyed out on a node with no alignment.
						alignWith.setEnabled(node.canAlignWith());
						mgr.add(alignWith);
						
						Action removeAlign = new Action("Remove Align With", Activator.getDefault().getImageRegistry().getDescriptor(Activator.ICON_REMOVE_ALIGN)) {
							@Override
							public void run() {
								ActionDelegate.removeAlign(obj);
							}
						};
						removeAlign.setId(ActionDelegate.ACTION_REMOVE_ALIGN);
						removeAlign.setEnabled(node.hasAlignWith());
						mgr.add(removeAlign);
					}
				}
			}
		});
		tree.setMenu(contextMenu);
		// Registering under this id lets other plug-ins contribute entries to the tree menu for
		// the selected nodes.
		getSite().registerContextMenu("com.lanravo.babbage.objcontrib.treeViewMenu", menuManager, m_tv);
	}
	
	private void createList(Composite parent) {
		m_list = new TableViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		m_list.setContentProvider(new CompareLifecyclesListContentProvider());
		ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
		
		TableViewerColumn col1 = new TableViewerColumn(m_list, SWT.NONE);
		col1.getColumn().setWidth(200);
		col1.getColumn().setText("Property");
		// The property column shows the display name and keeps the raw property name as its
		// tooltip.
		StyledColumnLabelProvider slp1 = new StyledColumnLabelProvider() {
			@Override
			public Image getImage(Object object) { return Activator.getDefault().getImageRegistry().get(Activator.ICON_LIST_VERSION); }
			
			@Override
			public String getText(Object element) {
				// A row that is not a PropertyValue, or whose name lookup fails, shows the
				// exception text instead of breaking the table.
				try {
					PropertyValue pv = (PropertyValue) element;
					return getHumanName(pv.getPropertyName());
				}
				catch (Exception e) {
					e.printStackTrace();
					return e.toString();
				}
			}
			
			@Override
			public String getToolTipText(Object element) {
				return ((PropertyValue) element).getPropertyName();
			}
		};
		col1.setLabelProvider(new CompareLifecyclesListLabelProvider(slp1, decorator, DecorationContext.DEFAULT_CONTEXT));
		
		TableViewerColumn col2 = new TableViewerColumn(m_list, SWT.NONE);
		col2.getColumn().setWidth(200);
		// Uses the label set in init, which falls back to "Left" when the project has no name.
		col2.getColumn().setText(m_leftLabel);
		StyledColumnLabelProvider slp2 = new StyledColumnLabelProvider() {
			@Override
			public StyledString getStyledText(Object element) {
				try {
					return ((PropertyValue) element).getLeftValue();
				}
				catch (Exception e) {
					e.printStackTrace();
					return new StyledString(e.toString());
				}
			}
		};
		col2.setLabelProvider(new CompareLifecyclesListLabelProvider(slp2, decorator, DecorationContext.DEFAULT_CONTEXT));
		
		TableViewerColumn col3 = new TableViewerColumn(m_list, SWT.NONE);
		col3.getColumn().setWidth(200);
		col3.getColumn().setText(m_rightLabel);
		StyledColumnLabelProvider slp3 = new StyledColumnLabelProvider() {
			@Override
			public StyledString getStyledText(Object element) {
				try {
					return ((PropertyValue) element).getRightValue();
				}
				catch (Exception e) {
					e.printStackTrace();
					return new StyledString(e.toString());
				}
			}
		};	
		col3.setLabelProvider(new CompareLifecyclesListLabelProvider(slp3, decorator, DecorationContext.DEFAULT_CONTEXT));	
		
		m_list.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {				
				// Rows sort by sort name rather than by display name, so the order does not depend
				// on the human-name mapping.
				return ((PropertyValue) e1).getSortName().compareTo(((PropertyValue) e2).getSortName());
			}
		});
		
		Table table = m_list.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Without this support the getToolTipText override in the property column would never be
		// shown.
		ColumnViewerToolTipSupport.enableFor(m_list, ToolTip.RECREATE);
		
		MenuManager menuManager = new MenuManager();	
		Menu contextMenu = menuManager.createContextMenu(table);
		table.setMenu(contextMenu);
		// This menu gets no entries of its own; all of its entries come from contributions
		// registered against this id.
		getSite().registerContextMenu("com.lanravo.babbage.objcontrib.listViewMenu", menuManager, m_list);
	}

	@Override
	public void createPartControl(Composite parent) {
		// The left pane stacks the toolbar over the tree, and the table fills the right side of
		// the sash.
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		
		Composite leftPane = new Composite(sash, SWT.NONE);
		createToolbar(leftPane);
		createTree(leftPane);
		
		// One column places the toolbar above the tree, with zero margins except 4 pixels at the
		// top.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginTop = 4;
		layout.marginBottom = 0;		
		leftPane.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftPane.setLayout(layout);
		
		createList(sash);

		// Weights 2 and 5 give the tree pane 2/7 of the width and the table 5/7.
		int[] weights = { 2, 5 };
		sash.setWeights(weights);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(sash, "com.lanravo.babbage.compare_lifecycles_editor_context");
	}

	@Override
	public void setFocus() {	
		System.out.println("CompareLifecyclesEditor.setFocus()");
	}

	/**
	 * If the structure has changed, then this will completely reload the input
	 * otherwise, just make sure everything matches the current settings
	 */
	public void refresh(boolean structureChanged) {
		// The input recomputes first, so both branches work from the new comparison.
		m_input.refresh(structureChanged);
		if (structureChanged) {
			// A new root replaces all the nodes, so the table is cleared rather than left showing
			// properties of a node no longer in the tree.
			m_tv.setInput(new RootComparisonNode(m_input.getInput()));
			m_tv.expandAll();
			m_list.setInput(null);
		}
		else {
			// Without a structural change the tree keeps its current root, so both viewers are
			// only refreshed with their labels updated.
			m_tv.refresh(true);
			m_list.refresh(true);
		}
	}
}
