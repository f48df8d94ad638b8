package obvatia.forms.billing;

import obvatia.models.billing.InvoiceHeaderNoContainerTableModel;
import obvatia.models.billing.InvoiceHeaderTableModelShort;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of the unsettled invoices, filtered by invoice type (generated or manual)
 * and, when route settlement is active, by assignment to a route.
 */

public class InvoiceHeaderTableAllUnsettled extends InvoiceHeaderTableForStatus
{
  /**
   * the resource file for translations
   */
  private transient ABSResourceBundle res;
  /**
   * label containing text "Invoices Type:"
   */
  protected JLabel lblInvoicesType;
  /**
   * button group for Invoices Type: generated or manual
   */
  protected ABSRBBtnGroup btnInvoicesType;
  /**
   * Label for the radio buttons for "Assigned to route" yes, no, both
   */
  protected JLabel lblAssignedToRoute;
  /**
  * Button group for: "Assigned to route" yes, no, both
  */
  protected ABSRBBtnGroup rbAssignedToRoute;
  /**
   * mouse listener to populate the table when the user clicks on the table
   */
  protected transient MouseListener myMouseListener;

  /**
   * default constructor
   * @param parentDataEntryForm JABSPresentationObject
   */
  public InvoiceHeaderTableAllUnsettled(JABSPresentationObject parentDataEntryForm) {
    // Delegates with route display enabled, so the assign-to-route button is kept unless the
    // caller asks otherwise.
    this(parentDataEntryForm, true);
  }

  /**
   * main constructor
   * @param parentDataEntryForm JABSPresentationObject
   * @param showRoute boolean
   * @param master boolean
   * @param currentConfig int
   * @param ownCounter boolean
   * @param sortOnFirstColumn boolean
   * @param populateOnOpen boolean
   * @param fetchOnePage boolean
   */
  public InvoiceHeaderTableAllUnsettled(JABSPresentationObject parentDataEntryForm,boolean showRoute,boolean master,int currentConfig,boolean ownCounter,boolean sortOnFirstColumn,boolean populateOnOpen,boolean fetchOnePage) {
    // The status "1" is passed to the superclass for this unsettled table; the route flag is
    // handled here because the superclass constructor has no parameter for it.
    super(parentDataEntryForm,"1",master,currentConfig,ownCounter,sortOnFirstColumn,populateOnOpen,fetchOnePage);
    // Clearing the button reference hides route assignment entirely; every later use of
    // btnAssignToRoute checks for null.
    if(!showRoute) {
      this.btnAssignToRoute = null;
    }
    if(btnAssignToRoute!=null) {
      btnAssignToRoute.setVisible(true);
      // Only access level 0 may assign invoices to a route; any other level sees the button
      // disabled.
      btnAssignToRoute.setEnabled(getAccessLevel()==0);
    }

    // populates the table on the first click into it
    myMouseListener = new MouseAdapter()
    {
      // Attached below when the table is not populated on open; it gives a single lazy load on the
      // first click.
      public void mouseClicked(MouseEvent me)
      {
        populate();
        // Removing itself after the first load keeps later clicks from reloading the table.
        table.removeMouseListener(this);
      }
    };
    if(!populateOnOpen) {
      table.addMouseListener(myMouseListener);
    }
  }

   /**
   * @param parentDataEntryForm JABSPresentationObject
   * @param showRoute boolean
   */
  public InvoiceHeaderTableAllUnsettled(JABSPresentationObject parentDataEntryForm,boolean showRoute) {
    // Defaults are master table, configuration 119, no own counter, sort on first column, no
    // population on open and one page fetched; the table therefore starts empty until a click or a
    // filter change.
    this(parentDataEntryForm,showRoute,true,119,false,true,false,true);
  }

  /**
    * check the accessLevel to enable / disable the button
   */
  protected void refreshToolbar() {
    // Add is only allowed for manual invoices (value 2) and full access; generated invoices cannot
    // be added here.
    super.refreshToolbar();
    //Button "Add" depending on the invoice type
    btnAdd.setEnabled(getAccessLevel()==0 && btnInvoicesType.getSelectedValue() == 2);
  }

  /**
   * @see obvatia.forms.billing.InvoiceHeaderTableForStatus#setVisibleButtons()
   */
  protected void setVisibleButtons() {
    // The superclass may hide or disable the route button, so its state is restored after that.
    super.setVisibleButtons();
    if(btnAssignToRoute!=null) {
      btnAssignToRoute.setVisible(true);
      btnAssignToRoute.setEnabled(getAccessLevel()==0);
    }
  }

