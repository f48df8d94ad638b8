/*
 * Corrects the non-unique stock quantity of one stock reservation per grade, chosen by stockroom,
 * product, size, quality grade, stock type and optional customer. The keys are picked on screen or
 * filled from a StockQuantity by mapObjectToScreen. actionLoad then fetches the reservation from
 * the stockroom manager, shows the system and counted totals, fills the location table and presets
 * the correction quantity. actionStockCorrection checks the table rows and dates, books the
 * spinner value through correctStockReservation and reloads. The STORENONUNIQUEPERLOCATION setting
 * switches between a per-location mode, driven by the selected row's stock difference, and a sum
 * mode, driven by the counted total minus system stock.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

/**
 * The persistence hooks inherited from JABSPresentationObject are left empty; every read and write
 * goes straight to the stockroom manager through ProxyAppServer.
 */
public class JStockCorrectionNonUnique extends JABSPresentationObject
{

	//ResourceBundle
	private ABSResourceBundle res;

	//Panel Stock
	private JABSFaddingLabel titleStock;
	private JABSFaddingLabel titleStockQtys;
	private JLabel lblStockroom;
	/**
	 * Holds the stockroom key; its selection listener refreshes the grade list and the allowed
	 * merchandise types.
	 */
	public StockRoomComboBox cmbStockroom;
	private JLabel lblProduct;
	private JABSProductSearchField srfProduct;
	private JLabel lblSizeGrade;
	private SizeDefinitionComboBox cmbSize;
	private QualityGradeComboBox cmbGrade;
	private JLabel lblStockType;
	private ABSRBBtnGroup rbStockType;
	private JABSCustomerSearchField srfCustomer;
	private JLabel lblSystemStock;
	private JABSRedisplayField txtSystemStock;
	private JLabel lblCounted;
	private JABSRedisplayField txtCounted;
	private JLabel lblLastChangedDate;
	private JABSRedisplayDate dfLastChangedDate;
	private JButton btnLoad;
	
	/**
	 * Lists the StockQuantity rows of the loaded reservation; its selected row drives the spinner
	 * and the booked location in per-location mode.
	 */
	private NonUniqueItemsOnStockLocationTable itemsOnStockTable;
	
	//Panel Stock Correction
	private JABSFaddingLabel titleStockCorrection;
	private JLabel lblQuantity;
	/**
	 * Signed correction quantity; actionLoad and refreshParentTableQtys set its minimum to minus
	 * the system stock, so a correction can at most empty it.
	 */
	private JABSSpinField spQuantity;
	private JLabel lblReason;
	private ReasonCodeComboBox cmbReason;
	private JButton btnCorrectStock;
	private JPanel southPanel;

	private StockRoomLocation stockRoomLocation;
	long stockRoomID;
	long productID;
	long sizeID;
	long gradeID;
	long customerID;
	/**
	 * Stock type value read at load time: 1 general, 2 customer related, 3 customer owned.
	 */
	private int stockType;
	private String rowCode;
	private String locationCode;
	/**
	 * Last change date of the reservation, fetched in actionLoad; actionStockCorrection asks for
	 * confirmation when a row was counted before it.
	 */
	private Date lastChangedDate;
	/**
	 * Reservation loaded by actionLoad, or null when none exists; refreshCorrectStockBtn keeps the
	 * correct button disabled while it is null.
	 */
	private StockReservationPerGrade srpg;
	
	/**
	 * True selects per-location mode and false selects sum mode; read once in jbInit.
	 */
	boolean storeNonUnique;
	private JLabel lblCorrectionDate;
	/**
	 * Booking date of the correction; propertyChange resets it to today whenever it is cleared.
	 */
	private JABSDateField dfCorrectionDate;
	
	
	/**
	 * Standalone use shows the Load button so the user can load the chosen keys.
	 */
	public JStockCorrectionNonUnique() {
		super();
		btnLoad.setVisible(true);
	}

	/**
	 * Inside a parent dialog the Load button is hidden, because mapObjectToScreen runs actionLoad
	 * itself.
	 */
	public JStockCorrectionNonUnique(JDataEntryDialog parentDef) {
		super(parentDef);
		btnLoad.setVisible(false);
	}
	
