package obvatia.scan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Large coloured area of the scan forms that shows where a scanned item goes: the sorting info,
 * washing process or sterilization process. It shows one or two lines of text, and an optional
 * small additional text below them. The forms colour it through setBackground.
 */
public class JSortInfo extends JPanel {

	private JLabel lblFirstText;

	private JLabel lblSecondText;

	private JLabel lblAdditionalText;

	/** Set by setSmallerFontForSecondText for the next setText only. */
	private boolean smallerFontForSecondText = false;

	public JSortInfo() {
		lblFirstText = createLabel();
		lblFirstText.setFont(ABSScanSettings.MESSAGE_FONT_XLARGE);
		lblSecondText = createLabel();
		lblSecondText.setFont(ABSScanSettings.MESSAGE_FONT_XLARGE);
		lblAdditionalText = createLabel();
		lblAdditionalText.setFont(ABSScanSettings.MESSAGE_FONT);

		JPanel textPanel = new JPanel(new GridLayout(0, 1));
		textPanel.setOpaque(false);
		textPanel.add(lblFirstText);
		textPanel.add(lblSecondText);

		setLayout(new BorderLayout());
		add(textPanel, BorderLayout.CENTER);
		add(lblAdditionalText, BorderLayout.SOUTH);
		setOpaque(true);
		setForeground(ABSScanSettings.COLOR_FOREGROUND);
		setText(null);
	}

	private JLabel createLabel() {
		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(getForeground());
		return label;
	}

	/**
	 * Shows one line of text; null or empty clears the area. The additional text is cleared too.
	 */
	public void setText(String text) {
		setText(text, null);
	}

	/** Shows a number and a text. */
	public void setText(long number, String secondText) {
		setText(String.valueOf(number), secondText);
	}

	/**
	 * Shows two lines of text. A null or empty second text leaves one line.
	 */
	public void setText(String firstText, String secondText) {
		lblFirstText.setText(firstText == null ? "" : firstText);
		lblSecondText.setText(secondText == null ? "" : secondText);
		lblSecondText.setVisible(secondText != null && secondText.length() > 0);
		lblSecondText.setFont(smallerFontForSecondText ? ABSScanSettings.MESSAGE_FONT_LARGE
				: ABSScanSettings.MESSAGE_FONT_XLARGE);
		smallerFontForSecondText = false;
		lblAdditionalText.setText("");
	}

	/**
	 * Returns the text shown, the lines separated by a space.
	 */
	public String getText() {
		String second = lblSecondText.getText();
		return second.length() == 0 ? lblFirstText.getText() : lblFirstText.getText() + " " + second;
	}

	/**
	 * Shows a small text below the main text, until the next setText.
	 */
	public void setAdditionalText(String text) {
		lblAdditionalText.setText(text == null ? "" : text);
	}

	/**
	 * Shows the second line of the next setText in a smaller font.
	 */
	public void setSmallerFontForSecondText() {
		smallerFontForSecondText = true;
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// Called by the look and feel before the labels exist.
		if (lblFirstText != null) {
			lblFirstText.setForeground(fg);
			lblSecondText.setForeground(fg);
			lblAdditionalText.setForeground(fg);
		}
	}
}
