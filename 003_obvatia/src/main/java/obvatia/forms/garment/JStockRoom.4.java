package obvatia.forms.garment;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.models.product.AreaComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class JStockRoom extends JABSPresentationObject{
    private transient ABSResourceBundle res;
    private JLabel lblWmsOverflowLocation;
    private JLabel lblWmsOverflowLocationArea;
    private JLabel lblWmsOverflowRowLocation;
    private JABSRedisplayField txtWmsOverflowLocationArea;
    private JABSRedisplayField txtWmsOverflowRowLocation;

    private JABSFaddingLabel titlePreDefinedCheckIn;
    private JLabel lblCheckInLocation;
    private JLabel lblCheckInLocationCustomer;
    private JLabel lblCheckInLocationSpecific;
    private JABSRedisplayField txtCheckInLocationArea;
    private AreaComboBox cmbCheckInLocationCustomerArea;
    private AreaComboBox cmbCheckInLocationSpecificArea;
    private JLabel lblCheckInLocationArea;
    private JLabel lblCheckInLocationCustomerArea;
    private JLabel lblCheckInLocationSpecificArea;
    private JABSRedisplayField txtCheckInRowLocation;
    private JABSRedisplayField txtCheckInCustomerRowLocation;
    private JABSRedisplayField txtCheckInSpecificRowLocation;
    private JLabel lblCheckInRowLocation;
    private JLabel lblCheckInCustomerRowLocation;
    private JLabel lblCheckInSpecificRowLocation;
    
    private JABSFaddingLabel titlePreDefinedPrewash;
    private JLabel lblPrewashForLaundry;
    private JLabel lblPrewashForCustomerRelated;
    private JLabel lblPrewashForCustomerOwned;
    private JLabel lblPrewashForLaundryArea;
    private JABSRedisplayField txtPrewashForLaundryArea;
    private JLabel lblPrewashForLaundryRowLocation;
    private JABSRedisplayField txtPrewashForLaundryRowLocation;
    
    private JLabel lblPrewashCustRelatedArea;
    private JABSRedisplayField txtPrewashCustRelatedArea;
    private JLabel lblPrewashCustRelatedRowLocation;
    private JABSRedisplayField txtPrewashCustRelatedRowLocation;
    
    private JLabel lblPrewashCustOwnedArea;
    private JABSRedisplayField txtPrewashCustOwnedArea;
    private JLabel lblPrewashCustOwnedRowLocation;
    private JABSRedisplayField txtPrewashCustOwnedRowLocation;
    
    private JTabbedPane tabsLocations;

    boolean hasWashRoomLicense = false;
    boolean hasSHIPMENTLIST;
    boolean hasPOSPLIT;
	StockRoomLocationsDialog dialog;
	boolean hasADVANCEDPURCHASING;
	ArrayList<StockRoomLocation> stockRoomLocations;

	/**
	 * Fills the check-in and prewash location parts of the screen from the cached stock room
	 * locations and the given stock room, and adds or removes the check-in tab to match.
	 */
	private void mapObjectToScreenCheckInLocations(StockRoom sr) {
		boolean visibleCheckInLocation = false, visiblePreWashLocation = false;
		StockRoomLocation standardCheckInLocation = getLocation("STANDARDCHECKINLOCATION");
		
		// The check-in section is shown only when some location is flagged as the standard
		// check-in location. Its area and row fields are filled only in that case, so they keep
		// earlier text when none exists.
		visibleCheckInLocation = standardCheckInLocation != null;
		setVisibleCheckInLocations(visibleCheckInLocation);
		
		if(visibleCheckInLocation){
			txtCheckInLocationArea.setText(standardCheckInLocation.getAreaCode());
			txtCheckInRowLocation.setText(standardCheckInLocation.getRowCode(), standardCheckInLocation.getLocationCode());
		}
		
		SelectionCriteria sc1 = new SelectionCriteria();
		sc1.addCondition("stockRoom", 1, Long.valueOf(sr.getID()), 9);
		sc1.addCondition("sl.locationType_id", 1, Integer.valueOf(13), 9);
    	// Both area combos are refilled from the same criteria: areas of this stock room whose
    	// location type id is 13. The saved customer or specific area is selected only when it is
    	// non-null and non-empty. Otherwise the selection is left as the refresh leaves it.
    	cmbCheckInLocationCustomerArea.refresh(sc1, false);
    	if(sr.getCheckinAreaCust()!=null && !sr.getCheckinAreaCust().isEmpty())
    		cmbCheckInLocationCustomerArea.setSelectedItem(sr.getCheckinAreaCust());
    	
    	cmbCheckInLocationSpecificArea.refresh(sc1, false);
    	if(sr.getCheckinAreaSpec()!=null && !sr.getCheckinAreaSpec().isEmpty())
    		cmbCheckInLocationSpecificArea.setSelectedItem(sr.getCheckinAreaSpec());
    	
        StockRoomLocation standardPreWashLocation = getLocation("STANDARDPREWASHLOCATION");
        
        visiblePreWashLocation = standardPreWashLocation != null;
        setVisiblePrewashLocations(visiblePreWashLocation);
        if(visiblePreWashLocation){
            txtPrewashForLaundryArea.setText(standardPreWashLocation.getAreaCode());
            txtPrewashForLaundryRowLocation.setText(standardPreWashLocation.getRowCode(), standardPreWashLocation.getLocationCode());
            // The customer related and customer owned prewash areas take the standard prewash
            // location's area. Their row fields are not filled here.
            txtPrewashCustRelatedArea.setText(standardPreWashLocation.getAreaCode());
            txtPrewashCustOwnedArea.setText(standardPreWashLocation.getAreaCode());
        }
        // The check-in tab is looked up by its title, so it is removed when neither standard
        // location exists and added back at most once. indexOfTab returns -1 when no tab has that
        // title.
        int index = tabsLocations.indexOfTab(res.getString("titleCheckInLocations"));
        if(!visibleCheckInLocation && !visiblePreWashLocation){
            if(index != -1)
                tabsLocations.remove(index);
        } else if((visibleCheckInLocation || visiblePreWashLocation) && index == -1) {
            tabsLocations.addTab(res.getString("titleCheckInLocations"), checkInLocationsTabPanel());
        }
        // The tab pane shows only with the advanced purchasing flag, and then only if at least one
        // of its tabs has content: check-in or prewash locations, or the POS split, shipment list
        // or wash room license flags.
        tabsLocations.setVisible(hasADVANCEDPURCHASING && (visibleCheckInLocation || visiblePreWashLocation
        		|| hasPOSPLIT || hasSHIPMENTLIST || hasWashRoomLicense));
	}

    private void setVisiblePrewashLocations(boolean visible) {
        titlePreDefinedPrewash.setVisible(visible);
        txtPrewashForLaundryArea.setVisible(visible);
        txtPrewashForLaundryRowLocation.setVisible(visible);
        
        txtPrewashCustRelatedArea.setVisible(visible);
        txtPrewashCustRelatedRowLocation.setVisible(visible);

        txtPrewashCustOwnedArea.setVisible(visible);
        txtPrewashCustOwnedRowLocation.setVisible(visible);
        lblPrewashCustOwnedArea.setVisible(visible);
        lblPrewashCustOwnedRowLocation.setVisible(visible);

        lblPrewashCustRelatedArea.setVisible(visible);
        lblPrewashCustRelatedRowLocation.setVisible(visible);

        lblPrewashForCustomerOwned.setVisible(visible);
        lblPrewashForCustomerRelated.setVisible(visible);

        lblPrewashForLaundry.setVisible(visible);
        lblPrewashForLaundryArea.setVisible(visible);
        lblPrewashForLaundryRowLocation.setVisible(visible);
    }

    private void setVisibleCheckInLocations(boolean visible) {
        titlePreDefinedCheckIn.setVisible(visible);
        txtCheckInLocationArea.setVisible(visible);
        txtCheckInRowLocation.setVisible(visible);
        
        cmbCheckInLocationCustomerArea.setVisible(visible);
        // The customer and specific area combos are marked not null exactly when they are shown,
        // so a hidden combo is not held to that rule.
        cmbCheckInLocationCustomerArea.setNotNull(visible);
        cmbCheckInLocationSpecificArea.setVisible(visible);
        cmbCheckInLocationSpecificArea.setNotNull(visible);

        txtCheckInCustomerRowLocation.setVisible(visible);
        txtCheckInSpecificRowLocation.setVisible(visible);

        lblCheckInLocation.setVisible(visible);
        lblCheckInLocationArea.setVisible(visible);
        lblCheckInRowLocation.setVisible(visible);

        lblCheckInLocationCustomer.setVisible(visible);
        lblCheckInLocationCustomerArea.setVisible(visible);
        lblCheckInCustomerRowLocation.setVisible(visible);

        lblCheckInLocationSpecific.setVisible(visible);
        lblCheckInLocationSpecificArea.setVisible(visible);
        lblCheckInSpecificRowLocation.setVisible(visible);
    }


	private void setVisibleWmsOverflowLocations(boolean visible) {
		txtWmsOverflowLocationArea.setVisible(visible);
		txtWmsOverflowRowLocation.setVisible(visible);
		
		lblWmsOverflowLocation.setVisible(visible);
		lblWmsOverflowLocationArea.setVisible(visible);
		lblWmsOverflowRowLocation.setVisible(visible);
	}

	// Returns the first stock room location flagged as the given standard location type, or null.
	private StockRoomLocation getLocation(String standardLocationType) {
		StockRoomLocation result = null;
		
		if(stockRoomLocations != null && !stockRoomLocations.isEmpty()) {
			Iterator iterator = stockRoomLocations.iterator();
			while(iterator.hasNext()) {
				StockRoomLocation location = (StockRoomLocation) iterator.next();
				
				if(("STANDARDCHECKINLOCATION".equals(standardLocationType) && location.isStandardCheckinLocation())
						|| ("STANDARDPREWASHLOCATION".equals(standardLocationType) && location.isStandardPrewashLocation())
						|| ("STANDARDWMSOVERFLOWLOCATION".equals(standardLocationType) && location.isStandardWMSOverflowLocation())
						) {
					result = location;
					break;
				}
			}
		}
		
		return result;
	}
	
	public void actionDefineLocations() {
		// The dialog is kept in a field so canCloseChildDialogs can ask it to close. Each call
		// replaces the earlier reference.
		dialog = new StockRoomLocationsDialog(getParentFrame(), this, (StockRoom)getCurrentObject());
		dialog.show();
	}

    @Override
    public boolean canCloseChildDialogs() {
        // Closing is refused if the superclass refuses, or if the open locations dialog declines
        // actionClose. A dialog that was never opened does not block closing.
        boolean retValue = super.canCloseChildDialogs();
        if (!retValue) return false;

        if (dialog != null && !dialog.actionClose()) {
            return false;
        }
        return true;
    }
}
