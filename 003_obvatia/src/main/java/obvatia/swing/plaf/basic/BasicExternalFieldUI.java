/*
 * Builds the field's children when installed: a borderless read-only text field in the centre and
 * a "..." button at the east that calls the field's openDialog. A property listener keeps the
 * button's enabled state the same as the field's; uninstallUI removes the listener and children
 * again.
 */
package obvatia.swing.plaf.basic;

import obvatia.swing.JABSExternalField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;

/**
 * Look of the external field: a read-only text showing the value, and a "..." button at its
 * right that opens the field's window.
 */
public class BasicExternalFieldUI extends ComponentUI {

	protected JABSExternalField externalField;
	protected JTextField editor;
	protected JButton btnDots;
	private PropertyChangeListener enabledListener;

	public static ComponentUI createUI(JComponent c) {
		return new BasicExternalFieldUI();
	}

	public void installUI(JComponent c) {
		externalField = (JABSExternalField) c;
		LookAndFeel.installBorder(c, "TextField.border");
		editor = new JTextField();
		editor.setEditable(false);
		editor.setBorder(null);
		btnDots = new JButton("...");
		btnDots.setFocusable(false);
		// Starts from the field's current state; later changes come through enabledListener.
		btnDots.setEnabled(externalField.isEnabled());
		btnDots.setPreferredSize(new Dimension(22, 18));
		btnDots.addActionListener(e -> externalField.openDialog());
		externalField.setEditor(editor);
		externalField.setLayout(new BorderLayout());
		externalField.add(editor, BorderLayout.CENTER);
		externalField.add(btnDots, BorderLayout.EAST);
		enabledListener = e -> {
			if ("enabled".equals(e.getPropertyName())) {
				btnDots.setEnabled(externalField.isEnabled());
			}
		};
		externalField.addPropertyChangeListener(enabledListener);
	}

	public void uninstallUI(JComponent c) {
		// Runs before externalField is set to null, since removing the listener needs the field.
		externalField.removePropertyChangeListener(enabledListener);
		externalField.removeAll();
		LookAndFeel.uninstallBorder(c);
		externalField = null;
	}

	/** names the button, so tests and the help can find it */
	public void setDotsButtonName(String name) {
		// Works only after installUI, which creates btnDots.
		btnDots.setName(name);
	}
}