	@Override
	protected void mapObjectToScreen(PersistentObject po) 
	{
		// Fills every key field from the StockQuantity's reservation, loads it, then locks the
		// keys so only the correction fields stay editable.
		StockQuantity sq = (StockQuantity)po;
		cmbStockroom.setSelectedItem(sq.getStockRoomLocation().getStockRoom());

		Product product = sq.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct();
		
		try{
	    	// A failure to fetch the product descriptions is only logged, and mapping goes on with
	    	// the product as given.
	    	product.setAllDescriptions(ABSSettings.getCurrentLanguage(),ProxyAppServer.getInstance().getStockRoomMgr().getProductDescriptionForProduct(product.getID()));
	    }
		catch(Exception e) {ExceptionHandler.addToLog(e.getMessage());}
		
		srfProduct.setPersistentObject(product);
		
		// The size list is rebuilt for this product first, so the reservation's size is present
		// when it is selected.
		cmbSize.refreshWithoutStar(srfProduct.getSelectedProduct().getID());
		cmbSize.setSelectedItem(sq.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition());
		
		cmbGrade.setSelectedItem(sq.getStockReservationPerGrade().getQualityGrade());
		
		// The stock type comes from the customer: no customer gives 1, a customer-owned one gives
		// 3, any other customer gives 2.
		rbStockType.setSelectedValue(sq.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer()==null?1:sq.getStockReservationPerGrade().getStockDefinitionPerItem().isCustomerOwned()?3:2);
		srfCustomer.setPersistentObject(sq.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer());

		// The load runs while the key fields still hold the mapped values; setEnabled(false) then
		// locks them and also disables the customer field.
		actionLoad();
		setEnabled(false);
		
		// Table, spinner and reason are re-enabled only when the access level is 0.
		itemsOnStockTable.setAccessLevel(getAccessLevel());
		itemsOnStockTable.setEnabled(getAccessLevel() == 0);
		spQuantity.setEnabled(getAccessLevel() == 0);
		cmbReason.setEnabled(getAccessLevel() == 0);
	}
	
	@Override
	protected void mapScreenToObject(PersistentObject po) {}

	@Override
	public PersistentObject load(long oID) throws Exception { return null; }

	@Override
	public void store() throws Exception {}

	@Override
	public void create() throws Exception {}

	@Override
	public void remove() throws Exception {}

