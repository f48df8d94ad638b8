package obvatia.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Splash window shown while a server program starts.
 */
public class StartScreen extends JFrame {

	private static final long serialVersionUID = 1L;

	public StartScreen() {
		this(false);
	}

	/** @param enterprise the enterprise edition is named on the screen */
	public StartScreen(boolean enterprise) {
		setUndecorated(true);
		JLabel label = new JLabel(enterprise ? "Starting (Enterprise) ..." : "Starting ...", SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 18f));
		label.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		getContentPane().add(label, BorderLayout.CENTER);
		setSize(360, 160);
		setLocationRelativeTo(null);
	}
}
