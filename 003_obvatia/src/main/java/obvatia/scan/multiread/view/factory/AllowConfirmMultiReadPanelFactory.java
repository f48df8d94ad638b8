/*
 * Picks the confirm-or-reject multi-read panel for a screen id. It returns a specialised subclass
 * for certain ids and the base AllowConfirmMultiReadPanel otherwise. Two of the choices also
 * depend on the app server: screen 12 needs the company short name to match the BUB customer code,
 * and screen 2 needs the GENERATEPNINSCAN integer setting to equal 1.
 */
package obvatia.scan.multiread.view.factory;

import obvatia.bl.customer.CustomerCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.view.AllowConfirmFlagScanMultiReadPanel;
import obvatia.scan.multiread.view.AllowConfirmMultiReadBUBPanel;
import obvatia.scan.multiread.view.AllowConfirmMultiReadGeneratePNInscanPanel;
import obvatia.scan.multiread.view.AllowConfirmMultiReadPanel;
import obvatia.scan.multiread.view.AllowConfirmMultiReadShipmentMultiReadPanel;
import obvatia.scan.multiread.view.AllowConfirmOutscanContainersMultiReadPanel;
import obvatia.scan.multiread.view.AllowConfirmOutscanMultiReadPanel;
import obvatia.scan.multiread.view.AllowConfirmRejectScanMultiReadPanel;

public class AllowConfirmMultiReadPanelFactory {

  /**
   * Checks run in order and the first match wins, so screen 12 with a non-BUB company and screen 2
   * with the setting off both fall through to the base panel. The GENERATEPNINSCAN setting is read
   * before the id test, so it is fetched for every id that reaches that branch.
   */
  public static AllowConfirmMultiReadPanel getAllowConfirmOrRejectReadingPanel(int screenId) {
    if (screenId == 1) {
      return new AllowConfirmOutscanMultiReadPanel(screenId);
    } else if (screenId == 15) {
      return new AllowConfirmMultiReadShipmentMultiReadPanel(screenId);
    } else if (screenId == 12 && isCustomerBUB()) {
      return new AllowConfirmMultiReadBUBPanel(screenId);
    } else if (screenId == 20) {
      return new AllowConfirmFlagScanMultiReadPanel(screenId);
    } else if (screenId == 21) {
      return new AllowConfirmRejectScanMultiReadPanel(screenId);
    } else if (screenId == 22) {
      return new AllowConfirmOutscanContainersMultiReadPanel(screenId);
    } else if (isGeneratePNInscan() && screenId == 2) {
      return new AllowConfirmMultiReadGeneratePNInscanPanel(screenId);
    }
    return new AllowConfirmMultiReadPanel(screenId);
  }

  /**
   * Calling equalsIgnoreCase on the code side means a null short name gives false instead of
   * throwing.
   */
  private static boolean isCustomerBUB() {
    return CustomerCode.BUB.getCode().equalsIgnoreCase(
        ProxyAppServer.getInstance().getCompanyShortName());
  }

  /**
   * Any value other than 1, including 0, leaves the feature off.
   */
  private static boolean isGeneratePNInscan() {
    return ProxyAppServer.getInstance().getIntegerSettingValue("GENERATEPNINSCAN") == 1;
  }
}
