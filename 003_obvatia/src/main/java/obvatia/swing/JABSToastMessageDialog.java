package obvatia.swing;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A short message in a small borderless window at a place on the screen that closes itself after
 * a time.
 */
public class JABSToastMessageDialog extends JWindow {

	/**
	 * @param millis how long the message is shown once visible
	 * @param x where the window is put on the screen
	 */
	public JABSToastMessageDialog(String message, int millis, int x, int y) {
		JLabel label = new JLabel(message);
		label.setOpaque(true);
		label.setBackground(ABSSettings.COLOR_USERINFO);
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(6, 10, 6, 10)));
		getContentPane().add(label);
		pack();
		setLocation(x, y);
		Timer timer = new Timer(millis, e -> dispose());
		timer.setRepeats(false);
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent e) {
				timer.start();
			}
		});
	}
}