  /**
   * @see obvatia.forms.billing.InvoiceHeaderTableForStatus#createHeaderPanel()
   */
  protected void createHeaderPanel() {
    // The header panel is built from the superclass before the constructor body runs, so the
    // bundle and groups are set up here rather than in field initialisers.
    res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
    headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    //Label Invoices Type:
    lblInvoicesType = new JLabel();
    lblInvoicesType.setText(res.getString("lblInvoicesType_Text"));
    // Button group for Invoices Type: generated or manual
    btnInvoicesType = (new InvoicesTypeRBBtnGroupModel()).createABSRBBtnGroup();
    //default value
    btnInvoicesType.setSelectedValue(1);
    // A change of invoice type reloads the table through the listener.
    btnInvoicesType.addPropertyChangeListener(new MyPropertyChangeListener());

    headerPanel.add(lblInvoicesType);
    headerPanel.add(btnInvoicesType.getRBButton(1));
    headerPanel.add(btnInvoicesType.getRBButton(2));
    // button group for "Assigned to route" yes, no, both
    rbAssignedToRoute = (new AssignToRouteRBBtnGroupModel()).createABSRBBtnGroup();
    // The route group is always created with "No" (2) selected, even when settlement is off, so
    // getCollection can read it in every case.
    rbAssignedToRoute.setSelectedValue(2);    //default value

    //see if route settlement is on:
    if(isSettlementActive) {
      //Label 'Assigned to Route:'
      lblAssignedToRoute = new JLabel();
      lblAssignedToRoute.setText(res.getString("lblAssignedToRoute_Text"));
      // Only with route settlement active can the user change the route filter; otherwise it stays
      // at the default 2.
      rbAssignedToRoute.addPropertyChangeListener(new MyPropertyChangeListener());

      headerPanel.add(lblAssignedToRoute);
      headerPanel.add(rbAssignedToRoute.getRBButton(1));
      headerPanel.add(rbAssignedToRoute.getRBButton(2));
      headerPanel.add(rbAssignedToRoute.getRBButton(3));
    }

  }

  /**
   * Returns the invoices of the selected invoice type and route assignment
   * @param conditions Selection Criteria
   * @return Collection
   * @throws Exception Illegal Argument Exception
   */
  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    // A null criteria is replaced so the type conditions below always have somewhere to go.
    if(conditions==null)
      conditions = new SelectionCriteria();
    // Value 2 (manual) selects types 1, 4 and 6; otherwise (generated) types 2 and 5 are selected,
    // each added as a separate invoiceType condition.
    if(btnInvoicesType.getSelectedValue()==2)  {
      conditions.addCondition("invoiceType", 2, Integer.valueOf(1), 9);
      conditions.addCondition("invoiceType", 2, Integer.valueOf(4), 9);
      conditions.addCondition("invoiceType", 2, Integer.valueOf(6), 9);
    }
    else {
      conditions.addCondition("invoiceType", 2, Integer.valueOf(2), 9);
      conditions.addCondition("invoiceType", 2, Integer.valueOf(5), 9);
    }


