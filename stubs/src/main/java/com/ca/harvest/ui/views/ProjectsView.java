/*
 * Stand-in for the Harvest workbench's project explorer: the "Harvest Projects" view lists the
 * projects of the stand-in database as ProjectNodes, offers them as its selection and registers
 * its context menu, so that other plug-ins contribute actions on projects there.
 */
package com.ca.harvest.ui.views;

import com.ca.cmsdk.CmsdkException;
import com.ca.cmsdk.Project;
import com.ca.cmsdk.SqlQuery;
import com.ca.cmsdk.session.Session;
import com.ca.cmsdk.util.ContainerResultSet;
import com.ca.harvest.ui.CAHUIPlugin;
import com.ca.harvest.ui.model.ProjectNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

public class ProjectsView extends ViewPart {
	public static final String ID = "com.ca.harvest.ui.views.projects";

	private TableViewer m_viewer;
	private Image m_projectImage;

	@Override
	public void createPartControl(Composite parent) {
		m_projectImage = CAHUIPlugin.getDefault().getImageDescriptor("small/project_16.png").createImage();
		m_viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		m_viewer.setContentProvider(ArrayContentProvider.getInstance());
		m_viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ProjectNode) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				return m_projectImage;
			}
		});
		m_viewer.setInput(loadProjects());
		getSite().setSelectionProvider(m_viewer);

		MenuManager menu = new MenuManager();
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		m_viewer.getControl().setMenu(menu.createContextMenu(m_viewer.getControl()));
		getSite().registerContextMenu(menu, m_viewer);
	}

	private List<ProjectNode> loadProjects() {
		List<ProjectNode> ret = new ArrayList<ProjectNode>();
		Session session = new Session("localhost");
		SqlQuery query = new SqlQuery(session);
		query.setStatement("SELECT envobjid, environmentname, note FROM harenvironment ORDER BY environmentname");
		query.executeQuery();
		if (!query.isOk()) {
			throw new IllegalStateException("Harvest projects could not be read: " + query.getErrMsg());
		}
		ContainerResultSet rs = query.getResultSet();
		try {
			for (int r = 0; r < rs.getRowCount(); r++) {
				ret.add(new ProjectNode(new Project(session, rs.getInt(r, "ENVOBJID"), rs.getString(r, "ENVIRONMENTNAME"), rs.getString(r, "NOTE"))));
			}
		}
		catch (CmsdkException e) {
			throw new IllegalStateException(e);
		}
		return ret;
	}

	@Override
	public void setFocus() {
		m_viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		m_projectImage.dispose();
		super.dispose();
	}
}
