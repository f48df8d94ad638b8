package obvatia.swing;

import obvatia.swing.table.ABSPOTableModel;

import java.util.ArrayList;

/**
 * The options of a coded field: their values and texts, filled by a subclass. From them it builds
 * a radio button group ({@link #createABSRBBtnGroup()}) or a combo box ({@link #createComboBox()})
 * that shows the texts and gives back the value chosen.
 */
public class ABSRBBtnGroupModel {

	/** the values of the options, in the order shown */
	protected int[] optionValues;
	/** the texts of the options, at the same indexes as their values */
	protected String[] optionText;

	/** @return the text of each option by its value written as text, in the order shown */
	public java.util.Map<String, String> getOptionTextsByValue() {
		java.util.Map<String, String> texts = new java.util.LinkedHashMap<String, String>();
		for (int i = 0; i < optionValues.length; i++) {
			texts.put(String.valueOf(optionValues[i]), optionText[i]);
		}
		return texts;
	}

	/**
	 * Thrown when a value is none of the options.
	 */
	public static class OptionNotFoundException extends Exception {
		public OptionNotFoundException(String message) {
			super(message);
		}
	}

	/**
	 * One option as an item of a combo box; options with the same value are equal.
	 */
	public class MyOption {
		private int value;
		private String text;

		public MyOption(int value) {
			this.value = value;
			int index = indexOf(value);
			this.text = index < 0 ? String.valueOf(value) : optionText[index];
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public boolean equals(Object obj) {
			return obj instanceof MyOption && ((MyOption) obj).value == value;
		}

		public int hashCode() {
			return value;
		}

		public String toString() {
			return text;
		}
	}

	/**
	 * The options as the rows of a combo box model, one column with their texts.
	 */
	public class MyTableModel extends ABSPOTableModel {

		public MyTableModel() {
			super(allOptions());
		}

		public MyTableModel(ArrayList objectList) {
			super(objectList);
		}

		public int getColumnCount() {
			return 1;
		}

		public String getColumnName(int col) {
			return "";
		}

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			return obj instanceof MyOption ? ((MyOption) obj).getText() : null;
		}
	}

	/**
	 * Combo box over the options; it gives and takes option values.
	 */
	public class MyComboBox extends JABSOptionsComboBox {
		private final ArrayList<MyOption> hiddenOptions = new ArrayList<MyOption>();

		public MyComboBox(MyTableModel model) {
			super(model);
		}

		/**
		 * @return the value of the chosen option, -1 when none is chosen
		 */
		public int getSelectedOption() {
			Object item = getSelectedItem();
			return item instanceof MyOption ? ((MyOption) item).getValue() : -1;
		}

		/**
		 * Chooses the option with the value, none when no option has it.
		 */
		public void setSelectedOption(int optionValue) {
			for (int i = 0; i < getModel().getSize(); i++) {
				Object item = getModel().getElementAt(i);
				if (item instanceof MyOption && ((MyOption) item).getValue() == optionValue) {
					setSelectedItem(item);
					return;
				}
			}
			setSelectedItem(null);
		}

		/**
		 * Takes an option out of the list or puts it back in its place.
		 */
		public void setOptionVisible(int optionValue, boolean visible) {
			ArrayList data = ((MyTableModel) getModel()).getDataArray();
			MyOption option = new MyOption(optionValue);
			if (visible && !data.contains(option)) {
				hiddenOptions.remove(option);
				int insertAt = 0;
				int index = indexOf(optionValue);
				while (insertAt < data.size() && (!(data.get(insertAt) instanceof MyOption)
						|| indexOf(((MyOption) data.get(insertAt)).getValue()) < index)) {
					insertAt++;
				}
				data.add(insertAt, option);
				((MyTableModel) getModel()).fireTableDataChanged();
			} else if (!visible && data.contains(option)) {
				if (option.equals(getSelectedItem())) {
					setSelectedItem(null);
				}
				data.remove(option);
				hiddenOptions.add(option);
				((MyTableModel) getModel()).fireTableDataChanged();
			}
		}

		public boolean isOptionVisible(int optionValue) {
			return ((MyTableModel) getModel()).getDataArray().contains(new MyOption(optionValue));
		}
	}

	/**
	 * Shows an option value of a table cell as the option's text.
	 */
	public class MyCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
		protected void setValue(Object value) {
			String text = value instanceof Integer ? getOptionText(((Integer) value).intValue()) : null;
			super.setValue(text != null ? text : value);
		}
	}

	private int indexOf(int value) {
		if (optionValues == null) {
			return -1;
		}
		for (int i = 0; i < optionValues.length; i++) {
			if (optionValues[i] == value) {
				return i;
			}
		}
		return -1;
	}

	private ArrayList<MyOption> allOptions() {
		ArrayList<MyOption> list = new ArrayList<MyOption>();
		if (optionValues != null) {
			for (int value : optionValues) {
				list.add(new MyOption(value));
			}
		}
		return list;
	}

	/**
	 * @return the text of the option with the value, null when no option has it
	 */
	public String getOptionText(int value) {
		int index = indexOf(value);
		return index < 0 ? null : optionText[index];
	}

	/**
	 * @return the value of the option at the index
	 */
	public int getOptionValue(int index) {
		return optionValues[index];
	}

	/**
	 * @return the value of the option with the text
	 * @throws OptionNotFoundException when no option has the text
	 */
	public int getOptionValue(String text) throws OptionNotFoundException {
		if (optionText != null) {
			for (int i = 0; i < optionText.length; i++) {
				if (optionText[i] != null && optionText[i].equals(text)) {
					return optionValues[i];
				}
			}
		}
		throw new OptionNotFoundException("No option with text " + text);
	}

	/**
	 * @return a radio button for each option, in one group; null without options
	 */
	public ABSRBBtnGroup createABSRBBtnGroup() {
		if (optionValues == null) {
			return null;
		}
		JABSRadioButton[] rbButtons = new JABSRadioButton[optionValues.length];
		for (int i = 0; i < optionValues.length; i++) {
			rbButtons[i] = new JABSRadioButton();
			rbButtons[i].setText(optionText[i]);
			rbButtons[i].setRadioGroup(true);
		}
		ABSRBBtnGroup group = new ABSRBBtnGroup(optionValues, rbButtons);
		rbButtons[0].setParentRadioGroup(group);
		return group;
	}

	/**
	 * @return a combo box with the options
	 */
	public JABSOptionsComboBox createComboBox() {
		return createComboBox(false);
	}

	/**
	 * @param withEmptyOption whether an empty row above the options lets the user choose none
	 * @return a combo box with the options
	 */
	public MyComboBox createComboBox(boolean withEmptyOption) {
		MyTableModel model = new MyTableModel();
		if (withEmptyOption) {
			model.getDataArray().add(0, ABSPOTableModel.nullValue);
		}
		return new MyComboBox(model);
	}
}
