/*
 * Builds an eleven-column on-screen keyboard on the inherited keypad grid: digits and a point on
 * row 1, A to V on rows 2 and 3, then W to Z with space, clear and enter keys on row 4. Each
 * character button is also kept in a list so actionDestroy can release it with the space key and
 * the inherited keys.
 */
package obvatia.forms.ts.components;

import obvatia.swing.button.JABSButton;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Number and alphabet key pad for touch screen
 */
public class TSKeyPad extends AbstractTSKeyPad {

	/** Button to insert space in text field */
	private JABSButton btnSpace;
	/** The list of character buttons as buffer for future actionDestroy() call */
	private List<JABSButton> buttons;
	
	@Override
	void initializeKeyPad() {
		// The list must exist before the row builders run, since each one adds its buttons to it.
		buttons = new ArrayList<>();
		addFirstRow();
		addSecondAndThirdRows();
		addfFourthRow();
	}

	/**
	 * Add 4th row to keypad
	 */
	private void addfFourthRow() {
		int column = 5;
		int row = 4;

		IntStream.range(22, 26).forEach(i -> {
			// i + 65 turns 22..25 into W, X, Y, Z, and i - 21 puts them in columns 1 to 4.
			final JABSButton btnChar = new JABSTSButton(Character.toString((char) (i + 65)));
			buttons.add(btnChar);
			configureButton(btnChar, btnChar.getText());
			keypad.addComponent(btnChar, row, i - 21, 1, 1);
		});
		btnSpace = new JABSTSButton(res.getString("lblSpace"));
		configureButton(btnSpace, "btnSpace");
		keypad.addComponent(btnSpace, row, column, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2));
		// Space covers columns 5 and 6, so clear starts at 7 and spans three, leaving 10 and 11
		// for enter.
		column += 2;

		btnBkSpace.setText(res.getString("lblClear"));
		keypad.addComponent(btnBkSpace, row, column, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2));
		column += 3;

		btnEnter.setText(res.getString("lblEnter"));
		keypad.addComponent(btnEnter, row, column, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2));

	}

	/**
	 * Add 2nd row and 3rd to keypad
	 */
	private void addSecondAndThirdRows() {
		int rowSecond = 2;
		int rowThird = 3;

		IntStream.range(0, 22).forEach(i -> {
			final JABSButton btnChar = new JABSTSButton(Character.toString((char) (i + 65)));
			buttons.add(btnChar);
			configureButton(btnChar, btnChar.getText());
			// Indexes 0 to 10 (A to K) fill row 2, columns 1 to 11; 11 to 21 (L to V) go on row 3,
			// where i - 10 restarts at column 1.
			keypad.addComponent(btnChar, i < 11 ? rowSecond : rowThird, i < 11 ? i + 1 : i - 10, 1, 1);
		});

	}

	/**
	 * Add 1st row to keypad
	 */
	private void addFirstRow() {
		int row = 1;

		IntStream.range(0, 10).forEach(i -> {
			final JABSButton btnChar = new JABSTSButton(Character.toString((char) (48 + i)));
			buttons.add(btnChar);
			configureButton(btnChar, btnChar.getText());
			// Zero moves to column 10 so the row reads 1 to 9 then 0, leaving column 11 for the
			// point.
			keypad.addComponent(btnChar, row, i == 0 ? 10 : i, 1, 1);
		});

		final JABSButton btnPoint = new JABSTSButton(".");
		buttons.add(btnPoint);
		configureButton(btnPoint, "btnPoint");
		keypad.addComponent(btnPoint, row, 11, 1, 1);
	}
	
	@Override
	public void actionDestroy() {
		super.actionDestroy();
		if (btnSpace != null) {
			btnSpace.actionDestroy();
			btnSpace = null;
		}
		buttons.forEach(btn -> {
			btn.actionDestroy();
			btn = null;
		});
	}
}
