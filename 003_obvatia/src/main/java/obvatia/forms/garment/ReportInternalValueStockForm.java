/*
 * Shows a report-selection dialog for an internal stock value report and, on confirmation, runs
 * that report on a background thread. initializeMainPanel builds the fields, lays them out row by
 * row, fills the defaults and only then wires the remaining listeners. Those listeners keep
 * dependent fields in step: stockrooms follow the business unit range, area codes follow the
 * stockroom range, size definitions follow the product range, and the customer, price list and
 * fifth show-level option follow their radio buttons. actionOk turns every range into a pair of
 * codes, rejects missing or reversed ends, and hands all values to MyThread. MyThread sets the
 * report parameters, stores the price settings on the server to get a run ID, then prints or
 * previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.GeneralPriceListComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.product.AreaComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Dialog whose main panel is built by initializeMainPanel and whose OK action is actionOk; each
 * range has a from field, a to field and an "all" checkbox that disables both ends.
 */
public class ReportInternalValueStockForm extends ABSReportFormSelectionDialog
{
	/**
	 * Resource bundle for every label and message; only initializeMainPanel assigns it, and the
	 * nested radio-group models and the constructor read it, so it must be loaded before either
	 * runs.
	 */
	private ABSResourceBundle res;
	
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	/**
	 * Unlike the other "all" boxes this one is never checked by fillDefaults; both business unit
	 * combos start on the current business unit instead.
	 */
	private JABSCheckBox cbAllBusinessUnits;
	
	private JLabel lblFromStockRoom;
	private StockRoomComboBox cmbMinStockRoom;
	private StockRoomComboBox cmbMaxStockRoom;
	private JABSCheckBox cbAllStockRooms;
	
	private JLabel lblFromAreaCode;
	private AreaComboBox cmbMinAreaCode;
	private AreaComboBox cmbMaxAreaCode;
	/**
	 * Created only when the stockroom location area setting is 1, so it stays null otherwise, and
	 * actionOk tests it for null to decide whether area codes are used at all.
	 */
	private JABSCheckBox cbAllAreaCodes;
	
	private JLabel lblFromProductGroup;
	private ProductGroupComboBox cmbMinProductGroup;
	private ProductGroupComboBox cmbMaxProductGroup;
	private JABSCheckBox cbAllProductGroups;
	
	private JLabel lblFromProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	
	private JLabel lblFromSizeDefinition;
	private SizeDefinitionComboBox cmbMinSizeDefinition;
	private SizeDefinitionComboBox cmbMaxSizeDefinition;
	private JABSCheckBox cbAllSizeDefinitions;
	
	/**
	 * The more deeply indented fields below belong to the stock selection block of the layout.
	 */
	private JABSFaddingLabel lblStockSelections;
		private ABSRBBtnGroup btnGroupStockType; 
		private JABSCustomerSearchField srfCustomer;
		private ABSRBBtnGroup btnGroupStockGrade;
		private ABSRBBtnGroup btnGroupStockKind;
		/**
		 * Value of the USESTOCKROOMLOCATIONAREA setting; it stays -1 if reading it fails, and only
		 * the value 1 creates and shows the area code row, so every use of the area widgets is
		 * guarded by this check.
		 */
		int ssUseStockRoomLocationArea = -1; 
	
	/**
	 * The more deeply indented fields below belong to the miscellaneous selection block.
	 */
	private JABSFaddingLabel lblMiscSelections;
		private GeneralPriceListComboBox cmbGeneralPriceList;
		private ABSRBBtnGroup btnGroupTakePrice;
		private ABSRBBtnGroup btnGroupShowLevel;
		private JABSCheckBox cbPrintSelection;
		private JABSCheckBox cbPreview;		

