/*
 * Returns the stack-check process info panel for screen 5 and the generic ProcessScanInfoPanel for
 * every other id, building a new panel on each call.
 */
package obvatia.scan.multiread.view.factory;

import obvatia.scan.multiread.view.processinfopanel.GenericProcessScanInfoPanel;
import obvatia.scan.multiread.view.processinfopanel.ProcessScanInfoPanel;
import obvatia.scan.multiread.view.processinfopanel.ProcessScanInfoStackCheckPanel;

public class ProcessScanInfoPanelFactory {

  public static GenericProcessScanInfoPanel getProcessScanInfoPanel(int screenId) {
    // stack check screen
    if(screenId == 5){
      return new ProcessScanInfoStackCheckPanel();
    }
    return new ProcessScanInfoPanel();
  }
}
