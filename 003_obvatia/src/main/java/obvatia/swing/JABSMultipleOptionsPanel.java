package obvatia.swing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal question with buttons of the caller's own (text and icon): it tells which button was
 * pressed.
 */
public class JABSMultipleOptionsPanel {

	private final Frame parentFrame;
	private final Component parent;
	private final String title;
	private final String message;
	private final Icon icon;
	private final List<JButton> buttons;

	/**
	 * @param parent the component the question is shown over (the frame when null)
	 * @param icon the icon of the question, null for the question mark
	 */
	public JABSMultipleOptionsPanel(Frame parentFrame, Component parent, String title, String message, Icon icon,
			List<JButton> buttons) {
		this.parentFrame = parentFrame;
		this.parent = parent;
		this.title = title;
		this.message = message;
		this.icon = icon;
		this.buttons = buttons;
	}

	/**
	 * Shows the question until a button is pressed.
	 *
	 * @return the index of the pressed button in the list (0 = JOptionPane.YES_OPTION,
	 *         1 = NO_OPTION), JOptionPane.CLOSED_OPTION when the window was closed
	 */
	public int showOptionsDialog() {
		JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, icon,
				buttons.toArray(), buttons.isEmpty() ? null : buttons.get(0));
		ActionListener listener = e -> pane.setValue(e.getSource());
		for (JButton button : buttons) {
			button.addActionListener(listener);
		}
		JDialog dialog = pane.createDialog(parent != null ? parent : parentFrame, title);
		dialog.setVisible(true);
		dialog.dispose();
		for (JButton button : buttons) {
			button.removeActionListener(listener);
		}
		int index = buttons.indexOf(pane.getValue());
		return index >= 0 ? index : JOptionPane.CLOSED_OPTION;
	}
}
