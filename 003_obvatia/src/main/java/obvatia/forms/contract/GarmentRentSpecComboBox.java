/*
 * Combo box of garment rent specification options whose list depends on the SETTLEMENTACTIVE
 * setting. createComboBox builds it with a fresh code-description model. refresh rebuilds the
 * options from the Customer_Res bundle and fills the model with them.
 */
package obvatia.forms.contract;

import obvatia.bl.POCodeDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSCompliancyComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.LinkedList;

public class GarmentRentSpecComboBox extends JABSCompliancyComboBox {

	private ABSCodeDescriptionTableModel model;

	/**
	 * Rebuilt on every loadOptions call; refresh passes it to the model.
	 */
	private LinkedList<POCodeDescription> dataOption;

	GarmentRentSpecComboBox(ABSCodeDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	public static GarmentRentSpecComboBox createComboBox() {
		ABSCodeDescriptionTableModel myModel = new ABSCodeDescriptionTableModel();
		return new GarmentRentSpecComboBox(myModel);
	}

	private LinkedList<POCodeDescription> loadOptions() {
		ABSResourceBundle res = ABSResourceBundle
				.getBundle("Customer_Res");
		boolean isSettlementActive = getSettlmentStatus();
		dataOption = new LinkedList<POCodeDescription>();
		
		dataOption.add(0,new POCodeDescription(1L, "1", res.getString("Products_per_Wearer")));
		dataOption.add(1,new POCodeDescription(2L, "2", res.getString("Products_per_Wearer1")));
		dataOption.add(2,new POCodeDescription(3L,"3",res.getString("Wearers_totals_only")));
		dataOption.add(3,new POCodeDescription(4L, "4", res.getString("Quantities_per")));
		dataOption.add(4,new POCodeDescription(5L, "5", res.getString("Number_of_men_per")));
		dataOption.add(5,new POCodeDescription(6L, "6", res.getString("Per_Wearer_Function")));
		dataOption.add(6,new POCodeDescription(7L, "7", res.getString("Wearer_Function_Fixed_Total_Price")));
		
		// With settlement active only code 7 is dropped, which leaves codes 1 to 6.
		if (isSettlementActive){
			dataOption.remove(6);
		}else{
			// Each removal shifts the indexes: from codes 1 to 7, remove(1) drops 2, the next
			// remove(1) drops 3, and remove(2) then drops 5, which leaves 1, 4, 6 and 7.
			dataOption.remove(1);
			dataOption.remove(1);
			dataOption.remove(2);
		}

		return dataOption;

	}

	public void refresh() {

		loadOptions();
		model.populate(dataOption);
	}

	public boolean getSettlmentStatus() {

		try {
			return ProxyAppServer.getInstance().getBooleanSettingValue(
					"SETTLEMENTACTIVE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			// A failed lookup is only logged and counts as inactive, which gives the four-option
			// list.
			return false;
		}

	}

}
