/*
 * A combo box of finishing codes backed by a POCodeMLDescriptionTableModel. The factory methods
 * build it, and when asked they build an anonymous subclass that highlights inactive codes.
 * refresh fetches codes from the garment manager, optionally only active ones, and puts them into
 * the model. setModelData swaps in a caller-supplied list instead.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.FinishingCode;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class FinishingCodeComboBox
    extends JABSComboBox {

  private POCodeMLDescriptionTableModel model;

  /**
   * Private, so instances come only from the factories; the model reference is kept because
   * refresh and setModelData replace its data later.
   */
  private FinishingCodeComboBox(POCodeMLDescriptionTableModel model) {
    super(model);
    this.model = model;
  }

  public static FinishingCodeComboBox createComboBox() {
    return createComboBox(false);
  }


  public static FinishingCodeComboBox createComboBox(boolean displayInactiveHighlighted) {
    POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel();
    if (displayInactiveHighlighted) {
      return new FinishingCodeComboBox(model) {
        protected boolean shouldAppearHightlighted(Object obj) {
          if (obj != null && obj instanceof FinishingCode) {
            // Only FinishingCode items can be highlighted, and only while they are inactive.
            return ! ( (FinishingCode) obj).isActive();
          } else {
            return false;
          }
        }
      };
    } else {
      return new FinishingCodeComboBox(model);
    }
  }

  public void refresh(boolean onlyActive) {

    ArrayList lines = null;

    try {

      SelectionCriteria sc = null;

      // When onlyActive is false no criteria object is built, so the unfiltered fetch gets null
      // criteria.
      if (onlyActive) {

        sc = new SelectionCriteria();
        sc.addCondition("active", 1, "Y", 9);

      }

      lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, FinishingCode.class);

    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return;
    } finally {
      // The finally block also runs after the return in the catch, so a failed fetch hands null to
      // the model rather than leaving the previous list in place.
      model.setDataArray(lines);
    }
  }

  public void setModelData(ArrayList data) {
    model.setDataArray(data);

  }

}
