/*
 * Manages competitor records in a table panel through the contract manager: getCollection loads
 * them, deleteRecord removes one by id, and CompetitorDialog edits them with a JCompetitor form
 * via the shared tableModel. The constructor sets the title and then calls populate itself, so
 * rows load as soon as the panel is built.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Competitor;
import obvatia.models.customer.CompetitorTableModel;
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

public class CompetitorTable extends JABSTablePanel
{
  private ABSResourceBundle res = ABSResourceBundle.getBundle("Competitor_Res");

  public CompetitorTable(Frame parent)
  {
    super(true, 111);
    // res can be read here, though not in the super call, because field initializers run only
    // after super(...) returns.
    setTitle(res.getString("titleCompetitors"));
    populate();
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  { return new CompetitorDialog(getAccessLevel(), tableModel); }

  public void deleteRecord(long id) throws Exception
  { ProxyAppServer.getInstance().getContractMgr().genericDelete(id, Competitor.class); }

  protected IABSTableModel initTableModel()
  { return new CompetitorTableModel(); }

  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Two visible columns, model indices 0 and 1, at widths 75 and 300.
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 300));
    return tcm;
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception
  { return ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, Competitor.class); }

  public class CompetitorDialog extends JDataEntryDialog
  {
    public CompetitorDialog(int accessLevel, IABSTableModel myModel) throws Exception
    {
      super(accessLevel, myModel);
      // CompetitorDialog has no bundle field of its own, so res is the enclosing table's
      // Competitor_Res bundle.
      setTitleForm(res.getString("titleCompetitor"));
    }

    protected JABSPresentationObject createPresentationObject()
    { return new JCompetitor(); }
  }
}