	@Override
	protected void jbInit()
	{
		try {
			// A failure to read the setting falls back to sum mode after the error is reported.
			storeNonUnique = ProxyAppServer.getInstance().getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
		}
		catch(Exception e) {
			storeNonUnique = false;
			ExceptionHandler.handle(e);
		}
		
		res = ABSResourceBundle.getBundle("StockCorrectionNonUnique_Res");

		//Stock
		titleStock = new JABSFaddingLabel();
		titleStock.setText(res.getString("titleStock_Text"));
		titleStockQtys = new JABSFaddingLabel();
		titleStockQtys.setText(res.getString("titleStockQtys"));
		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom_Text"));
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockroom.setNotNull(true);
		cmbStockroom.refreshCurrentBU();
		cmbStockroom.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionStockroomSelected();
			}
		});
		lblStockroom.setLabelFor(cmbStockroom);
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		srfProduct = new JABSProductSearchField();
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfProduct.setType('B');
		srfProduct.setNotNull(true);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("recordPassiveStock", 1, "Y", 9);
		srfProduct.setAdditionalSelectionCriteria(sc);
		srfProduct.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionProductSelected();
			}
		});
		srfProduct.getAccessibleContext().setAccessibleName(lblProduct.getText());
		lblSizeGrade = new JLabel();
		lblSizeGrade.setText(res.getString("lblSizeGrade_Text"));
		cmbSize = SizeDefinitionComboBox.createComboBox();
		cmbSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbSize.setNotNull(true);
		lblSizeGrade.setLabelFor(cmbSize);
		cmbGrade = QualityGradeComboBox.createComboBox();
		cmbGrade.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbGrade.setNotNull(true);
		cmbGrade.getAccessibleContext().setAccessibleName(lblSizeGrade.getText());
		lblStockType = new JLabel();
		lblStockType.setText(res.getString("lblStockType_Text"));
		// Stock type options 1 to 3 come from StockTypeRBBtnGroup; StockTypeListener enables or
		// clears the customer field as the choice changes.
		rbStockType = new StockTypeRBBtnGroup().createABSRBBtnGroup();
		rbStockType.addPropertyChangeListener(new StockTypeListener());
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForCustomerRelated(1);
		srfCustomer.getAccessibleContext().setAccessibleName(res.getString("Customer"));
		// The default is general stock, so the customer search starts empty and disabled.
		rbStockType.setSelectedValue(1);
		srfCustomer.setEnabled(false);
		
		lblSystemStock = new JLabel();
		lblSystemStock.setText(res.getString("lblSystemStock_Text"));
		txtSystemStock = new JABSRedisplayField();
		txtSystemStock.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblCounted = new JLabel();
		lblCounted.setText(res.getString("lblCounted_Text"));
		txtCounted = new JABSRedisplayField();
		txtCounted.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblLastChangedDate = new JLabel();
		lblLastChangedDate.setText(res.getString("lblLastChangedDate"));
		dfLastChangedDate = new JABSRedisplayDate(4);
		btnLoad = new JButton();
		btnLoad.setText(res.getString("btnLoad_Text"));
		btnLoad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionLoad();
			}
		});
		
		//Stock Correction
		titleStockCorrection = new JABSFaddingLabel();
		titleStockCorrection.setText(res.getString("titleStockCorrection_Text"));
		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("spQuantity"));
		spQuantity = new JABSSpinField();	
		spQuantity.addChangeListener(new QtyChangeListener()); 
		// Overrides the table to keep the correct button in step with table edits and, in
		// per-location mode, to preset the spinner from the selected row.
		itemsOnStockTable  = new NonUniqueItemsOnStockLocationTable(this) {
			
			// After the table updates its own buttons, the correct button is re-evaluated; any
			// exception from that refresh is ignored.
			@Override
			public void enableSaveCancelButtons() {
				super.enableSaveCancelButtons();
				try{
					JStockCorrectionNonUnique.this.refreshCorrectStockBtn(spQuantity.getIntValue());
				}
				catch(Exception e){
				}
			}	
			
			protected void configureTable() {
			    super.configureTable();
			    // With this JTable client property false, an open cell edit is not ended when
			    // focus leaves the table.
			    table.putClientProperty("terminateEditOnFocusLost", false);
			    NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(6, true, null, null, true);
			    table.setCellEditor(14, nce);
			    
			}
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// A new selection clears the marker of the last corrected row, so the
				// already-updated warning only appears for a row corrected again without
				// reselecting it.
				stockQuantityIDAlreadyUpdated = -1;
				if(storeNonUnique) {
					// The view row is converted to a model row because the table's view order can
					// differ from its model order.
					int selectedRow = JStockCorrectionNonUnique.this.itemsOnStockTable.getTable().convertViewRowToModelRow(getTable().getSelectedRow());
		            if (selectedRow > -1) {
		            	StockQuantity stockQuantity = (StockQuantity)JStockCorrectionNonUnique.this.itemsOnStockTable.getTableModel().getObjectAt(selectedRow);
		            	
		            	// For example, a row with stock difference -3 sets the spinner to -3; a
		            	// row without a difference sets it to 0.
		            	if(stockQuantity.getStockDifference() != null)
		            		JStockCorrectionNonUnique.this.spQuantity.setIntValue(stockQuantity.getStockDifference().intValue());
						else
							JStockCorrectionNonUnique.this.spQuantity.setIntValue(0);	
		            	
		            }
				}
			}
		};
		
		
		itemsOnStockTable.setPreferredSize(new Dimension(650,200));
		lblReason = new JLabel();
		lblReason.setText(res.getString("cmbReason"));
		// Starts with the garment reasons; actionProductSelected switches to linen reasons for
		// products whose type of merchandise is not 2.
		cmbReason = ReasonCodeComboBox.createComboBox(false, null);
		cmbReason.refreshGarmentReason("StockCorrectionNonUnique");
		// A reason change can enable the button, since a selected reason is required.
		cmbReason.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshCorrectStockBtn(spQuantity.getIntValue());	
			}
		});
		btnCorrectStock = new JABSButton();
		// The correct button takes the Load button's font in bold.
		Font font = btnLoad.getFont();
		btnCorrectStock.setFont(new Font(font.getName(),Font.BOLD,font.getSize()));
		btnCorrectStock.setText(res.getString("btnCorrectStock"));
		btnCorrectStock.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionStockCorrection();
			}
		});
		
		lblCorrectionDate = new JLabel();
		lblCorrectionDate.setText(res.getString("lblCorrectionDate"));
		dfCorrectionDate = new JABSDateField();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// index advances only on the last component of a grid row, so several components share a
		// row.
		int index = 1;
		gridBagPanel.addFilledComponent(titleStock,index,1,3,1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addFilledComponent(titleStockQtys,index++,4,2,1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblStockroom,index,1);
		gridBagPanel.addFilledComponent(cmbStockroom,index++,2,2,1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblProduct,index,1);
		gridBagPanel.addFilledComponent(srfProduct,index++,2,2,1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblSizeGrade,index,1);
		gridBagPanel.addComponent(cmbSize,index,2,1,1);
		gridBagPanel.addFilledComponent(cmbGrade,index++,3,1,1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblStockType,index,1);
		// The three stock type buttons go on rows 5 to 7 in column 2; the customer field sits
		// beside option 2, and the Load button beside option 3.
		gridBagPanel.addComponent(rbStockType.getRBButton(1),index++,2);
		gridBagPanel.addComponent(rbStockType.getRBButton(2),index,2);
		gridBagPanel.addFilledComponent(srfCustomer,index++,3,3,1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(rbStockType.getRBButton(3),index,2);
		gridBagPanel.addAnchoredComponent(btnLoad,index++,5, GridBagConstraints.EAST);
		
		// index is reset to 2 so the system, counted and date fields sit in columns 4 and 5 beside
		// the stockroom, product and size rows.
		index = 2;
		gridBagPanel.addComponent(lblSystemStock,index,4);
		gridBagPanel.addComponent(txtSystemStock,index++,5);
		gridBagPanel.addComponent(lblCounted,index,4);
		gridBagPanel.addComponent(txtCounted,index++,5);
		gridBagPanel.addComponent(lblLastChangedDate,index,4);
		gridBagPanel.addComponent(dfLastChangedDate,index++,5);
		
		// The table fills rows 9 and 10 across all five columns and grows in both directions.
		gridBagPanel.addFilledComponent(itemsOnStockTable,9,1,5,2,GridBagConstraints.BOTH);
		
		// The correction block uses row 11 for its title, row 12 for quantity and date, and row 13
		// for reason and button.
		index =11;
		gridBagPanel.addFilledComponent(titleStockCorrection,index++,1,5,1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblQuantity,index,1);
		gridBagPanel.addComponent(spQuantity,index,2);
		
		gridBagPanel.addAnchoredComponent(lblCorrectionDate, index, 3, GridBagConstraints.EAST);
		gridBagPanel.addComponent(dfCorrectionDate, index++, 4);
		
		gridBagPanel.addComponent(lblReason,index++,1);
		// index was already advanced by the reason label, so index-1 puts the combo and the button
		// on the label's row.
		gridBagPanel.addFilledComponent(cmbReason,index-1,2,3,1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addAnchoredComponent(btnCorrectStock,index-1,5, GridBagConstraints.EAST);

		setLayout(new BorderLayout());
		add(gridBagPanel,BorderLayout.CENTER);
		
		
		
	}


	/**
	 * The option values 1, 2 and 3 are the ones actionLoad, mapObjectToScreen and
	 * actionStockTypeChanged test, and 3 is the one stored as customer owned.
	 */
	private class StockTypeRBBtnGroup extends ABSRBBtnGroupModel {
		StockTypeRBBtnGroup() {
			optionValues = new int[3];
	        optionText = new String[3];
			optionValues[0]=1;
			optionText[0]= res.getString("General_Stock");
			optionValues[1]=2;
			optionText[1]= res.getString("Customer_Related");
			optionValues[2]=3;
			optionText[2]= res.getString("Customer_Owned_Stock");
	    }
	}

	/**
	 * Does nothing unless the form validates; any failure is shown in a dialog.
	 */
	public void actionLoad() {
		try
		{
			if (validateObject()) {
				stockType = rbStockType.getSelectedValue();
				// Builds a probe reservation from the screen only to ask for the last change date;
				// the real reservation is fetched just after.
				srpg = new StockReservationPerGrade();
				srpg.setQualityGrade((QualityGrade)cmbGrade.getSelectedItem());
				srpg.setStockDefinitionPerItem(new StockDefinitionPerItem());
				srpg.getStockDefinitionPerItem().setStockRoom((StockRoom)cmbStockroom.getSelectedItem());
				srpg.getStockDefinitionPerItem().setProduct(srfProduct.getSelectedProduct());
				srpg.getStockDefinitionPerItem().setSizeDefinition((SizeDefinition)cmbSize.getSelectedItem());
				srpg.getStockDefinitionPerItem().setCustomer(srfCustomer.getSelectedCustomer());
				srpg.getStockDefinitionPerItem().setCustomerOwned(stockType == 3);			
				srpg.setQualityGrade((QualityGrade)cmbGrade.getSelectedItem());
				
				lastChangedDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getStockRoomMgr().getLastChangedDate(srpg));
				dfLastChangedDate.setDate(lastChangedDate);
				// Looks up the reservation by IDs, passing -1 as customer when none is chosen; a
				// null result means no such reservation exists.
				srpg = ProxyAppServer.getInstance().getStockRoomMgr().getStockReservationPerGrade(srpg.getStockDefinitionPerItem().getStockRoom().getID(),srpg.getStockDefinitionPerItem().getProduct().getID(),
									srpg.getStockDefinitionPerItem().getSizeDefinition().getID(),srfCustomer.getSelectedCustomer() != null ? srfCustomer.getSelectedCustomer().getID() : -1,stockType == 3,srpg.getQualityGrade().getID());
				if(srpg !=null)
				{																				
					// The on-screen objects are put back on the fetched reservation, so the stock
					// correction later sends these same selections.
					srpg.getStockDefinitionPerItem().setStockRoom((StockRoom)cmbStockroom.getSelectedItem());
					srpg.getStockDefinitionPerItem().setProduct(srfProduct.getSelectedProduct());
					srpg.getStockDefinitionPerItem().setSizeDefinition((SizeDefinition)cmbSize.getSelectedItem());
					srpg.getStockDefinitionPerItem().setCustomer(srfCustomer.getSelectedCustomer());
					srpg.getStockDefinitionPerItem().setCustomerOwned(stockType == 3);			
					srpg.setQualityGrade((QualityGrade)cmbGrade.getSelectedItem());	
					
					// The system stock is the reservation's own quantity in sum mode and the sum
					// over its locations in per-location mode.
					long qtyNonUnique = srpg.getQtyNonUnique();
					if(storeNonUnique) {
						qtyNonUnique = ProxyAppServer.getInstance().getStockRoomMgr().getSumQtyNonUnique(srpg.getID());  
					}
					
					txtSystemStock.setText(qtyNonUnique+"");
					long sumOfQtyCounted = ProxyAppServer.getInstance().getStockRoomMgr().getSumOfQtyCounted(srpg.getID());
					txtCounted.setText(sumOfQtyCounted+"");
					refreshTableFromInputFields();
					
					// The variable holds the result of areAllQtyCountedFilled, and sum mode only
					// presets a difference when it is true.
					boolean isAnyNullValue = itemsOnStockTable.areAllQtyCountedFilled();
	           	 
					// For example, a system stock of 10 allows corrections from -10 up to 999999.
					spQuantity.setMinMaxValues(-1 * (int)qtyNonUnique, 999999);
					// Sum mode example: system 10 and counted 7 preset -3.
					if(!storeNonUnique) {
						if(!isAnyNullValue)
		           		 spQuantity.setIntValue(0);
		           		 else
		           			 spQuantity.setIntValue((int)sumOfQtyCounted - (int)qtyNonUnique);
					}
					else {
						// Per-location mode presets the selected row's stock difference, the same
						// way the table's valueChanged does.
						int selectedRow = itemsOnStockTable.getTable().convertViewRowToModelRow(itemsOnStockTable.getTable().getSelectedRow());
			            if (selectedRow > -1) {
			            	StockQuantity stockQuantity = (StockQuantity)itemsOnStockTable.getTableModel().getObjectAt(selectedRow);
			            	if(stockQuantity.getStockDifference() != null)
			            		spQuantity.setIntValue(stockQuantity.getStockDifference().intValue());
							else
								spQuantity.setIntValue(0);
			            }
					}
					dfCorrectionDate.setDate(new Date(System.currentTimeMillis()));
				}
				else
				{
					// Without a reservation the totals and table are cleared and the spinner is
					// limited to non-negative values.
					txtSystemStock.setText("");
					txtCounted.setText("");
					spQuantity.setMinMaxValues(0, 999999);
					spQuantity.setIntValue(0);
					itemsOnStockTable.getTableModel().setDataArray(null);
					dfCorrectionDate.setDate(new Date(System.currentTimeMillis()));
				}
				// The table starts unchanged after a load, and the buttons are refreshed in that
				// state.
				itemsOnStockTable.setSomeQtyChanged(false);
				itemsOnStockTable.enableSaveCancelButtons();
				refreshCorrectStockBtn(spQuantity.getIntValue());	
			}
		}
		catch(Exception e)
		{
			ExceptionHandler.handleWithDialog(e, "");
		}
	}

	/**
	 * Rebuilds the size, grade and reason lists for the new product, keeping the previous
	 * selections where they are still offered.
	 */
	private void actionProductSelected() {
		if (srfProduct.getSelectedProduct() == null) {
 			cmbSize.removeAllItems();
 		} else {
 			SizeDefinition sDef = (SizeDefinition)cmbSize.getSelectedItem();
 			cmbSize.refreshWithoutStar(srfProduct.getSelectedProduct().getID());
 			cmbSize.setSelectedItem(sDef);
 			
 			// The full grade list is used only when both the stockroom and the product use the
 			// grade category defect; otherwise refreshOnlyForNewAndUsed limits it.
 			if (((StockRoom)cmbStockroom.getSelectedItem()).isUseGradecategoryDefect() && srfProduct.getSelectedProduct()!=null && srfProduct.getSelectedProduct().isUseGradeCategoryDefect()) {
 				cmbGrade.refresh();
 			} else {
 				cmbGrade.refreshOnlyForNewAndUsed();
 			}
 			ReasonCode prevReasonCode = (ReasonCode)cmbReason.getSelectedItem();
 			// Type of merchandise 2 gets garment reasons and every other type gets linen reasons.
 			if(srfProduct.getSelectedProduct().getTypeOfMerchandise()==2)
 				cmbReason.refreshGarmentReason("StockCorrectionNonUnique");
 			else
 				cmbReason.refreshLinenReason("StockCorrectionNonUnique");
 			cmbReason.setSelectedItem(prevReasonCode);
 		}
		
	}
	
	/**
	 * Enables the correct button only for a non-zero quantity, access level 0, a loaded
	 * reservation, a chosen reason and at least one table row; a quantity of 0 always disables it.
	 */
	protected void refreshCorrectStockBtn(int qty)
	{
		boolean enable = qty != 0 && getAccessLevel() == 0 && srpg != null;
		if(enable)enable = (ReasonCode)cmbReason.getSelectedItem() != null;
		if(enable)enable = itemsOnStockTable.getTableModel().getRowCount() > 0;
		
		// Per-location mode also needs a selected row with a counted quantity and a correction
		// date; sum mode needs areAllQtyCountedFilled to be true.
		if(storeNonUnique) {
			StockQuantity sq = (StockQuantity)itemsOnStockTable.getSelectedObject();
			boolean enableBtnCorrectStock = enable && itemsOnStockTable.getSelectedObject() != null && sq.getQtyCounted() != null && dfCorrectionDate.getSQLDate() != null;
			btnCorrectStock.setEnabled(enableBtnCorrectStock && itemsOnStockTable.getSelectedObject() != null && sq.getQtyCounted() != null && dfCorrectionDate.getSQLDate() != null);
		}
		else {
			boolean isAllQtyFilled = itemsOnStockTable.areAllQtyCountedFilled();		
			btnCorrectStock.setEnabled(enable && isAllQtyFilled);
		}
		
		
		
	}

	/**
	 * Reacts only to events from the stock type group.
	 */
	private class StockTypeListener implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getSource() == rbStockType)
					actionStockTypeChanged();
		}

	}

	/**
	 * Option 1 makes the customer optional, clears it and disables it; options 2 and 3 make it
	 * required and editable.
	 */
	public void actionStockTypeChanged() {
		if ((rbStockType.getSelectedValue() == 1)) {
			srfCustomer.setNotNull(false);
 			srfCustomer.setPersistentObject(null);
 			srfCustomer.setEnabled(false);
		} else {
			srfCustomer.setNotNull(true);
 			srfCustomer.setEnabled(true);
		}
	}

	/**
	 * Keeps the previous grade across the refresh and adjusts the product search's allowed
	 * merchandise types for the new stockroom.
	 */
	private void actionStockroomSelected() {
		if (cmbStockroom.getSelectedItem() != null) {
			
			QualityGrade qgPrev = (QualityGrade)cmbGrade.getSelectedItem();
			if (((StockRoom)cmbStockroom.getSelectedItem()).isUseGradecategoryDefect() && srfProduct.getSelectedProduct()!=null && srfProduct.getSelectedProduct().isUseGradeCategoryDefect()) {
 				cmbGrade.refresh();
 			} else {
 				cmbGrade.refreshOnlyForNewAndUsed();
 			}
			cmbGrade.setSelectedItem(qgPrev);
			
			// When the stockroom is a service emblem one, type 4 is added once to the list
			// returned by srfProduct; otherwise it is removed.
			ArrayList allowedTypes = srfProduct.getAllowedTypesOfMerchandizes();
			if (((StockRoom)cmbStockroom.getSelectedItem()).isServiceEmblem()) {
				if (!allowedTypes.contains(Integer.valueOf(4)))
					allowedTypes.add(Integer.valueOf(4));
			} else {
				allowedTypes.remove(Integer.valueOf(4));
			}
		}

	}

	/**Refresh the table content from input fields
	 * keep the selected row*/
	protected void refreshTableFromInputFields() {
		// Only a form that validates is shown; the customer ID is -1 when none is chosen.
		if (validateObject()) {
			itemsOnStockTable.setFields(((StockRoom)cmbStockroom.getSelectedItem()).getID(),
									srfProduct.getSelectedProduct().getID(),
									((SizeDefinition)cmbSize.getSelectedItem()).getID(),
									((QualityGrade)cmbGrade.getSelectedItem()).getID(),
									rbStockType.getSelectedValue(),
									srfCustomer.getSelectedCustomer()!=null?srfCustomer.getSelectedCustomer().getID():-1L);
			// The selected view row index is kept across populate and selected again afterwards.
			int crtSelRow = itemsOnStockTable.getTable().getSelectedRow();
			itemsOnStockTable.populate();
			if (crtSelRow>-1){
				itemsOnStockTable.getTable().setRowSelectionInterval(crtSelRow,crtSelRow); 
			}
		}
	}

	/**
	 * Besides StockTypeListener, this clears a still-enabled customer field for option 1, and
	 * refills a cleared correction date with today.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ((evt.getSource() == rbStockType)){
			if ((rbStockType.getSelectedValue() == 1))
	 			if(srfCustomer.isEnabled()) actionStockTypeChanged();
		}
		
		if(evt.getSource() == dfCorrectionDate)
			if(((JABSDateField)evt.getSource()).getSQLDate() == null)
				dfCorrectionDate.setDate(new Date(System.currentTimeMillis()));
	}	
	
	/**
	 * The customer field stays disabled after any call, including setEnabled(true).
	 */
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		srfCustomer.setEnabled(false);
	}

	/**
	 * Runs the checks below in order; each failed check returns without booking, and any exception
	 * is passed to ExceptionHandler.
	 */
	protected void actionStockCorrection() {
		try
		{
			// An empty table returns silently.
			if (itemsOnStockTable.getTableModel().getDataArray() == null || itemsOnStockTable.getTableModel().getDataArray().size() <= 0) {
				return;
			}
			
			// The correction is refused when compareSQLDates returns 1 for the chosen date against
			// today.
			if(ABSUtil.compareSQLDates(dfCorrectionDate.getSQLDate(), new Date(System.currentTimeMillis())) == 1)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgCorrectionDate"));
				return;
			}
			
			// Asks for confirmation when the current row is the one corrected last without a new
			// selection in between.
			if(itemsOnStockTable.getStockQuantityIDAlreadyUpdated() != -1 && itemsOnStockTable.getStockQuantityIDAlreadyUpdated() == itemsOnStockTable.getCurrentObjectID())
				if(0 != JOptionPane.showConfirmDialog(this, res.getString("msgProductAlreadyUpdated"), res.getString("Warning"), JOptionPane.YES_NO_OPTION))
					return;

			boolean isOneQtyNotFilled = false;
			boolean isOneDateBefore = false;
			long sumQty = 0;
			
			// Scans every row: one without a counted quantity blocks the correction, and one
			// counted before the last change date needs confirmation.
			for(int idx=0; idx<itemsOnStockTable.getTableModel().getRowCount(); idx++){
				
				StockQuantity stockQuantity = (StockQuantity)itemsOnStockTable.getTableModel().getObjectAt(idx);
				if(stockQuantity.getQtyCounted() == null)
					isOneQtyNotFilled = true;
				if(stockQuantity.getDateCounted() != null)
					if(ABSUtil.compareSQLDates(stockQuantity.getDateCounted(), lastChangedDate) < 0)
						isOneDateBefore = true;
				if(stockQuantity.getQtyCounted() != null)
					sumQty += stockQuantity.getQtyCounted();
			}
				
			
			if(isOneQtyNotFilled)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgNotAllQtyFilled"));
				return;
			}

			if(isOneDateBefore)
			{
				if(JOptionPane.showConfirmDialog(this, res.getString("msgStockCh"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != 0)
					return;
			}
			
			// The booking is blocked while table edits are unsaved.
			if(itemsOnStockTable.isSomeQtyChanged())
			{
				JOptionPane.showMessageDialog(this, res.getString("msgSaveFirst"));
				return;
			}
			
			// This confirms a correction that would bring the selected row to zero, where the
			// count is 0 and the correction equals minus its stock. In sum mode no row need be
			// selected.
			if(itemsOnStockTable.getSelectedObject() != null && ((StockQuantity)itemsOnStockTable.getSelectedObject()).getQtyCounted() == 0 && spQuantity.getIntValue() * -1 == ((StockQuantity)itemsOnStockTable.getSelectedObject()).getQtyNonUnique())
			{
				if(JOptionPane.showConfirmDialog(this, res.getString("msgAreSureZero"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != 0)
					return;
			}
			
			// The form is validated again because the key fields could have changed since the
			// load.
			if(!validateObject())
			{				
				return;
			}
			// The correction is booked on the selected row's location (none, -1, without a
			// selected row), with the chosen date converted to a long.
			ProxyAppServer.getInstance().getStockRoomMgr().correctStockReservation(srpg,spQuantity.getIntValue(),(ReasonCode)cmbReason.getSelectedItem(),
					itemsOnStockTable.getSelectedObject() != null ? ((StockQuantity)itemsOnStockTable.getSelectedObject()).getStockRoomLocation().getID() : -1,true,ABSUtil.fromDateToLong(dfCorrectionDate.getSQLDate()));

			// A non-zero stock difference on the selected row is updated with minus the booked
			// quantity; booking -3 passes 3.
			if(itemsOnStockTable.getSelectedObject() != null && ((StockQuantity)itemsOnStockTable.getSelectedObject()).getStockDifference() != null)
			{
				if(((StockQuantity)itemsOnStockTable.getSelectedObject()).getStockDifference().longValue() != 0 )
				ProxyAppServer.getInstance().getStockRoomMgr().updateStockDifference((StockQuantity)itemsOnStockTable.getSelectedObject(), -spQuantity.getIntValue());
			}
			// Reloading refreshes totals, table and spinner from the server after the booking.
			actionLoad();
			
			// Set after actionLoad, whose table repopulation and reselection can trigger
			// valueChanged, which resets this marker to -1.
			itemsOnStockTable.setStockQuantityIDAlreadyUpdated(itemsOnStockTable.getCurrentObjectID());
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}	
	}
	
	private class QtyChangeListener implements ChangeListener
	{
		@Override
		public void stateChanged(ChangeEvent e) {
			// Every spinner change re-evaluates the correct button with the new value.
			JABSSpinField spinField = (JABSSpinField)e.getSource();
			refreshCorrectStockBtn(spinField.getIntValue());
		}
		
	}
	
	/**
	 * Takes a new counted total, shows it, repopulates the parent dialog's stock quantity table on
	 * the same selected row, and presets the spinner again.
	 */
	public void refreshParentTableQtys(long qty) {
		txtCounted.setText(qty+"");
		DataEntryFormIC defIC = getParentDataEntryForm();
		if (defIC instanceof StockCorrectionNonUniqueDialog) {
			JABSTablePanel tablePanel = ((StockCorrectionNonUniqueDialog)defIC).getTablePanel();
			if (tablePanel instanceof StockQuantityTable) {
				int row = tablePanel.getTable().getSelectedRow();
				((StockQuantityTable)tablePanel).populate();
				tablePanel.getTable().setRowSelectionInterval(row, row);
			}
		}
		
		// The system stock is read back from the field filled by actionLoad.
		Long sumOfQtyNonUnique = Long.valueOf(txtSystemStock.getText());
	    if(sumOfQtyNonUnique == null)
	    	sumOfQtyNonUnique = 0L;
		
		boolean isAnyNullValue = itemsOnStockTable.areAllQtyCountedFilled();
		
		spQuantity.setMinMaxValues(-1 * sumOfQtyNonUnique.intValue(), 999999);
		// Sum mode example: system 10 and counted 12 preset 2; per-location mode leaves the
		// spinner as it is.
		if(!storeNonUnique) {
			if(!isAnyNullValue)
    		 spQuantity.setIntValue(0);
    		 else
    			 spQuantity.setIntValue((int)qty - sumOfQtyNonUnique.intValue());
		}
		refreshCorrectStockBtn(spQuantity.getIntValue());
	}

	
}
