/*
 * Fills the radio-button group for price components, pairing each stored int value with its label
 * from the GeneralPriceList_Res bundle. A sixth option, merchandise buyout, is added when the
 * current plant has the MERCHANDISEBUYOUTCHARGE module.
 */
package obvatia.forms.customer;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class PriceComponentRBBtnGroup extends ABSRBBtnGroupModel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

  public PriceComponentRBBtnGroup() {
    boolean hasMERCHANDISEBUYOUTCHARGE = false;
    try{
      hasMERCHANDISEBUYOUTCHARGE = ProxyAppServer.getInstance().
          hasModuleForCurrentPlant("MERCHANDISEBUYOUTCHARGE");
    }catch(Exception e){
      // A failed module check is only logged, and the group is then built without the buyout
      // option.
      ExceptionHandler.handleWithLogOnly(e, "Error reading module MERCHANDISEBUYOUTCHARGE");
    }
    // The arrays are sized to the option count: 6 with the module, 5 without.
    int numberOfOptions = hasMERCHANDISEBUYOUTCHARGE ? 6 : 5;
    this.optionValues = new int[numberOfOptions];
    this.optionText = new String[numberOfOptions];

    optionValues[0] = 1;
    optionText[0] = res.getString("colGarmentMaintenanceProtection");
    optionValues[1] = 2;
    optionText[1] = res.getString("colGarmentSetupProtection");
    optionValues[2] = 3;
    optionText[2] = res.getString("colGarmentLossProtection");
    optionValues[3] = 4;
    optionText[3] = res.getString("colGarmentRepairProtection");
    // Positions and values differ. Index 4 holds value 0, and indices 0 to 3 hold values 1 to 4.
    optionValues[4] = 0;
    optionText[4] = res.getString("colMaterialMaintenanceProtection");
    if(hasMERCHANDISEBUYOUTCHARGE){
      optionValues[5] = 5;
      optionText[5] = res.getString("colMerchandiseBuyoutProtection");
    }
  }
}
