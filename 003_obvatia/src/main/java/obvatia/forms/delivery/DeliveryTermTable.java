/*
 * Lists delivery terms in a table panel, loading them through the app server's delivery manager
 * and deleting rows there by ID. A check box in the tool panel starts selected, so only active
 * terms are loaded, and each click on it reloads the table. Rows are edited in a
 * DeliveryTermDialog, which is given this panel's table model and shows a JDeliveryTerm
 * presentation.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.models.delivery.DeliveryTermTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DeliveryTermTable extends JABSTablePanel
{

  private ABSResourceBundle res;
  JABSCheckBox cbActiveOnly;

  public DeliveryTermTable(Frame f)
  {
    super(true, 111);
    // res is read here but is assigned only in createAddToolPanel, so that method must already
    // have run when this line executes.
    setTitle(res.getString("titleDeliveryTerms"));
    populate();
  }

  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    if ( conditions == null ) {
      conditions = new SelectionCriteria();
    }

    //show only active
    if ( cbActiveOnly.isSelected() ) {
      // Adds a condition that the active column equals Y; with the box cleared, the criteria load
      // every term and may be empty.
      conditions.addCondition( "active", 1, "Y", 9 );
    }

    return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(conditions, DeliveryTerm.class);
  }

  public void deleteRecord(long id) throws Exception
  {
    ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(id, DeliveryTerm.class);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    return new DeliveryTermDialog(getAccessLevel(), tableModel);
  }

  protected IABSTableModel initTableModel()
  {
    return new DeliveryTermTableModel();
  }

  protected void createAddToolPanel() {
    res=ABSResourceBundle.getBundle("DeliveryTerm_Res");

    cbActiveOnly = new JABSCheckBox();
    cbActiveOnly.setText(res.getString("cbShowActiveOnly"));
    // Starting selected means the first populate from the constructor shows only active terms.
    cbActiveOnly.setSelected(true);
    cbActiveOnly.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        populate();
      }
    });

    addToolPanel = new JPanel();
    addToolPanel.add(cbActiveOnly);
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    // The description column is four times as wide as each of the other five.
    tcm.addColumn(new TableColumn(1, 300));
    tcm.addColumn(new TableColumn(2, 75));
    tcm.addColumn(new TableColumn(3, 75));
    tcm.addColumn(new TableColumn(4, 75));
    tcm.addColumn(new TableColumn(5, 75));
    return tcm;
  }

  public class DeliveryTermDialog extends JDataEntryDialog
  {
    public DeliveryTermDialog(int accessLevel, IABSTableModel myModel) throws Exception
    {
      super(accessLevel, myModel, true);
      setTitleForm("DeliveryTerm");
    }

    /**
     * Supplies the form the dialog shows for a single delivery term.
     */
    protected JABSPresentationObject createPresentationObject()
    {
      return new JDeliveryTerm();
    }
  }
}
