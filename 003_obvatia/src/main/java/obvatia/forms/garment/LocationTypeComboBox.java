/*
 * Combo box of location types whose items are replaced as a whole by each refresh method. Every
 * refresh first empties the shared LocationTypeComboModel, then loads a list from the stock-room
 * manager or from the caller. If a server call fails, the error goes to ExceptionHandler and the
 * combo stays empty. Instances are made through createComboBox, because the constructor is
 * package-private.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.LocationType;
import obvatia.models.garment.LocationTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class LocationTypeComboBox extends JABSComboBox{
	
	LocationTypeComboModel model;
	
	LocationTypeComboBox(LocationTypeComboModel model){
		super(model);
		this.model=model;
		
	}
	public static LocationTypeComboBox createComboBox(){
			LocationTypeComboModel cbModel=new LocationTypeComboModel();
			return new LocationTypeComboBox(cbModel);
		}

	public void refreshLocationTypes(long stockroomID){
		// The model is cleared first, so a failed fetch leaves none of the types from an earlier
		// stockroom.
		model.removeAllRows();
		try{
		try {
			
	         ArrayList allStockRoomLocationsTypes = 
				ProxyAppServer.getInstance().getStockRoomMgr().getAvailableLocationTypesStockroom(stockroomID);
			model.setDataArray(allStockRoomLocationsTypes);
		} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		
		} 		
		 finally {;
				
			}
	}

	public void refreshLocationTypesPerStockRoom(long stockroomID, boolean typeOverflowOrPick){
		model.removeAllRows();
		try{
			ArrayList allStockRoomLocationsTypes = 
				ProxyAppServer.getInstance().getStockRoomMgr().getAllLocationTypesPerStockroom(stockroomID, typeOverflowOrPick);
			model.setDataArray(allStockRoomLocationsTypes);	
		} 		
		catch(Exception e){
				ExceptionHandler.handle(e);
			}
		
	}

	public void refreshLocationTypesPerStockRoom(long stockroomID){
		// A null literal can only bind to the String overload, so this loads the types with the
		// flag false and selects nothing.
		refreshLocationTypesPerStockRoom (stockroomID, null);
	}
	
        public void refreshLocationTypesPerStockRoom(long stockroomID,String locationType){
        	model.removeAllRows();
            try {
				 ArrayList allStockRoomLocationsTypes =
					ProxyAppServer.getInstance().getStockRoomMgr().getAllLocationTypesPerStockroom(stockroomID, false);
                model.setDataArray(allStockRoomLocationsTypes);
                if (locationType != null) {
                	Iterator it = model.getDataArray().iterator();
                    LocationType loc;
                	while (it.hasNext()) {
                         loc = (LocationType) it.next();
                        	// Selects the first type whose code matches locationType ignoring
                        	// case; if none matches, setSelectedItem is not called.
                        	if (loc.getCode().equalsIgnoreCase(locationType)) {
                        		setSelectedItem(loc);
                        		break;
                        	}
                	}
            	}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
        }
	
	protected void showLocationType(LocationType lt){
		model.removeAllRows();
		// Reduces the items to the single given type.
		ArrayList arr=new ArrayList();
		arr.add(lt);
		model.setDataArray(arr);
	}
	protected void refreshLocationTypesArray(ArrayList locationType){
		model.removeAllRows();
		try{
		try{
			
			model.setDataArray(locationType);	
		} catch(Exception e){
				ExceptionHandler.handle(e);
			}
		} 		
		finally{;
				
					
			}
		
	}
}
