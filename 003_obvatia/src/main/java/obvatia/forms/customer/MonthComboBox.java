package obvatia.forms.customer;

import obvatia.swing.ABSDataEntryField;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormatSymbols;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/*The purpose of this class is to abstract all combo boxes that expose information about months ( used in calendar, contract generation, etc).
Using this class all combobox showing months will behave in the same way.
Please do not use it if the list of months that must be shown is different from 1-12.
In that case create a new specific class
 */
public class MonthComboBox extends JComboBox implements ABSDataEntryField{

	protected  String fieldName;
	private boolean isNotNull = false;
	private Color notNullColor = null;
	private String notNullText = null;
	protected String helpText;

	private String[] monthText;

	public MonthComboBox(){

		// Items are the Integers 0 to 11, which index the month-name array with 0 for January.
		for (int i = 0; i < 12; i++)
			addItem(i);
		// getMonths() returns 13 entries; only 0 to 11 are ever looked up here.
		monthText = new DateFormatSymbols().getMonths();
		setRenderer(new MonthComboBoxRenderer());
		addItemListener(new ComboListener());
	}

	/** @param onlyNumeric If set to true the comboBox will display the month numbers,
	 * if set to false the comboBox will display the month text
	 */
	public MonthComboBox(boolean onlyNumeric){

		if (!onlyNumeric){
			for (int i = 0; i < 12; i++)
				addItem(i);
			monthText = new DateFormatSymbols().getMonths();
			setRenderer(new MonthComboBoxRenderer());
		}else{
			// Numeric mode holds Strings instead, e.g. 1 becomes "01" and 12 stays "12". No
			// renderer is installed for them.
			for(int i = 1; i <= 12; i++){
				//Pad the values 1 to 9 with zeroes
				addItem(ABSUtil.LeftPad(String.valueOf(i),2,'0'));
			}
		}
		addItemListener(new ComboListener());
	}

	/**
	 * Both modes give 1 to 12 from the index. With no selection the index is -1, so this returns
	 * 0.
	 */
	public int getSelectedABSMonth(){
		return (int) (getSelectedIndex() + 1);
	}

	public static MonthComboBox createComboBox(){
		return new MonthComboBox();
	}
	public class ComboListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Fires for both the DESELECTED and SELECTED events of one change. An old value of
			// null means the event is never suppressed for equality.
			firePropertyChange("selectedItem", null, getSelectedItem());
		}
	}
	public void clearField() {
		// After clearing, the index is -1, so isFilled() returns false.
		setSelectedItem(null);
	}
	public void setABSToolTipText(String toolTip) {
		helpText = toolTip;
	}
	public String getABSToolTipText() {
		return helpText;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldName() {
		return fieldName;
	}		
	/**
	 * @see obvatia.swing.ABSDataEntryField#setNotNull(boolean)
	 */
	public void setNotNull(boolean notNull) {
		isNotNull = notNull;
	}
	public void setNotNullColor(Color notNullColor) {
		this.notNullColor = notNullColor;
	}
	public Color getNotNullColor() {
		return notNullColor;
	}
	public void setNotNullText(String notNullText) {
		this.notNullText = notNullText;
	}
	public String getNotNullText() {
		return notNullText;
	}		
	public boolean isNotNull() {
		return isNotNull;
	}
	public boolean isFilled() {
		if (getSelectedIndex() == -1) {				
			return false;
		}
		return true;
	}
	class MonthComboBoxRenderer extends DefaultListCellRenderer {
		MonthComboBoxRenderer(){
			super();
			setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		}
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setHorizontalTextPosition(SwingConstants.TRAILING);
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setIcon(null);
			if (value == null) {
				setText("");
			}else {
				// Only installed in text mode, where every item is an Integer.
				int month = ((Integer)value).intValue();				
				setText(monthText[month]);				
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);			
			return this;
		}

	}

	public void actionDestroy() {
		// Rendering a month after this call fails, so the combo must not be shown again.
		monthText = null;		
	}
}
