/*
 * Shows a modal error dialog: the message as an HTML label and the trimmed details in a scroll
 * area that starts hidden and is toggled by the Details button. The three-argument constructor
 * builds and shows it at once, while the no-argument one only creates the empty dialog. Without a
 * display, the texts are printed to standard error instead.
 */
package obvatia.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal error dialog: the message for the user and, on demand, the technical details. Without a
 * display the texts go to the standard error output.
 */
public class DlgError extends JDialog {

	private static final long serialVersionUID = 1L;

	public DlgError() {
		super((Frame) null, "Error", true);
	}

	public DlgError(Frame parent, String message) {
		this(parent, message, null);
	}

	/** Builds and shows the dialog; returns when the user closes it. */
	public DlgError(Frame parent, String message, String details) {
		super(parent, "Error", true);
		// The dialog is modal, so setVisible(true) at the end blocks and this constructor returns
		// only after the user closes it.
		showDialogError(parent, message, details);
	}

	public void showDialogError(Frame parent, String message, String details) {
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(message + (details == null ? "" : " " + details));
			return;
		}
		// Clears earlier content so that a second call on the same dialog does not stack
		// components.
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout(5, 5));
		// A JLabel renders HTML, so line breaks become <br>: "a\nb" shows on two lines.
		JLabel label = new JLabel("<html>" + (message == null ? "" : message).replace("\n", "<br>") + "</html>");
		getContentPane().add(label, BorderLayout.NORTH);
		JTextArea text = new JTextArea(details == null ? "" : details.trim());
		text.setEditable(false);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(450, 120));
		scroll.setVisible(false);
		getContentPane().add(scroll, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnDetails = new JButton("Details");
		btnDetails.setEnabled(details != null && !details.trim().isEmpty());
		btnDetails.addActionListener(e -> {
			// pack() resizes the window to fit the details as they are shown or hidden.
			scroll.setVisible(!scroll.isVisible());
			pack();
		});
		JButton btnOK = new JButton("OK");
		btnOK.addActionListener(e -> dispose());
		buttons.add(btnDetails);
		buttons.add(btnOK);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btnOK);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}
}
