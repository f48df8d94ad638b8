/*
 * Lays out a phone-style numeric pad: digits 1 to 9 in a three-by-three block, zero and a
 * two-column clear key on row 4, and an OK key four rows tall in column 4.
 */
package obvatia.forms.ts.components;

import obvatia.swing.button.JABSButton;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.stream.IntStream;

/**
 * Numeric key pad for touch screen
 */
public class TSNumericKeyPad extends AbstractTSKeyPad {

	@Override
	void initializeKeyPad() {
		createDigitsPanel();
	}

	/**
	 * Create the digits panel
	 */
	private void createDigitsPanel() {
		IntStream.range(0, 10).forEach(i -> {
			final JABSButton btnDigit = new JABSTSButton(Character.toString((char) (48 + i)));
			configureButton(btnDigit, btnDigit.getText());
			// Digits 1 to 9 map by (v - 1) / 3 and (v - 1) % 3, so 1 lands at row 0, column 0 and
			// 9 at row 2, column 2; zero goes to row 4 explicitly.
			keypad.addComponent(btnDigit, i == 0 ? 4 : getRow(i), getColumn(i), 1, 1);
		});

		btnBkSpace.setText(res.getString("lblClear"));
		btnBkSpace.setFont(new Font("Arial", Font.PLAIN, 25));
		btnEnter.setText(res.getString("lblOk"));

		keypad.addComponent(btnBkSpace, 4, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2));
		keypad.addComponent(btnEnter, 0, 4, 1, 4, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2));
	}

	private int getRow(final int value) {
		return (value - 1) / 3;
	}

	private int getColumn(final int value) {
		return (value - 1) % 3;
	}
}
