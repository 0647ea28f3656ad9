/*
 * Passes every IEditorInput call through to the wrapped input, except a request for an IResource
 * adapter, which gets null. The editor stores opened files in this wrapper and unwraps it with
 * getDelegate when saving.
 */
package com.lanravo.babbage.editors;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class EditorInputWrapper implements IEditorInput {
	
	private IEditorInput m_delegate;
	
	public EditorInputWrapper(IEditorInput delegate) {
		m_delegate = delegate;
	}
	
	public IEditorInput getDelegate() {
		return m_delegate;
	}

	public boolean exists() {
		return m_delegate.exists();
	}

	public ImageDescriptor getImageDescriptor() {
		return m_delegate.getImageDescriptor();
	}

	public String getName() {
		return m_delegate.getName();
	}

	public IPersistableElement getPersistable() {
		return m_delegate.getPersistable();
	}

	public String getToolTipText() {
		return m_delegate.getToolTipText();
	}

	public Object getAdapter(Class clazz) {
		if (clazz == IResource.class) {
			return null;
		}
		return m_delegate.getAdapter(clazz);
	}

}
