package obvatia.swing;

import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Panel containing a number TextField, and two buttons which will increase and decrease the value.
 * You can extend this component and override the method <b>getExtraButtons</b> to provide more buttons
 *
 */
public class JABSCustomSpinner extends JPanel {

	private final Dimension spinBtnSize = new Dimension(76, 38);
	private final Font textFieldFont = new Font(ABSSettings.getABSFontName(), Font.PLAIN, 30);

	private long minValue;
	private long maxValue;
	private int step;
	private long defaultValue;
	
	private JABSNumberTextField txtField;
	private JABSButton plusButton;
	private JABSButton minusButton;
	
	private ABSGridBagPanel containerPanel;

	public JABSCustomSpinner(long minValue, long maxValue, int step, long defaultValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = step;
		this.defaultValue = defaultValue;
		// The range is checked after the fields are assigned but before any component is built.
		if (minValue > maxValue) {
			throw new IllegalArgumentException("minValue is bigger than maxValue (" + minValue + " > " + maxValue + ")");
		}
		if (defaultValue > maxValue || defaultValue < minValue) {
			throw new IllegalArgumentException("defaultValue provided is outside the range (minValue, maxValue): " + defaultValue + " > " + maxValue + " OR " + defaultValue + " < " + minValue );
		}
		jbInit();
	}
	
	private void jbInit() {
		// The width comes from the text of maxValue. Example: maxValue 999 gives 3 characters and
		// a 6-column field. A negative minimum with a longer text is not covered.
		int noOfChars = String.valueOf(maxValue).length();
		txtField = new JABSNumberTextField(2 * noOfChars);
		txtField.setNoOfChars(noOfChars);
		txtField.setValue(defaultValue);
		txtField.setPreferredSize(new Dimension(80, 60));
		txtField.setHorizontalAlignment(JABSTextField.RIGHT);
		txtField.setFont(textFieldFont);
		txtField.setMinValue(minValue);
		txtField.setMaxValue(maxValue);
		
		txtField.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				//make sure it's not null
				if (txtField.isFilled()) {
					return;
				}
				
				if (txtField.isNotNull() && txtField.getNotNullText().equals(txtField.getText())) {
					return;
				}
				
				//if null -> setValue to the min
				txtField.setValue(minValue);				
			}

			@Override
			public void focusGained(FocusEvent e) {
				//make sure it's not null
				if (txtField.isFilled()) {
					return;
				}
				
				if (txtField.isNotNull() && txtField.getNotNullText().equals(txtField.getText())) {
					return;
				}
				
				//if null -> setValue to the min
				txtField.setValue(minValue);
			}
		});
		
		plusButton = new JABSButton();
		plusButton.setPreferredSize(spinBtnSize);
		plusButton.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Add.gif"));
		plusButton.setFont(textFieldFont);
		JABSTablePanel.linkActionToButton(new SpinnerAction(true, minValue, maxValue, step), plusButton, KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0, true));
		
		minusButton = new JABSButton();
		minusButton.setPreferredSize(spinBtnSize);
		minusButton.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
		minusButton.setFont(textFieldFont);
		JABSTablePanel.linkActionToButton(new SpinnerAction(false, minValue, maxValue, step), minusButton, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0, true));
		
		ABSGridBagPanel mainPanel = new ABSGridBagPanel(new Insets(0,0,0,0));
		mainPanel.addFilledComponent(txtField, 1, 1, 1, 1, 1);
		mainPanel.addFilledComponent(plusButton, 1, 2, 1, 1, 1);
		mainPanel.addFilledComponent(minusButton, 1, 3, 1, 1, 1);
		
		ArrayList<JButton> extraButtons = getExtraButtons();
		if (extraButtons != null && extraButtons.size() > 0) {
			// Columns 1 to 3 hold the field and the two buttons, so extra buttons start at column
			// 4.
			int col = 3;
			for (JButton button : extraButtons) {
				mainPanel.addFilledComponent(button, 1, ++col, 1, 1, 1);
			}
		}
		
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.WEST);
		
	}

	/**
	 * Get the extra buttons to be added to the graphical representation of the number field
	 * @return the extra buttons, or null if there are none
	 */
	protected ArrayList<JButton> getExtraButtons() {
		return null;
	}

	/**
	 * Set the not null flag of the number field.
	 * @param isNull the flag passed to the number field
	 */
	public void setNotNull(boolean isNull) {
		txtField.setNotNull(isNull);
	}


	/**
	 * Return the component which represents the text box, i.e. the real number field
	 * @return the number field
	 */
	public Component getTextComponent() {
		return txtField;
	}


	/**
	 * Set the given value to be displayed in the text box.
	 * @param value the value to display
	 */
	public void setValue(long value) {
		txtField.setValue(value);
	}


	public long getValue() {
		return txtField.getValue();
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		txtField.addPropertyChangeListener(listener);
	}
	
	private class SpinnerAction extends javax.swing.AbstractAction {

		private boolean increase;
		private long maxValue;
		private long minValue;
		private int step;

		public SpinnerAction(boolean increase, long minValue, long maxValue, int step) {
			this.increase = increase;
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.step = step;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			long oldValue = txtField.getValue();
			// A step that would cross a bound is skipped completely rather than clamped. Example:
			// with max 10, step 3 and value 9, plus does nothing. A "text" change is fired only
			// when the value changes.
			if (increase && maxValue >= oldValue + step) {
				long newValue = oldValue + step;
				
				txtField.setValue(newValue);
				txtField.firePropertyChange("text", oldValue, newValue);
			} else if (!increase && oldValue - step >= minValue) {
				long newValue = oldValue - step;
				
				txtField.setValue(newValue);
				txtField.firePropertyChange("text", oldValue, newValue);
			}
		}
	}
}
