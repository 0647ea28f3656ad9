package com.lanravo.babbage.model;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * The property table's input is a node's List<PropertyValue>; each value is one row.
 */
public class CompareLifecyclesListContentProvider extends ArrayContentProvider {
}
