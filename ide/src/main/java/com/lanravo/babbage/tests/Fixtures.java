package com.lanravo.babbage.tests;

import com.ca.cmsdk.session.Session;
import com.lanravo.babbage.data.DataLoader;
import com.lanravo.babbage.editors.CompareLifecyclesEditorInput;
import com.lanravo.babbage.model.CompareLifecyclesTreeContentProvider;
import com.lanravo.babbage.model.NodeBase;
import com.lanravo.babbage.model.PropertyValue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * The stand-in database's projects, and what the tests share: comparisons built the way
 * ActionDelegate builds them, lookups in the comparison tree, and widgets found in a dialog.
 */
class Fixtures {
	static final long STANDARD = 1;
	static final long PORTAL = 2;
	static final long PAYMENTS = 3;

	static CompareLifecyclesEditorInput compare(long left, long right) {
		Session session = new Session("localhost");
		CompareLifecyclesEditorInput input = new CompareLifecyclesEditorInput();
		input.setLeftData(new DataLoader(session).fetchProjectData(left, session.getBroker().getName()));
		input.setRightData(new DataLoader(session).fetchProjectData(right, session.getBroker().getName()));
		input.compare();
		return input;
	}

	/**
	 * The node's children as the editor's tree shows them.
	 */
	static Object[] children(NodeBase node) {
		return new CompareLifecyclesTreeContentProvider().getChildren(node);
	}

	static List<String> names(NodeBase node) {
		List<String> names = new ArrayList<String>();
		for (Object child : children(node)) {
			names.add(((NodeBase) child).getName());
		}
		return names;
	}

	/**
	 * The node at the path of names below the given one, e.g. "Development", "Check In".
	 */
	static NodeBase node(NodeBase node, String... path) {
		for (String name : path) {
			NodeBase parent = node;
			node = null;
			for (Object child : children(parent)) {
				if (((NodeBase) child).getName().equals(name)) {
					node = (NodeBase) child;
				}
			}
		}
		return node;
	}

	static PropertyValue property(NodeBase node, String name) {
		for (PropertyValue p : node.getProperties()) {
			if (name.equals(p.getPropertyName())) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Every node below and including this one as "name:STATUS", one a line, indented by depth.
	 */
	static String describe(NodeBase node, String indent) {
		StringBuilder sb = new StringBuilder(indent + node.getName() + ":" + node.getStatus() + "\n");
		for (Object child : children(node)) {
			sb.append(describe((NodeBase) child, indent + "  "));
		}
		return sb.toString();
	}

	/**
	 * The widgets of a type below a parent, depth first.
	 */
	static <T> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(all((Composite) c, type));
			}
		}
		return found;
	}

	static void press(Composite parent, String label) {
		for (Button b : all(parent, Button.class)) {
			if (b.getText().replace("&", "").equals(label)) {
				if (!b.isEnabled()) {
					throw new IllegalStateException(label + " is disabled");
				}
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalArgumentException("No button " + label);
	}

	static void flush() {
		while (Display.getCurrent().readAndDispatch()) {
		}
	}
}
