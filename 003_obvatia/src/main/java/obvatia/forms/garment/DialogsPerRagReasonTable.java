package obvatia.forms.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.RagReasonDialogs;
import obvatia.bl.scan.RagReason;
import obvatia.models.garment.DialogsPerRagReasonTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * The dialogs linked to a rag reason, each with its selectable flag. A new rag reason gets the
 * dialogs the server offers for it; those rows are created on save, the others are updated.
 */
public class DialogsPerRagReasonTable extends JABSTablePanel {

  /** True when the rows came from the dialogs offered for a new rag reason. */
  private boolean newRows;

  public DialogsPerRagReasonTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 0);
    setParentPresentationObject(parentDataEntryForm);
    setAccessLevel(parentDataEntryForm.getAccessLevel());
  }

  protected IABSTableModel initTableModel() {
    return new DialogsPerRagReasonTableModel();
  }

  public void populate(RagReason ragReason, boolean forNewRagReason) throws Exception {
    newRows = forNewRagReason;
    ArrayList rows;
    if (forNewRagReason) {
      rows = ProxyAppServer.getInstance().getScanMgr().getDialogsForNewRagReason(ragReason.getID());
    } else {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addEqualCondition("RAGREASON_ID", Long.valueOf(ragReason.getID()));
      rows = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, RagReasonDialogs.class);
    }
    tableModel.populate(rows);
  }

  /** Saves every row for the rag reason with the given ID. */
  public void actionSave(long ragReasonID) throws Exception {
    RagReason ragReason = new RagReason();
    ragReason.setID(ragReasonID);
    save(ragReason, newRows);
  }

  /** Links every row to the just created rag reason. */
  public void saveRagReasonDialogs(RagReason ragReason) throws Exception {
    save(ragReason, true);
  }

  private void save(RagReason ragReason, boolean create) throws Exception {
    for (int row = 0; row < tableModel.getRowCount(); row++) {
      Dialogs dialog = new Dialogs();
      dialog.setID(((Long) tableModel.getValueAt(row, 1)).longValue());
      RagReasonDialogs rrd = new RagReasonDialogs();
      rrd.setRagReason(ragReason);
      rrd.setDialogs(dialog);
      rrd.setSelectable(Boolean.TRUE.equals(tableModel.getValueAt(row, 3)));
      if (create) {
        ProxyAppServer.getInstance().getScanMgr().genericCreate(rrd);
      } else {
        ProxyAppServer.getInstance().getScanMgr().genericUpdate(rrd);
      }
    }
    newRows = false;
  }
}
