/*
 * Combo box of delivery loads that reloads its model from the scan manager through ProxyAppServer.
 * The factories build the combo with a new model and fill it for today's date. The refresh
 * overloads replace the model's data, and the setters show one fixed load.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.DeliveryLoad;
import obvatia.models.scan.DeliveryLoadComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;

public class DeliveryLoadComboBox extends JABSComboBox {
	/**
	 * The same model passed to super; every refresh and setter writes its list into it.
	 */
	private DeliveryLoadComboModel deliveryLoadComboModel;


  public DeliveryLoadComboBox(DeliveryLoadComboModel deliveryLoadComboModel){
    super(deliveryLoadComboModel);
    this.deliveryLoadComboModel = deliveryLoadComboModel;
  }
  
	public static DeliveryLoadComboBox createComboBox(){
		DeliveryLoadComboBox cmbLotNumber = createComboxAndModel();
	    //load the content of the combo
	    cmbLotNumber.refresh(ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
	    
		return cmbLotNumber;
	}	

  public static DeliveryLoadComboBox createTeampAssignComboBox(){
    DeliveryLoadComboBox cmbLotNumber = createComboxAndModel();
      //load the content of the combo
      cmbLotNumber.refresh(ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())), 0, 0);
      
    return cmbLotNumber;
  }  

  private static DeliveryLoadComboBox createComboxAndModel(){
    DeliveryLoadComboModel lotNumberComboModel = new DeliveryLoadComboModel();
    DeliveryLoadComboBox cmbLotNumber = new DeliveryLoadComboBox(lotNumberComboModel);
      return cmbLotNumber;
  }
	
    public void refresh(long deliveryDate){
        ArrayList<DeliveryLoad> delveryLoads = null;
        try {
        	delveryLoads = ProxyAppServer.getInstance().getScanMgr().getDeliveryLoadCodesInProgress(deliveryDate);
        } catch (Exception ex) {
            // The error is reported through ExceptionHandler; the finally block still runs after
            // this return, so the model is set to null.
            ExceptionHandler.handle(ex);
            return;
        }
        finally {
            deliveryLoadComboModel.setDataArray(delveryLoads);
        }
    }
    
    public void refresh(long deliveryDate , long customerID , long deliveryPointID){
        ArrayList<DeliveryLoad> deliveryLoadList = null;
        try {
        	deliveryLoadList = ProxyAppServer.getInstance().getScanMgr().getDeliveryLoadCodes(deliveryDate,customerID,deliveryPointID);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        }
        finally {
            deliveryLoadComboModel.setDataArray(deliveryLoadList);
        }
    }
    
    public void refresh(long deliveryDate , boolean noSelection){
    	// Clears the selection only when the reload returned items.
    	this.refresh(deliveryDate);
    	if (deliveryLoadComboModel.getDataArray()!=null && !deliveryLoadComboModel.getDataArray().isEmpty()){
    		this.setSelectedIndex(-1);
    	}
    }

    public void setDeliveryLoad(DeliveryLoad dl){
        // A null load is ignored and the current list stays.
        if(dl != null){
          ArrayList<DeliveryLoad> deliveryLoadList = new ArrayList<DeliveryLoad>();
          deliveryLoadList.add(dl);
          deliveryLoadComboModel.setDataArray(deliveryLoadList);
          setSelectedIndex(0);
        }
    }
    
    public void setDeliveryLotCode(DeliveryLoad dl){
    	ArrayList<DeliveryLoad> deliveryLoadList = new ArrayList<DeliveryLoad>();
    	deliveryLoadList.add(dl);
    	((DeliveryLoadComboModel)this.getModel()).setDataArray(deliveryLoadList);
    	// Shows only the given load and locks the combo; unlike setDeliveryLoad it has no null
    	// check and selects no item.
    	this.setEnabled(false);
    }
	
}