	/**
	 * Radio model with the values 1 and 2; value 2 is the customer-related option that enables
	 * srfCustomer and makes actionOk require a customer.
	 */
	private class StockTypeRBBtnGroup extends ABSRBBtnGroupModel
	{
		StockTypeRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];
			// The index on the left is read before ++i runs on the right, so slot 0 gets 1 and
			// slot 1 gets 2: option values are 1-based, while optionText is indexed from 0.
			for (int i = 0; i < optionValues.length;)
			{
				optionValues[i] = ++i;
			}
			optionText[0] = res.getString("rbGeneralStock_Text");
			optionText[1] = res.getString("rbRel2Cust_Text");
		}
	}

	/**
	 * Radio model with the values 1 to 3; fillDefaults selects 3, and the value goes unchanged
	 * into the grade report parameter.
	 */
	private class StockGradeRBBtnGroup extends ABSRBBtnGroupModel
	{
		StockGradeRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			for (int i = 0; i < optionValues.length;)
			{
				optionValues[i] = ++i;
			}
			optionText[0] = res.getString("rbNew_Text");
			optionText[1] = res.getString("rbUsed_Text");
			optionText[2] = res.getString("rbBoth_Text");
		}
	}

	/**
	 * Radio model with the values 1 to 3; only value 1 enables show-level option 5 through the
	 * listener in addListeners.
	 */
	private class StockKindRBBtnGroup extends ABSRBBtnGroupModel
	{
		StockKindRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			for (int i = 0; i < optionValues.length;)
			{
				optionValues[i] = ++i;
			}
			optionText[0] = res.getString("rbUnique_Text");
			optionText[1] = res.getString("rbNUnique_Text");
			optionText[2] = res.getString("rbBoth_Text");
		}
	}
	
	/**
	 * Radio model with the values 1 and 2; value 2 enables the general price list combo and makes
	 * actionOk require a price list.
	 */
	private class TakePriceRBBtnGroup extends ABSRBBtnGroupModel
	{
		TakePriceRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];
			for (int i = 0; i < optionValues.length;)
			{
				optionValues[i] = ++i;
			}
			optionText[0] = res.getString("rbInternalMerch_Text");
			optionText[1] = res.getString("rbReplPriceList_Text");
		}		
	}
	
	/**
	 * Radio model with the values 1 to 5; fillDefaults selects 2 and disables 5 until stock kind 1
	 * is chosen.
	 */
	private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel
	{
		ShowLevelRBBtnGroup()
		{
			optionValues = new int[5];
			optionText = new String[5];
			for (int i = 0; i < optionValues.length;)
			{
				optionValues[i] = ++i;
			}
			optionText[0] = res.getString("rbProductGroup_Text");
			optionText[1] = res.getString("rbProduct_Text");
			optionText[2] = res.getString("rbSize_Text");
			optionText[3] = res.getString("rbGrade_Text");
			optionText[4] = res.getString("rbIDCode_Text");
		}
	}
	
	/**
	 * Builds the dialog, then grows the packed height by 40 pixels.
	 */
	public ReportInternalValueStockForm(Frame f)throws Exception
	{
		super(f);
		
		// res is read here after super(f) returns; nothing in this class other than
		// initializeMainPanel assigns it, so it must already be loaded at this point.
		setTitle(res.getString("title_ReportInternalValueStockForm"));
		pack();
		Dimension d = this.getSize();
		setSize(d.width, d.height + 40);
	}
	
	/**
	 * Rebuilds the stockroom choice from the business unit range. Only when both ends name the
	 * same business unit are the stockroom combos narrowed to the stockrooms serviced by it; any
	 * other state, including a null end, reloads them with refresh(null) and empties them. Both
	 * paths leave "all stockrooms" checked and enabled and the stockroom combos locked, so any
	 * earlier stockroom range is always discarded.
	 */
	public void checkBUSelection()
	{
		if (cmbFromBusinessUnit.getSelectedItem() != null && cmbToBusinessUnit.getSelectedItem() != null && cmbFromBusinessUnit.getSelectedItem().equals(this.cmbToBusinessUnit.getSelectedItem()))
		{						
			// Both ends are equal here, so the from unit is used for both stockroom combos.
			cmbMinStockRoom.refreshServicedByBU((BusinessUnit) cmbFromBusinessUnit.getSelectedItem());
			cmbMaxStockRoom.refreshServicedByBU((BusinessUnit) cmbFromBusinessUnit.getSelectedItem());
			cbAllStockRooms.setSelected(true);
			cbAllStockRooms.setEnabled(true);
			// Called last so that its area-code handling sees the stockroom combos in their new
			// state.
			setStockroomSelectionEnabled(false);				
		}
		else
		{
			cmbMinStockRoom.refresh(null);
			cmbMaxStockRoom.refresh(null);
			cmbMinStockRoom.clearField();
			cmbMaxStockRoom.clearField();
				
			cbAllStockRooms.setSelected(true);
			cbAllStockRooms.setEnabled(true);
			
			setStockroomSelectionEnabled(false);				
		}	
	}
	
	/**
	 * Turns the stockroom range on or off. Turning it on selects the first entry in the from combo
	 * and the last in the to combo, which spans the whole list; turning it off empties both. When
	 * area codes are in use, the area row is then recomputed from the new stockroom values.
	 */
	private void setStockroomSelectionEnabled(boolean enabled) 
	{		
		cmbMinStockRoom.setEnabled(enabled);
		cmbMaxStockRoom.setEnabled(enabled);
					
		if (!enabled)
		{
			cmbMinStockRoom.clearField();
			cmbMaxStockRoom.clearField();
		}
		if (enabled)
		{
			// On an empty model, index 0 and size - 1 (that is, -1) are both out of range for a
			// non-empty selection, so this step assumes the stockroom list has entries.
			cmbMinStockRoom.setSelectedIndex(0);
			cmbMaxStockRoom.setSelectedIndex(cmbMaxStockRoom.getModel().getSize() - 1);
		}
		if (ssUseStockRoomLocationArea == 1)
		{
			enableAreaComboBoxes();
			// With all stockrooms chosen, the area range is also forced back to "all".
			if(this.cbAllStockRooms.isSelected())
			{
				this.cbAllAreaCodes.setSelected(true);
			}			
		}
	}
	
	/**
	 * Area codes can only be narrowed when the from and to stockrooms have the same ID, because
	 * the area lists are loaded for a single stockroom. In that case the "all areas" box becomes
	 * usable and the area combos follow it. In every other case, including a cleared stockroom,
	 * the box is locked in the checked state and the area combos are disabled. Callers must first
	 * check that the area setting is 1, since the area widgets exist only then.
	 */
	public void enableAreaComboBoxes()
	{	
		if(cmbMinStockRoom.getSelectedItem() != null && 
		   cmbMaxStockRoom.getSelectedItem() != null && 			
		   ((StockRoom)cmbMinStockRoom.getSelectedItem()).getID() == ((StockRoom)cmbMaxStockRoom.getSelectedItem()).getID())
		{
			cbAllAreaCodes.setEnabled(true);
			// An unchecked "all areas" box enables the combos and reloads them for the chosen
			// stockroom.
			setAreaCodeEnabled(!cbAllAreaCodes.isSelected());				
		}
		else
		{
			cbAllAreaCodes.setEnabled(false);
			cbAllAreaCodes.setSelected(true);
			setAreaCodeEnabled(false);			
		}				
	}
	
	/**
	 * Always clears both area combos first, so any earlier area range is lost even when enabling.
	 * When enabling, both combos are reloaded with only the areas whose sl.stockroom_id matches
	 * the from stockroom, and then span first to last. This needs a selected from stockroom;
	 * enableAreaComboBoxes only passes true after checking both stockroom ends.
	 */
	private void setAreaCodeEnabled(boolean enabled)
	{
		cmbMinAreaCode.setEnabled(enabled);
		cmbMinAreaCode.clearField();
		cmbMaxAreaCode.setEnabled(enabled);
		cmbMaxAreaCode.clearField();
		if (enabled)
		{
			SelectionCriteria sc = new SelectionCriteria();
			// Filters on the from stockroom's ID; the to stockroom is the same one whenever this
			// branch is reached from enableAreaComboBoxes.
			sc.addCondition("sl.stockroom_id", 1, Long.valueOf(((StockRoom)cmbMinStockRoom.getSelectedItem()).getID()), 9);
			cmbMinAreaCode.refresh(sc, false); // filter only assigned ones
			cmbMaxAreaCode.refresh(sc, false); // filter only assigned ones
			cmbMinAreaCode.setSelectedIndex(0);
			cmbMaxAreaCode.setSelectedIndex(cmbMaxAreaCode.getItemCount()-1);				
		}		
	}	
	
	/**
	 * Turns the business unit range on or off, in the same way as setStockroomSelectionEnabled. It
	 * then always calls checkBUSelection, so every change here also resets the stockroom range
	 * and, through it, the area range.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) 
	{		
		if (!enabled)
		{
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}
			cmbFromBusinessUnit.setEnabled(enabled);
			cmbToBusinessUnit.setEnabled(enabled);
		if (enabled)
		{			
			// Selects first to last, which covers every listed business unit; unless the list has
			// exactly one entry, the ends differ and the stockrooms are left unfiltered.
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);			
		}
		
		checkBUSelection();		
	}	
	
	/**
	 * Sets every field to its starting state. It runs before addListeners, so the dependent fields
	 * that those listeners would normally switch (customer, price list, show-level 5, size
	 * definitions) are set here by hand.
	 */
	private void fillDefaults()
	{
		// Both ends on the current business unit makes checkBUSelection narrow the stockrooms to
		// those serviced by it.
		cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());

		checkBUSelection();
		
		cbAllStockRooms.setSelected(true);
		if (ssUseStockRoomLocationArea == 1) 
		{
			// The area row starts locked on "all" because the stockroom range starts on "all".
			cbAllAreaCodes.setSelected(true);
			cbAllAreaCodes.setEnabled(false);
			setAreaCodeEnabled(false);
		}
		setStockroomSelectionEnabled(false);
	
		cbAllProductGroups.setSelected(true);	
		cbAllProducts.setSelected(true);
		cbAllSizeDefinitions.setSelected(true);	
		// Sizes stay locked until the same product is chosen as both from and to.
		cbAllSizeDefinitions.setEnabled(false);
	
		cmbMinStockRoom.setEnabled(false);
		cmbMaxStockRoom.setEnabled(false);		
		cmbMinProductGroup.setEnabled(false);
		cmbMaxProductGroup.setEnabled(false);
		srfFromProduct.setEnabled(false);
		srfToProduct.setEnabled(false);
		cmbMinSizeDefinition.setEnabled(false);
		cmbMaxSizeDefinition.setEnabled(false);		

		cmbMinStockRoom.clearField();
		cmbMaxStockRoom.clearField();		
		cmbMinProductGroup.clearField();
		cmbMaxProductGroup.clearField();
		srfFromProduct.clearField();
		srfToProduct.clearField();
		cmbMinSizeDefinition.clearField();
		cmbMaxSizeDefinition.clearField();
		
		btnGroupStockType.setSelectedValue(1);
		
		srfCustomer.setEnabled(false);
		
		// Value 3 is the last option of both the grade and the kind groups.
		btnGroupStockGrade.setSelectedValue(3);
		btnGroupStockKind.setSelectedValue(3);
		
		btnGroupTakePrice.setSelectedValue(1);
		cmbGeneralPriceList.setEnabled(false);
		
		btnGroupShowLevel.setSelectedValue(2);
		// Stock kind starts at 3, and only kind 1 enables show-level option 5, so it starts
		// disabled.
		btnGroupShowLevel.getRBButton(5).setEnabled(false);
		
	    cbPrintSelection.setSelected(true);
	    cbPreview.setSelected(true);	
	    
	    // The product group list is loaded once and the to combo is given the same data array, so
	    // both ends offer identical entries.
	    cmbMinProductGroup.refresh();
	    ((ABSPOTableModel)(cmbMaxProductGroup.getModel())).setDataArray(((ABSPOTableModel)(cmbMinProductGroup.getModel())).getDataArray());
	    cmbGeneralPriceList.refresh(true, 3);
	}	
	
	/**
	 * Builds the whole form. Widgets are created group by group, then placed on an ABSGridBagPanel
	 * where index counts rows and columns 1 to 5 hold label, from field, "to" label, to field and
	 * "all" box. fillDefaults and addListeners run last, in that order, because both need every
	 * widget to exist. The area row is built and laid out only when the server setting
	 * USESTOCKROOMLOCATIONAREA is 1.
	 */
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ReportInternalValueStockForm_Res");
		// nli is true only when the server's database code matches the NLI customer code, ignoring
		// case; if the lookup fails, the error is reported and nli stays false.
		boolean nli = false;
		try
		{
			nli = CustomerCode.NLI.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		/*
		 * BusinessUnit
		 */
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setNotNull(true);
		// Outside the NLI database the business unit list depends on the system user; in the NLI
		// database it holds the business units of the current plant.
		if (!nli)
		{
			cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		}
		else
		{
			cmbFromBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		}
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Every change of either end rebuilds the stockroom range through checkBUSelection.
		cmbFromBusinessUnit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkBUSelection();
			}
		});		
		
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("to_Text"));		
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setNotNull(true);
		if (!nli)
		{
			cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		}
		else
		{
			cmbToBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		}
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);		
		cmbToBusinessUnit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkBUSelection();
			}
		});
		
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("all_Text"));
		// Checking the box disables and clears both ends; unchecking reselects first to last.
		// Either way the stockrooms are reset.
		cbAllBusinessUnits.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});				

		/*
		 * StockRoom / area code
		 */
		lblFromStockRoom = new JLabel();
		lblFromStockRoom.setText(res.getString("lblFromStockRoom_Text"));
		cmbMinStockRoom = StockRoomComboBox.createComboBox();
		cmbMinStockRoom.setNotNull(true);
		cmbMinStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Moving either stockroom end re-evaluates whether area codes can be narrowed; this only
		// matters when area codes are in use.
		cmbMinStockRoom.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				if (ssUseStockRoomLocationArea == 1) enableAreaComboBoxes();
			}			
		});
		lblFromStockRoom.setLabelFor(cmbMinStockRoom);
		
		cmbMaxStockRoom = StockRoomComboBox.createComboBox();
		cmbMaxStockRoom.setNotNull(true);
		cmbMaxStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbMaxStockRoom.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				if (ssUseStockRoomLocationArea == 1) enableAreaComboBoxes();
			}
		});
		linkFromToField(cmbMinStockRoom, cmbMaxStockRoom);
		
		cbAllStockRooms = new JABSCheckBox();
		cbAllStockRooms.setText(res.getString("all_Text"));
		// addListeners adds a second listener to this box through addListenerToAllCheckBox, which
		// also sets or clears the same combos.
		cbAllStockRooms.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				setStockroomSelectionEnabled(!cbAllStockRooms.isSelected());
			}
		});
		
		// Any failure reading the setting is ignored and leaves the value at -1, so the area row
		// is then not built at all.
		try
		{
			ssUseStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
		}
		catch (Exception e1)
		{}
		
		if (ssUseStockRoomLocationArea == 1)
		{
			lblFromAreaCode = new JLabel();
			lblFromAreaCode.setText(res.getString("lblFromAreaCode_Text"));
			cmbMinAreaCode = AreaComboBox.createComboBox();
			cmbMinAreaCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbMinAreaCode.setNotNull(true);
			lblFromAreaCode.setLabelFor(cmbMinAreaCode);
			
			cmbMaxAreaCode = AreaComboBox.createComboBox();
			cmbMaxAreaCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbMaxAreaCode.setNotNull(true);
			linkFromToField(cmbMinAreaCode, cmbMaxAreaCode);
			
			cbAllAreaCodes = new JABSCheckBox();
			cbAllAreaCodes.setText(res.getString("all_Text"));
			cbAllAreaCodes.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					setAreaCodeEnabled(!cbAllAreaCodes.isSelected());
				}
			});			
		}
		
		/*
		 * ProductGroup
		 */
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbMinProductGroup = ProductGroupComboBox.createComboBox();
		cmbMinProductGroup.setNotNull(true);
		cmbMinProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFromProductGroup.setLabelFor(cmbMinProductGroup);
		
		cmbMaxProductGroup = ProductGroupComboBox.createComboBox();
		cmbMaxProductGroup.setNotNull(true);
		cmbMaxProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbMinProductGroup, cmbMaxProductGroup);

		// No listener is added here; addListeners attaches the generic "all" handler.
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("all_Text"));
		
		/*
		 * Product
		 */
		lblFromProduct = new JLabel(res.getString("fromProduct"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setNotNull(true);
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setNotNull(true);
		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("all_Text"));		
		
		/*
		 * SizeDefinition
		 */
		lblFromSizeDefinition = new JLabel();
		lblFromSizeDefinition.setText(res.getString("lblFromSizeDefinition_Text"));
		cmbMinSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbMinSizeDefinition.setNotNull(true);
		cmbMinSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFromSizeDefinition.setLabelFor(cmbMinSizeDefinition);
		
		cmbMaxSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbMaxSizeDefinition.setNotNull(true);
		cmbMaxSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbMinSizeDefinition, cmbMaxSizeDefinition);

		cbAllSizeDefinitions = new JABSCheckBox();
		cbAllSizeDefinitions.setText(res.getString("all_Text"));
		
		/*
		 * Stock selection
		 */
			lblStockSelections = new JABSFaddingLabel();
			lblStockSelections.setText(res.getString("lblStockSelections_Txt"));
			
			// Each group is created from its model, whose option values are 1-based; getRBButton
			// below is called with those values.
			btnGroupStockType = new StockTypeRBBtnGroup().createABSRBBtnGroup();
			
			srfCustomer = new JABSCustomerSearchField();
			srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// Limits customer lookups with the processed business unit filter.
			srfCustomer.setFilterForProcessedBU(true);
			
			btnGroupStockGrade = new StockGradeRBBtnGroup().createABSRBBtnGroup();
			btnGroupStockKind = new StockKindRBBtnGroup().createABSRBBtnGroup();

		/*
		 * Miscellaneous selection
		 */
			lblMiscSelections = new JABSFaddingLabel();
			lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));
					
			btnGroupTakePrice = new TakePriceRBBtnGroup().createABSRBBtnGroup();
			
			cmbGeneralPriceList = GeneralPriceListComboBox.createComboBox();
			cmbGeneralPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbGeneralPriceList.setNotNull(true);
			
			btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();

			cbPrintSelection = new JABSCheckBox();
			cbPrintSelection.setText(res.getString("cbPrintSelection_Text"));
				
			cbPreview = new JABSCheckBox();
			cbPreview.setText(res.getString("cbPreview_Text"));
			
			
		mainPanel = new ABSGridBagPanel();
		int index = 1;
		// Row 1 holds the business unit range; each row's last add uses index++ so the next group
		// starts on a new row.
		mainPanel.addComponent(lblFromBusinessUnit, index, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, index, 2, 3, 1);
		mainPanel.addComponent(new JLabel(res.getString("to_Text")), index, 3);
		mainPanel.addComponent(cmbToBusinessUnit, index, 4, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, index++, 5, 1, 1);
		
		// cmbMinStockRoom, cmbMaxStockRoom and cbAllStockRooms are added without explicit span
		// arguments, unlike the business unit row.
		mainPanel.addComponent(lblFromStockRoom, index, 1);
		mainPanel.addComponent(cmbMinStockRoom, index, 2);
		mainPanel.addComponent(new JLabel(res.getString("to_Text")), index, 3);
		mainPanel.addComponent(cmbMaxStockRoom, index, 4);
		mainPanel.addComponent(cbAllStockRooms, index++, 5);
		
		// The area row takes a row index only when it exists, so the rows below move up by one
		// when area codes are off.
		if (ssUseStockRoomLocationArea == 1)
		{
			mainPanel.addComponent(lblFromAreaCode, index, 1);
			mainPanel.addComponent(cmbMinAreaCode, index, 2);
			mainPanel.addComponent(new JLabel(res.getString("to_Text")), index, 3);
			mainPanel.addComponent(cmbMaxAreaCode, index, 4);
			mainPanel.addComponent(cbAllAreaCodes, index++, 5);
		}
		
		mainPanel.addComponent(lblFromProductGroup, index, 1);
		mainPanel.addComponent(cmbMinProductGroup, index, 2);
		mainPanel.addComponent(new JLabel(res.getString("to_Text")), index, 3);
		mainPanel.addComponent(cmbMaxProductGroup, index, 4);
		mainPanel.addComponent(cbAllProductGroups, index++, 5);
		
		mainPanel.addComponent(lblFromProduct, index, 1);
		mainPanel.addComponent(srfFromProduct, index, 2);
		mainPanel.addComponent( new JLabel(res.getString("to_Text")), index, 3);
		mainPanel.addComponent(srfToProduct, index, 4);
		mainPanel.addComponent(cbAllProducts, index++, 5);
		
		mainPanel.addComponent(lblFromSizeDefinition, index, 1);
		mainPanel.addComponent(cmbMinSizeDefinition, index, 2);
		mainPanel.addComponent(new JLabel(res.getString("to_Text")), index, 3);
		mainPanel.addComponent(cmbMaxSizeDefinition, index, 4);
		mainPanel.addComponent(cbAllSizeDefinitions, index++, 5);
		
		/** PANEL for Stock selection */
		mainPanel.addFilledComponent(lblStockSelections, index++, 1, 5, 1, 2);
		
		mainPanel.addComponent(new JLabel(res.getString("stockType")), index, 1);
		// The second stock-type button shares its row with the customer field it enables.
		mainPanel.addComponent(btnGroupStockType.getRBButton(1), index++, 2);
		mainPanel.addComponent(btnGroupStockType.getRBButton(2), index, 2);
		mainPanel.addComponent(srfCustomer, index++, 4);
		
		mainPanel.addComponent(new JLabel(res.getString("stock")), index, 1);
		// Grade options go down column 2 and kind options down column 4, one pair per row over
		// three rows.
		mainPanel.addComponent(btnGroupStockGrade.getRBButton(1), index, 2);
		mainPanel.addComponent(btnGroupStockKind.getRBButton(1), index++, 4);
		mainPanel.addComponent(btnGroupStockGrade.getRBButton(2), index, 2);
		mainPanel.addComponent(btnGroupStockKind.getRBButton(2), index++, 4);
		mainPanel.addComponent(btnGroupStockGrade.getRBButton(3), index, 2);
		mainPanel.addComponent(btnGroupStockKind.getRBButton(3), index++, 4);
		
		/** PANEL for Miscellaneous selection */
		mainPanel.addFilledComponent(lblMiscSelections, index++, 1, 5 , 1, 2);
	
		mainPanel.addComponent(new JLabel(res.getString("takePrice")), index, 1);
		// The second price option shares its row with the price list combo it enables.
		mainPanel.addComponent(btnGroupTakePrice.getRBButton(1), index++, 2);		
		mainPanel.addComponent(btnGroupTakePrice.getRBButton(2), index, 2);
		mainPanel.addComponent(cmbGeneralPriceList, index++, 4);
		
		mainPanel.addComponent(new JLabel(res.getString("showLevel")), index, 1);
		// The print-selection and preview boxes sit in column 4 beside the first two show-level
		// options; the other three options take a row each.
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), index, 2);
		mainPanel.addComponent(cbPrintSelection, index++, 4);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(2), index, 2);
		mainPanel.addComponent(cbPreview, index++, 4);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(3), index++, 2);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(4), index++, 2);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(5), index++, 2);		
		
		// Defaults must be set before the listeners are attached, so that the programmatic
		// selections in fillDefaults do not trigger the dependent-field logic in addListeners.
		fillDefaults();
		addListeners();
	}
	
	/**
	 * Adds the standard "all" behaviour to a from/to pair: checking the box clears and disables
	 * both ends, and unchecking enables them. Combo pairs are also reset to span first to last;
	 * product search pairs are only enabled and start empty. If the pair is neither two combos nor
	 * two product search fields, no listener is added.
	 */
	private static void addListenerToAllCheckBox(final JABSCheckBox cbAll, final JComponent from, final JComponent to)
	{
		if (from instanceof JABSComboBox && to instanceof JABSComboBox)
		{
			cbAll.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The event source is the box itself, so its state after the click decides
						// the branch.
						JCheckBox source = (JCheckBox) e.getSource();					
						if (!source.isSelected())
						{
							((JABSComboBox)from).setSelectedIndex(0);
							((JABSComboBox)to).setSelectedIndex(-1 + ((JABSComboBox)to).getModel().getSize());
							((JABSComboBox)from).setEnabled(true);
							((JABSComboBox)to).setEnabled(true);
						}
						else
						{
							((JABSComboBox)from).clearField();
							((JABSComboBox)to).clearField();
							((JABSComboBox)from).setEnabled(false);
							((JABSComboBox)to).setEnabled(false);
						}
					}					
				}
			);	
		}
		else if (from instanceof JABSProductSearchField && to instanceof JABSProductSearchField)
		{
			// Product search fields have no list to pick ends from, so unchecking leaves them
			// empty for the user to fill.
			cbAll.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						JCheckBox source = (JCheckBox) e.getSource();					
						if (!source.isSelected())
						{
							((JABSProductSearchField)from).setEnabled(true);
							((JABSProductSearchField)to).setEnabled(true);
						}
						else
						{
							((JABSProductSearchField)from).clearField();
							((JABSProductSearchField)to).clearField();
							((JABSProductSearchField)from).setEnabled(false);
							((JABSProductSearchField)to).setEnabled(false);
						}
					}					
				}
			);
		}	
	}
	
	/**
	 * Attaches the listeners that keep dependent fields in step. It runs after fillDefaults, which
	 * has already put those fields in the state these listeners would produce for the default
	 * selections.
	 */
	protected void addListeners()
	{
		// cbAllStockRooms already has a listener from initializeMainPanel; this adds a second one.
		addListenerToAllCheckBox(cbAllStockRooms, cmbMinStockRoom, cmbMaxStockRoom);
		addListenerToAllCheckBox(cbAllProductGroups, cmbMinProductGroup, cmbMaxProductGroup);
		addListenerToAllCheckBox(cbAllProducts, srfFromProduct, srfToProduct);
		addListenerToAllCheckBox(cbAllSizeDefinitions, cmbMinSizeDefinition, cmbMaxSizeDefinition);
		// The size range is only offered when the from and to product are the same product,
		// compared by ID. The size combos are then loaded for that product, the to combo shares
		// the loaded data, and the "all sizes" box is enabled while the combos themselves stay
		// disabled until it is unchecked. Any other state, including an empty end, locks sizes
		// back to "all".
		srfFromProduct.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Product p = srfFromProduct.getSelectedProduct();
				Product tp = srfToProduct.getSelectedProduct();
				if ( null != p &&  null != tp && p.getID() == tp.getID() )
				{
					cmbMinSizeDefinition.refresh(p.getID(), true);
					((ABSPOTableModel)(cmbMaxSizeDefinition.getModel())).setDataArray(((ABSPOTableModel)(cmbMinSizeDefinition.getModel())).getDataArray());
					cbAllSizeDefinitions.setEnabled(true);
				}
				else
				{
					cbAllSizeDefinitions.setEnabled(false);
					cbAllSizeDefinitions.setSelected(true);
					cmbMinSizeDefinition.clearField();
					cmbMaxSizeDefinition.clearField();
					cmbMinSizeDefinition.setEnabled(false);
					cmbMaxSizeDefinition.setEnabled(false);
				}
			}
		});	
		// Mirror of the from-product listener, so the check runs whichever end changes last.
		srfToProduct.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Product p = srfToProduct.getSelectedProduct();
				Product fp = srfFromProduct.getSelectedProduct();
				if ( null != p &&  null != fp &&  p.getID() == fp.getID() )
				{
					cmbMinSizeDefinition.refresh(p.getID(), true);
					((ABSPOTableModel)(cmbMaxSizeDefinition.getModel())).setDataArray(((ABSPOTableModel)(cmbMinSizeDefinition.getModel())).getDataArray());
					cbAllSizeDefinitions.setEnabled(true);
				}
				else
				{
					cbAllSizeDefinitions.setEnabled(false);
					cbAllSizeDefinitions.setSelected(true);
					cmbMinSizeDefinition.clearField();
					cmbMaxSizeDefinition.clearField();
					cmbMinSizeDefinition.setEnabled(false);
					cmbMaxSizeDefinition.setEnabled(false);
				}
			}
		});	
		
		// Only the checking direction is handled: unchecking "all products" leaves sizes locked
		// until both product ends name the same product.
		cbAllProducts.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				if (cbAllProducts.isSelected())
				{						
					cbAllSizeDefinitions.setEnabled(false);
					cbAllSizeDefinitions.setSelected(true);
					cmbMinSizeDefinition.clearField();
					cmbMaxSizeDefinition.clearField();
					cmbMinSizeDefinition.setEnabled(false);
					cmbMaxSizeDefinition.setEnabled(false);					
				}
			}			
		});
		
		// Item events fire on both selection and deselection of button 2, so switching back to
		// button 1 disables and clears the customer.
		btnGroupStockType.getRBButton(2).addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				JRadioButton source = (JRadioButton) event.getSource();					
				if (source.isSelected())
				{
					srfCustomer.setEnabled(true);
				}
				else
				{
					srfCustomer.setEnabled(false);
					srfCustomer.clearField();
					srfCustomer.requestFocus();
				}
			}			
		});

		// Show-level option 5 is only allowed with stock kind 1. When kind 1 is left while option
		// 5 is selected, the selection falls back to option 2 before option 5 is disabled, so a
		// disabled option never remains selected.
		btnGroupStockKind.getRBButton(1).addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				JRadioButton source = (JRadioButton) event.getSource();					
				if (source.isSelected())
				{
					btnGroupShowLevel.getRBButton(5).setEnabled(true);
				}
				else
				{
					if(btnGroupShowLevel.getRBButton(5).isSelected()) btnGroupShowLevel.getRBButton(2).setSelected(true);
					btnGroupShowLevel.getRBButton(5).setEnabled(false);					
				}
			}			
		});
		
		// Leaving the second price option disables and clears the price list, so a stale list is
		// never sent.
		btnGroupTakePrice.getRBButton(2).addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event)
			{
				JRadioButton source = (JRadioButton) event.getSource();					
				if (source.isSelected())
				{
					cmbGeneralPriceList.setEnabled(true);
				}
				else
				{
					cmbGeneralPriceList.setEnabled(false);
					cmbGeneralPriceList.clearField();
					cmbGeneralPriceList.requestFocus();
				}				
			}			
		});
		
	} 
	
	/**
	 * Validates the selections and starts the report. Each range that is not "all" needs both ends
	 * and from <= to by String.compareTo on the codes. This is a character comparison: from "B9"
	 * to "B10" is rejected because '9' > '1'. The first failure shows an error and returns false,
	 * which leaves the dialog's inputs unchanged. On success the report thread is started and true
	 * is returned at once; the report itself runs afterwards on the thread.
	 */
	public boolean actionOk()
	{	
		String minBusinessUnit = null;
		String maxBusinessUnit = null;
		String minStockRoom = null;
		String maxStockRoom = null;
		String minAreaCode = null;
		String maxAreaCode = null;
		String minProductGroup = null;
		String maxProductGroup = null;
		String minProduct = null;
		String maxProduct = null;
		String minSize = null;
		String maxSize = null;
		// Stays 0 unless the customer-related stock type is selected.
		long customer = 0;
		int stockGrade = btnGroupStockGrade.getSelectedValue();
		int stockKind = btnGroupStockKind.getSelectedValue();
		int priceType = btnGroupTakePrice.getSelectedValue();
		String generalPrice = null;
		int showLevel = btnGroupShowLevel.getSelectedValue();
		boolean preview = cbPreview.isSelected();
		boolean printSelections = cbPrintSelection.isSelected();
		
		// an "all" selection is passed on as the widest possible code range
		if (!cbAllBusinessUnits.isSelected())
		{
			if (cmbFromBusinessUnit.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnit = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			if (cmbToBusinessUnit.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnit = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();			
			if (minBusinessUnit.compareTo(maxBusinessUnit) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgCompare_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// Business units, stockrooms, area codes, products and sizes use twelve Z's as the
			// upper end, while product groups use six.
			minBusinessUnit = " ";
			maxBusinessUnit = "ZZZZZZZZZZZZ";
		}

		if (!cbAllStockRooms.isSelected())
		{
			if (cmbMinStockRoom.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinStockRoom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minStockRoom = ((StockRoom) cmbMinStockRoom.getSelectedItem()).getCode();
			if (cmbMaxStockRoom.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStockRoom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxStockRoom = ((StockRoom) cmbMaxStockRoom.getSelectedItem()).getCode();		
			if (minStockRoom.compareTo(maxStockRoom) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStockRoom1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minStockRoom = " ";
			maxStockRoom = "ZZZZZZZZZZZZ";
		}
		
		// A null box means the area row was never built, so the full area range is sent in that
		// case as well.
		if (cbAllAreaCodes != null)
		{
			if (!cbAllAreaCodes.isSelected())
			{
				if (cmbMinAreaCode.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgMinAreaCode"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				// Area combo items are read as plain String codes, unlike the other combos, which
				// hold objects with getCode.
				minAreaCode = (String) cmbMinAreaCode.getSelectedItem();
				if (cmbMaxAreaCode.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgMaxAreaCode"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				maxAreaCode = (String) cmbMaxAreaCode.getSelectedItem();		
				if (minAreaCode.compareTo(maxAreaCode) > 0)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgMinMaxAreaCodeCompare"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else
			{
				minAreaCode = " ";
				maxAreaCode = "ZZZZZZZZZZZZ";				
			}			
		}
		else
		{
			minAreaCode = " ";
			maxAreaCode = "ZZZZZZZZZZZZ";			
		}		
		
		if (!cbAllProductGroups.isSelected())
		{
			if (cmbMinProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup) cmbMinProductGroup.getSelectedItem()).getCode();
			if (cmbMaxProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup) cmbMaxProductGroup.getSelectedItem()).getCode();
			if (minProductGroup.compareTo(maxProductGroup) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
		}
		else
		{
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		
		if (!cbAllProducts.isSelected())
		{
			if (null == srfFromProduct.getPersistentObject())	
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinProd"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = ((Product) srfFromProduct.getPersistentObject()).getCode();

			if (null == srfToProduct.getPersistentObject())	
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProd"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = ((Product) srfToProduct.getPersistentObject()).getCode();
			if (minProduct.compareTo(maxProduct) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProd1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
		}
		else
		{
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		
		if (!cbAllSizeDefinitions.isSelected())
		{
			if (cmbMinSizeDefinition.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSize = ((SizeDefinition) cmbMinSizeDefinition.getSelectedItem()).getCode();
			if (cmbMaxSizeDefinition.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxSize = ((SizeDefinition) cmbMaxSizeDefinition.getSelectedItem()).getCode();
			if (minSize.compareTo(maxSize) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}					
		}
		else
		{
			minSize = " ";
			maxSize = "ZZZZZZZZZZZZ";
		}
		
		// Button 2 is the customer-related stock type; its listener enables srfCustomer, and here
		// a customer is required.
		if (btnGroupStockType.getRBButton(2).isSelected())
		{
			Customer cust = (Customer)srfCustomer.getPersistentObject();
			if (null == cust)
			{
				JOptionPane.showMessageDialog(this, res.getString("nullCust"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;								
			}
			customer = cust.getNumber();
		}
		
		// When the first price option is used, the price list is sent as ID -1 with an empty code
		// and description.
		long priceListID = -1;
		String priceListCode = "";
		String priceListDesc = "";
		if (btnGroupTakePrice.getRBButton(2).isSelected())
		{
			GeneralPriceList gpl = (GeneralPriceList)cmbGeneralPriceList.getSelectedItem();
			if (null == gpl)
			{
				JOptionPane.showMessageDialog(this, res.getString("nullGPL"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			generalPrice = gpl.getCode();
			
			priceListID = ((GeneralPriceList)cmbGeneralPriceList.getSelectedItem()).getID();
			priceListCode = ((GeneralPriceList)cmbGeneralPriceList.getSelectedItem()).getCode();
			priceListDesc = ((GeneralPriceList)cmbGeneralPriceList.getSelectedItem()).getDescription();
		}		
		
		try
		{
			// Every range string is non-null at this point, because each branch above either
			// assigns it or returns.
			new MyThread(minBusinessUnit, maxBusinessUnit, minStockRoom, maxStockRoom, minAreaCode, maxAreaCode, 
						 minProductGroup, maxProductGroup, minProduct, maxProduct, minSize, maxSize, customer,
						 stockGrade, stockKind, priceType, priceListID, priceListCode, priceListDesc,
						 generalPrice, showLevel, preview, printSelections).start();
			
			// True is returned as soon as the thread starts; errors in the report run are handled
			// inside the thread, not here.
			return true;
		}
		catch (Exception e) 
		{
			ExceptionHandler.handle(e);
			
			return false;
		}		
	} 

	/**
	 * Carries a copy of every selection into a daemon thread so that the report is built and
	 * printed off the calling thread. It does not refer back to the dialog's widgets.
	 */
	private static class MyThread extends Thread
	{
  		
		private String minBusinessUnit;
		private String maxBusinessUnit;
		private String minStockRoom;
		private String maxStockRoom;
		private String minAreaCode;
		private String maxAreaCode;		
		private String minProductGroup;
		private String maxProductGroup;
		private String minProduct;
		private String maxProduct;
		private String minSize;
		private String maxSize;
		private long customer; 
		private int stockGrade;
		private int stockKind;		
		private int priceType;
		private long priceListID;
		private String priceListCode;
		private String priceListDesc;
		private int showLevel;
		private boolean preview;
		private boolean printSelections;
		
		public MyThread(String minBusinessUnit, String maxBusinessUnit, String minStockRoom,  String maxStockRoom,
						String minAreaCode, String maxAreaCode, String minProductGroup, String maxProductGroup,
						String minProduct, String maxProduct, String minSize, String maxSize,
						long customer, int stockGrade, int stockKind, int priceType, long priceListID, String priceListCode, String priceListDesc,
						String generalPrice, int showLevel, boolean preview, boolean printSelections) throws RemoteException
		{
			// Daemon, so a running report does not keep the JVM alive on its own.
			setDaemon(true);
			this.minBusinessUnit = minBusinessUnit;
			this.maxBusinessUnit = maxBusinessUnit;
			this.minStockRoom = minStockRoom;
			this.maxStockRoom = maxStockRoom;
			this.minAreaCode = minAreaCode;
			this.maxAreaCode = maxAreaCode;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.customer = customer;
			this.stockGrade = stockGrade;
			this.stockKind = stockKind;
			this.priceType = priceType;
			this.priceListID = priceListID;
			this.priceListCode = priceListCode;
			this.priceListDesc = priceListDesc;
			this.showLevel = showLevel;
			this.preview = preview;
			this.printSelections = printSelections;
		}
		
		/**
		 * Sets each report parameter as a string, looks up the user group, plant, area setting and
		 * language on the server, stores the price settings to obtain a run ID, and finally prints
		 * or previews. Any exception ends the run after being printed and reported.
		 */
		public void run()
		{
			try
			{
				ReportEngineNew ren = new ReportEngineNew("InternalValueStock.rpt");
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBusinessUnit);
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBusinessUnit);
				// The user group ID comes from the profile of the user logged on to the
				// application server.
				ren.setParameter("{?PARAM_USERGROUP_ID}", String.valueOf(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID()));
				ren.setParameter("{?PARAM_MIN_STOCKROOMCODE}", String.valueOf(minStockRoom));
				ren.setParameter("{?PARAM_MAX_STOCKROOMCODE}", String.valueOf(maxStockRoom));
				ren.setParameter("{?PARAM_MIN_AREA_CODE}", String.valueOf(minAreaCode));
				ren.setParameter("{?PARAM_MAX_AREA_CODE}", String.valueOf(maxAreaCode));					
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));
				ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));
				// 0 is sent when no customer was chosen.
				ren.setParameter("{?PARAM_RELATEDCUSTOMERNUMBER}", String.valueOf(customer));
				ren.setParameter("{?PARAM_SELECTGRADE}", String.valueOf(stockGrade));
				ren.setParameter("{?PARAM_SELECTTYPE}", String.valueOf(stockKind));
				ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
				// Booleans are sent as "true" or "false" through String.valueOf.
				ren.setParameter("{?PARAM_PRINTSELECTION}", String.valueOf(printSelections));					
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				
				// The area setting is read again here; a failure counts as 0, so PARAM_AREACODE
				// becomes "false".
				int ssUseStockRoomLocationArea = -1;
				try
				{
					ssUseStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
				}
				catch(Exception e)
				{
					ssUseStockRoomLocationArea = 0;
				}
				ren.setParameter("{?PARAM_AREACODE}", ssUseStockRoomLocationArea == 1 ? "true" : "false");
				
				Language language = null;
				// Uses the user's current language if it translates descriptions; otherwise it
				// uses the plant's language, reloaded by ID through the customer manager before
				// its code is read.
				if(ABSSettings.getCurrentLanguage().isTranslateDescription())
				{
					language = ABSSettings.getCurrentLanguage();
				}
				else
				{
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
					language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				}
				ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
				
				// price settings are passed through stored report params
				ReportParam rp = new ReportParam();
				// The number and string slots hold, in order, the price option (1 or 2), the price
				// list ID (-1 when none), and the list code and description (empty when none).
				rp.setNumber1Value(priceType);
				rp.setNumber2Value(priceListID);
				rp.setStringValue1(priceListCode);
				rp.setStringValue2(priceListDesc);

				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				// If storing the params fails, the error is reported and the report is not run.
				long reportRunID = -1;
				try
				{
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
					return;
				}
				// The run ID returned by the server links the report to the stored price settings.
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));							
				
				// preview true opens a preview; otherwise the report goes straight to the printer.
				if(!preview) PrintingEngineManager.getInstance().print(ren);
				else PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch (Exception e) 
	 		{
				e.printStackTrace();
	 			ExceptionHandler.handle(e);
	 		} 
		}
	}
}
