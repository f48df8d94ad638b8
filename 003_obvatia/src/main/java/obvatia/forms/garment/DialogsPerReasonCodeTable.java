package obvatia.forms.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReasonCodeDialogs;
import obvatia.models.garment.DialogsPerReasonCodeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * The dialogs linked to a reason code, each with its selectable flag, as the rag reasons have them. A
 * new reason code gets the dialogs the server offers for it; those rows are created on save, the
 * others are updated.
 */
public class DialogsPerReasonCodeTable extends JABSTablePanel {

  /** True when the rows came from the dialogs offered for a new reason code. */
  private boolean newRows;

  public DialogsPerReasonCodeTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 0);
    setParentPresentationObject(parentDataEntryForm);
    setAccessLevel(parentDataEntryForm.getAccessLevel());
  }

  protected IABSTableModel initTableModel() {
    return new DialogsPerReasonCodeTableModel();
  }

  public void populate(ReasonCode reasonCode, boolean forNewReasonCode) throws Exception {
    newRows = forNewReasonCode;
    ArrayList rows;
    if (forNewReasonCode) {
      rows = ProxyAppServer.getInstance().getGarmentMgr().getDialogsForNewReasonCode(reasonCode.getID());
    } else {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addEqualCondition("REASONCODE_ID", Long.valueOf(reasonCode.getID()));
      rows = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, ReasonCodeDialogs.class);
    }
    tableModel.populate(rows);
  }

  /** Saves every row for the reason code: created for a new one, else as the rows came. */
  public void save(ReasonCode reasonCode, boolean create) throws Exception {
    create = create || newRows;
    for (int row = 0; row < tableModel.getRowCount(); row++) {
      Dialogs dialog = new Dialogs();
      dialog.setID(((Long) tableModel.getValueAt(row, 1)).longValue());
      ReasonCodeDialogs rcd = new ReasonCodeDialogs();
      rcd.setReasonCode(reasonCode);
      rcd.setDialogs(dialog);
      rcd.setSelectable(Boolean.TRUE.equals(tableModel.getValueAt(row, 3)));
      if (create) {
        ProxyAppServer.getInstance().getGarmentMgr().genericCreate(rcd);
      } else {
        ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(rcd);
      }
    }
    newRows = false;
  }
}
