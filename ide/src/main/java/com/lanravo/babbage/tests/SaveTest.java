package com.lanravo.babbage.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanravo.babbage.actions.ActionDelegate;
import com.lanravo.babbage.editors.CompareLifecyclesEditor;
import com.lanravo.babbage.editors.CompareLifecyclesEditorInput;
import com.lanravo.babbage.model.ComparisonStatus;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * Job 10: a comparison saved as XML in the workspace, as the editor's doSave writes it, reads back
 * as its init reads it, with its data, its filters and the same comparison.
 */
public class SaveTest {
	@Test
	public void savedComparisonOpensAgain() throws Exception {
		// Web Portal holds an approve process without approvers and a notify process without
		// recipients.
		CompareLifecyclesEditorInput input = Fixtures.compare(Fixtures.STANDARD, Fixtures.PORTAL);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("saved");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile("portal.babbage");
		File path = file.getLocation().toFile();

		Serializer serializer = new Persister(new AnnotationStrategy());
		serializer.write(input, path);
		CompareLifecyclesEditorInput reread = serializer.read(CompareLifecyclesEditorInput.class, path);
		reread.compare();

		assertEquals("Standard Lifecycle", reread.getLeftName());
		assertEquals("Web Portal", reread.getRightName());
		assertEquals("Saved", reread.getFilterSet().getName());
		assertEquals(input.getFilterSet().getFilters().size(), reread.getFilterSet().getFilters().size());
		assertEquals(Fixtures.describe(input.getInput(), ""), Fixtures.describe(reread.getInput(), ""));
		assertEquals("QA, alice", Fixtures.property(Fixtures.node(reread.getInput(), "Test", "Approve Release"), "APPROVELIST").getLeftValue().getString());
		assertEquals(ComparisonStatus.LEFT_ONLY, Fixtures.property(Fixtures.node(reread.getInput(), "Production", "Notify Operations"), "NOTIFYLIST").getStatus());
		// A loaded filter belongs to its set: editing it marks the set modified.
		reread.getFilterSet().getFilters().get(0).setEnabled(false);
		assertTrue(reread.getFilterSet().isModified());

		// The saved file is bound to the editor, which stays behind the licence check.
		file.refreshLocal(0, null);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart part = IDE.openEditor(page, file);
		assertEquals(ActionDelegate.EDITOR_COMPARE_LIFECYCLES, page.getReference(part).getId());
		assertFalse(part instanceof CompareLifecyclesEditor);
		page.closeAllEditors(false);
	}
}
