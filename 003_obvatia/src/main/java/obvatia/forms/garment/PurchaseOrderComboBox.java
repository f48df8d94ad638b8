/*
 * A combo box of purchase order headers for the current business unit, filtered by two conditions
 * on the code field. createComboBox loads the first list through the garment manager. refresh
 * reloads the list, and it reuses the cached list when the inherited optimiseCombo flag is set.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.models.garment.PurchaseOrderComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class PurchaseOrderComboBox extends JABSComboBox {

	private PurchaseOrderComboModel cmbModel;
	/**
	 * Holds the last list that refresh gave the model; createComboBox does not fill it, so the
	 * first refresh always queries the server.
	 */
	private ArrayList cachedData;
	
	/**
	 * The constructor is private, so instances come only from createComboBox, which supplies the
	 * model.
	 */
	private PurchaseOrderComboBox(PurchaseOrderComboModel cmbModel) {
		super(cmbModel);
		this.cmbModel=cmbModel;
	}

  public static PurchaseOrderComboBox createComboBox(){
    PurchaseOrderComboModel cmbModel = new PurchaseOrderComboModel();
    try
    {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("managedByBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
      // The first code condition here uses "25" where refresh uses "10", so the list after a
      // refresh can differ from the one first loaded.
      sc.addCondition("code", 4, "25", 9);
      sc.addCondition("code", 5, "30", 9);
      ArrayList dataArray = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PurchaseOrderHeader.class);
      cmbModel.setDataArray(dataArray);
    }
    catch(Exception ex)
    {
      // On failure the combo is still returned, with a model that never received data.
      ExceptionHandler.handle(ex);
    }
    return new PurchaseOrderComboBox(cmbModel);
  }

  public void refresh()
  {
    try
    {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("managedByBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
      sc.addCondition("code", 4, "10", 9);
      sc.addCondition("code", 5, "30", 9);
      ArrayList dataArray;
      // Reuse needs both the flag and an earlier result; otherwise the server is asked again and
      // its answer becomes the new cache.
      if (!optimiseCombo || cachedData == null)
        dataArray = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PurchaseOrderHeader.class);
      else
        dataArray = cachedData;
      cachedData = dataArray;
      cmbModel.setDataArray(dataArray);
    }
    catch(Exception ex)
    {
      // On failure the model keeps its previous data and the cache is left as it was.
      ExceptionHandler.handle(ex);
    }
  }

}
