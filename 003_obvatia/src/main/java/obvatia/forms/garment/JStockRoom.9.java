package obvatia.forms.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.product.AreaComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JStockRoom extends JABSPresentationObject {

	private transient ABSResourceBundle res;

	BusinessUnitComboBox cmbBusinessUnit;

	StockRoomBUTable buTable;
	StockRoomLogisticalSchemeTable logisticalSchemeTable;

	GenericAddressPanel deliveryAddress;
	POSplittingCriteriaTable poSplittingCriteriaGarmentsTable;
	POSplittingCriteriaTable poSplittingCriteriaEmblemsTable;

	JABSCheckBox cbRegisterPickingStock;
	JABSCheckBox cbWorkOrderPersGarm;	//allow picking from stockroom items for work orders
	JABSCheckBox cbWorkOrderGeneralPool;
	JABSCheckBox cbWorkOrderCustRelatedPool;
	JABSCheckBox cbWorkOrderSalesNotes;
	JABSCheckBox cbStockDelivery;
	JABSCheckBox cbMounting;
	ArrayList stockRoomList = new ArrayList();
	boolean oldRegisterPickingForWorkorder = false;
	boolean oldRegisterPickingForGeneralPool = false;
	boolean oldRegisterPickingForCustomerPool = false;
	boolean oldRegisterPickingForSalesNote = false;
	boolean oldRegisterPickingForStockDeliver = false;
	boolean oldRegisterPickingForMounting = false;
	boolean hasWashRoomLicense = false;
	boolean hasAdvancedPickingModule = false;
	boolean hasTransferStockModule = false;
	boolean useStockroomLocationArea = false;

	private JABSSpinField spGroupMinBatch;
	private JABSSpinField spGroupMaxBatch;

	ABSGridBagPanel panelSpecial;
	private JPanel tabSpecial;

	private JLabel lblPODeliveryTerm;
	private JABSNumberTextField txtDays;
	private JLabel lblDays;
	private JABSCheckBox cbMoveItemsToTransitLocation;

	private JLabel lblTransitArea;
	private AreaComboBox cmbAreaCode;
	private RowLocationComboBox cmbTransitLocation;

	private JABSCheckBox cbUseSplittingCriteriaGarment;
	private JABSCheckBox cbUseSplittingCriteriaEmblem;

	private JLabel    lblReceiveShipmentLocation;
	private AreaComboBox cmbReceiveAreaCode;
	private RowLocationComboBox cmbReceiveLocation;


	private JABSCheckBox cbDetermineATP;

	private JABSFaddingLabel titleInterfaceWarehouseManagementSystem;
	private JABSCheckBox cbInterfaceWMSActive;

	private JLabel    lblWmsOverflowLocation;
	private JLabel    lblWmsOverflowLocationArea;
	private JLabel    lblWmsOverflowRowLocation;

	private JABSRedisplayField txtWmsOverflowLocationArea;
	private JABSRedisplayField txtWmsOverflowRowLocation;

	long stockRoomID = -1L;

	/**
	 * Disabling always turns off all six boxes. Enabling turns each box on only when the matching
	 * module or license flag allows it.
	 */
	private void enableCheckBoxes(boolean enable) {
		if (enable == false) {
			cbWorkOrderPersGarm.setEnabled(false);
			cbWorkOrderGeneralPool.setEnabled(false);
			cbWorkOrderCustRelatedPool.setEnabled(false);
			cbWorkOrderSalesNotes.setEnabled(false);
			cbStockDelivery.setEnabled(false);
			cbMounting.setEnabled(false);
		} else {
			cbWorkOrderPersGarm.setEnabled(hasAdvancedPickingModule());
			cbWorkOrderGeneralPool.setEnabled(hasAdvancedPickingModule());
			cbWorkOrderCustRelatedPool.setEnabled(hasAdvancedPickingModule());
			// Sales notes need either the advanced picking module or the wash room license. Stock
			// delivery needs advanced picking or the transfer stock module.
			cbWorkOrderSalesNotes.setEnabled(hasAdvancedPickingModule() || hasWashRoomLicense());
			cbStockDelivery.setEnabled(hasAdvancedPickingModule() || hasTransferStockModule());
			// Mounting depends only on the wash room license.
			cbMounting.setEnabled(hasWashRoomLicense());
		}
	}

	/**
	 * Verify on save if all data is correct.
	 *  - the group min. batch must be smaller or equal then the group max. batch
	 * @return boolean valid
	 */
	@Override
	protected boolean validateObject() {
		boolean ret = true;
		boolean verif = false;
		// The checks for unticking a picking option run only in mode 2. Each one fires only when
		// an option was on at load time and is now off.
		if(getMode() == 2) {
			//
			//if option has changed from YES to NO check if there are picked items from stock
			//
			if (oldRegisterPickingForWorkorder && !cbWorkOrderPersGarm.isSelected()) {
				// The check also runs while the option box itself is disabled, if
				// cbRegisterPickingStock is enabled. Validation returns at the first check that
				// fails, so later options are not examined.
				if (cbWorkOrderPersGarm.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					// Each option maps to its own fixed list of origin codes passed to
					// checkRegisterPicking. The general pool and the customer related pool both
					// use code 2.
					originList.add(1);
					originList.add(3);
					originList.add(4);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;
				}
			}//change from YES to NO

			if (oldRegisterPickingForGeneralPool && !cbWorkOrderGeneralPool.isSelected()) {
				if (cbWorkOrderGeneralPool.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(2);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;
				}
			}//change from YES to NO

			if (oldRegisterPickingForCustomerPool && !cbWorkOrderCustRelatedPool.isSelected()) {
				if (cbWorkOrderCustRelatedPool.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(2);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;
				}
			}//change from YES to NO

			if (oldRegisterPickingForSalesNote && !cbWorkOrderSalesNotes.isSelected()) {
				if (cbWorkOrderSalesNotes.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(6);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;

				}
			}//change from YES to NO

			if (oldRegisterPickingForStockDeliver && !cbStockDelivery.isSelected()) {
				if (cbStockDelivery.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(8);
					originList.add(9);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;

				}
			}//change from YES to NO

			if (oldRegisterPickingForMounting && !cbMounting.isSelected()) {
				if (cbMounting.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(10);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;
				}
			}//change from YES to NO

		}

		// This runs in every mode, after the picking checks. A min batch equal to the max batch is
		// accepted.
		if(((Integer)spGroupMinBatch.getValue()).intValue() > ((Integer)spGroupMaxBatch.getValue()).intValue()){
			//the group min. batch must be <= group max. batch
			javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgGroupMinBatchValue"),
					res.getString("Error"), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Address validation comes before the superclass check, so an invalid address stops the
		// save before super.validateObject runs.
		ret = deliveryAddress.checkNotNullFields();
		if(ret == false)
			return false;

		return super.validateObject();
	}

	//default address using managed business unit
	public void defaultAddressUsingMangedBU(boolean clearAddress) {
		// Nothing happens when no business unit is selected.
		if (cmbBusinessUnit.getSelectedItem() != null) {
			obvatia.bl.customer.Address adr = new obvatia.bl.customer.Address();
			deliveryAddress.mapPanelToObject(adr);
			// The plant address overwrites the panel when clearAddress is true, or when street,
			// street2, city, state and zip are each null, empty or "?". Filling only one field,
			// such as the city, keeps the panel unchanged.
			if (clearAddress ||
					((adr.getStreet() == null || adr.getStreet().equals("") || adr.getStreet().equals("?")) &&
					(adr.getStreet2() == null || adr.getStreet2().equals("") || adr.getStreet2().equals("?")) &&
					(adr.getCity() == null || adr.getCity().equals("") || adr.getCity().equals("?")) &&
					(adr.getState() == null || adr.getState().equals("") || adr.getState().equals("?")) &&
					(adr.getZipCode() == null || adr.getZipCode().equals("") || adr.getZipCode().equals("?")))) {

				obvatia.bl.plant.Plant p = null;
				try {
					p = (obvatia.bl.plant.Plant) obvatia.proxy.ProxyAppServer.getInstance()
							.getPlantMgr().genericLoad(((BusinessUnit) cmbBusinessUnit
									.getSelectedItem()).getPlant().getID(), obvatia.bl.plant.Plant.class);
				} catch (Exception ex) {
					// A failed plant load is only logged. p stays null, so the panel keeps its
					// current address.
					obvatia.util.ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
				}
				if (p != null)
					deliveryAddress.mapObjectToPanel(p.getAddress());
			}
		}
	}

	public boolean hasAdvancedPickingModule() {
		return hasAdvancedPickingModule;
	}

	public boolean hasTransferStockModule() {
		return hasTransferStockModule;
	}

	public boolean hasWashRoomLicense() {
		return hasWashRoomLicense;
	}

	protected void initializeTabCFCLocations() {
		lblPODeliveryTerm = new JLabel();
		lblPODeliveryTerm.setText(res.getString("lblPODeliveryTerm"));

		txtDays              = new JABSNumberTextField();
		txtDays.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtDays.setPositive(true);
		// The number of days is limited to positive values of at most 99.
		txtDays.setMaxValue(99L);

		lblPODeliveryTerm.setLabelFor(txtDays);

		lblDays = new JLabel();
		lblDays.setText(res.getString("lblDays"));

		cbMoveItemsToTransitLocation = new JABSCheckBox();
		cbMoveItemsToTransitLocation.setText(res.getString("cbMoveItems_to_Transit_Location"));
		cbMoveItemsToTransitLocation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshTransitComboBoxes();
			}
		});

		lblTransitArea = new JLabel();
		// The label text depends on useStockroomLocationArea at the time this runs. Changing the
		// flag later does not update the label.
		lblTransitArea.setText(useStockroomLocationArea ? res.getString("lblTransitAreaRowLoc") : res.getString("lblTransitRowLoc"));

		cmbAreaCode = AreaComboBox.createComboBox();
		cmbAreaCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each change of area reloads the transit locations for the current stockRoomID
				// and the selected area. stockRoomID is -1 until a stock room is set.
				cmbTransitLocation.refresh(stockRoomID, (String)cmbAreaCode.getSelectedItem(), 12);
			}
		});

		cmbAreaCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		cmbTransitLocation = RowLocationComboBox.createComboBox();
		cmbTransitLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbTransitLocation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});

		lblReceiveShipmentLocation = new JLabel();
		lblReceiveShipmentLocation.setText(res.getString("lblReceiveShipmentLocation"));

		cmbReceiveAreaCode = AreaComboBox.createComboBox();
		cmbReceiveAreaCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbReceiveAreaCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The receive locations are reloaded with arguments different from the transit
				// list, -1 and 'N' instead of 12.
				cmbReceiveLocation.refresh(stockRoomID, (String)cmbReceiveAreaCode.getSelectedItem(), -1, 'N');
			}
		});

		cmbReceiveLocation = RowLocationComboBox.createComboBox();
		cmbReceiveLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

	}

	protected void initializeTabSpecial() {

		cbDetermineATP = new JABSCheckBox();
		cbDetermineATP.setText(res.getString("cbDetermineATP"));

		titleInterfaceWarehouseManagementSystem = new JABSFaddingLabel();
		titleInterfaceWarehouseManagementSystem.setText(res.getString("titleInterfaceWarehouseManagementSystem"));

		cbInterfaceWMSActive = new JABSCheckBox();
		cbInterfaceWMSActive.setText(res.getString("cbInterfaceWMSActive"));

		lblWmsOverflowLocation = new JLabel();
		lblWmsOverflowLocation.setText(res.getString("lblWmsOverflowLocation"));

		lblWmsOverflowLocationArea = new JLabel();
		lblWmsOverflowLocationArea.setText(res.getString("lblArea"));
		txtWmsOverflowLocationArea = new JABSRedisplayField();
		txtWmsOverflowLocationArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblWmsOverflowLocationArea.setLabelFor(txtWmsOverflowLocationArea);

		lblWmsOverflowRowLocation = new JLabel();
		lblWmsOverflowRowLocation.setText(res.getString("lblRowLocation"));
		txtWmsOverflowRowLocation = new JABSRedisplayField();
		txtWmsOverflowRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblWmsOverflowRowLocation.setLabelFor(txtWmsOverflowRowLocation);
	}

	protected void initializeTabPOSplit() {

		cbUseSplittingCriteriaGarment = new JABSCheckBox();
		cbUseSplittingCriteriaGarment.setText(res.getString("cbUseSplittingCriteria"));
		cbUseSplittingCriteriaGarment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// Ticking the box toggles the add and delete buttons of the garments table. The
				// table is created below, so it must exist before the first click.
				poSplittingCriteriaGarmentsTable.refreshButtonsAddDelete(cbUseSplittingCriteriaGarment.isSelected());
			}
		});

		// The garments table is built with 2L and the emblems table with 4L, which keeps their
		// criteria apart.
		poSplittingCriteriaGarmentsTable = new POSplittingCriteriaTable(this, 2L);
		poSplittingCriteriaGarmentsTable.setPreferredSize(new java.awt.Dimension(300, 200));

		cbUseSplittingCriteriaEmblem = new JABSCheckBox();
		// The emblem caption appends fixed English text to the resource string, so that part is
		// not translated.
		cbUseSplittingCriteriaEmblem.setText(res.getString("cbUseSplittingCriteria") + " for Emblems ");
		cbUseSplittingCriteriaEmblem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				poSplittingCriteriaEmblemsTable.refreshButtonsAddDelete(cbUseSplittingCriteriaEmblem.isSelected());
			}
		});

		poSplittingCriteriaEmblemsTable = new POSplittingCriteriaTable(this, 4L);
		poSplittingCriteriaEmblemsTable.setPreferredSize(new java.awt.Dimension(300, 200));
	}

	protected void jbInitTabSpecial() {
		panelSpecial = new ABSGridBagPanel();
		// idx is the grid row. It is incremented after each full-width row, and the overflow
		// location fields share one row until the final idx++.
		int idx = 1;
		panelSpecial.addComponent(cbDetermineATP, idx++, 1);
		//Interface WMS
		panelSpecial.addFilledComponent(titleInterfaceWarehouseManagementSystem, idx++, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		panelSpecial.addComponent(cbInterfaceWMSActive, idx++, 1);
		panelSpecial.addComponent(lblWmsOverflowLocation, idx, 1, 1, 1);
		panelSpecial.addComponent(lblWmsOverflowLocationArea, idx, 2, 1, 1);
		panelSpecial.addComponent(txtWmsOverflowLocationArea, idx, 3, 1, 1);
		panelSpecial.addComponent(lblWmsOverflowRowLocation, idx, 4, 1, 1);
		panelSpecial.addComponent(txtWmsOverflowRowLocation, idx++, 5, 1, 1);


		// Nesting panelSpecial at the NORTH position of two BorderLayout panels keeps the rows at
		// the top of the tab instead of stretching them.
		JPanel panel6 = new JPanel(new BorderLayout());
		panel6.add(panelSpecial, BorderLayout.NORTH);

		tabSpecial = new JPanel(new BorderLayout());
		tabSpecial.add(panel6, BorderLayout.NORTH);
	}

	public ArrayList<StockRoomServicingBU> getStockRoomServicingBUsFromTabs() {
		ArrayList<StockRoomServicingBU> srbuList = new ArrayList<>();
		ArrayList listBU = buTable.getTableModel().getDataArray();
		ArrayList listLogistic = logisticalSchemeTable.getTableModel().getDataArray();
		// If the business unit table is null or empty, an empty list is returned, even when
		// logistics rows exist.
		if (listBU != null && !listBU.isEmpty()) {
			//load bu
			for (Object oLog : listLogistic) {
				ArrayList srbuLogistic = (ArrayList)oLog;
				StockRoomServicingBU srbu = new StockRoomServicingBU((Long)srbuLogistic.get(0));
				// The placeholder business unit has ID -1 and carries only the code. This code is
				// the key used later to match rows from the business unit table.
				srbu.setBusinessUnit(new BusinessUnit(-1L));
				srbu.getBusinessUnit().setCode((String) srbuLogistic.get(1));
				srbu.setLogicalDaysDay1((Integer) srbuLogistic.get(5));
				srbu.setLogicalDaysDay2((Integer) srbuLogistic.get(6));
				srbu.setLogicalDaysDay3((Integer) srbuLogistic.get(7));
				srbu.setLogicalDaysDay4((Integer) srbuLogistic.get(8));
				srbu.setLogicalDaysDay5((Integer) srbuLogistic.get(9));
				srbu.setLogicalDaysDay6((Integer) srbuLogistic.get(10));
				srbu.setLogicalDaysDay7((Integer) srbuLogistic.get(11));
				srbuList.add(srbu);
			}
			//load customsDeclaration and service days
			for (Object row : listBU) {
				ArrayList srbuBU = (ArrayList) row;
				// A logistics row and a business unit row belong to the same entry only when both
				// the ID in column 0 and the business unit code in column 1 match. The ID is
				// unboxed, so the comparison is by value.
				for (StockRoomServicingBU srbuToUpdate : srbuList)
					if (
							srbuBU.size() > 6 && (srbuBU.get(6) instanceof Boolean) && (Boolean)srbuBU.get(6) &&
							srbuBU.size() > 7 && (srbuBU.get(7) instanceof Employee) &&
							srbuToUpdate.getID() == (Long) srbuBU.get(0) &&
							srbuToUpdate.getBusinessUnit().getCode().equals((String) srbuBU.get(1)) ) {
						srbuToUpdate.setCustomsDeclaration(true);
						srbuToUpdate.setCustomsEmployee((Employee) srbuBU.get(7));
					}
				for (StockRoomServicingBU srbuToUpdate : srbuList)
					if (
							srbuBU.size() > 7 &&
							srbuToUpdate.getID() == (Long) srbuBU.get(0) &&
							srbuToUpdate.getBusinessUnit().getCode().equals((String) srbuBU.get(1)) ) {
						srbuToUpdate.setServiceDays((Integer) srbuBU.get(8));
					}
			}
		}
		return srbuList;
	}

}
