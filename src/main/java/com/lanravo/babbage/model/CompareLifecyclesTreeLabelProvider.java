/*
 * Labels tree elements that are NodeBase instances with their name and with the image stored under
 * their icon key in the plugin's image registry; other elements get no image and the default text.
 */
package com.lanravo.babbage.model;

import com.lanravo.babbage.Activator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CompareLifecyclesTreeLabelProvider extends LabelProvider {
  private static Image getImage(String key) {
    return Activator.getDefault().getImageRegistry().get(key);
  }
  
  public Image getImage(Object element) {
    if (element instanceof NodeBase)
      return getImage(((NodeBase)element).getIconKey());

    return null;
  }

  public String getText(Object element) {
    if (element instanceof NodeBase)
      return (((NodeBase)element).getName());

    return super.getText(element);
  }
}
