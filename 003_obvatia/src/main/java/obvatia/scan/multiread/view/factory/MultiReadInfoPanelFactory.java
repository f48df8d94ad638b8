/*
 * Returns the stack-check info panel for screen 5 and the generic MultiReadInfoPanel for every
 * other id, building a new panel on each call.
 */
package obvatia.scan.multiread.view.factory;

import obvatia.scan.multiread.view.infopanel.GenericMultiReadInfoPanel;
import obvatia.scan.multiread.view.infopanel.MultiReadInfoPanel;
import obvatia.scan.multiread.view.infopanel.MultiReadStackCheckInfoPanel;

public class MultiReadInfoPanelFactory {

  public static GenericMultiReadInfoPanel getMultiReadInfoPanel(int screenId) {
    // stack check screen
    if(screenId == 5){
      return new MultiReadStackCheckInfoPanel();
    }
    return new MultiReadInfoPanel();
  }
}
