/*
 * Combo box of route codes loaded from the delivery manager. The list is kept in a shared cache
 * under this class's name, so later boxes reuse the first load instead of calling the server
 * again. createComboBox fills the box from that list, while createEmptyComboBox sets no data and
 * leaves filling to populate. Sorting by default is switched off, so entries keep the list's
 * order.
 */
package obvatia.forms.customer;

import obvatia.dto.DTOCode;
import obvatia.models.customer.RouteCodeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.CacheUtils;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class RouteCodeComboBox
    extends JABSComboBox {

  RouteCodeComboModel cmbModel;

  private RouteCodeComboBox(RouteCodeComboModel cmbModel) {
    super(cmbModel);
    this.cmbModel = cmbModel;
  }

  public static RouteCodeComboBox createComboBox() {
    return createComboBox(true);
  }
  
  public static RouteCodeComboBox createEmptyComboBox() {
    return createComboBox(false);
  }
  
  @SuppressWarnings({"unchecked"})
  private static <T> RouteCodeComboBox createComboBox(boolean loaddata) {
    RouteCodeComboBox newInstance = new RouteCodeComboBox(new RouteCodeComboModel());
    ((RouteCodeComboModel)newInstance.getModel()).setDataArray((ArrayList)getRouteCodeList(loaddata));   
    return newInstance;
  }

  private static List<DTOCode> getRouteCodeList(boolean loaddata) {
    // The cache key is the class name, shared by every box the class creates.
    String cacheName = RouteCodeComboBox.class.getName();
    List<DTOCode> dataArray = null;
    // With loaddata false, the method returns null without reading or writing the cache.
    if (loaddata) {
      List<DTOCode> poCachedData = (List<DTOCode>) (List) CacheUtils.getInstance().get(cacheName);      
      if (poCachedData == null) {
        try {
          dataArray = ProxyAppServer.getInstance().getDeliveryMgr().getRouteCodeMasterList();
        } catch (Exception ex) {
          ExceptionHandler.handle(ex);
        }
        // The result of the server call is stored under the key whatever it is, so later calls
        // take the cached branch.
        CacheUtils.getInstance().put(cacheName, dataArray);
      } else {
        dataArray = poCachedData;
      }
    }
    return dataArray;
  }
  
  public void populate(ArrayList<DTOCode> data) {
    cmbModel.setDataArray(data);
  }
  
  protected boolean isSortingByDefault() {
    return false;
  }  
  
}
