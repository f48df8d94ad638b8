/*
 * A table panel for maintaining finishing codes. The constructor sets the title from the
 * FinishingCode_Res bundle and populates the table straight away. The class supplies its panel
 * with a FinishingCodeTableModel, a four-column layout, a fetch and a delete through the garment
 * manager's generic calls, and a nested data-entry dialog for editing a row through a
 * JFinishingCode presentation object.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.FinishingCode;
import obvatia.models.garment.FinishingCodeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FinishingCodeTable extends JABSTablePanel {

  ABSResourceBundle res = ABSResourceBundle.getBundle("FinishingCode_Res");


  public FinishingCodeTable(Frame parent) {
    super(true, 111);
    setTitle(res.getString("titleFinishingCodes"));
    populate();
  }


  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // The dialog gets the panel's own access level and table model object, so it edits against the
    // same model the table holds.
    return new FinishingCodeDialog(getAccessLevel(), tableModel);
  }

  public void deleteRecord(long id) throws Exception {
    // Deletion is keyed by id and class, the same generic pattern used for fetching.
    ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, FinishingCode.class);
  }

  /**
   * An inner, non-static class, so each dialog belongs to an enclosing table instance; it loads
   * its own copy of the resource bundle for its title.
   */
  public class FinishingCodeDialog extends JDataEntryDialog {

    ABSResourceBundle res = ABSResourceBundle.getBundle("FinishingCode_Res");

    public FinishingCodeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel);
      setTitleForm(res.getString("titleFinishingCode"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JFinishingCode();
    }
  }

  protected IABSTableModel initTableModel() {
    return new FinishingCodeTableModel();
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Column model indexes 0 to 3 map to model columns in order, with preferred widths of 75, 200,
    // 60 and 100 pixels.
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(2, 60));
    tcm.addColumn(new TableColumn(3, 100));
    return tcm;
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception {
    // The criteria are passed through unchanged, so a null criteria object gives the same
    // unfiltered fetch that the combo box uses.
    return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, FinishingCode.class);
  }

}
