/*
 * Combo box listing the active location types assigned to one stockroom. refreshLocations fills it
 * from the stock-room manager's per-stockroom entries, and instances come from createComboBox.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.LocationTypePerStockroom;
import obvatia.models.garment.LocationTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class LocationTypeStockRoomComboBox extends JABSComboBox{
	
	LocationTypeComboModel model;
	
	LocationTypeStockRoomComboBox(LocationTypeComboModel model){
		super(model);
		this.model=model;
		
	}
	public static LocationTypeStockRoomComboBox createComboBox(){
			LocationTypeComboModel cbModel=new LocationTypeComboModel();
			return new LocationTypeStockRoomComboBox(cbModel);
		}

	protected void refreshLocations(long stockRoomID){
		// On a failed fetch the handler reports the error and the combo stays empty.
		model.removeAllRows();
		try{
		try{
			ArrayList allStockRoomLocationsTypes = 
				ProxyAppServer.getInstance().getStockRoomMgr().getAllLocationTypesStockroom(stockRoomID);
			
			ArrayList activeStockRoomLocationsTypes = new ArrayList();
			for(int ii=0;ii<allStockRoomLocationsTypes.size();ii++)
			{
				// Each LocationTypePerStockroom is unwrapped to its LocationType, which is kept
				// only if active; for example, three entries with one inactive type give two
				// items.
				if(((LocationTypePerStockroom)allStockRoomLocationsTypes.get(ii)).getLocationType().isActive())
					activeStockRoomLocationsTypes.add(((LocationTypePerStockroom)allStockRoomLocationsTypes.get(ii)).getLocationType());
			}
			
			model.setDataArray(activeStockRoomLocationsTypes);
		} catch(Exception e){
				ExceptionHandler.handle(e);
			}
		} 		
		finally{;
				
					
			}
		
	}
}
