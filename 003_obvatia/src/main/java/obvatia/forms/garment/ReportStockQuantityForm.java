/*
 * Collects the filter ranges and display options for the stock quantity report in a dialog, then
 * prints or previews the report on a background thread. initializeMainPanel builds the components,
 * wires their listeners, lays them out on a grid and ends with fillDefaults. The checkboxes and
 * the stock-type group turn the paired from/to fields on or off, and checkProductSelection decides
 * when sizes may be narrowed. actionOk checks the user's choices, turns each "all" checkbox into a
 * wide code range, and hands the values to MyThread. MyThread sets them as report parameters and
 * sends the report to print or preview.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Each from/to pair is guarded by an "all" checkbox: ticked means the pair is disabled and
 * cleared, and actionOk sends a full-range sentinel instead of codes.
 */
public class ReportStockQuantityForm extends ABSReportFormSelectionDialog
{
	/**
	 * Assigned only in initializeMainPanel, yet the constructor and actionOk read it, so that
	 * method must have run before either uses it.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblProductSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblFromStockroom;
	private StockRoomComboBox cmbFromStockroom;
	private JLabel lblToStockroom;
	private StockRoomComboBox cmbToStockroom;
	private JABSCheckBox cbAllStockrooms;
	
	private JLabel lblStockType;
	private ABSRBBtnGroup btnGroupLaundryCustomerOwned;
	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	
	private JLabel lblFromSize;
	private JLabel lblToSize;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	private JABSCheckBox cbAllSizes;
	
	private JLabel lblFromGrade;
	private JLabel lblToGrade;
	private QualityGradeComboBox cmbFromGrade;
	private QualityGradeComboBox cmbToGrade;
	private JABSCheckBox cbAllGrades;

	private JLabel lblShowProducts;
	private ABSRBBtnGroup btnGroupShowProducts;
	
	private JLabel lblShowUnique; 
	private ABSRBBtnGroup btnGroupUnique;
	
	private JLabel lblShowLevels;
	private ABSRBBtnGroup btnGroupShowLevels;
	
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Used both as the key for the saved print configuration in fillDefaults and as the report
	 * opened by MyThread.
	 */
	private final static String reportName = "StockQuantity.rpt";

	/**
	 * Set from the server setting in initializeMainPanel; it only changes which show-products
	 * options are laid out.
	 */
	private boolean useDefect;
	
	/**
	 * Declares Exception so that failures during dialog setup reach the caller.
	 */
	public ReportStockQuantityForm(Frame f) throws Exception{
		super(f);
		// Uses res, so this depends on initializeMainPanel having assigned it during super(f).
		setTitle(res.getString("titleStock_Quantity"));
	}

	/**
	 * Values 1 to 3 become the stockType in actionOk. Values 2 and 3 require a customer there, and
	 * MyRBChangeListener enables or disables the customer field to match.
	 */
	private class LaundryCustomerOwnedRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockQuantityForm_Res");
		
		LaundryCustomerOwnedRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 1;	optionText[0] = res.getString("Laundry_Owned");
			optionValues[1] = 2;	optionText[1] = res.getString("Customer_Owned");
			optionValues[2] = 3;	optionText[2] = res.getString("Customer_Related");
		}
	}
	
	/**
	 * The selected value 1 to 7 is passed unchanged as PARAM_PRODUCTSTATUS. Buttons 5 and 7 are
	 * only placed on the panel when useDefect is true.
	 */
	private class ShowProductsRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockQuantityForm_Res");
		
		ShowProductsRBBtnGroup()
		{
			optionValues = new int[7];
			optionText = new String[7];

			optionValues[0] = 1;	optionText[0] = res.getString("Show_products");
			optionValues[1] = 2;	optionText[1] = res.getString("Show_products1");
			optionValues[2] = 3;	optionText[2] = res.getString("Show_products_of");
			optionValues[3] = 4;	optionText[3] = res.getString("Show_products_of1");
			optionValues[4] = 5;	optionText[4] = res.getString("Show_products_of2");
			optionValues[5] = 6;	optionText[5] = res.getString("Show_all_products");
			optionValues[6] = 7;	optionText[6] = res.getString("Show_products_exc");
		}
	}
	
	/**
	 * The selected value goes out as PARAM_PRODUCTLEVEL.
	 */
	private class ShowLevelsRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockQuantityForm_Res");
		
		ShowLevelsRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
						
			optionValues[0] = 1;	optionText[0] = res.getString("Show_product_level");
			optionValues[1] = 2;	optionText[1] = res.getString("Show_products_size");
			optionValues[2] = 3;	optionText[2] = res.getString("Show_product_size");
		}
	}
	
	/**
	 * The selected value goes out as PARAM_UNIQUE; fillDefaults picks 3.
	 */
	private class UniqueRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockQuantityForm_Res");
		
		UniqueRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
						
			optionValues[0] = 1;	optionText[0] = res.getString("rbUnique");
			optionValues[1] = 2;	optionText[1] = res.getString("rbNon_Unique");
			optionValues[2] = 3;	optionText[2] = res.getString("rbBoth");
		}
	}
	
	/**
	 * Resets every control to its starting state. It needs all components to exist, so
	 * initializeMainPanel calls it last.
	 */
	private void fillDefaults()
	{
		cmbFromStockroom.refreshCurrentBU();
		cmbToStockroom.refreshCurrentBU();
		
		cbAllStockrooms.setSelected(true);
		setStockroomSelectionEnabled(false);
		btnGroupLaundryCustomerOwned.setSelectedValue(1);
		// Option 6 is placed on the panel in both useDefect layouts, so the default is always a
		// visible button.
		btnGroupShowProducts.setSelectedValue(6);
		btnGroupUnique.setSelectedValue(3);
		btnGroupShowLevels.setSelectedValue(3);
		
		// Disabling product selection also ticks and locks cbAllSizes, which is why sizes get no
		// default of their own here.
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		cbAllGrades.setSelected(true);
		setGradeSelectionEnabled(false);
		
		cbSelections.setSelected(false);
		// Preview defaults to on when no print configuration is stored for this report on this
		// workstation.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportStockQuantity", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);		
	}
	
	/**
	 * Reacts to any property change on the stock-type group by rereading its selected value.
	 */
	private class MyRBChangeListener implements PropertyChangeListener 
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getSource() == btnGroupLaundryCustomerOwned)
			{
				switch (btnGroupLaundryCustomerOwned.getSelectedValue())
				{
					// Laundry-owned stock needs no customer, so the field stops being required, is
					// emptied and is locked.
					case 1: // Laundry Owned
						srfCustomer.setNotNull(false);
						srfCustomer.clearField();
						srfCustomer.setPersistentObject(null);
						srfCustomer.setEnabled(false);
						break;
					// Cases 2 and 3 do the same thing: empty the field and make the customer
					// required. actionOk then refuses to run until a customer is chosen.
					case 2: // Customer Owned
						srfCustomer.clearField();
						srfCustomer.setNotNull(true);
						srfCustomer.setPersistentObject(null);
						srfCustomer.setEnabled(true);
						break;
					case 3: // Customer Related
						srfCustomer.clearField();
						srfCustomer.setNotNull(true);
						srfCustomer.setPersistentObject(null);
						srfCustomer.setEnabled(true);
						break;
				}
			}
		}
	}
	
	/**
	 * Enabling preselects the widest range, first entry to last. Disabling clears both boxes, so a
	 * stale selection is never read, because actionOk skips them while cbAllStockrooms is ticked.
	 */
	private void setStockroomSelectionEnabled(boolean b)
	{
		cmbFromStockroom.setEnabled(b);
		cmbToStockroom.setEnabled(b);
		
		if (!b)
		{
			cmbFromStockroom.clearField();
			cmbToStockroom.clearField();
		}
		
		if (b)
		{
			cmbFromStockroom.setSelectedIndex(0);
			// The last index is size minus one. With four stockrooms in the model, the to-box
			// selects index 3.
			cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
		}
	}
	
	/**
	 * Follows the same pattern as the stockroom pair. Enabling selects the first and last grade,
	 * so the priority check in actionOk starts with the full list's range.
	 */
	private void setGradeSelectionEnabled(boolean b)
	{
		cmbFromGrade.setEnabled(b);
		cmbToGrade.setEnabled(b);
		
		if (!b)
		{
			cmbFromGrade.clearField();
			cmbToGrade.clearField();
		}
		
		if (b)
		{
			cmbFromGrade.setSelectedIndex(0);
			cmbToGrade.setSelectedIndex(cmbToGrade.getModel().getSize() - 1);
		}
	}
	
	/**
	 * Follows the same enable and clear pattern, except that the size lists must first be loaded
	 * for a chosen product.
	 */
	private void setSizeSelectionEnabled(boolean b)
	{
		cmbFromSize.setEnabled(b);
		cmbToSize.setEnabled(b);
		
		if (!b)
		{
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}
		
		if (b)
		{
			// If either product is missing, the combos stay enabled but unloaded, and actionOk
			// then reports the missing minimum size.
			if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) return;
			
			// Both lists are refreshed with the from-product's ID. In the shown flow, cbAllSizes
			// is only enabled when both products are the same, so a single product's sizes serve
			// both ends.
			cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbFromSize.setSelectedIndex(0);
			
			cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
		}
	}
	
	/**
	 * Both product fields are emptied whether enabling or disabling, so switching the checkbox
	 * always forces a fresh product choice.
	 */
	private void setProductSelectionEnabled(boolean b)
	{
		srfFromProduct.setEnabled(b);
		srfToProduct.setEnabled(b);
		
		srfFromProduct.setPersistentObject(null);
		srfToProduct.setPersistentObject(null);
		
		if (!b)
		{
			// Without a product range, sizes cannot be narrowed, so the all-sizes box is forced on
			// and locked.
			cbAllSizes.setSelected(true);
			cbAllSizes.setEnabled(false);
			setSizeSelectionEnabled(false);
		}
		else
		{
			// Both products were just emptied, so the size state stays as it is until the user
			// picks products and the search fields' listeners call this again.
			checkProductSelection();		
		}
	}
	
	/**
	 * Creates and configures every control, reads the defect setting, places everything on a grid
	 * of up to nine columns, and finishes with fillDefaults.
	 */
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ReportStockQuantityForm_Res");

		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		lblFromStockroom = new JLabel();
		lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));

		cmbFromStockroom = StockRoomComboBox.createComboBox();
		cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToStockroom = new JLabel();
		lblToStockroom.setText(res.getString("lblToStockroom_Text"));

		cmbToStockroom = StockRoomComboBox.createComboBox();
		cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromStockroom, cmbToStockroom);
		
		cbAllStockrooms = new JABSCheckBox();
		cbAllStockrooms.setText(res.getString("cbAllStockrooms_Text"));
		// Ticking the box disables the pair and unticking enables it, hence the negation.
		cbAllStockrooms.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
			}
		});
		
		lblStockType = new JLabel();
		lblStockType.setText(res.getString("lblStockType_Text"));
		
		btnGroupLaundryCustomerOwned = new LaundryCustomerOwnedRBBtnGroup().createABSRBBtnGroup();
		btnGroupLaundryCustomerOwned.addPropertyChangeListener(new MyRBChangeListener());
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		
		srfCustomer = new JABSCustomerSearchField();
		// Required by default; MyRBChangeListener switches this off again for laundry-owned stock.
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForCustomerRelated(1);
		
		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection_Text"));
		
		// One criteria object is shared by both product search fields, so they offer the same
		// candidates.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("recordPassiveStock", 1, "Y", 9);
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));

		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setAdditionalSelectionCriteria(sc);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change to either product end recomputes whether sizes may be narrowed.
		srfFromProduct.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				checkProductSelection();
			}
		});
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblToStockroom_Text"));

		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setAdditionalSelectionCriteria(sc);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				checkProductSelection();
			}
		});
		
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAllStockrooms_Text"));
		cbAllProducts.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Ticking the box disables the product range, which cascades to the size controls.
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		
		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));

		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);

		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblToStockroom_Text"));

		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
		
		linkFromToField(cmbFromSize, cmbToSize);
		
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("cbAllStockrooms_Text"));
		cbAllSizes.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only reachable while cbAllSizes is enabled, which checkProductSelection allows
				// only for a single product.
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});
		
		lblFromGrade = new JLabel();
		lblFromGrade.setText(res.getString("lblFromGrade_Text"));

		cmbFromGrade = QualityGradeComboBox.createComboBox();
		cmbFromGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromGrade.setNotNull(true);

		lblToGrade = new JLabel();
		lblToGrade.setText(res.getString("lblToStockroom_Text"));

		cmbToGrade = QualityGradeComboBox.createComboBox();
		cmbToGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToGrade.setNotNull(true);
		
		linkFromToField(cmbFromGrade, cmbToGrade);
		
		cbAllGrades = new JABSCheckBox();
		cbAllGrades.setText(res.getString("cbAllStockrooms_Text"));
		cbAllGrades.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setGradeSelectionEnabled(!cbAllGrades.isSelected());
			}
		});
		
		lblShowProducts = new JLabel();
		lblShowProducts.setText(res.getString("lblShowProducts_Text"));
		btnGroupShowProducts = new ShowProductsRBBtnGroup().createABSRBBtnGroup();

		lblShowUnique = new JLabel();
		lblShowUnique.setText(res.getString("lblUnique"));
		btnGroupUnique = new UniqueRBBtnGroup().createABSRBBtnGroup();
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
				
		lblShowLevels = new JLabel();
		lblShowLevels.setText(res.getString("lblShowLevels_Text"));
		btnGroupShowLevels = new ShowLevelsRBBtnGroup().createABSRBBtnGroup();
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		// If reading the setting fails, the error is handled and the layout without the defect
		// options is used.
		useDefect = false;
		try
		{
			useDefect = ProxyAppServer.getInstance().getBooleanSettingValue("USEGRADECATEGORYDEFECT");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		// Row counter for the grid. A component placed with line++ ends the current row, so the
		// next component starts a new one.
		int line = 1;
		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblMainSelection, line++, 1, 9, 1, 2);

		mainPanel.addComponent(lblFromStockroom, line, 1);
		mainPanel.addComponent(cmbFromStockroom, line, 2, 3, 1);
		mainPanel.addComponent(lblToStockroom, line, 5);
		mainPanel.addComponent(cmbToStockroom, line, 6, 3, 1);
		mainPanel.addComponent(cbAllStockrooms, line++, 9, 1, 1);
		
		mainPanel.addComponent(lblStockType, line, 1);
		// The customer label and field share a row with the second stock-type button, next to the
		// options that need a customer.
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(1), line++, 2, 3, 1);
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(2), line, 2, 3, 1);
		mainPanel.addComponent(lblCustomer, line, 4);
		mainPanel.addComponent(srfCustomer, line++, 6, 3, 1);
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(3), line++, 2, 3, 1);
		
		mainPanel.addFilledComponent(lblProductSelection, line++, 1, 9, 1, 2);
		
		mainPanel.addComponent(lblFromProduct, line, 1);
		mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, line, 5);
		mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, line++, 9, 1, 1);
		
		mainPanel.addComponent(lblFromSize, line, 1);
		mainPanel.addComponent(cmbFromSize, line, 2, 3, 1);
		mainPanel.addComponent(lblToSize, line, 5);
		mainPanel.addComponent(cmbToSize, line, 6, 3, 1);
		mainPanel.addComponent(cbAllSizes, line++, 9, 1, 1);
		
		mainPanel.addComponent(lblFromGrade, line, 1);
		mainPanel.addComponent(cmbFromGrade, line, 2, 3, 1);
		mainPanel.addComponent(lblToGrade, line, 5);
		mainPanel.addComponent(cmbToGrade, line, 6, 3, 1);
		mainPanel.addComponent(cbAllGrades, line++, 9, 1, 1);
		
		// Two columns of show-products buttons. Without useDefect the rows read 1|4, 2|6, 3. With
		// it they read 1|4, 2|5, 3|6 and then 7 alone in the right column.
		mainPanel.addComponent(lblShowProducts, line, 1);
		mainPanel.addComponent(btnGroupShowProducts.getRBButton(1), line, 2, 3, 1);
		mainPanel.addComponent(btnGroupShowProducts.getRBButton(4), line++, 6, 3, 1);
		mainPanel.addComponent(btnGroupShowProducts.getRBButton(2), line, 2, 3, 1);
		// The three useDefect checks must stay in step: each decides whether a button ends its row
		// with line++, and an error there would shift every later row.
		if(useDefect){
			mainPanel.addComponent(btnGroupShowProducts.getRBButton(5), line++, 6, 3, 1);
		} else{
			mainPanel.addComponent(btnGroupShowProducts.getRBButton(6), line++, 6, 3, 1);
		}
		if(useDefect){
			mainPanel.addComponent(btnGroupShowProducts.getRBButton(3), line, 2, 3, 1);
			mainPanel.addComponent(btnGroupShowProducts.getRBButton(6), line++, 6, 3, 1);
		} else{
			mainPanel.addComponent(btnGroupShowProducts.getRBButton(3), line++, 2, 3, 1);
		}
		if(useDefect){
			mainPanel.addComponent(btnGroupShowProducts.getRBButton(7), line++, 6, 3, 1);
		}
		// The three uniqueness buttons share one row, each one column wide.
		mainPanel.addComponent(lblShowUnique, line, 1);
		mainPanel.addComponent(btnGroupUnique.getRBButton(1), line, 2, 1, 1);
		mainPanel.addComponent(btnGroupUnique.getRBButton(2), line, 3, 1, 1);
		mainPanel.addComponent(btnGroupUnique.getRBButton(3), line++, 4, 1, 1);
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
		
		mainPanel.addComponent(lblShowLevels, line, 1);
		mainPanel.addComponent(btnGroupShowLevels.getRBButton(1), line, 2, 3, 1);
		mainPanel.addComponent(cbSelections, line++, 6, 2, 1);
		mainPanel.addComponent(btnGroupShowLevels.getRBButton(2), line, 2, 3, 1);
		mainPanel.addComponent(cbPreview, line++, 6, 2, 1);
		mainPanel.addComponent(btnGroupShowLevels.getRBButton(3), line++, 2, 3, 1);
		
		// Must come after every component exists, because the defaults enable, disable and clear
		// most of them.
		fillDefaults();
	}
	
	/**
	 * Checks each enabled range in order and returns false right after the first error dialog.
	 * Returns true as soon as the report thread starts, so true does not mean the report printed.
	 */
	public boolean actionOk()
	{
		String minStockroom, maxStockroom;
		if (!cbAllStockrooms.isSelected())
		{
			if (cmbFromStockroom.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Stockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minStockroom = ((StockRoom) cmbFromStockroom.getSelectedItem()).getCode();

			if (cmbToStockroom.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Stockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxStockroom = ((StockRoom) cmbToStockroom.getSelectedItem()).getCode();
		}
		else
		{
			// When all stockrooms are chosen, a blank lower bound and a run of Z's as the upper
			// bound are sent as the range, in place of real codes.
			minStockroom = " ";
			maxStockroom = "ZZZZZZZZZZZZ";
		}

		int stockType = btnGroupLaundryCustomerOwned.getSelectedValue();

		// Stays -1 for laundry-owned stock (value 1), which is passed on as the customer
		// parameter.
		long customerNo = -1;
		if (stockType == 2 || stockType == 3)
		{
			if (srfCustomer.getSelectedCustomer() == null) 
			{
				JOptionPane.showMessageDialog(this, res.getString("msgCustomer_should_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			customerNo = srfCustomer.getSelectedCustomer().getNumber();
		}

		String minProduct, maxProduct;
		String minSize, maxSize;
		// Sizes are read only when products are restricted. With all products, every range below
		// gets the same blank-to-Z sentinel pair.
		if (!cbAllProducts.isSelected())
		{
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();

			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();

			// When cbAllSizes is ticked, the size combos may be unloaded, so they are not read.
			if (!cbAllSizes.isSelected())
			{
				if (cmbFromSize.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Size_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
				
				if (cmbToSize.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Size_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();
			}
			else
			{
				minSize = " ";
				maxSize = "ZZZZZZZZZZZZ";
			}
		}
		else
		{
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
			minSize = " ";
			maxSize = "ZZZZZZZZZZZZ";
		}

		String minGrade, maxGrade;
		// The defaults 1 and 99 span the full range when all grades are chosen, so the later check
		// always passes in that case.
		int minPriority = 1;
		int maxPriority = 99;
		if (!cbAllGrades.isSelected())
		{
			if (cmbFromGrade.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Grade_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minGrade = ((QualityGrade) cmbFromGrade.getSelectedItem()).getCode();
			minPriority = ((QualityGrade) cmbFromGrade.getSelectedItem()).getPriority();
			
			if (cmbToGrade.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Grade_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxGrade = ((QualityGrade) cmbToGrade.getSelectedItem()).getCode();
			maxPriority = ((QualityGrade) cmbToGrade.getSelectedItem()).getPriority();
		}
		else
		{
			// The grade upper sentinel here is a single Z, unlike the longer one used for
			// stockrooms, products and sizes.
			minGrade = " ";
			maxGrade = "Z";
		}
		
		// Compares the chosen grades' priorities, not their codes. For example, a from-grade with
		// priority 5 and a to-grade with priority 3 fails here and stops the report.
		if (minPriority > maxPriority)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Priority"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		int showProducts = btnGroupShowProducts.getSelectedValue();
		int showUnique = btnGroupUnique.getSelectedValue();
		int showLevels = btnGroupShowLevels.getSelectedValue();

		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
		// Uses the user's language when descriptions are translated; otherwise it uses the
		// language of the current business unit's plant.
		Language language = null;
		if(ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
		language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		// Reloads the language by its ID from the customer manager. On failure the exception is
		// dropped and the language already in memory is used.
		try {
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
		} catch(Exception e) {
			
		}
		
		String languageCode = language.getCode();
				
		try
		{
			// All values are captured here and passed in, so the thread does not read the dialog's
			// components.
			MyThread h = new MyThread(minStockroom, maxStockroom, stockType, customerNo, minProduct, maxProduct, minSize, maxSize, minGrade, maxGrade, minPriority, maxPriority, showProducts, showUnique, showLevels, selections, preview, languageCode);
			h.start();
		}
		catch (Exception e)
		{
			// Only a failure to create or start the thread lands here. Errors inside the report
			// run are handled within MyThread.run.
			ExceptionHandler.handle(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Acts only when both products are chosen. The all-sizes box is always ticked and the size
	 * combos cleared. It is unlocked only when both ends are the same product, since the size
	 * lists come from one product.
	 */
	public void checkProductSelection()
	{
		if (srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null)
		{
			if (srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
			{
				cbAllSizes.setSelected(true);
				cbAllSizes.setEnabled(true);
				setSizeSelectionEnabled(false);
			}
			else
			{
				cbAllSizes.setSelected(true);
				cbAllSizes.setEnabled(false);
				setSizeSelectionEnabled(false);
			}
		}
	}
	
    /**
     * Carries the validated selection from actionOk and runs the report off the calling thread.
     */
    private class MyThread extends Thread
    {
    	String minStockroom;
    	String maxStockroom;
    	int stockType;
    	long customerNo; 
    	String minProduct;
    	String maxProduct;
    	String minSize;
    	String maxSize;
    	String minGrade;
    	String maxGrade;
    	int minPriority;
    	int maxPriority;
    	int showProducts;
    	int showUnique;
    	int showLevels;
    	boolean selections; 
    	boolean preview;
    	String languageCode;
    		
    	MyThread(String minStockroom, String maxStockroom, int stockType, long customerNo, String minProduct, String maxProduct,
    			 String minSize, String maxSize, String minGrade, String maxGrade, int minPriority, int maxPriority,
    			 int showProducts, int showUnique, int showLevels, boolean selections, boolean preview, String languageCode) throws RemoteException
    	{
    		// A daemon thread does not keep the JVM alive if the application exits during a long
    		// print.
    		setDaemon(true);
    		
    		this.minStockroom = minStockroom;
    		this.maxStockroom = maxStockroom;
    		this.stockType = stockType;
    		this.customerNo = customerNo; 
    		this.minProduct = minProduct;
    		this.maxProduct = maxProduct;
    		this.minSize = minSize;
    		this.maxSize = maxSize;
    		this.minGrade = minGrade;
    		this.maxGrade = maxGrade;
    		this.minPriority = minPriority;
    		this.maxPriority = maxPriority;
    		this.showProducts = showProducts;
    		this.showUnique = showUnique;
    		this.showLevels = showLevels;
    		this.selections = selections;
    		this.preview = preview;
    		this.languageCode = languageCode;
    	}
    	
    	/**
    	 * Sets each captured value as a string parameter and then prints or previews the report.
    	 * Any exception goes to ExceptionHandler, and nothing is reported back to the dialog.
    	 */
    	public void run()
    	{
				try
				{
					ReportEngineNew ren = new ReportEngineNew(reportName);
	
					ren.setParameter("{?PARAM_MIN_STOCKROOM}",String.valueOf(minStockroom));
					ren.setParameter("{?PARAM_MAX_STOCKROOM}",String.valueOf(maxStockroom));
					ren.setParameter("{?PARAM_STOCKTYPE}",String.valueOf(stockType));
					// A value of -1 is sent when no customer applies.
					ren.setParameter("{?PARAM_CUSTOMER}",String.valueOf(customerNo));
					ren.setParameter("{?PARAM_MIN_PRODUCT}",String.valueOf(minProduct));
					ren.setParameter("{?PARAM_MAX_PRODUCT}",String.valueOf(maxProduct));
					ren.setParameter("{?PARAM_MIN_SIZE}",String.valueOf(minSize));
					ren.setParameter("{?PARAM_MAX_SIZE}",String.valueOf(maxSize));
					ren.setParameter("{?PARAM_MIN_GRADE}",String.valueOf(minGrade));
					ren.setParameter("{?PARAM_MAX_GRADE}",String.valueOf(maxGrade));
					ren.setParameter("{?PARAM_MIN_PRIORITY}",String.valueOf(minPriority));
					ren.setParameter("{?PARAM_MAX_PRIORITY}",String.valueOf(maxPriority));
					ren.setParameter("{?PARAM_PRODUCTSTATUS}",String.valueOf(showProducts));
					ren.setParameter("{?PARAM_UNIQUE}",String.valueOf(showUnique));
					ren.setParameter("{?PARAM_PRODUCTLEVEL}",String.valueOf(showLevels));
					// Booleans become the text "true" or "false".
					ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
					ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
					// Plant name and business unit ID are read at run time from the current
					// settings, not captured in actionOk.
					ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
					boolean storeNonUnique = false;
					try {
						// Read on each run. If reading it fails, the error is handled and "false"
						// is sent.
						storeNonUnique = ProxyAppServer.getInstance().getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
					}
					catch (Exception e) {
						ExceptionHandler.handle(e);
					}
					ren.setParameter("{?PARAM_STORENONUNIQUEPERLOCATION}", String.valueOf(storeNonUnique));
					ren.setParameter("{?PARAM_BUSINESSUNITID}",String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
					// The preview flag, whose default fillDefaults takes from the stored print
					// configuration, chooses between printing directly and opening a preview.
					if (!preview) PrintingEngineManager.getInstance().print(ren); 
					else PrintingEngineManager.getInstance().printPreview(ren);
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
				}
    	}	
    }
    
}