    // The route choice maps to the flag and mode passed to the billing manager: 1 gives true with
    // mode 2, 2 gives false with mode 2, and 3 ("both") gives true with mode 1.
    if (!forPWBClientInvoice) {
      //assignedToRoute 1 - invoices assigned to a route are displayed
      if (rbAssignedToRoute.getSelectedValue()==1) {
        return ProxyAppServer.getInstance().getBillingMgr().getAllInvoiceHeaders(conditions, "invoiceDate", true, 2);
      }
      else if(rbAssignedToRoute.getSelectedValue()==2) {
        return ProxyAppServer.getInstance().getBillingMgr().getAllInvoiceHeaders(conditions, "invoiceDate", false, 2);
      }
      else
        return ProxyAppServer.getInstance().getBillingMgr().getAllInvoiceHeaders(conditions, "invoiceDate", Boolean.valueOf(true), 1);
    } else {
      // In PWB client mode choices 1 and 3 send the same arguments, so "both" loads the same rows
      // as "yes".
      if (rbAssignedToRoute.getSelectedValue()==1) {
        return ProxyAppServer.getInstance().getBillingMgr().getAllClientInvoiceHeaders(conditions, "invoiceDate", Boolean.valueOf(true), 2);
      }
      else if(rbAssignedToRoute.getSelectedValue()==2) {
        return ProxyAppServer.getInstance().getBillingMgr().getAllClientInvoiceHeaders(conditions, "invoiceDate", Boolean.valueOf(false), 2);
      }
      else
        return ProxyAppServer.getInstance().getBillingMgr().getAllClientInvoiceHeaders(conditions, "invoiceDate", Boolean.valueOf(true), 2);
    }
  }

  /**
   * Builds the model after loading system settings, because isSettlementActive and
   * isUnderuseWeekly are read in the constructors below.
   */
  protected IABSTableModel initTableModel() {
    //get system settings:
    loadSystemSettingsForTableModel();

    //the table model depends on the PWB client invoice mode
    if (forPWBClientInvoice) {
      return new InvoiceHeaderTableModelShort(isSettlementActive,false,false, isUnderuseWeekly ) {
        public Color getBackgroundColorForRow(int modelRow) {
          // Row colouring is delegated to the enclosing table so both model variants colour rows
          // alike.
          return InvoiceHeaderTableAllUnsettled.this.getBackgroundColorForRow2(modelRow);
        }
      };

    } else {
      return new InvoiceHeaderNoContainerTableModel(isSettlementActive,false, isUnderuseWeekly ,"1") {
        public boolean isColumnSuposeToShow(int column) {
          //column 91 is not shown in this table
          if(column==91)
            return false;
          // Every column other than 91 follows the superclass visibility rule.
          return super.isColumnSuposeToShow(column);
        }
        public Color getBackgroundColorForRow(int modelRow) {
          return InvoiceHeaderTableAllUnsettled.this.getBackgroundColorForRow2(modelRow);
        }
      };

    }

  }

  /**
   * calls super's method: super.configureTable() and if isSettlementActive sets a background color cell render for column 88
   */
  protected void configureTable() {
    // The column 88 renderer is only set when the non-PWB model is used with route settlement
    // active.
    super.configureTable();
    if (isSettlementActive && !forPWBClientInvoice) {
      table.setCellRenderer(88, new MyColorCellRenderer());
    }
  }

  /**
  * create table column model for the table
  * @return TableColumnModel
  */
  protected TableColumnModel initTableColumnModel() {
    // Model column index and preferred width are given per column; with settlement active, column
    // 42 comes first and 27/28 and 43/44 replace 24/25 and 36.
    TableColumnModel tcm = new DefaultTableColumnModel();
    if(isSettlementActive) {
      tcm.addColumn(new TableColumn(42, 70));
      tcm.addColumn(new TableColumn(3, 70));
      tcm.addColumn(new TableColumn(2, 50));
      tcm.addColumn(new TableColumn(10, 90));
      tcm.addColumn(new TableColumn(27, 75));
      tcm.addColumn(new TableColumn(28, 175));
      tcm.addColumn(new TableColumn(12, 75));
      tcm.addColumn(new TableColumn(43, 75));
      tcm.addColumn(new TableColumn(44, 75));
      tcm.addColumn(new TableColumn(6, 75));
      tcm.addColumn(new TableColumn(7, 75));
    } else {
      tcm.addColumn(new TableColumn(3, 70));
      tcm.addColumn(new TableColumn(2, 50));
      tcm.addColumn(new TableColumn(10, 90));
      tcm.addColumn(new TableColumn(24, 75));
      tcm.addColumn(new TableColumn(25, 175));
      tcm.addColumn(new TableColumn(12, 75));
      tcm.addColumn(new TableColumn(36, 75));
      tcm.addColumn(new TableColumn(6, 75));
      tcm.addColumn(new TableColumn(7, 75));
    }
    return tcm;
  }
  /**
   * The class is used in the class above to give the possibility to choose invoices Generated or Manual.
   */
  public class InvoicesTypeRBBtnGroupModel extends ABSRBBtnGroupModel {
        /**
         * Option values are 2 for manual and 1 for generated, and refreshToolbar and getCollection
         * depend on that mapping.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
        public InvoicesTypeRBBtnGroupModel() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 2;
            optionText[0] = res.getString("rbManual_Invoices");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbGenerated_Invoices");
        }
  }

  /**
   * Values 1, 2 and 3 mean yes, no and both, in the order the buttons are added to the header.
   */
  private class AssignToRouteRBBtnGroupModel extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
        public AssignToRouteRBBtnGroupModel() {
          optionValues = new int[3];
          optionText = new String[3];
          optionValues[0] = 1;
          optionText[0] = res.getString("rbYes");
          optionValues[1] = 2;
          optionText[1] = res.getString("rbNo");
          optionValues[2] = 3;
          optionText[2] = res.getString("rbBoth");
        }
  }

  /**
   * populates the table again when a filter changes
   */
  private class MyPropertyChangeListener implements PropertyChangeListener {
    /**
     * Runs on a change to either filter group, so the Add state is refreshed as well as the rows.
     */
    public void propertyChange(PropertyChangeEvent evt)    {
      //Button "Add" depending on the invoice type
      btnAdd.setEnabled(getAccessLevel()==0 && btnInvoicesType.getSelectedValue() == 2);

      // An explicit load replaces the lazy first-click load, so that listener is removed to avoid
      // a second populate.
      table.removeMouseListener(myMouseListener);
      populate(getSelectionCriteriaFromDB());
    }
  }

  /**
   * Does nothing when no row is selected; otherwise forces edit mode before opening the dialog.
   */
  protected void openDialogFromExistingRow(int mode) throws Exception {
    int row = table.getSelectedRow();
    if(row<0)
        return;
    setModeView(false);
    super.openDialogFromExistingRow(mode);
  }

  public void setPWBClientInvoice(boolean forPWBClientInvoice) {
    super.setPWBClientInvoice(forPWBClientInvoice);

    // The route controls only exist when settlement is active, hence the inner check; in PWB mode
    // they are hidden.
    if (forPWBClientInvoice) {
        if (isSettlementActive) {
          lblAssignedToRoute.setVisible(false);
          rbAssignedToRoute.getRBButton(1).setVisible(false);
          rbAssignedToRoute.getRBButton(2).setVisible(false);
          rbAssignedToRoute.getRBButton(3).setVisible(false);
        }
    }
  }

  /**
   * With settlement active an extra leading column shifts the default sort column from 1 to 2.
   */
  public int getDefaultSortColumn() {
    if(isSettlementActive)
      return 2;
    return 1;
  }
}
