/*
 * Edits one flexible field, a characteristics template line marked as coming from flexible fields.
 * A new line starts with db flag 'I', active, data type 2 (text) and the form's dialog.
 * mapObjectToScreen shows the line's settings and its predefined values. mapScreenToObject writes
 * them back, turning any flag other than 'I' into 'U' and zeroing the length or decimals that the
 * chosen data type lacks. The data type radio group drives which of length, decimals and the
 * predefined value buttons can be edited, through dataTypeChanged.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * One flexible field of a flexible field group (a line of the group's template) on the screen of a dialog: code,
 * descriptions, data type, length, decimals and predefined values. The field is stored with its group.
 */
public class JFlexField extends JPOCodeMLDescription {

	private ABSResourceBundle resFF;
	private ABSResourceBundle resCh;

	private JABSCheckBox cbActive;
	private JABSCheckBox cbMandatory;
	private JLabel lblDataType;
	private ABSRBBtnGroup rbDataType;
	private JLabel lblLength;
	private JABSSpinField sfLength;
	private JLabel lblDecimals;
	private JABSSpinField sfDecimals;
	private FlexFieldPredefValuesTable predefValuesTable;

	/** the dialog whose screen shows the field */
	private Dialogs dialog;

	public JFlexField() {
		super();
		// The dialog field is still null at this point, since setDialog can only be called after
		// construction; mapScreenToObject supplies the dialog later to a line that has none.
		setCurrentObject(newFlexField());
	}

	private CharacteristicsTemplateLine newFlexField() {
		CharacteristicsTemplateLine line = new CharacteristicsTemplateLine();
		// 'I' marks the line as new; mapScreenToObject keeps it, while every other flag becomes
		// 'U'.
		line.setDbFlag('I');
		line.setActive(true);
		// 2 is the text option of DataTypeRBGroupModel.
		line.setDatatype(2);
		line.setComingFromFlexFields(true);
		line.setDialog(dialog);
		return line;
	}

	/** Sets the dialog whose screen shows the field; a new field gets it when it is saved. */
	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	/** every new field is a new line, not the template of the last one */
	public void fillDefaultValues() {
		super.fillDefaultValues();
		setCurrentObject(newFlexField());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		super.mapObjectToScreen(po);
		CharacteristicsTemplateLine line = (CharacteristicsTemplateLine) po;
		// In mode 1 the box is always checked, whatever the line holds.
		cbActive.setSelected(getMode() == 1 || line.isActive());
		cbMandatory.setSelected(line.isMandatory());
		// A line without a data type, 0, is shown as text, 2.
		rbDataType.setSelectedValue(line.getDatatype() == 0 ? 2 : line.getDatatype());
		// the data type of a stored field stays as it is
		rbDataType.setEnabled(getMode() == 1 && getAccessLevel() == 0);
		sfLength.setIntValue(line.getLength());
		sfDecimals.setIntValue(line.getDecimals());
		// The table gets a copy of the line's values, or an empty list when there are none; the
		// line's list is replaced only in mapScreenToObject.
		predefValuesTable.populate(line.getCharacteristicsPredefValues() == null
				? new ArrayList() : new ArrayList(line.getCharacteristicsPredefValues()));
		// Runs after all values are set, so the enabled state matches the data type just shown.
		dataTypeChanged();
	}

	protected void mapScreenToObject(PersistentObject po) {
		super.mapScreenToObject(po);
		CharacteristicsTemplateLine line = (CharacteristicsTemplateLine) po;
		line.setActive(cbActive.isSelected());
		line.setMandatory(cbMandatory.isSelected());
		line.setDatatype(rbDataType.getSelectedValue());
		line.setComingFromFlexFields(true);
		// A line keeps a dialog it already has; only a line without one gets the form's dialog.
		if (line.getDialog() == null) {
			line.setDialog(dialog);
		}
		// A new line stays 'I'; any other line, whatever its flag, is marked 'U'.
		if (line.getDbFlag() != 'I') {
			line.setDbFlag('U');
		}
		// a date has neither length nor decimals, a text no decimals
		line.setLength(rbDataType.getSelectedValue() == 3 ? 0 : sfLength.getIntValue());
		line.setDecimals(rbDataType.getSelectedValue() == 1 ? sfDecimals.getIntValue() : 0);
		line.setDescription(txtDescription.getText());
		ArrayList<CharacteristicPredefValue> values = new ArrayList<CharacteristicPredefValue>();
		// Every table row is cast to CharacteristicPredefValue; a row of another type throws a
		// ClassCastException.
		Iterator it = predefValuesTable.getTableModel().getDataArray().iterator();
		while (it.hasNext()) {
			values.add((CharacteristicPredefValue) it.next());
		}
		line.setCharacteristicsPredefValues(values);
	}

