/*
 * Maps a module id to the content-details panel shown for a batch, with several ids sharing one
 * panel class. The inscan and outscan-from-delivery-note panels receive the module id; the other
 * panels are built without it.
 */
package obvatia.scan.multiread.view.factory;

import obvatia.scan.multiread.view.contentdetailspanels.ContentDetailsPanel;
import obvatia.scan.multiread.view.contentdetailspanels.FlagScanContentDetailsPanel;
import obvatia.scan.multiread.view.contentdetailspanels.InscanContentDetailsPanel;
import obvatia.scan.multiread.view.contentdetailspanels.OutscanFromDeliveryNoteContentDetailsPanel;
import obvatia.scan.multiread.view.contentdetailspanels.RagPoolContentDetailsPanel;
import obvatia.scan.multiread.view.contentdetailspanels.RewashMultiReadContentDetailsPanel;
import obvatia.scan.multiread.view.contentdetailspanels.StackCheckContentDetailsPanel;

public class BatchContentsDetailsPanelFactory {

  public static ContentDetailsPanel getBatchContentsDetailsPanel(int moduleId) {
    switch (moduleId) {
      case 2:
      case 21:
        return new InscanContentDetailsPanel(moduleId);
      case 3:
      case 15:
      case 22:
        return new OutscanFromDeliveryNoteContentDetailsPanel(moduleId);
      case 5:
        return new StackCheckContentDetailsPanel();
      case 9:
      case 23:
        return new RewashMultiReadContentDetailsPanel();
      case 10:
        return new RagPoolContentDetailsPanel();
      case 20:
        return new FlagScanContentDetailsPanel();
    }
    // Any unlisted id, for example 1 or 6, yields null rather than a default panel, so callers
    // must check the result.
    return null;
  }
}
