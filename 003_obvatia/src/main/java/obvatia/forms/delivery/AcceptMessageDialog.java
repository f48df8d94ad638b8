/*
 * Shows a message in a modal dialog with an error or warning icon and a single OK button, which is
 * also the default button for Enter. The window's close button does nothing, so OK is the only way
 * out, and a caller showing it blocks until OK is pressed.
 */
package obvatia.forms.delivery;

import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A modal message that a scanning operator has to accept with OK before scanning goes on; an
 * error unless it is said to be a warning.
 */
public class AcceptMessageDialog extends JDialog {

	public AcceptMessageDialog(Frame owner, String title, String message) {
		this(owner, title, message, false);
	}

	public AcceptMessageDialog(Frame owner, String title, String message, boolean warning) {
		super(owner, title, true);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		JTextArea text = new JTextArea(message);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setOpaque(false);
		// Forty columns bound the width that pack gives the wrapped text.
		text.setColumns(40);
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JButton btnOK = new JButton(ABSResourceBundle.getBundle("Buttons_Res").getString("btnOK"));
		btnOK.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(btnOK);
		JPanel content = new JPanel(new BorderLayout());
		// The icon comes from the look and feel's option pane icons: warning picks the warning
		// icon, otherwise the error icon is used.
		content.add(new javax.swing.JLabel(UIManager.getIcon(warning ? "OptionPane.warningIcon" : "OptionPane.errorIcon")), BorderLayout.WEST);
		content.add(text, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(btnOK);
		pack();
		setLocationRelativeTo(owner);
	}
}