	/** Length and decimals are offered only for the data types that have them. */
	private void dataTypeChanged() {
		int dataType = rbDataType.getSelectedValue();
		// In mode 3, or with an access level other than 0, nothing below can be edited.
		boolean editable = getMode() != 3 && getAccessLevel() == 0;
		// Length is open to number and text, decimals only to number, and predefined values to
		// every type but date.
		sfLength.setEnabled(editable && dataType != 3);
		sfDecimals.setEnabled(editable && dataType == 1);
		predefValuesTable.enableButtons(editable && dataType != 3);
	}

	protected void initialize() {
		super.initialize();
		resFF = ABSResourceBundle.getBundle("FlexField_Res");
		resCh = ABSResourceBundle.getBundle("Characteristics_Res");

		cbActive = new JABSCheckBox();
		cbActive.setText(resFF.getString("cbActive"));
		cbMandatory = new JABSCheckBox();
		cbMandatory.setText(resCh.getString("cbMandatory"));

		lblDataType = new JLabel(resCh.getString("lblData_Type"));
		// Each click in the group reruns dataTypeChanged, so the enabled fields follow the
		// selection.
		rbDataType = new DataTypeRBGroupModel().createABSRBBtnGroup();
		rbDataType.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dataTypeChanged();
			}
		});
		lblDataType.setLabelFor(rbDataType);

		lblLength = new JLabel(resCh.getString("rbData_Type_Length"));
		sfLength = new JABSSpinField();
		// The spin fields bound the input: length 0 to 99, decimals 0 to 9.
		sfLength.setMinMaxValues(0, 99);
		sfLength.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblLength.setLabelFor(sfLength);

		lblDecimals = new JLabel(resCh.getString("lblDecimals"));
		sfDecimals = new JABSSpinField();
		sfDecimals.setMinMaxValues(0, 9);
		sfDecimals.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblDecimals.setLabelFor(sfDecimals);

		predefValuesTable = new FlexFieldPredefValuesTable(this);
	}

	protected void jbInit() {
		// initialize must run first, because the layout below places the components it creates.
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		int line = 1;
		gridBagPanel.addComponent(lblCode, line, 1);
		gridBagPanel.addComponent(txtCode, line, 2);
		gridBagPanel.addComponent(cbActive, line++, 3);
		gridBagPanel.addComponent(lblDescription, line, 1);
		gridBagPanel.addComponent(txtDescription, line++, 2, 2, 1);
		gridBagPanel.addComponent(cbMandatory, line++, 2);
		gridBagPanel.addComponent(lblDataType, line, 1);
		// One radio button per data type, each on its own row under the data type label.
		gridBagPanel.addComponent(rbDataType.getRBButton(1), line++, 2);
		gridBagPanel.addComponent(rbDataType.getRBButton(2), line++, 2);
		gridBagPanel.addComponent(rbDataType.getRBButton(3), line++, 2);
		gridBagPanel.addComponent(lblLength, line, 1);
		gridBagPanel.addComponent(sfLength, line++, 2);
		gridBagPanel.addComponent(lblDecimals, line, 1);
		gridBagPanel.addComponent(sfDecimals, line++, 2);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(resCh.getString("Predefined_Values"), predefValuesTable);
		// the foreign descriptions only with more than one language
		if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
			tabbedPane.addTab(resFF.getString("Title_Foreign_Desc"), descriptionsGrid);
		}
		// The tab pane starts in column 1 and spans 4 columns below the fields.
		gridBagPanel.addFilledComponent(tabbedPane, line, 1, 4, 6, 1);

		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}

	/**
	 * The data types of a flexible field: 1 number, 2 text, 3 date.
	 */
	private class DataTypeRBGroupModel extends ABSRBBtnGroupModel {

		DataTypeRBGroupModel() {
			// The values and texts are parallel arrays: value 1 goes with the number text, 2 with
			// text, 3 with date.
			optionValues = new int[] { 1, 2, 3 };
			optionText = new String[] { resCh.getString("rbData_Type_Number"), resCh.getString("rbData_Type_String"),
					resCh.getString("rbData_Type_Date") };
		}
	}
}
