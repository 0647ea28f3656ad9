/*
 * Wraps a column label provider in JFace's decorating styled provider and passes every tooltip
 * query through to the wrapped provider. Tooltip text, position, timing, colours, font, image,
 * style and the native-tooltip choice therefore all come from that provider and not from the
 * decorating layer. The constructor gives the same provider to the superclass for labels and keeps
 * it in m_labelProvider for the tooltip calls.
 */
package com.lanravo.babbage.model;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class CompareLifecyclesListLabelProvider extends DecoratingStyledCellLabelProvider {
  /**
   * Same object that was passed to super, held here so the tooltip methods below can forward to
   * it.
   */
  private CellLabelProvider m_labelProvider;
  
  public CompareLifecyclesListLabelProvider(
      StyledColumnLabelProvider labelProvider,
      ILabelDecorator decorator, 
      IDecorationContext decorationContext) {
    super(labelProvider, decorator, decorationContext);
    
    m_labelProvider = labelProvider;
  }

  public String getToolTipText(Object element) {
    return m_labelProvider.getToolTipText(element);
  }

  public Point getToolTipShift(Object object) {
    return m_labelProvider.getToolTipShift(object);
  }

  public int getToolTipDisplayDelayTime(Object object) {
    return m_labelProvider.getToolTipDisplayDelayTime(object);
  }

  public int getToolTipTimeDisplayed(Object object) {
    return m_labelProvider.getToolTipTimeDisplayed(object);
  }

  public Color getToolTipBackgroundColor(Object object) {
    return m_labelProvider.getToolTipBackgroundColor(object);
  }

  public Font getToolTipFont(Object object) {
    return m_labelProvider.getToolTipFont(object);
  }

  public Color getToolTipForegroundColor(Object object) {
    return m_labelProvider.getToolTipForegroundColor(object);
  }

  public Image getToolTipImage(Object object) {
    return m_labelProvider.getToolTipImage(object);
  }

  public int getToolTipStyle(Object object) {
    return m_labelProvider.getToolTipStyle(object);
  }

  public boolean useNativeToolTip(Object object) {
    return m_labelProvider.useNativeToolTip(object);
  }
}
