/*
 * Data-entry dialog over the given table model that edits through a
 * JRouteControlContainersPickedUp presentation object. Its title comes from the
 * RouteStatusControl_Res bundle, and its first, previous, next and last buttons are hidden.
 */
package obvatia.forms.delivery;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Dialog;

public class RouteControlContainersPickedUpDetailDialog extends JDataEntryDialog {
  private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

  public RouteControlContainersPickedUpDetailDialog(int accessLevel, IABSTableModel myModel) throws Exception {
    super(accessLevel, myModel);
    setTitleForm(res.getString("titleRouteControlContainersPickedUpDetailDialog"));
    adjustButtonsVisiblility();
    // TOOLKIT_EXCLUDE keeps application-modal and toolkit-modal dialogs from blocking this window.
    setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
  }

  private void adjustButtonsVisiblility() {
    btnNext.setVisible(false);
    btnPrevious.setVisible(false);
    btnFirst.setVisible(false);
    btnLast.setVisible(false);
  }

  @Override
  protected JABSPresentationObjectGeneric createPresentationObject() {
    return new JRouteControlContainersPickedUp();
  }
}
