/*
 * Builds hand-made modal yes/no and error dialogs that open with no button focused and report the
 * choice as JOptionPane constants. Button listeners write the choice into a static field, hide the
 * dialog, and the method returns that field once the modal setVisible call comes back. Arrow keys
 * move focus between the buttons. In the yes/no dialog, typing a button's first letter clicks it.
 * Two further helpers strip a button's listeners and action map.
 */
package obvatia.swing;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SwingUtils {

	/**
	 * Written by the dialog listeners and read after the modal call returns; both dialog methods
	 * share it and reset it to -1 on entry.
	 */
	private static int opValue = -1;
	
	/**
	 * Shows a yes/no option dialog centered on the parent window.
	 * without defaults selection, but with a control for keypress
	 * 
	 * @param message String
	 * @param title String
	 * @return int returns the tradtional  JOptionPane.xx_OPTION values.
	 */
	public static int showYesNoOptionDialogWithNoDefaultSelection(
			final Window parentWindow, String message, String title) {

		opValue = -1;
		final ABSResourceBundle btnRes = ABSResourceBundle
				.getBundle("Buttons_Res");
		JDialog dialog;
		// The parent must be a non-null Frame or Dialog: any other Window fails the cast, and the
		// parent's orientation is read below.
		if (parentWindow instanceof Frame) {
			dialog = new JDialog((Frame) parentWindow, title, true);
		} else {
			dialog = new JDialog((Dialog) parentWindow, title, true);
		}
		final JButton btnOk = new JButton(btnRes
				.getString("btnYes"), ABSIconProvider
				.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		// The mnemonic is the first character of the localized text, so the text must not be
		// empty.
		btnOk.setMnemonic(btnOk.getText().charAt(0));
		btnOk.setMargin(new Insets(2, 8, 2, 8));
		btnOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				opValue = JOptionPane.YES_OPTION;
				// Hiding the dialog releases the blocked setVisible(true) call further down.
				dialog.setVisible(false);
			}
		});
		final JButton btnNo = new JButton(btnRes
				.getString("btnNo"), ABSIconProvider
				.getInstance().getImageIcon("/obvatia/icons/No.gif"));
		btnNo.setMnemonic(btnNo.getText().charAt(0));
		btnNo.setMargin(new Insets(2, 8, 2, 8));
		btnNo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				opValue = JOptionPane.NO_OPTION;
				dialog.setVisible(false);
			}
		});

		// Left or right arrow moves focus to the other button; every other key goes to
		// processKeyEvent for Enter and first-letter handling.
		btnOk.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				if (e.getKeyCode() == KeyEvent.VK_RIGHT
						|| e.getKeyCode() == KeyEvent.VK_LEFT) {

					btnNo.requestFocus();
				}

				else
					processKeyEvent(e, btnOk, btnNo);
			}
		});

		btnNo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				if (e.getKeyCode() == KeyEvent.VK_RIGHT
						|| e.getKeyCode() == KeyEvent.VK_LEFT) {

					btnOk.requestFocus();
				}

				else
					processKeyEvent(e, btnOk, btnNo);
			}
		});

		// The blank label takes the first focus, so neither button starts focused. An arrow key
		// from it moves focus to the Yes button.
		final JLabel dummyLabel = new JLabel(" ");

		dummyLabel.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				if (e.getKeyCode() == KeyEvent.VK_RIGHT
						|| e.getKeyCode() == KeyEvent.VK_LEFT) {

					btnOk.requestFocus();
				}
			}
		});

		dialog.setComponentOrientation(parentWindow.getComponentOrientation());

		JPanel mainPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel cPanel = new ABSGridBagPanel();

		ImageIcon icon = null;
		Object obj = UIManager.get("OptionPane.questionIcon");
		// The question icon is added only when the look-and-feel supplies an ImageIcon; otherwise
		// that grid cell stays empty.
		if (obj != null && (obj instanceof ImageIcon)) {
			icon = (ImageIcon) obj;
			JLabel lbl1 = new JLabel(icon);

			cPanel.addComponent(lbl1, 1, 1, 1, 2, GridBagConstraints.WEST,
					1,
					new Insets(8, 8, 4, 0));
		}

		cPanel.addComponent(dummyLabel, 1, 2, 1, 2,
				GridBagConstraints.WEST,
				1,
				new Insets(8, 0, 4, 0));

		JLabel lbl2 = new JLabel(message);
		cPanel.addComponent(lbl2, 1, 3, 1, 2,
				GridBagConstraints.WEST,
				1,
				new Insets(8, 8, 4, 8));

		mainPanel.add(cPanel, BorderLayout.CENTER);

		JPanel sPanel = new JPanel(new BorderLayout());
		JPanel btnPanel = new JPanel();
		btnPanel.add(btnOk);
		btnPanel.add(btnNo);
		sPanel.add(btnPanel, BorderLayout.CENTER);
		mainPanel.add(sPanel, BorderLayout.SOUTH);

		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(mainPanel, BorderLayout.CENTER);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setLocationRelativeTo(parentWindow);

		// One adapter serves as window and focus listener. The flag makes the initial focus
		// request happen only on the first focus gain, not each time the dialog is reactivated.
		WindowAdapter adapter = new WindowAdapter() {

			private boolean gotFocus = false;

			@Override
			public void windowClosing(WindowEvent we) {

				opValue = JOptionPane.CLOSED_OPTION;
			}

			@Override
			public void windowGainedFocus(WindowEvent we) {

				// Once window gets focus, set initial focus
				if (!gotFocus) {
					dummyLabel.requestFocus();
					gotFocus = true;
				}
			}
		};

		dialog.addWindowListener(adapter);
		dialog.addWindowFocusListener(adapter);

		dialog.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentShown(ComponentEvent ce) {

				// Showing the dialog presets the result to CLOSED_OPTION, so any way of closing it
				// other than a button yields that value instead of -1.
				opValue = JOptionPane.CLOSED_OPTION;
			}
		});

		// Blocks until a listener hides the dialog, because the dialog is modal; the dialog is
		// then disposed and the stored choice returned.
		dialog.setVisible(true);
		dialog.dispose();
		return opValue;

	}

	private static void processKeyEvent(KeyEvent e, JButton buttonOk,
			JButton buttonNo) {

		if (e.getKeyCode() == KeyEvent.VK_ENTER) {

			// Enter is consumed only when the look-and-feel setting ABSOptionPaneUI_Enter is "Y".
			String val = (String) UIManager.get("ABSOptionPaneUI_Enter");

			if (val != null && val.equals("Y")) {

				e.consume();
			}

		}

		boolean executed = false;

		// Compares the typed character with each button's first letter, ignoring case. For
		// example, with "Yes" and "No", typing n clicks No and the dialog returns NO_OPTION. If
		// both labels share a first letter, the first button wins.
		if (buttonOk.getText().substring(0, 1).toUpperCase().equals(
				String.valueOf(e.getKeyChar()).toUpperCase())) {

			buttonOk.requestFocus();
			buttonOk.doClick();
			executed = true;
			// After the click the key code is changed to VK_ALT, so later handlers no longer see
			// the original key.
			e.setKeyCode(KeyEvent.VK_ALT);

		} else if (buttonNo.getText().substring(0, 1).toUpperCase().equals(
				String.valueOf(e.getKeyChar()).toUpperCase())) {

			buttonNo.requestFocus();
			buttonNo.doClick();
			executed = true;
			e.setKeyCode(KeyEvent.VK_ALT);

		}

	}

	/**
	 * Shows an error dialog with an OK button centered on the parent window.
	 * without defaults selection, but with a control for keypress
	 * 
	 * @param message String
	 * @param title String
	 * @return int returns the tradtional  JOptionPane.xx_OPTION values.
	 */
	public static int showErrorDialogWithNoDefaultSelection(
			final Window parentWindow, String message, String title) {

		// Same construction as the yes/no dialog with a single OK button and the error icon. It
		// returns OK_OPTION or CLOSED_OPTION, and has no first-letter key handling.
		opValue = -1;
		final ABSResourceBundle btnRes = ABSResourceBundle
				.getBundle("Buttons_Res");
		JDialog dialog;
		if (parentWindow instanceof Frame) {
			dialog = new JDialog((Frame) parentWindow, title, true);
		} else {
			dialog = new JDialog((Dialog) parentWindow, title, true);
		}
		final JButton btnOk = new JButton(btnRes
				.getString("btnOK"), ABSIconProvider
				.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnOk.setMnemonic(btnOk.getText().charAt(0));
		btnOk.setMargin(new Insets(2, 8, 2, 8));
		btnOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				opValue = JOptionPane.OK_OPTION;
				dialog.setVisible(false);
			}
		});

		final JLabel dummyLabel = new JLabel(" ");

		dummyLabel.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				if (e.getKeyCode() == KeyEvent.VK_RIGHT
						|| e.getKeyCode() == KeyEvent.VK_LEFT) {

					btnOk.requestFocus();
				}
			}
		});

		dialog.setComponentOrientation(parentWindow.getComponentOrientation());

		JPanel mainPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel cPanel = new ABSGridBagPanel();

		ImageIcon icon = null;
		Object obj = UIManager.get("OptionPane.errorIcon");
		if (obj != null && (obj instanceof ImageIcon)) {
			icon = (ImageIcon) obj;
			JLabel lbl1 = new JLabel(icon);

			cPanel.addComponent(lbl1, 1, 1, 1, 2, GridBagConstraints.WEST,
					1,
					new Insets(8, 8, 4, 0));
		}

		cPanel.addComponent(dummyLabel, 1, 2, 1, 2,
				GridBagConstraints.WEST,
				1,
				new Insets(8, 0, 4, 0));

		JLabel lbl2 = new JLabel(message);
		cPanel.addComponent(lbl2, 1, 3, 1, 2,
				GridBagConstraints.WEST,
				1,
				new Insets(8, 8, 4, 8));

		mainPanel.add(cPanel, BorderLayout.CENTER);

		JPanel sPanel = new JPanel(new BorderLayout());
		JPanel btnPanel = new JPanel();
		btnPanel.add(btnOk);
		sPanel.add(btnPanel, BorderLayout.CENTER);
		mainPanel.add(sPanel, BorderLayout.SOUTH);

		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(mainPanel, BorderLayout.CENTER);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setLocationRelativeTo(parentWindow);

		WindowAdapter adapter = new WindowAdapter() {

			private boolean gotFocus = false;

			@Override
			public void windowClosing(WindowEvent we) {

				opValue = JOptionPane.CLOSED_OPTION;
			}

			@Override
			public void windowGainedFocus(WindowEvent we) {

				// Once window gets focus, set initial focus
				if (!gotFocus) {
					dummyLabel.requestFocus();
					gotFocus = true;
				}
			}
		};

		dialog.addWindowListener(adapter);
		dialog.addWindowFocusListener(adapter);

		dialog.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentShown(ComponentEvent ce) {

				opValue = JOptionPane.CLOSED_OPTION;
			}
		});

		dialog.setVisible(true);
		dialog.dispose();
		return opValue;

	}
	
	
	/**
	 * Removes all listeners associated with a button and clears its action map.
	 * @param button
	 */
	public static void destroyButton(JButton button) {
		if( button == null ) return;
		// Every listener registered on the button is removed, type by type, including any the
		// look-and-feel installed, so the button stops reacting to input.
		for( ActionListener al : button.getActionListeners() ) { button.removeActionListener(al); }
		for( KeyListener kl : button.getKeyListeners() ) { button.removeKeyListener(kl); }
		for( MouseListener ml : button.getMouseListeners() ) { button.removeMouseListener(ml); }
		FocusListener[] flisteners = button.getFocusListeners();
		for( FocusListener f : flisteners ) { button.removeFocusListener(f); }
		PropertyChangeListener[] plisteners = button.getPropertyChangeListeners();
		for( PropertyChangeListener p : plisteners ) { button.removePropertyChangeListener(p); }
		ComponentListener[] clisteners = button.getComponentListeners();
		for( ComponentListener c : clisteners ) { button.removeComponentListener(c); }
		MouseMotionListener[] mmlisteners = button.getMouseMotionListeners();
		for( MouseMotionListener mm : mmlisteners ) { button.removeMouseMotionListener(mm); }
		MouseWheelListener[] mwlisteners = button.getMouseWheelListeners();
		for( MouseWheelListener mm : mwlisteners ) { button.removeMouseWheelListener(mm); }
		removeActionMap( button );
	}
	
	
	/**
	 * Removes all entries from a component's action map and then clears the
	 * component's action map.
	 * @param component
	 */
	public static void removeActionMap( JComponent component ) {
		if( component == null ) return;
		ActionMap actionMap = component.getActionMap();
		// ActionMap.keys returns null for a map with no local bindings, so the loop is skipped
		// then; only local keys are removed before the map is detached.
		if( actionMap != null && actionMap.keys() != null ) {
			Object[] keys = actionMap.keys();
			for( Object key : keys ) {
				actionMap.remove( key );
			}
		}
		component.setActionMap( null );
	}
}
