/*
 * A data-entry panel for one touch-screen button: its page, its application, its row and column, a
 * product with size and finishing method, three description lines, a colour, descriptions in other
 * languages, and, with the variable services module, a repair type and an ownership choice. jbInit
 * first asks the server whether the module exists, then builds the widgets in initialize and lays
 * them out. mapObjectToScreen and mapScreenToObject copy values between a TouchScreenButton and
 * the fields, and load, store, create and remove hand the object to the server's PWB manager. When
 * the parent page has application code 3, the product fields give way to the service fields, and
 * validateObject then skips the product uniqueness check.
 */
package obvatia.forms.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.TouchScreenButton;
import obvatia.bl.pwb.TouchScreenPage;
import obvatia.bl.scan.RepairType;
import obvatia.forms.customer.JGeneralRepairPrice;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.scan.RepairTypeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.ChangeColorAdapter;
import obvatia.swing.button.JABSColorChooserButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JTouchScreenButtonPerPage extends JABSPresentationObject {
	protected ABSResourceBundle res;

	protected JLabel lblPageNumber;

	protected JABSNumberTextField txtPageNumber;

	protected JLabel lblApplication;

	protected JABSRedisplayField txtApplication;

	protected JLabel lblRow;

	protected JABSNumberTextField txtRowNumber;

	protected JLabel lblColumn;

	protected JABSNumberTextField txtColNumber;

	protected JLabel lblProduct;

	protected JABSProductSearchField srfProduct;

	private JLabel lblSizeDefinition;

	private SizeDefinitionComboBox cmbSizeDefinition;

	private JLabel lblFinishingMethod;

	private FinishingMethodComboBox cmbFinishingMethod;

	protected JLabel lblDescription1;

	protected JABSDescriptionField txtDescription1;

	protected JLabel lblDescription2;

	protected JABSDescriptionField txtDescription2;

	protected JLabel lblDescription3;

	protected JABSDescriptionField txtDescription3;

	// Color
	protected JLabel lblColor;
	protected JABSStringTextField txtColor;
	protected JABSColorChooserButton btnColorChooser;
	/**
	 * One listener shared by the product field and both combos; it tells them apart by event
	 * source and fills the description lines from the chosen item.
	 */
	protected ActionListener actionListener;

	/**
	 * Holds descriptions per language, three lines each; it is laid out only when more than one
	 * language is configured.
	 */
	protected JABSDescriptionsGrid descriptionsGrid;

	/**
	 * Set from outside through setPageNumber; mapObjectToScreen writes it into the page number
	 * field.
	 */
	private int pageNr;
	
	/** saving row and column for validation check against itself in edit mode. */
	private int saveRow;
	/**
	 * Both are filled in mapObjectToScreen and compared in validateObject when the mode is 2.
	 */
	private int saveCol;
	
	/**
	 * True when the parent page's application code is 3; it hides and un-requires the product,
	 * size and finishing fields and turns off the product uniqueness check.
	 */
	private boolean isServiceChargeRegistration = false;

	/** Whether the variable services module is available. */
	private boolean hasVariableServices;

	private JLabel lblRepairType;

	private RepairTypeComboBox cmbRepairType;

	private JLabel lblSelectableOwnership;

	private ABSRBBtnGroup rbSelectableOwnership;

	public JTouchScreenButtonPerPage() {
		// Starts with an empty TouchScreenButton, so the form has a current object before anything
		// is loaded.
		setCurrentObject(new TouchScreenButton());
	}

	public void setPageNumber(int pageNr) {
		this.pageNr = pageNr;

	}

	public int getPageNumber() {
		return pageNr;
	}

	/**
	 * Visibility and the not-null flag change together, so the three product fields are required
	 * only while they are shown.
	 */
	private void setProdSizeFmVisible(boolean visible) {
		lblProduct.setVisible(visible);
		lblSizeDefinition.setVisible(visible);
		lblFinishingMethod.setVisible(visible);
		srfProduct.setVisible(visible);
		cmbSizeDefinition.setVisible(visible);
		cmbFinishingMethod.setVisible(visible);
		srfProduct.setNotNull(visible);
		cmbSizeDefinition.setNotNull(visible);
		cmbFinishingMethod.setNotNull(visible);
	}
	
	/**
	 * Uses the repair type and ownership components, which exist only when hasVariableServices is
	 * true, so callers must check that flag first. Buttons 1 and 2 are hidden one by one because
	 * jbInit places them in the grid separately from the group.
	 */
	private void setServicesVisible(boolean visible) {
		lblRepairType.setVisible(visible);
		cmbRepairType.setVisible(visible);
		cmbRepairType.setNotNull(visible);
		lblSelectableOwnership.setVisible(visible);
		rbSelectableOwnership.setVisible(visible);
		rbSelectableOwnership.getRBButton(1).setVisible(visible);
		rbSelectableOwnership.getRBButton(2).setVisible(visible);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		TouchScreenButton tsb = (TouchScreenButton) po;
		if (po == null)
			return;
		// The parent page supplies the page number, the application text and the product filters;
		// without a parent, those filters and the application text are left as they were.
		TouchScreenPage tsp = (TouchScreenPage) getParentObject();
		if (tsp != null) {
			txtPageNumber.setValue(tsp.getPageNumber());
		} else
			txtPageNumber.setValue(pageNr);
		txtPageNumber.setValue(pageNr);
		txtPageNumber.setEnabled(false);
		if (tsp != null) {
			// Only codes 1 to 3 have a text; any other code leaves the field unchanged.
			if (tsp.getApplicationCode() == 1)
				txtApplication.setText(res.getString("touchscreen_appli_1"));
			else if (tsp.getApplicationCode() == 2)
				txtApplication.setText(res.getString("touchscreen_appli_2"));
			else if (tsp.getApplicationCode() == 3)
				txtApplication.setText(res.getString("touchscreen_appli_3"));
		}
		txtApplication.setEnabled(false);
		if (tsp != null) {
			// Code 1 allows merchandise types 5, 3 and 1 and clears the soil methods; code 2
			// allows types 2 and 1 with soil methods 1 and 3. Any other code keeps the filters
			// from earlier.
			if (tsp.getApplicationCode() == 1) {
				srfProduct.setAllowedTypesOfMerchandize(5, 3, 1);
				srfProduct.getAllowedSoilMethods().clear();
			}
			else if (tsp.getApplicationCode() == 2) {
				srfProduct.setAllowedTypesOfMerchandize(2, 1);
				srfProduct.setAllowedSoilMethods(1, 3);
			}
		}
		srfProduct.setPersistentObject(tsb.getProduct());

		txtRowNumber.setValue(tsb.getRowNumber());
		txtColNumber.setValue(tsb.getColumnNumber());
		// The combos are reloaded for the button's product, or for id 0 when it has none, so that
		// their lists hold that product's options before the stored size and finishing method are
		// selected.
		if (tsb.getProduct() != null) {
			cmbSizeDefinition.refreshWithoutStar(tsb.getProduct().getID());
			cmbFinishingMethod.refresh(tsb.getProduct().getID(), 0);
		} else {
			cmbSizeDefinition.refreshWithoutStar(0L);
			cmbFinishingMethod.refresh(0L, 0);
		}
		cmbSizeDefinition.setSelectedItem(tsb.getSizeDefinition());
		cmbFinishingMethod.setSelectedItem(tsb.getFinishingMethod());
		ArrayList foreignDesc = (ArrayList) tsb
				.getForeignDescriptions(ABSSettings.getCurrentLanguage());
		// A null list leaves the grid's current contents in place.
		if (foreignDesc != null)
			descriptionsGrid.setAllDescriptions(foreignDesc);
		// The three lines come from indexes 0, 1 and 2 of the current language's description list.
		txtDescription1.setDescriptionObjectFromList(tsb
				.getDescription(ABSSettings.getCurrentLanguage()), 0);
		txtDescription2.setDescriptionObjectFromList(tsb
				.getDescription(ABSSettings.getCurrentLanguage()), 1);
		txtDescription3.setDescriptionObjectFromList(tsb
				.getDescription(ABSSettings.getCurrentLanguage()), 2);

		// A button with no colour is shown as white, and the chooser is set to "ffffff" so that
		// saving stores white.
		if (tsb.getColor() == null) {
			Color c = new Color(255, 255, 255);
			btnColorChooser.setHexadecimalColor("ffffff");
			txtColor.setBackground(c);
			txtColor.setEditable(false);
		} else if (!tsb.getColor().equals("")) {
			btnColorChooser.setHexadecimalColor(tsb.getColor());
			txtColor.setBackground(btnColorChooser.getColor());
			txtColor.setEditable(false);
		}
		saveRow = tsb.getRowNumber();
		saveCol = tsb.getColumnNumber();
		// With no parent page, the button is never treated as a service charge.
		isServiceChargeRegistration = tsp != null ? tsp.getApplicationCode() == 3 : false;
		setProdSizeFmVisible(!isServiceChargeRegistration);
		// After the stored repair type is selected, actionRepairTypeSelected resets the ownership
		// choice. The stored ownership is then applied last, so it wins: customer owned maps to
		// value 2, otherwise value 1.
		if (hasVariableServices) {
			setServicesVisible(isServiceChargeRegistration);
			cmbRepairType.setSelectedItem(tsb.getRepairType());
			actionRepairTypeSelected();
			rbSelectableOwnership.setSelectedValue(tsb.isCustomerOwned() ? 2 : 1);
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		if (po == null)
			return;
		TouchScreenButton tsb = (TouchScreenButton) po;
		TouchScreenPage tsp = (TouchScreenPage) getParentObject();
		// Ties the button to the parent page on every save.
		tsb.setTouchScreenPage(tsp);

		// The long value becomes an int through its text: a field value of 4 becomes "4" and then
		// 4. A value beyond int range would make parseInt throw.
		String RowNumber = (Long.valueOf((txtRowNumber.getValue())).toString());
		tsb.setRowNumber(Integer.parseInt(RowNumber));
		String ColNumber = (Long.valueOf((txtColNumber.getValue()))
				.toString());
		tsb.setColumnNumber(Integer.parseInt(ColNumber));

		tsb.setProduct((Product) srfProduct.getPersistentObject());
		tsb.setSizeDefinition((SizeDefinition) cmbSizeDefinition
				.getSelectedItem());
		tsb.setFinishingMethod((FinishingMethod) cmbFinishingMethod
				.getSelectedItem());
		tsb.setColor(btnColorChooser.getHexadecimalColor());
		// Descriptions for all languages come from the grid first; then the three fields are added
		// as a type 'I' description for the current language.
		tsb.setAllDescriptions(descriptionsGrid.getAllDescriptions());

		ArrayList descList = new ArrayList(3);
		descList.add(txtDescription1.getText());
		descList.add(txtDescription2.getText());
		descList.add(txtDescription3.getText());

		DescriptionObject descObj = new DescriptionObject('I',
				ABSSettings.getCurrentLanguage(), descList);
		tsb.addDescription(descObj);
		descObj = tsb.getDescription(ABSSettings.getCurrentLanguage());

		// Without the module, the repair type and ownership already on the object stay untouched.
		// Radio value 2 means customer owned.
		if (hasVariableServices) {
			tsb.setRepairType((RepairType) cmbRepairType.getSelectedItem());
			tsb.setCustomerOwned(rbSelectableOwnership.getSelectedValue() == 2);
		}
	}

	public PersistentObject load(long id) throws Exception {
		// An id of -1 means there is nothing to load, and no server call is made.
		if (id == -1)
			return null;
		PersistentObject po = ProxyAppServer.getInstance().getPWBMgr()
				.genericLoad(id, TouchScreenButton.class);
		return po;
	}

	public void store() throws Exception {
		TouchScreenButton tsb = (TouchScreenButton) getCurrentObject();
		ProxyAppServer.getInstance().getPWBMgr().genericUpdate(tsb);

	}

	public void create() throws Exception {
		TouchScreenButton po = (TouchScreenButton) getCurrentObject();

		// The id returned by the server is stored on the object, so later store and remove calls
		// refer to the created row.
		po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericDelete(
				getCurrentObject().getID(), TouchScreenButton.class);
	}
	
	/**
	 * selectableFor 0 enables the ownership choice and resets it to 1. A value of 2 locks it at 2,
	 * and any other value, or no repair type, locks it at 1. For example, a type with
	 * selectableFor 2 shows the ownership choice disabled with value 2 selected.
	 */
	private void actionRepairTypeSelected() {
		RepairType rp = (RepairType) cmbRepairType.getSelectedItem();
		rbSelectableOwnership.setEnabled(rp != null && rp.getSelectableFor() == 0);
		rbSelectableOwnership.setSelectedValue(rp != null && rp.getSelectableFor() == 2 ? 2 : 1);
	}

	protected void initialize() {
		// The bundle must be loaded first, since every label below reads its text from it.
		res = ABSResourceBundle.getBundle("TouchScreenButton_Res");
		actionListener = new MyActionListener();

		lblPageNumber = new JLabel();
		lblPageNumber.setText(res.getString("lblPageNumber_Text"));
		txtPageNumber = new JABSNumberTextField();
		txtPageNumber.setEnabled(false);
		txtPageNumber.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		lblPageNumber.setLabelFor(txtPageNumber);

		txtApplication = new JABSRedisplayField();
		txtApplication.setPreferredSize(ABSGridBagPanel.DIMENSION_235);	
		txtApplication.setEditable(false);
		txtApplication.setEnabled(false);
		lblApplication = new JLabel();
		lblApplication.setText(res.getString("appliComboLabel"));
		lblApplication.setLabelFor(txtApplication);

		lblRow = new JLabel();
		lblRow.setText(res.getString("lblRow_Text"));
		txtRowNumber = new JABSNumberTextField();
		txtRowNumber.setNoOfChars(1);
		txtRowNumber.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		lblRow.setLabelFor(txtRowNumber);

		lblColumn = new JLabel();
		lblColumn.setText(res.getString("lblColumn_Text"));
		txtColNumber = new JABSNumberTextField();
		txtColNumber.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtColNumber.setNoOfChars(1);
		lblColumn.setLabelFor(txtColNumber);

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		srfProduct = new JABSProductSearchField();
		srfProduct.setType('B');
		srfProduct.setNotNull(true);
		srfProduct.setDisplayOneColumn(false);
		srfProduct.setFilterForActive(true);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblProduct.setLabelFor(srfProduct);
		srfProduct.getAccessibleContext().setAccessibleName(
				lblProduct.getText());

		lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("lblSize_Text"));
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSizeDefinition.setNotNull(true);
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);

		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFinishingMethod.setNotNull(true);
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);
		// The shared listener is attached only after all three components exist, because it
		// compares the event source against each of them.
		srfProduct.addActionListener(actionListener);
		cmbSizeDefinition.addActionListener(actionListener);
		cmbFinishingMethod.addActionListener(actionListener);

		lblDescription1 = new JLabel();
		lblDescription1.setText(res.getString("lblDescription1"));
		txtDescription1 = new JABSDescriptionField();
		txtDescription1.setNoOfChars(20);
		txtDescription1.setNotNull(true);
		txtDescription1.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblDescription1.setLabelFor(txtDescription1);

		lblDescription2 = new JLabel();
		lblDescription2.setText(res.getString("lblDescription2"));
		txtDescription2 = new JABSDescriptionField();
		txtDescription2.setNoOfChars(20);
		txtDescription2.setNotNull(false);
		txtDescription2.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblDescription2.setLabelFor(txtDescription2);

		lblDescription3 = new JLabel();
		lblDescription3.setText(res.getString("lblDescription3"));
		txtDescription3 = new JABSDescriptionField();
		txtDescription3.setNoOfChars(20);
		txtDescription3.setNotNull(false);
		txtDescription3.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblDescription3.setLabelFor(txtDescription3);

		// Color
		lblColor = new JLabel();
		lblColor.setText(res.getString("lblColor_Text"));
		txtColor = new JABSStringTextField();
		txtColor.setNoOfChars(6);
		txtColor.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtColor.setText("");
		lblColor.setLabelFor(txtColor);

		btnColorChooser = new JABSColorChooserButton(false, this);
		// The button fills what SHORT_FIELD has left beside the colour text field, less 2 pixels.
		// For example, widths of 100 and 60 would give 38.
		int width = (int) (ABSGridBagPanel.SHORT_FIELD.getWidth()
				- ABSGridBagPanel.SHORT_2_FIELD.getWidth() - 2);
		int heigth = (int) ABSGridBagPanel.SHORT_FIELD.getHeight();
		btnColorChooser.setPreferredSize(new Dimension(width, heigth));
		btnColorChooser.addChangeColorListener(new ChangeColorAdapter() {
			public void colorChanged() {
				// A colour pick marks the form as changed and repaints the text field in the new
				// colour.
				setSomethingChanged(true);
				txtColor.setBackground(btnColorChooser.getColor());
			}
		});

		// Three lines of 20 characters each, matching the three description fields.
		descriptionsGrid = new JABSDescriptionsGrid(3);
		descriptionsGrid.setDescriptionLength(20);
		// The service components are created only here and only with the module, so elsewhere they
		// stay null unless hasVariableServices is true.
		if (hasVariableServices) {
			lblRepairType = new JLabel(res.getString("lblRepairType"));
			cmbRepairType = RepairTypeComboBox.createComboBox(true);
			cmbRepairType.setNotNull(true);
			cmbRepairType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbRepairType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionRepairTypeSelected();
				}
			});
			lblRepairType.setLabelFor(cmbRepairType);
			lblSelectableOwnership = new JLabel(res.getString("lblSelectableOwnership"));
			rbSelectableOwnership = new JGeneralRepairPrice.SelectableOwnership(false).createABSRBBtnGroup();
		}
	}

	protected void jbInit() {

		// Check if module exists for this system.
		try {
			// The module is checked for the plant of the current business unit. If the call fails,
			// the error is handled and the flag stays false, so no service fields appear.
			hasVariableServices = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"VARIABLESERVICES");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// initialize reads hasVariableServices, so the module check above must come before this
		// call.
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// line moves forward after the last component of each row, and labels always go in column
		// 1.
		int line = 1;
		gridBagPanel.addComponent(lblPageNumber, line, 1);
		gridBagPanel.addFilledComponent(txtPageNumber, line, 2, 2, 1, 2);	
		gridBagPanel.addComponent(lblApplication, line, 3, 1, 1);
		gridBagPanel.addComponent(txtApplication, line++, 4, 1, 1);
	
		gridBagPanel.addComponent(lblRow, line, 1);
		gridBagPanel.addFilledComponent(txtRowNumber, line++, 2, 2, 1, 2);
		gridBagPanel.addComponent(lblColumn, line, 1);
		gridBagPanel.addFilledComponent(txtColNumber, line++, 2, 2, 1, 2);
		gridBagPanel.addComponent(lblProduct, line, 1);
		gridBagPanel.addComponent(srfProduct, line++, 2, 3, 1);
		gridBagPanel.addComponent(lblSizeDefinition, line, 1);
		gridBagPanel.addComponent(cmbSizeDefinition, line++, 2, 3, 1);
		gridBagPanel.addComponent(lblFinishingMethod, line, 1);
		gridBagPanel.addComponent(cmbFinishingMethod, line++, 2, 3, 1);
		// The service rows are inserted between the finishing method and the descriptions only
		// with the module, matching the components initialize created.
		if (hasVariableServices) {
			gridBagPanel.addComponent(lblRepairType, line, 1);
			gridBagPanel.addFilledComponent(cmbRepairType, line++, 2, 3, 1, 2);
			gridBagPanel.addComponent(lblSelectableOwnership, line, 1);
			gridBagPanel.addComponent(rbSelectableOwnership.getRBButton(1), line, 2);
			gridBagPanel.addFilledComponent(rbSelectableOwnership.getRBButton(2), line++, 3, 2, 1, 2);
		}
		gridBagPanel.addComponent(lblDescription1, line, 1);
		gridBagPanel.addComponent(txtDescription1, line++, 2, 3, 1);
		gridBagPanel.addComponent(lblDescription2, line, 1);
		gridBagPanel.addComponent(txtDescription2, line++, 2, 3, 1);
		gridBagPanel.addComponent(lblDescription3, line, 1);
		gridBagPanel.addComponent(txtDescription3, line++, 2, 3, 1);

		// color
		gridBagPanel.addComponent(lblColor, line, 1);
		gridBagPanel.addComponent(txtColor, line, 2);
		gridBagPanel.addComponent(btnColorChooser, line++, 3, 1, 1);

		// With only one configured language, the grid is built but never shown.
		if (ABSSettings.getAllConfiguredLanguages().size() > 1)
			gridBagPanel.addFilledComponent(descriptionsGrid, line++, 1, 5, 7,
					1);

		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.CENTER);
	}

	/**
	 * @see JABSPresentationObject#getFocusedComponent(int)
	 */
	public JComponent getFocusedComponent(int mode) {
		// Every mode gives focus to the page number field.
		switch (mode) {
		case 2:
			return txtPageNumber;
		default:
			return txtPageNumber;
		}

	}
	
	/*
	 * @see JABSPresentationObject#isSomethingChanged()
	 */
	public boolean isSomethingChanged() {

		// check parent if something changed
		boolean isSomethingChanged = super.isSomethingChanged();
		// This only passes on the parent class's result.
		if (!isSomethingChanged) {
			return false;
		}

		return true;
	}

	/**
	 * Runs the base checks, then the ranges, then the foreign descriptions, then uniqueness, and
	 * stops at the first failure with a message.
	 */
	protected boolean validateObject() {

		// check if all the fields are filled with the correct data
		// and filled
		if (!super.validateObject())
			return false;

		// Rows must lie between 1 and 7 and columns between 1 and 6. A value of 0, or one above
		// the limit, is rejected.
		if (txtRowNumber.getValue() == 0
				|| txtRowNumber.getValue() > 7) {
			JOptionPane.showMessageDialog(this, res.getString("msgErrorRow"));
			return false;
		}

		if (txtColNumber.getValue() == 0
				|| txtColNumber.getValue() > 6) {
			JOptionPane.showMessageDialog(this, res.getString("msgErrorCol"));
			return false;
		}

		// For each language, a list of more than one line needs a non-empty first line. A null
		// list or a single-line list passes unchecked.
		Collection allDesc = descriptionsGrid.getAllDescriptions();
		DescriptionObject dObj;
		for (Iterator itAllDesc = allDesc.iterator(); itAllDesc.hasNext();) {
			dObj = (DescriptionObject) itAllDesc.next();

			ArrayList descList = dObj.getDescriptionList();
			if (descList != null && descList.size() > 1) {
				String str = (String) descList.get(0);
				if (str == null || str.equals("")) {
					JOptionPane.showMessageDialog(this, res
							.getString("msgErrorDescList")
							+ " "
							+ res.getString("msgFor")
							+ " "
							+ dObj.getLanguage().getDescription());
					return false;
				}
			}
		}

		// check uniqueness against the entire table
		JDataEntryDialog parent = ((JDataEntryDialog) getParentDataEntryForm());
		// Uniqueness is checked against the rows of the parent dialog's table: column 0 is the
		// row, 1 the column, 5 the product code, 6 the size code and 7 the finishing method code.
		ArrayList data = parent.getTableModel().getDataArray();
		int rowCurrent = (int) txtRowNumber.getValue();
		int colCurrent = (int) txtColNumber.getValue();
		// A service charge has no product, size or finishing codes to compare, so they stay null.
		String prodCodeCurrent = isServiceChargeRegistration ? null : srfProduct.getSelectedProduct().getCode();
		SizeDefinition sd = isServiceChargeRegistration ? null : (SizeDefinition) cmbSizeDefinition.getSelectedItem();
		FinishingMethod fm = isServiceChargeRegistration ? null : (FinishingMethod) cmbFinishingMethod.getSelectedItem();
		String sizeCodeCurrent = sd != null ? sd.getCode() : null;
		String finMethodCodeCurrent = fm != null ? fm.getCode() : null;
		data.iterator();

		for (int i = 0; i < data.size(); i++) {
			int rowTable = ((Integer) (parent.getTableModel().getValueAt(i, 0)))
					.intValue();
			int colTable = ((Integer) (parent.getTableModel().getValueAt(i, 1)))
					.intValue();
			String prodCode = (String) parent.getTableModel().getValueAt(i, 5);
			String sdCode = (String) parent.getTableModel().getValueAt(i, 6);
			String fmCode = (String) parent.getTableModel().getValueAt(i, 7);
			// compare row colum
			if (rowTable == rowCurrent && colTable == colCurrent) {
				// In mode 2, the table row at the saved position is the button being edited, so it
				// does not count as a clash. For example, editing the button at 3/2 and keeping
				// 3/2 passes, but moving it to 4/1 fails when another button already sits at 4/1.
				if (!(getMode() == 2
						&& rowTable == saveRow && colTable == saveCol)) {
					JOptionPane.showMessageDialog(this, res
							.getString("msgErrorUniqueColRow"));
					return false;
				}
			}
			// Outside service charges, no two buttons may share the same product, size and
			// finishing method, apart from the button's own row while editing.
			if (!(getMode() == 2
					&& rowTable == saveRow && colTable == saveCol)
					&& !isServiceChargeRegistration
					&& prodCodeCurrent.equals(prodCode)
					&& sizeCodeCurrent.equals(sdCode)
					&& finMethodCodeCurrent.equals(fmCode)) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgErrorUniqueProdSizeFm"));
				return false;
			}
		}
		return true;
	}

	private class MyActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// A wait cursor covers the server reloads, and the finally block restores the cursor
			// even when a reload fails.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			try {
				if (e.getSource() == srfProduct) {
					Product product = srfProduct.getSelectedProduct();
					if (product == null) {
						cmbSizeDefinition.removeAllItems();
						cmbFinishingMethod.removeAllItems();
						txtDescription1.setText("");
						txtDescription2.setText("");
						txtDescription3.setText("");
					} else {
						cmbSizeDefinition
								.refreshWithoutStar(product.getID());
						cmbFinishingMethod.refresh(product.getID(), 0);
						txtDescription1.setDescriptionObject(product.getDescription(ABSSettings
								.getCurrentLanguage()));
						txtDescription2.setText("");
						txtDescription3.setText("");
					}
				} else if (e.getSource() == cmbSizeDefinition
						|| e.getSource() == cmbFinishingMethod) {
					Product product = null;
					product = (Product) srfProduct
							.getPersistentObject();
					SizeDefinition sd = (SizeDefinition) cmbSizeDefinition
							.getSelectedItem();
					FinishingMethod fm = (FinishingMethod) cmbFinishingMethod
							.getSelectedItem();
					txtDescription2
							.setDescriptionObject(sd == null ? null : sd
									.getDescription(ABSSettings
											.getCurrentLanguage()));
					txtDescription3
							.setDescriptionObject(fm == null ? null : fm
									.getDescription(ABSSettings
											.getCurrentLanguage()));
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			} finally {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
}
