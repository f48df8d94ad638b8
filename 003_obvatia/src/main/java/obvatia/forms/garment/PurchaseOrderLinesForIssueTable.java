package obvatia.forms.garment;

import obvatia.models.garment.PurchaseOrderLineTableModel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lines of the purchase order to issue from (read only). Above the rows the user chooses to issue
 * per purchase order line (option 0) or per work order (option 1), the work order being picked in
 * the search field.
 */
public class PurchaseOrderLinesForIssueTable extends JABSTablePanel
{
  public static final int OPTION_PER_LINE = 0;
  public static final int OPTION_PER_WORK_ORDER = 1;

  /* Set in createHeaderPanel, which runs inside the superclass constructor: no initializers. */
  ABSRBBtnGroup rbPoReceiveOption;
  JABSWorkOrderSearchField srfWO;

  public PurchaseOrderLinesForIssueTable(JABSPresentationObject parentDataEntryForm)
  {
    super(false, CONFIG_REFRESH | CONFIG_PRINT | CONFIG_SHOW_COLUMNS);
    ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
    setTitle(res.getString("titleOrderedItems"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(false);
    setParentPresentationObject(parentDataEntryForm);
  }

  protected void createHeaderPanel()
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");
    rbPoReceiveOption = new PoReceiveOptionRBGroup().createABSRBBtnGroup();
    rbPoReceiveOption.setSelectedValue(OPTION_PER_LINE);
    rbPoReceiveOption.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionPoReceiveOptionSelected(e);
      }
    });

    srfWO = new JABSWorkOrderSearchField();
    // Only work orders that are still open can be issued, and only those of the received order.
    ArrayList<String> possibleStatusCodes = new ArrayList<String>();
    possibleStatusCodes.add("10");
    possibleStatusCodes.add("20");
    srfWO.setPossibleStatusCodes(possibleStatusCodes);
    srfWO.setFilterForReceivePO(true);
    srfWO.setEnabled(false);
    srfWO.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if ("enterPressed".equals(e.getActionCommand()) || "focusLost".equals(e.getActionCommand()))
          actionWorkOrderSelected();
      }
    });

    headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    headerPanel.add(rbPoReceiveOption);
    headerPanel.add(new JLabel(res.getString("lblWorkOrder_Text")));
    headerPanel.add(srfWO);
  }

  /** Per work order the search field is open; per line it is emptied and closed. */
  public void actionPoReceiveOptionSelected(ActionEvent e)
  {
    boolean perWorkOrder = rbPoReceiveOption.getSelectedValue() == OPTION_PER_WORK_ORDER;
    if (!perWorkOrder)
      srfWO.setPersistentObject(null);
    srfWO.setEnabled(perWorkOrder);
  }

  /** Hook: a work order was entered in the search field; the form loads its lines. */
  protected void actionWorkOrderSelected()
  {
  }

  protected IABSTableModel initTableModel()
  {
    return new PurchaseOrderLineTableModel();
  }

  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 90));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(2, 60));
    tcm.addColumn(new TableColumn(5, 80));
    tcm.addColumn(new TableColumn(15, 80));
    tcm.addColumn(new TableColumn(7, 80));
    tcm.addColumn(new TableColumn(18, 60));
    return tcm;
  }

  /** The rows are the lines of the order, not a query. */
  public void populate(ArrayList data)
  {
    ((ABSPOActiveChildTableModel) tableModel).populate(data);
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
    return null;
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    return null;
  }

  public void deleteRecord(long id) throws Exception
  {
  }

  /** Issue per purchase order line (0) or per work order (1). */
  public static class PoReceiveOptionRBGroup extends ABSRBBtnGroupModel
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");

    public PoReceiveOptionRBGroup()
    {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = OPTION_PER_LINE;
      optionText[0] = res.getString("rbPerPurchaseOrderLine");
      optionValues[1] = OPTION_PER_WORK_ORDER;
      optionText[1] = res.getString("rbPerWorkOrder");
    }
  }
}
