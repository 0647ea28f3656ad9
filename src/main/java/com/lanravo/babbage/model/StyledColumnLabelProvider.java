/*
 * A column label provider whose own cell update does nothing. It serves the IStyledLabelProvider
 * side when wrapped by a DelegatingStyledCellLabelProvider, which asks it for styled text and an
 * image per element; subclasses supply the text by overriding getText.
 */
package com.lanravo.babbage.model;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * A Cell label provider that takes no part in providing the data, but
 * expects the IStyledLabelProvider interface to delegate the work.
 */

public class StyledColumnLabelProvider extends CellLabelProvider implements
	DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	

	@Override
	public Image getImage(Object object) {
		return null;
	}
	
	@Override
	public StyledString getStyledText(Object object) {
		// A null from getText becomes empty text, so every element still gets a valid, unstyled
		// StyledString.
		String text = getText(object);
		 return new StyledString(text != null ? text : "");
	}

	/**
	 * Returns null by default, which getStyledText shows as empty text; override this to give the
	 * column its text.
	 */
	public String getText(Object object) {
		return null;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object object, String label) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public void update(ViewerCell cell) {
	}

}
