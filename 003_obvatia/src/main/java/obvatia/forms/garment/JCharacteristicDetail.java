/*
 * Swing detail form for a Characteristic record: a code, a description, an active flag, one of
 * four data types (1 number, 2 string, 3 date, 4 scientific number) with bounds, length and
 * default for that type, mandatory and keep-value flags, and a tab of predefined values.
 * mapObjectToScreen copies a loaded record into the fields, mapScreenToObject copies them back,
 * and validateObject checks bounds and defaults against the predefined values first. load, store,
 * create and remove pass the current object to the garment manager of the app server proxy. The
 * selected data type value is shared state: it names the card shown, picks the branch in every
 * switch, and a change to it clears fields, resets the three tables and enables only that type's
 * fields.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSScientificNumberTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class JCharacteristicDetail extends JPOCodeMLDescription {

	/**
	 * Marker kept as the default string value of a date characteristic; mapObjectToScreen ticks
	 * cbDateDefault only when the stored string equals it, and fillDataTypeWithDefaultValues
	 * writes it back when the box is ticked.
	 */
	public static final String CURRENT = "CURRENT";

	private ABSResourceBundle res;
	private JTabbedPane tabbedPane;

	private JABSCheckBox cbActive;
	/**
	 * Data type fields
	 */
	private JLabel lblDataType;
	private ABSRBBtnGroup rbDataType;

	/**
	 * Labels
	 */
	private JLabel lblDataTypeNumberLength;
	private JLabel lblDataTypeNumberMinimumValue;
	private JLabel lblDataTypeNumberDefault;
	private JLabel lblDataTypeNumberDecimals;
	private JLabel lblDataTypeNumberMaximumValue;

	/**
	 * Number fields
	 */
	private JABSSpinField sfNumberLength;
	private JABSRealTextField txtNumberMinimumValue;
	private JABSRealTextField txtNumberMaximumValue;
	private JABSRealTextField txtNumberDefault;
	private JABSSpinField sfNumberDecimals;

	/**
	 * String fields
	 */
	private JLabel lblDataTypeStringLength;
	private JLabel lblDataTypeStringDefault;
	private JABSSpinField sfStringLength;
	private JABSStringTextField txtStringDefault;

	/**
	 * Date fields
	 */
	private JABSCheckBox	cbDateDefault;

	/**
	 * Scientific number fields
	 */
	private JLabel lblDataTypeScientificNumberMinimumValue;
	private JLabel lblDataTypeScientificNumberDefault;
	private JLabel lblDataTypeScientificNumberMaximumValue;
	private JABSScientificNumberTextField txtScientificNumberMinimumValue;
	private JABSScientificNumberTextField txtScientificNumberDefault;
	private JABSScientificNumberTextField txtScientificNumberMaximumValue;

	/**
	 * Checkboxes
	 */
	private JABSCheckBox cbMandatory;
	private JABSCheckBox cbKeepValue;

	/**
	 * Cardpanel
	 */
	private JPanel cardPanel;
	private CardLayout cardLayout; 

	private CharacteristicPredefinedNumberValuesTable characteristicPredefinedNumberValuesTable;
	private CharacteristicPredefinedScientificNumberValuesTable characteristicPredefinedScientificNumberValuesTable;
	private CharacteristicPredefinedStringValuesTable characteristicPredefinedStringValuesTable;

	/**
	 * Panel for displaying screen
	 */
	private ABSGridBagPanel gridBagPanel;

	/**
	 * Starts the form with a fresh Characteristic as its current object, so the mapping methods
	 * have something to cast before any record is loaded.
	 */
	public JCharacteristicDetail() {
		super();
		setCurrentObject(new Characteristic());
	}

	/**
	 * Selects the data type before filling any type field or table; if that selection fires
	 * DataTypeChangeListener, the fields are cleared and the tables replaced first, and the
	 * filling below then restores the loaded values.
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		super.mapObjectToScreen(po);
		Characteristic characteristic = (Characteristic)po;
		cbActive.setSelected(characteristic.isActive());
		cbMandatory.setSelected(characteristic.isMandatory());
		cbKeepValue.setSelected(characteristic.isKeepValue());
		rbDataType.setSelectedValue(characteristic.getDatatype());

		// data type can't be changed in edit mode (2)
		if (getMode() == 2) {
			// Every other mode re-enables the group, so a form left in edit mode does not keep it
			// locked for the next record.
			rbDataType.setEnabled(false);
		} else {
			rbDataType.setEnabled(true);

		}

		//check modus, when new records created, activate checkbox active and checkbox keep value
		if (getMode() == 1) { 
			// In mode 1 (new record) these two override whatever the fresh Characteristic held, so
			// a new record starts active and keeping its value.
			cbActive.setSelected(true);
			cbKeepValue.setSelected(true);
		}

		// data types: 1 = number, 2 = string, 3 = date, 4 = scientific number
		switch (rbDataType.getSelectedValue()) {
		// Only the checkbox is restored for dates; length 10 and decimals 0 are fixed when the
		// form is saved.
		case 3: {
			cbDateDefault.setSelected(CURRENT.equals(characteristic.getDefStringValue()));
			break;
		}
		case 1: {
			// The spin fields take strings, so the int is joined with an empty string, for example
			// length 8 becomes "8".
			sfNumberLength.setValue(characteristic.getLength()+"");
			sfNumberDecimals.setValue(characteristic.getDecimals()+"");
			// A null bound means no bound, and it is shown as an empty field rather than as 0 so
			// that saving keeps it null.
			if (characteristic.getMinValue() != null) {
				txtNumberMinimumValue.setValue(characteristic.getMinValue());
			} else {
				txtNumberMinimumValue.clearField();
			}
			if (characteristic.getDefNumberValue() != null) {
				txtNumberDefault.setValue(characteristic.getDefNumberValue());
			} else {
				txtNumberDefault.clearField();
			}
			if (characteristic.getMaxValue() != null) {
				txtNumberMaximumValue.setValue(characteristic.getMaxValue());
			} else {
				txtNumberMaximumValue.clearField();
			}
			// A number characteristic has no string default, so text left from an earlier string
			// record is removed.
			txtStringDefault.setText(null);
			break;
		}
		case 2: {
			sfStringLength.setValue(characteristic.getLength()+"");
			txtStringDefault.setText(characteristic.getDefStringValue());
			break;
		}
		// The scientific fields are emptied with setText(null) rather than clearField, as
		// clearFields also does.
		case 4 : {
			if (characteristic.getMinValue() != null) {
				txtScientificNumberMinimumValue.setValue(characteristic.getMinValue());
			} else {
				txtScientificNumberMinimumValue.setText(null);
			}
			if (characteristic.getDefNumberValue() != null) {
				txtScientificNumberDefault.setValue(characteristic.getDefNumberValue());
			} else {
				txtScientificNumberDefault.setText(null);
			}
			if (characteristic.getMaxValue() != null) {
				txtScientificNumberMaximumValue.setValue(characteristic.getMaxValue());
			} else {
				txtScientificNumberMaximumValue.setText(null);
			}
			break;
		}
		}
		// Fill the predefined value tables, with empty rows if there are no values yet
		ArrayList arrFilledEmptyValues = new ArrayList(99);
		// When the record has no predefined values yet, 99 blank rows numbered 1 to 99 are built
		// so the tables offer editable slots.
		if (characteristic.getCharacteristicsPredefValues() == null) {
			for (int i=0;i<99;i++) {
				CharacteristicPredefValue cpv = new CharacteristicPredefValue();
				cpv.setSequenceNumber(i+1);
				arrFilledEmptyValues.add(cpv);
			}	
		}	

		// The same list reference, either the stored list or the blank one, is given to all three
		// table models below.
		ArrayList arrPredefinedValues = characteristic.getCharacteristicsPredefValues();

		characteristicPredefinedNumberValuesTable.getTableModel().setDataArray(
				arrPredefinedValues != null ? arrPredefinedValues : arrFilledEmptyValues);

		//Fill string fields
		characteristicPredefinedStringValuesTable.getTableModel().setDataArray(
				arrPredefinedValues != null ? arrPredefinedValues : arrFilledEmptyValues);
		//Fill scientific fields
		characteristicPredefinedScientificNumberValuesTable.getTableModel().setDataArray(
				arrPredefinedValues != null ? arrPredefinedValues : arrFilledEmptyValues);

	}


	/**
	 * The data type is written before fillDataTypeWithDefaultValues runs, and that runs before the
	 * switch, so the values fixed by the type are set first and each branch can then override them
	 * from the fields.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		super.mapScreenToObject(po);
		Characteristic characteristic = (Characteristic)po;

		// Get data from components
		characteristic.setActive(cbActive.isSelected());
		characteristic.setMandatory(cbMandatory.isSelected());
		characteristic.setKeepValue(cbKeepValue.isSelected());
		characteristic.setDatatype(rbDataType.getSelectedValue());
		fillDataTypeWithDefaultValues(characteristic);

		switch (rbDataType.getSelectedValue()) {
		// A date needs nothing more: length, decimals and the CURRENT or null default were set by
		// fillDataTypeWithDefaultValues, and the predefined values stay as they were on the
		// object.
		case 3:
			break;

		case 1: {
			characteristic.setLength(sfNumberLength.getIntValue());
			characteristic.setDecimals(sfNumberDecimals.getIntValue());

			// An empty field stores null rather than 0, matching the null test in
			// mapObjectToScreen, so "no minimum" survives a save and reload.
			if (txtNumberMinimumValue.isFilled()) {
				// getValue returns a primitive, boxed here for the setter.
				characteristic.setMinValue(new Double(txtNumberMinimumValue.getValue()));
			} else {
				characteristic.setMinValue(null);
			}
			if (txtNumberMaximumValue.isFilled()) {
				characteristic.setMaxValue(new Double(txtNumberMaximumValue.getValue()));
			} else {
				characteristic.setMaxValue(null);
			}
			if (txtNumberDefault.isFilled()) {
				characteristic.setDefNumberValue(new Double(txtNumberDefault.getValue()));
			} else {
				characteristic.setDefNumberValue(null);
			}

			characteristic.setDefStringValue(null);
			characteristic.setCharacteristicsPredefValues(characteristicPredefinedNumberValuesTable.getTableModel().getDataArray());
			break;
		}
		// A string characteristic keeps only a length and a default text; decimals, bounds and the
		// number default are reset.
		case 2: {
			characteristic.setLength(sfStringLength.getIntValue());
			characteristic.setDecimals(0);
			characteristic.setMinValue(null);
			characteristic.setMaxValue(null);
			characteristic.setDefNumberValue(null);
			characteristic.setDefStringValue(txtStringDefault.getText());
			// The number table's rows lose their number values before the string table's list is
			// stored; when mapObjectToScreen gave all tables one list, this removes number values
			// from the rows saved with a string characteristic.
			ArrayList list = characteristicPredefinedNumberValuesTable.getTableModel().getDataArray();
			Iterator it = list.iterator();
			while (it.hasNext()) {
				CharacteristicPredefValue cpv = (CharacteristicPredefValue) it.next();
				cpv.setNumberValue(null);
			}

			characteristic.setCharacteristicsPredefValues((characteristicPredefinedStringValuesTable.getTableModel().getDataArray()));
			break;
		}
		// Length is not read here; it comes from fillDataTypeWithDefaultValues, which leaves it at
		// 8 for this type.
		case 4 : {
			if (txtScientificNumberMinimumValue.isFilled()) {
				characteristic.setMinValue(txtScientificNumberMinimumValue.getDoubleValue());
			} else {
				characteristic.setMinValue(null);
			}
			if (txtScientificNumberMaximumValue.isFilled()) {
				characteristic.setMaxValue(txtScientificNumberMaximumValue.getDoubleValue());
			} else {
				characteristic.setMaxValue(null);
			}
			if (txtScientificNumberDefault.isFilled()) {
				characteristic.setDefNumberValue(txtScientificNumberDefault.getDoubleValue());
			} else {
				characteristic.setDefNumberValue(null);
			}

			characteristic.setCharacteristicsPredefValues(characteristicPredefinedScientificNumberValuesTable.getTableModel().getDataArray());
			break;
		}
		}
	}

	/**
	 * Fetches the Characteristic with the given id through the garment manager's generic load.
	 */
	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, Characteristic.class); 
	}

	/**
	 * Writes the current object, already filled by mapScreenToObject, through a generic update.
	 */
	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The id returned by the create call is put on the object so later store and remove calls
		// address the new row.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
	}

	/**
	 * Deletes by the current object's id and the Characteristic class.
	 */
	public void remove() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), Characteristic.class);
	} 

	/**
	 * The card panel and its three tables are built before any field, and the resource bundle is
	 * loaded before every label and before DataTypeRBBtnGroup, whose constructor reads it.
	 */
	protected void initialize() {
		super.initialize();
		initializeCardLayout();
		this.res = ABSResourceBundle.getBundle("Characteristics_Res"); //$NON-NLS-1$
		//--------------------------------------------------
		// Create components
		//--------------------------------------------------
		cbActive= new JABSCheckBox();
		cbActive.setText(res.getString("Active")); //$NON-NLS-1$

		//Labels
		lblDataTypeNumberLength = new JLabel();
		lblDataTypeNumberLength.setText(res.getString("rbData_Type_Length")); //$NON-NLS-1$

		lblDataTypeNumberMinimumValue = new JLabel();
		lblDataTypeNumberMinimumValue.setText(res.getString("rbData_Type_Minimum_Value")); //$NON-NLS-1$

		lblDataTypeNumberDefault = new JLabel();
		lblDataTypeNumberDefault.setText(res.getString("rbData_Type_Default")); //$NON-NLS-1$

		lblDataTypeNumberDecimals = new JLabel();
		lblDataTypeNumberDecimals.setText(res.getString("lblDecimals")); //$NON-NLS-1$

		lblDataTypeNumberMaximumValue = new JLabel();
		lblDataTypeNumberMaximumValue.setText(res.getString("lblMaximumValue")); //$NON-NLS-1$




		//Number fields
		txtNumberMinimumValue = new JABSRealTextField();
		// 20 characters is only the start width; MySpinChangeListener resets it to length plus
		// decimals plus one when either number spin changes.
		txtNumberMinimumValue.setNoOfChars(20);
		txtNumberMinimumValue.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		txtNumberDefault = new JABSRealTextField();
		txtNumberDefault.setNoOfChars(20);
		txtNumberDefault.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		txtNumberMaximumValue = new JABSRealTextField();
		txtNumberMaximumValue.setNoOfChars(20);
		txtNumberMaximumValue.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);


		sfNumberLength = new JABSSpinField();
		sfNumberDecimals = new JABSSpinField();
		sfNumberLength.addChangeListener(new MySpinChangeListener());
		// Length runs from 1 to 20 and decimals from 0 to 9; the listener narrows the decimals
		// range further whenever length changes.
		sfNumberLength.setMinMaxValues(1, 20);
		sfNumberDecimals = new JABSSpinField();
		sfNumberDecimals.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		sfNumberDecimals.addChangeListener(new MySpinChangeListener());
		sfNumberDecimals.setMinMaxValues(0, 9);

		//String fields
		lblDataTypeStringLength = new JLabel();
		lblDataTypeStringLength.setText(res.getString("rbData_Type_Length")); //$NON-NLS-1$

		sfStringLength = new JABSSpinField();
		// String length runs from 1 to 99, and its listener keeps the default text's limit equal
		// to it.
		sfStringLength.setMinMaxValues(1,99);
		sfStringLength.addChangeListener(new MySpinChangeListener());

		lblDataTypeStringDefault = new JLabel();
		lblDataTypeStringDefault.setText(res.getString("rbData_Type_Default")); //$NON-NLS-1$

		txtStringDefault = new JABSStringTextField();
		txtStringDefault.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The default text starts limited to the current string length.
		txtStringDefault.setNoOfChars(sfStringLength.getIntValue());


		//Date fields
		cbDateDefault = new JABSCheckBox();
		cbDateDefault.setText(res.getString("cbDefault_Current_Date")); //$NON-NLS-1$

		//Scientific fields
		lblDataTypeScientificNumberMinimumValue = new JLabel();
		lblDataTypeScientificNumberMinimumValue.setText(res.getString("rbData_Type_Minimum_Value")); //$NON-NLS-1$
		lblDataTypeScientificNumberMaximumValue = new JLabel();
		lblDataTypeScientificNumberMaximumValue.setText(res.getString("lblMaximumValue")); //$NON-NLS-1$
		lblDataTypeScientificNumberDefault = new JLabel();
		lblDataTypeScientificNumberDefault.setText(res.getString("rbData_Type_Default")); //$NON-NLS-1$

		txtScientificNumberMinimumValue = new JABSScientificNumberTextField();
		txtScientificNumberMinimumValue.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtScientificNumberMaximumValue = new JABSScientificNumberTextField();
		txtScientificNumberMaximumValue.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtScientificNumberDefault = new JABSScientificNumberTextField();
		txtScientificNumberDefault.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);


		//Checkboxes
		cbMandatory = new JABSCheckBox();
		cbMandatory.setText(res.getString("cbMandatory")); //$NON-NLS-1$

		cbKeepValue = new JABSCheckBox();
		cbKeepValue.setText(res.getString("cbKeep_Value")); //$NON-NLS-1$


		//--------------------------------------------------
		// By default select radiobutton number
		//--------------------------------------------------
		rbDataType = new DataTypeRBBtnGroup().createABSRBBtnGroup();
		rbDataType.addPropertyChangeListener(new DataTypeChangeListener());
		rbDataType.setSelectedValue(1);

		lblDataType = new JLabel();
		lblDataType.setText(res.getString("lblData_Type")); //$NON-NLS-1$
	}


	/**
	 * Cards are named "1", "2" and "4" so checkDataTypeSelected can show one by the data type
	 * value; there is no card "3", and CardLayout.show does nothing for an unknown name, so
	 * choosing date leaves the last card in view while the listener disables the tables.
	 */
	protected void initializeCardLayout() {
		characteristicPredefinedNumberValuesTable = new CharacteristicPredefinedNumberValuesTable(this);
		characteristicPredefinedStringValuesTable = new CharacteristicPredefinedStringValuesTable(this);
		characteristicPredefinedScientificNumberValuesTable = new CharacteristicPredefinedScientificNumberValuesTable(this);
		cardPanel = new JPanel();
		cardLayout = new CardLayout(); 
		cardPanel.setLayout(cardLayout);
		// cards are named after the data type value
		cardPanel.add(characteristicPredefinedNumberValuesTable,"1"); //$NON-NLS-1$
		cardPanel.add(characteristicPredefinedStringValuesTable,"2"); //$NON-NLS-1$
		cardPanel.add(characteristicPredefinedScientificNumberValuesTable,"4"); //$NON-NLS-1$

	}

	/**
	 * Turns the selected value into a card name, for example data type 2 shows "2", the string
	 * table.
	 */
	private void checkDataTypeSelected() {
		int value = rbDataType.getSelectedValue();
		cardLayout.show(cardPanel,""+value); //$NON-NLS-1$
	}

	/**
	 * index is the grid row; it is incremented on the last component placed in a row, so code and
	 * active sit on row 1 and description on row 2.
	 */
	protected void jbInit() {

		initialize();

		//------------------------------------------------------
		//Create formpanels and add components on it
		//------------------------------------------------------
		gridBagPanel = new ABSGridBagPanel();
		int index = 1;
		//Code, Description and active
		gridBagPanel.addComponent(lblCode, index, 1);
		gridBagPanel.addComponent(txtCode, index, 2);
		// The active checkbox sits in column 5 of the code row, anchored to the right edge.
		gridBagPanel.addAnchoredComponent(cbActive, index++, 5, GridBagConstraints.EAST);

		gridBagPanel.addComponent(lblDescription, index, 1);
		// The description spans six columns and one row and stretches horizontally.
		gridBagPanel.addFilledComponent(txtDescription, index++, 2,6,1,GridBagConstraints.HORIZONTAL);

		//Datatype
		gridBagPanel.addComponent(lblDataType, index++, 1);
		/**
		 * Numbers
		 */
		gridBagPanel.addComponent(lblDataType, index, 1);
		// Each data type gets its radio button on its own row in column 2, with its fields on the
		// following rows in columns 2 to 5.
		gridBagPanel.addComponent(rbDataType.getRBButton(1), index++, 2,1,1);
		gridBagPanel.addComponent(lblDataTypeNumberLength, index, 2);
		gridBagPanel.addComponent(sfNumberLength, index, 3);
		gridBagPanel.addComponent(lblDataTypeNumberDecimals, index, 4);
		gridBagPanel.addComponent(sfNumberDecimals, index++, 5);
		gridBagPanel.addComponent(lblDataTypeNumberMinimumValue, index, 2);
		gridBagPanel.addComponent(txtNumberMinimumValue, index, 3);
		gridBagPanel.addComponent(lblDataTypeNumberMaximumValue, index, 4);
		gridBagPanel.addComponent(txtNumberMaximumValue, index++, 5);
		gridBagPanel.addComponent(lblDataTypeNumberDefault, index, 2);
		gridBagPanel.addComponent(txtNumberDefault, index++, 3);

		/**
		 * Character
		 */
		gridBagPanel.addComponent(rbDataType.getRBButton(2), index++, 2,1,1);
		gridBagPanel.addComponent(lblDataTypeStringLength, index, 2);
		gridBagPanel.addComponent(sfStringLength, index++, 3);
		gridBagPanel.addComponent(lblDataTypeStringDefault, index, 2);
		gridBagPanel.addFilledComponent(txtStringDefault, index++, 3, 3,1,GridBagConstraints.HORIZONTAL);

		/**
		 * Date
		 */
		gridBagPanel.addComponent(rbDataType.getRBButton(3), index, 2,1,1);
		gridBagPanel.addComponent(cbDateDefault, index++, 3);

		/**
		 * Scientific notation
		 */
		gridBagPanel.addComponent(rbDataType.getRBButton(4), index++, 2, 2, 1);
		gridBagPanel.addComponent(lblDataTypeScientificNumberMinimumValue, index, 2);
		gridBagPanel.addComponent(txtScientificNumberMinimumValue, index, 3);
		gridBagPanel.addComponent(lblDataTypeScientificNumberMaximumValue, index, 4);
		gridBagPanel.addComponent(txtScientificNumberMaximumValue, index++, 5);

		gridBagPanel.addComponent(lblDataTypeScientificNumberDefault, index, 2);
		gridBagPanel.addComponent(txtScientificNumberDefault, index++, 3);

		//mandatory checkbox
		gridBagPanel.addComponent(cbMandatory, index++, 2);
		//Keep value checkbox
		gridBagPanel.addComponent(cbKeepValue, index++, 2);

		tabbedPane = new JTabbedPane();
		// The descriptions grid is given a preferred size of 600 by 200 before it may be added as
		// a tab.
		descriptionsGrid.setPreferredSize(new Dimension(600,200));
		tabbedPane.addTab(res.getString("Predefined_Values"),cardPanel); //$NON-NLS-1$
		// The foreign description tab is added only when more than one language is configured.
		if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
			tabbedPane.addTab(res.getString("Title_Foreign_Desc"),descriptionsGrid); //$NON-NLS-1$
		}

		// Add form panels in total panel
		this.setLayout(new BorderLayout());
		this.add(gridBagPanel,BorderLayout.NORTH);
		this.add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Implement some extra validation
	 * Check the following: If a max value is supplied, also a min value must exist
	 *                      If a maxvalue exist, it must >= minimunvalue
	 *                      If a default value is supplied, it must exists in a predefined table
	 */
	protected boolean validateObject() {
		// The superclass checks run first; a failure there stops before any type-specific message.
		if (super.validateObject() == false) {
			return false;
		}

		/**
		 * Number
		 */
		if (rbDataType.getSelectedValue() == 1) {

			// Both bounds or neither: minimum 5 with an empty maximum shows msgMinMaxBoth.
			if ((txtNumberMaximumValue.isFilled() && !txtNumberMinimumValue.isFilled())
					|| (!txtNumberMaximumValue.isFilled() && txtNumberMinimumValue.isFilled())) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinMaxBoth")); //$NON-NLS-1$
				return false;
			}
			// After the check above, a filled maximum implies a filled minimum; for example
			// minimum 10, maximum 5 is rejected.
			if (txtNumberMaximumValue.isFilled() && txtNumberMaximumValue.getValue() < txtNumberMinimumValue.getValue()) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxGreaterThanMin")); //$NON-NLS-1$
				return false;
			}
			// A filled minimum implies a filled maximum here, so the default is checked against
			// both: with minimum 0 and maximum 100, default 150 is rejected.
			if (txtNumberDefault.isFilled() && txtNumberMinimumValue.isFilled() && (txtNumberMinimumValue.getValue() > txtNumberDefault.getValue() || txtNumberDefault.getValue() > txtNumberMaximumValue.getValue())) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinMaxDefault")); //$NON-NLS-1$
				return false;
			}
			boolean foundDefault = false;
			boolean hasPredefinedValues = false;

			ArrayList list = characteristicPredefinedNumberValuesTable.getTableModel().getDataArray();
			Iterator it = list.iterator();
			while (it.hasNext()) {
				CharacteristicPredefValue cpv = (CharacteristicPredefValue)it.next();
				// Any row with a number marks the table as having predefined values.
				hasPredefinedValues |= !((cpv.getNumberValue() == null)); 
				// The default matches only by exact double equality, for example default 2.5
				// against a row of 2.5.
				if (cpv.getNumberValue() != null && txtNumberDefault.isFilled() && (txtNumberDefault.getValue() == ((Double)cpv.getNumberValue()).doubleValue())) {
					foundDefault = true;
				}
				
				// Every predefined number must lie between minimum and maximum inclusive; with
				// both bounds empty no range applies.
				if (cpv.getNumberValue() != null && txtNumberMinimumValue.isFilled() && !(txtNumberMinimumValue.getValue() <= cpv.getNumberValue() && cpv.getNumberValue() <= txtNumberMaximumValue.getValue())) {
					JOptionPane.showMessageDialog(this, res.getString("msgMinMaxPredefined")); //$NON-NLS-1$
					return false;
				}
			}


			// Once rows exist, a default is required and must equal one: rows 1, 2, 3 with an
			// empty default leave foundDefault false and are rejected; with no rows any default
			// passes.
			if (!foundDefault && hasPredefinedValues) {
				JOptionPane.showMessageDialog(this, res.getString("msgDefaultPredefined")); //$NON-NLS-1$
				return false;
			}

		} 
		/**
		 * String
		 */
		if (rbDataType.getSelectedValue() == 2) {
			boolean foundDefault = false;
			boolean hasPredefinedValues = false;

			ArrayList list = characteristicPredefinedStringValuesTable.getTableModel().getDataArray();
			Iterator it = list.iterator();
			while (it.hasNext()) {
				CharacteristicPredefValue cpv = (CharacteristicPredefValue)it.next();
				hasPredefinedValues |= !((cpv.getStringValue() == null)); 
				// A row matches only on exact, case-sensitive equality with the default text.
				if (cpv.getStringValue() != null && txtStringDefault.isFilled() && (txtStringDefault.getText().equals(cpv.getStringValue()))) {
					foundDefault = true;
				}
			}

			// Rejected when rows exist and the default matches none of them (an empty default
			// included), or when no rows exist but a default was typed, so a string default needs
			// a matching row.
			if (!foundDefault && hasPredefinedValues || (!hasPredefinedValues && txtStringDefault.isFilled()) ) {
				JOptionPane.showMessageDialog(this, res.getString("msgDefaultPredefined")); //$NON-NLS-1$
				return false;
			}

		} 

		/**
		 * Scientific number
		 */


		if (rbDataType.getSelectedValue() == 4) {

			// Rejects a maximum below the minimum before the both-or-neither check below.
			if (txtScientificNumberMaximumValue.getDoubleValue() < txtScientificNumberMinimumValue.getDoubleValue()) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxGreaterThanMin")); //$NON-NLS-1$
				return false;
			}

			if ((txtScientificNumberMaximumValue.isFilled() && !txtScientificNumberMinimumValue.isFilled())
					|| (!txtScientificNumberMaximumValue.isFilled() && txtScientificNumberMinimumValue.isFilled())) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinMaxBoth")); //$NON-NLS-1$
				return false;
			}
			// Same range rule as for numbers: a filled default must lie between minimum and
			// maximum inclusive.
			if (txtScientificNumberDefault.isFilled() && txtScientificNumberMinimumValue.isFilled() && (txtScientificNumberMinimumValue.getDoubleValue() > txtScientificNumberDefault.getDoubleValue() || txtScientificNumberDefault.getDoubleValue() > txtScientificNumberMaximumValue.getDoubleValue())) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinMaxDefault")); //$NON-NLS-1$
				return false;
			}
			boolean found = false;
			boolean hasPredefinedValues = false;

			ArrayList list = characteristicPredefinedScientificNumberValuesTable.getTableModel().getDataArray();
			Iterator it = list.iterator();
			while (it.hasNext()) {
				CharacteristicPredefValue cpv = (CharacteristicPredefValue)it.next();
				hasPredefinedValues |= !((cpv.getNumberValue() == null)); 
				// Unlike the number case, an empty default text counts as a match, so rows with no
				// default pass.
				if ((cpv.getNumberValue() != null && txtScientificNumberDefault.getDoubleValue() == cpv.getNumberValue().doubleValue()) || "".equals(txtScientificNumberDefault.getText())) {
					found = true;
				}

				// As for numbers, every predefined value must lie within the bounds when a minimum
				// is filled.
				if (cpv.getNumberValue() != null && txtScientificNumberMinimumValue.isFilled() && !(txtScientificNumberMinimumValue.getDoubleValue() <= cpv.getNumberValue() && cpv.getNumberValue() <= txtScientificNumberMaximumValue.getDoubleValue())) {
					JOptionPane.showMessageDialog(this, res.getString("msgMinMaxPredefined")); //$NON-NLS-1$
					return false;
				}
			}


			// A filled default is rejected when there are no rows, or when rows exist and none
			// equals it.
			if (!found && hasPredefinedValues || (!hasPredefinedValues && txtScientificNumberDefault.isFilled())) {
				JOptionPane.showMessageDialog(this, res.getString("msgDefaultPredefined")); //$NON-NLS-1$
				return false;
			}

		} 


		return true;
	}


	/**
	 * Fill fields with a default value depending on the data type
	 *
	 */
	private void fillDataTypeWithDefaultValues(PersistentObject po) {
		// Sets the attributes fixed by the data type; mapScreenToObject calls it before its own
		// switch, which then sets the values read from fields.
		Characteristic ch = (Characteristic)po;
		switch (rbDataType.getSelectedValue()) {
		case 3: {
			// Dates are stored with length 10 and no decimals; the default is CURRENT when the
			// checkbox is ticked and null otherwise.
			ch.setLength(10);
			ch.setDecimals(0);
			if (cbDateDefault.isSelected()) {
				ch.setDefStringValue(CURRENT);
			} else {
				ch.setDefStringValue(null);
			}
			break;
		}
		// Strings have no decimals; length and default text are set by mapScreenToObject.
		case 2: {
			ch.setDecimals(0);
			break;
		}
		// Numbers keep no string default; their length and decimals come from the spin fields.
		case 1: {
			ch.setDefStringValue(null);
			break;
		}
		// The second setLength wins, so a scientific number is stored with length 8 and no string
		// default.
		case 4 : {
			ch.setLength(14);
			ch.setLength(8);
			ch.setDefStringValue(null);
			break;
		}
		}
	}


	/**
	 * Parallel arrays: optionValues[i] is the value and optionText[i] the label of button i; the
	 * values 1 to 4 are the ones used in every switch and as card names. Being an inner class it
	 * reads res, so it is built only after the bundle is loaded.
	 */
	public class DataTypeRBBtnGroup extends ABSRBBtnGroupModel {
		public DataTypeRBBtnGroup() {
			optionValues = new int[4];
			optionText = new String[4];
			optionValues[0]=1;
			optionText[0] = res.getString("rbData_Type_Number");
			optionValues[1]=2;
			optionText[1] = res.getString("rbData_Type_String");
			optionValues[2]=3;
			optionText[2] = res.getString("rbData_Type_Date");
			optionValues[3]=4;
			optionText[3] = res.getString("rbData_Type_Scientific_Number");
		}
	}



	/**
	 * Return an empty CharacteristicPredefValuesArray
	 */
	protected ArrayList getEmptyCharacteristicPredefValuesArray() {
		// A new list is made on each call, so the three tables reset by DataTypeChangeListener
		// each get their own 99 blank rows numbered 1 to 99.
		ArrayList arrFilledEmptyValues = new ArrayList(99);
		for (int i=0;i<99;i++) {
			CharacteristicPredefValue cpv = new CharacteristicPredefValue();
			cpv.setSequenceNumber(i+1);
			arrFilledEmptyValues.add(cpv);
		}
		return arrFilledEmptyValues;
	}	

	/**
	 * Clear all fields
	 */
	private void clearFields() {
		//clear fields in tab number
		this.sfNumberLength.clearField();
		this.txtNumberMinimumValue.clearField();
		this.txtNumberMaximumValue.clearField();
		this.txtNumberDefault.clearField();
		this.sfNumberDecimals.clearField();

		//clear fields in tab string
		this.sfStringLength.clearField();
		this.txtStringDefault.clearField();

		//clear fields in date
		this.cbDateDefault.clearField();

		//clear fields in tab scientific number
		this.txtScientificNumberMinimumValue.setText(null);
		this.txtScientificNumberDefault.setText(null);
		this.txtScientificNumberMaximumValue.setText(null);

	}


	/**
	 * Runs when the data type changes: it shows the matching card, clears every type field,
	 * disables them, resets all three tables to blank rows and then enables only the chosen type's
	 * fields.
	 */
	private class DataTypeChangeListener implements PropertyChangeListener  {

		public void propertyChange(PropertyChangeEvent evt) {
			// Only changes from the data type group are handled.
			if (evt.getSource() == rbDataType) {
				checkDataTypeSelected(); 
				clearFields();
				//First all components are disabled
				Iterator it = getControls().iterator();
				while(it.hasNext()) {
					Component comp = (Component)it.next();
					if (comp instanceof JABSSpinField ||
							comp instanceof JABSRealTextField||
							comp instanceof JABSStringTextField||
							comp instanceof JABSScientificNumberTextField) {
						comp.setEnabled(false);
					}

				}
				// The date checkbox is not one of those four kinds, so it is disabled separately.
				cbDateDefault.setEnabled(false);


				//First all fields are disabled. Enable code and description
				txtCode.setEnabled(true);
				txtDescription.setEnabled(true);
				// The tables are enabled by default; only the date branch disables them.
				characteristicPredefinedNumberValuesTable.setEnabled(true);
				characteristicPredefinedScientificNumberValuesTable.setEnabled(true);
				characteristicPredefinedStringValuesTable.setEnabled(true);
				// Each time the data type changes clear also the table values
				characteristicPredefinedNumberValuesTable.getTableModel().setDataArray(getEmptyCharacteristicPredefValuesArray());
				characteristicPredefinedScientificNumberValuesTable.getTableModel().setDataArray(getEmptyCharacteristicPredefValuesArray());
				characteristicPredefinedStringValuesTable.getTableModel().setDataArray(getEmptyCharacteristicPredefValuesArray());




				// Only the fields of the chosen type are enabled again; dates also lose all three
				// tables.
				switch (rbDataType.getSelectedValue()) {
				case 3: {
					characteristicPredefinedNumberValuesTable.setEnabled(false);
					characteristicPredefinedScientificNumberValuesTable.setEnabled(false);
					characteristicPredefinedStringValuesTable.setEnabled(false);
					cbDateDefault.setEnabled(true);
					break;
				}
				case 1: {
					sfNumberLength.setEnabled(true);
					txtNumberMinimumValue.setEnabled(true);
					txtNumberMaximumValue.setEnabled(true);
					txtNumberDefault.setEnabled(true);
					sfNumberDecimals.setEnabled(true);
					break;
				}
				case 2: {
					sfStringLength.setEnabled(true);
					txtStringDefault.setEnabled(true);
					break;
				}
				case 4 : {
					txtScientificNumberMinimumValue.setEnabled(true);
					txtScientificNumberDefault.setEnabled(true);
					txtScientificNumberMaximumValue.setEnabled(true);
					break;
				}
				}

			}
		}
	}

	/**
	 * Keeps the number fields in step with the length and decimals spins, and the string default
	 * limit in step with string length.
	 */
	class MySpinChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			boolean filled = false;
			JABSSpinField spinField = (JABSSpinField)e.getSource();

			// Both number spins are read whichever one fired, since the widths below need both
			// values.
			int len = sfNumberLength.getIntValue();
			int decimals = sfNumberDecimals.getIntValue();
			if (spinField == sfNumberLength) {
				// Decimals may go up to length minus one, capped at 9: length 5 allows 0 to 4,
				// length 12 allows 0 to 9, and length 0 allows only 0.
				sfNumberDecimals.setMinMaxValues(0,len==0?0:(len<=9?len-1:9)); 
				// Whether the field was empty is taken before its width changes, so a field that
				// was empty before is reset to empty afterwards.
				filled = txtNumberMinimumValue.isFilled();
				// Width is length plus decimals plus one, for example length 6 and decimals 2 give
				// 9 characters.
				txtNumberMinimumValue.setNoOfChars(len+decimals+1);
				if (!filled) {
					txtNumberMinimumValue.clearField();
				}
				filled = txtNumberMaximumValue.isFilled();
				txtNumberMaximumValue.setNoOfChars(len+decimals+1);
				if (!filled) {
					txtNumberMaximumValue.clearField();
				}
				filled = txtNumberDefault.isFilled();
				txtNumberDefault.setNoOfChars(len+decimals+1);
				if (!filled) {
					txtNumberDefault.clearField();
				}


			} else if (spinField == sfNumberDecimals) {
				// The predefined number table follows the decimals setting, guarded in case the
				// table is not yet built.
				if (characteristicPredefinedNumberValuesTable != null) {
					characteristicPredefinedNumberValuesTable.setNoOfDecimals(decimals); 
				}

				filled = txtNumberMinimumValue.isFilled();
				// Each bound and the default take the new number of fraction digits and a width
				// recomputed from both spins.
				txtNumberMinimumValue.setFractionDigits(decimals);
				txtNumberMinimumValue.setNoOfChars(len+decimals+1);
				if (!filled) {
					txtNumberMinimumValue.clearField();
				}
				filled = txtNumberMaximumValue.isFilled();
				txtNumberMaximumValue.setFractionDigits(decimals);
				txtNumberMaximumValue.setNoOfChars(len+decimals+1);
				if (!filled) {
					txtNumberMaximumValue.clearField();
				}
				filled = txtNumberDefault.isFilled();
				txtNumberDefault.setFractionDigits(decimals);
				txtNumberDefault.setNoOfChars(len+decimals+1);
				if (!filled) {
					txtNumberDefault.clearField();
				}
			} else if (spinField == sfStringLength) {

				// The default text's limit follows the string length, for example length 12 allows
				// 12 characters.
				int i = sfStringLength.getIntValue();
				txtStringDefault.setNoOfChars(i);
			}

		}
	}
}
