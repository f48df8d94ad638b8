package obvatia.swing;

import obvatia.swing.button.JABSButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Tool bar of the forms: a row of buttons that scrolls with two arrow buttons when the window is
 * too narrow for it. The buttons show their text while the user's "show toolbar text" setting is
 * on.
 */
public class JABSScrollableToolBar extends JPanel implements ABSSettingsListener {

	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
	private final JScrollPane scrollPane = new JScrollPane(buttonPanel,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	private final JButton btnLeft = new JButton("<");
	private final JButton btnRight = new JButton(">");
	private final List<JABSButton> buttons = new ArrayList<JABSButton>();

	public JABSScrollableToolBar(List<? extends JABSButton> listToolBar) {
		super(new BorderLayout());
		scrollPane.setBorder(null);
		add(btnLeft, BorderLayout.WEST);
		add(scrollPane, BorderLayout.CENTER);
		add(btnRight, BorderLayout.EAST);
		btnLeft.setFocusable(false);
		btnRight.setFocusable(false);
		btnLeft.addActionListener(new ScrollAction(-1));
		btnRight.addActionListener(new ScrollAction(1));
		if (listToolBar != null) {
			for (JABSButton b : listToolBar) {
				addButton(b);
			}
		}
		updateScrollButtons();
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent e) {
				updateScrollButtons();
			}
		});
	}

	/** scrolls the buttons by one button width to the left (-1) or right (1) */
	private class ScrollAction implements ActionListener {
		private final int direction;

		ScrollAction(int direction) {
			this.direction = direction;
		}

		public void actionPerformed(ActionEvent e) {
			Rectangle r = scrollPane.getViewport().getViewRect();
			int step = buttons.isEmpty() ? 20 : buttons.get(0).getWidth();
			r.x = Math.max(0, r.x + direction * step);
			buttonPanel.scrollRectToVisible(r);
		}
	}

	private void updateScrollButtons() {
		boolean tooNarrow = buttonPanel.getPreferredSize().width > getWidth();
		btnLeft.setVisible(tooNarrow);
		btnRight.setVisible(tooNarrow);
	}

	public void addButton(JABSButton button) {
		if (button == null) {
			return;
		}
		buttons.add(button);
		if (ABSSettings.isShowToolbarText()) {
			button.setABSText();
		} else {
			button.removeABSText();
		}
		buttonPanel.add(button);
		buttonPanel.revalidate();
		updateScrollButtons();
	}

	public void addButtonsToolBar(List<? extends JABSButton> list) {
		addButtonsToolBar(list, false);
	}

	/**
	 * @param separator whether a separator stands before the new buttons
	 */
	public void addButtonsToolBar(List<? extends JABSButton> list, boolean separator) {
		if (separator && !buttons.isEmpty()) {
			buttonPanel.add(new JSeparator(SwingConstants.VERTICAL));
		}
		for (JABSButton b : list) {
			addButton(b);
		}
	}

	public void setEnableAllButtons(boolean enabled) {
		for (Component c : buttonPanel.getComponents()) {
			c.setEnabled(enabled);
		}
	}

	/**
	 * Shows or hides the button texts when the user changes the setting.
	 */
	public void settingChanged(ABSSettingsEvent ev) {
		if (ev.getType() == ABSSettingsEvent.TOOLBAR_TEXT) {
			for (JABSButton b : buttons) {
				if (ABSSettings.isShowToolbarText()) {
					b.setABSText();
				} else {
					b.removeABSText();
				}
			}
			buttonPanel.revalidate();
			updateScrollButtons();
		}
	}
}
