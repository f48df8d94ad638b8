package obvatia.forms.scan;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener {
	private transient ABSResourceBundle res;
	
	JTextField txtCustomerOwned;			
	ABSRBBtnGroup btnReturnToStock;
	
	JABSCheckBox cbRelatedToCustomer;
	QualityGradeComboBox cmbStockGrade;
	JLabel lblStockGrade;
	
	JABSRedisplayField txtRow;
	JABSRedisplayField txtLocation;
	JABSRedisplayField txtArea;
	RowLocationButton btnRowLocation;	
	
	UniqueItem uniqueitem;
	boolean pantsNU;
	
	RowLocationFieldsDTO currentRowLocationFieldsDTO;
	
	JABSCustomerSearchField srfCustomer;
	ABSRBBtnGroup btnReturnToStockNU;
	JABSCheckBox cbRelatedToCustomerNU;
	QualityGradeComboBox cmbStockGradeNU;
	SizeDefinitionComboBox cmbSizeNU;
	JABSComboBox cmbLengthNU;
	JLabel lblStockGradeNU;
	RowLocationButton btnRowLocationNU;
	WearerInventory wearerInventory;
   
    private ArrayList<StockRoomLocation> stockRoomLocations;
    private QualityGrade previousQualityGrade = null;
    private SizeDefinition previousSizeDefinitionNU = null;
    private QualityGrade previousQualityGradeNU = null;
	JABSRedisplayField txtQtyOrderedNU;
	long stockAvailableNU;
	private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();
	
	/**
	 * Compares the cached lookup key with the requested one, so the default locations found last
	 * time can be reused without another lookup. qtyRequired is not compared. A null related
	 * customer on either side counts as a match. Any exception, such as a null product, size or
	 * grade, is logged and answered with false, so the caller only loses the cache.
	 */
	protected boolean isSameRowLocationFieldsDTO(Product product, SizeDefinition sizeDefinition, Customer customerRelated, boolean customerOwned, QualityGrade qualityGrade, int qtyRequired) {
		try {
			if (currentRowLocationFieldsDTO == null)
				return false;
			else
				 return (currentRowLocationFieldsDTO.getProduct().getID() == product.getID() &&
                         currentRowLocationFieldsDTO.getSizeDefinition().getID() == sizeDefinition.getID() &&
                         (currentRowLocationFieldsDTO.getCustomerRelated() == null || customerRelated == null ||
                          currentRowLocationFieldsDTO.getCustomerRelated().getID() ==
                          customerRelated.getID())
                          && currentRowLocationFieldsDTO.isCustomerOwned() == customerOwned &&
                         currentRowLocationFieldsDTO.getQualityGrade().getID() ==
                         qualityGrade.getID());
									 
		}catch(Exception e) {
			ExceptionHandler.addToLog("Error on isSameRowLocationFieldsDTO:"+e.getMessage());
		}
		return false;
	}
		
	/**
	 * forUnique picks the screen: true for the scanned unique item, false for the non-unique
	 * wearer inventory. Both branches act only when option value 1 is selected in their
	 * return-to-stock group.
	 */
	protected void reselectDefaultLocation(boolean forUnique) {
		if (forUnique) {
			Customer custRelated = null;
			if (uniqueitem != null && cbRelatedToCustomer.isSelected())
				custRelated = uniqueitem.getRelatedCustomer();
			if (btnReturnToStock.getSelectedValue() == 1 && uniqueitem != null) {
				previousQualityGrade = (QualityGrade)cmbStockGrade.getSelectedItem();
				// Customer ownership is taken from whether txtCustomerOwned is visible, so the
				// visibility of that field is part of the cache key.
				if (isSameRowLocationFieldsDTO(uniqueitem.getProduct(), uniqueitem.getSizeDefinition(), custRelated, txtCustomerOwned.isVisible(), previousQualityGrade, 1)){
					stockRoomLocations = currentRowLocationFieldsDTO.getStockRoomLocationList();
				}else{
					btnRowLocation.setFields(uniqueitem.getProduct(), uniqueitem.getSizeDefinition(), custRelated, 
								txtCustomerOwned.isVisible(), previousQualityGrade, 1);
					stockRoomLocations = btnRowLocation.getDefaultLocations(); 
					// The key is stored together with the list it produced, so the next call with
					// the same key skips getDefaultLocations.
					currentRowLocationFieldsDTO = new RowLocationFieldsDTO(uniqueitem.getProduct(), uniqueitem.getSizeDefinition(), custRelated, 
						txtCustomerOwned.isVisible(), previousQualityGrade, 1);
					currentRowLocationFieldsDTO.setStockRoomLocationList(stockRoomLocations);
				}
				// Status 25, or status 10 with pick confirmation without scan, shows the item's fixed location
				if (uniqueitem.getUniqueItemFixedInfo() != null &&
					uniqueitem.getStatus() != null &&
					("25".equals(uniqueitem.getStatus().getCode()) ||
					("10".equals(uniqueitem.getStatus().getCode()) && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1))) {
                    StockRoomLocation srl = uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation();
                    if (srl != null) {
						// The area code is filled in only when the area setting is 1. Otherwise
						// txtArea keeps whatever text it already had.
						if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1)
								txtArea.setText(srl.getAreaCode());
                        txtRow.setText(srl.getRowCode());
                        txtLocation.setText(srl.getLocationCode());
                    }
				}else
					displayRowLocationInfo(stockRoomLocations, true);
			} else 
				return;
		}else {
			// Without a button or a wearer inventory nothing can be looked up. This branch never
			// uses the cache and asks for the defaults on every call.
			if (btnRowLocationNU == null || wearerInventory == null || btnReturnToStockNU.getSelectedValue() != 1) 
				return;
			Customer custRelated = null;
			if (cbRelatedToCustomerNU.isSelected())
				custRelated = srfCustomer.getSelectedCustomer();
			// For pants the length combo carries the size definition used for the lookup, in place
			// of the size combo.
			if (pantsNU)
				previousSizeDefinitionNU = (SizeDefinition)cmbLengthNU.getSelectedItem();
			else 
				previousSizeDefinitionNU = (SizeDefinition)cmbSizeNU.getSelectedItem(); 
			previousQualityGradeNU = (QualityGrade)cmbStockGradeNU.getSelectedItem();
			// The non-unique lookup always passes false for customer-owned and a quantity of 1.
			btnRowLocationNU.setFields(wearerInventory.getProduct(), previousSizeDefinitionNU, custRelated, false, previousQualityGradeNU, 1); 
			stockRoomLocations = btnRowLocationNU.getDefaultLocations();
			displayRowLocationInfo(stockRoomLocations, false);
		}
	}
							

	/**
	 * Sets the grade label to defect, new or other text. It then refreshes the default location
	 * and the available stock before the ordered quantity is compared against that stock.
	 */
	public  void actionStockGradeNUSelected() {
		lblStockGradeNU.setText("");
		if (cmbStockGradeNU.getSelectedItem() != null) { 
			QualityGrade qg = (QualityGrade)(cmbStockGradeNU.getSelectedItem());
			if (qg.isDefectItem())
				lblStockGradeNU.setText(res.getString("lblStockGradeDefect_Text"));
			else if (qg.isNewGarment()) 
				lblStockGradeNU.setText(res.getString("lblStockGrade_Text"));
			else
				lblStockGradeNU.setText(res.getString("lblStockGrade_Text1"));
			reselectDefaultLocation(false);
			// This must run before the LST check, which compares qtyOrdered against
			// stockAvailableNU as set here.
			calculateAvailableStockNU();
			if (returnToStockSettings.isLST()) {
				// The size starts as the inventory size. A visible length selection with a
				// different ID replaces it, so reservations are counted for the length actually
				// chosen.
				long sizeID = wearerInventory.getSizeDefinition().getID();
				if (cmbLengthNU.isVisible() && cmbLengthNU.getSelectedItem() != null 
				&& ((SizeDefinition)cmbLengthNU.getSelectedItem()).getID() != sizeID)
					sizeID = ((SizeDefinition)cmbLengthNU.getSelectedItem()).getID();
				long qtyOrdered = determineOrderedQtyByReservation(wearerInventory.getProduct().getID(), sizeID, 
					ABSSettings.getCurrentBusinessUnit().getID(), qg.getPriority(), -1);
				txtQtyOrderedNU.setText(qtyOrdered+"");
				// Only a shortfall sets the yellow background. The colour is never reset here, so
				// a warning from an earlier selection can remain.
				if (qtyOrdered > stockAvailableNU)
					txtQtyOrderedNU.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
			}
			checkOOSForNU();
		}
	}
	
}
