/*
 * Shows invoices for PWB clients as a variant of the parent invoice maintenance screen: the
 * constructor passes true to the parent and sets the customer search field to PWB filtering.
 * initializeGrids then builds the general unsettled, settled and optional cancelled grids and the
 * per-customer unsettled and settled grids, each as an anonymous subclass. Every grid calls
 * loadSystemSettingsForTableModel before it builds its table model and passes row colouring to
 * getBackgroundColorForRow2. After the parent's configureTable, each grid installs a
 * ClientNumberCellRenderer. The per-customer grids do nothing on refresh until a customer is
 * selected in srfCustomer.
 */
package obvatia.forms.billing;

import obvatia.bl.pwb.Client;
import obvatia.models.billing.InvoiceHeaderClientTableModelShort;
import obvatia.models.billing.InvoiceHeaderNoContainerTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSStyleProperties;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * @see JMaintainInvoices
 */
public class JMaintainClientInvoices extends JMaintainInvoices {

  public JMaintainClientInvoices() {
    super(true);
    // Runs after the parent constructor has finished, so srfCustomer must already be set by then
    // or this call fails.
    srfCustomer.setFilterForPWB(Boolean.TRUE);
  }

  /**
   * Creates the grids in a fixed order and marks each one with setPWBClientInvoice(true) right
   * after it is built.
   */
  protected void initializeGrids(){
    allUnsettledTable = new InvoiceHeaderTableAllUnsettled(this,
        false, // activateFilterBySRF
        true, //activateFilterByPeriod
        119,   // status
        false,// activateFilterByContType
        true,  // activateFilterByInvoicedBU
        false,// activateFilterByDivers
        true // isEnabledButtonGroupPrintTools
        ) {

      protected IABSTableModel initTableModel() {
        // Called before isSettlementActive and isUnderuseWeekly are read into the model
        // constructor below, so the model gets the values this call loads.
        loadSystemSettingsForTableModel();
        // The unsettled, settled and cancelled grids pass "1", "2" and "3" as the fourth argument.
        // Paid-amount editing is off here.
        return new InvoiceHeaderNoContainerTableModel(isSettlementActive,
            false,
            isUnderuseWeekly,
            "1",false,true){
          // Row colour comes from the enclosing grid's getBackgroundColorForRow2, so all grids on
          // this screen colour rows the same way.
          public Color getBackgroundColorForRow(int modelRow){
            return getBackgroundColorForRow2(modelRow);
          }
        };
      }

      protected void configureTable(){
        // The renderer goes on after the parent's setup: column 69 when settlement is active,
        // otherwise 60. If table is still null, no renderer is set and no error is raised.
        super.configureTable();
        // renderer for the client number column
        if (isSettlementActive){
          if (table != null)
            table.setCellRenderer(69, new ClientNumberCellRenderer());
        }else{
          if (table != null)
            table.setCellRenderer(60, new ClientNumberCellRenderer());
        }
      }


    };
    // Invoices can be added here only at access level 0.
    allUnsettledTable.setEnabledAddButton(getAccessLevel() == 0);
    allUnsettledTable.setPWBClientInvoice(true);

    allSettledTable = new InvoiceHeaderTableAllSettled(this,
        112   // status
        ) {

       public void actionRefreshGrid(){
         // A refresh clicks btnLoad, so reloading this grid takes the same path as pressing the
         // load button.
         btnLoad.doClick();
       }

      protected IABSTableModel initTableModel() {
        loadSystemSettingsForTableModel();
        InvoiceHeaderNoContainerTableModel myTableModel = new InvoiceHeaderNoContainerTableModel(isSettlementActive,
            isEDITPAIDAMOUNT,
            isUnderuseWeekly,
            "2",false,true){
          public Color getBackgroundColorForRow(int modelRow){
            return getBackgroundColorForRow2(modelRow);
          }
        };
        // Unlike the unsettled model, this one uses isEDITPAIDAMOUNT and shows the paid-amount
        // column.
        myTableModel.setShowPAIDAMOUNT(true);
        return myTableModel;
      }

      protected void configureTable(){
        super.configureTable();
        // renderer for the client number column
        if (isSettlementActive){
          if (table != null)
            table.setCellRenderer(69, new ClientNumberCellRenderer());
        }else{
          if (table != null)
            table.setCellRenderer(60, new ClientNumberCellRenderer());
        }
      }

    };
    allSettledTable.setPWBClientInvoice(true);


      // The cancelled grid is built only when isSSettlementActive is set. Otherwise nothing is
      // assigned to allCancelledTable here.
      if (isSSettlementActive){
        allCancelledTable = new InvoiceHeaderTableAllCancelled(this) {

          public void actionRefreshGrid() {
            btnLoad.doClick();
          }

          protected IABSTableModel initTableModel() {
            loadSystemSettingsForTableModel();
            return new InvoiceHeaderNoContainerTableModel(isSettlementActive,
                false,
                isUnderuseWeekly,
                "3", false, true) {
              public Color getBackgroundColorForRow(int modelRow) {
                return getBackgroundColorForRow2(modelRow);
              }
            };
          }

          protected void configureTable() {
            super.configureTable();
            // renderer for the client number column
            if (isSettlementActive) {
              if (table != null)
                table.setCellRenderer(69, new ClientNumberCellRenderer());
            }
            else {
              if (table != null)
                table.setCellRenderer(60, new ClientNumberCellRenderer());
            }
          }

        };
        allCancelledTable.setPWBClientInvoice(true);
      }


    // Per-customer unsettled grid with status 119 and invoice type "1". Its buttons depend on
    // which customer is selected.
    customerUnsettledTable = new InvoiceHeaderTableForStatus(this,
        119,   // status
        "1"     //invoicetype
        ){

      protected TableColumnModel initTableColumnModel(){
        // Each TableColumn is (model index, width). For example, the first entry shows model
        // column 3 at 70 pixels. Both branches add eleven columns and differ only in the sixth and
        // seventh: model columns 43 and 44 with settlement, 35 and 36 without.
        TableColumnModel tcm = new DefaultTableColumnModel();
        if (isSettlementActive){
          tcm.addColumn(new TableColumn(3,70));
          tcm.addColumn(new TableColumn(2,50));
          tcm.addColumn(new TableColumn(1, 100));
          tcm.addColumn(new TableColumn(10,90));
          tcm.addColumn(new TableColumn(12,75));
          tcm.addColumn(new TableColumn(43,75));
          tcm.addColumn(new TableColumn(44,75));
          tcm.addColumn(new TableColumn(6, 75));
          tcm.addColumn(new TableColumn(7, 75));
          tcm.addColumn(new TableColumn(4,75));
          tcm.addColumn(new TableColumn(5,75));
        } else{
          tcm.addColumn(new TableColumn(3,70));
          tcm.addColumn(new TableColumn(2,50));
          tcm.addColumn(new TableColumn(1, 100));
          tcm.addColumn(new TableColumn(10,90));
          tcm.addColumn(new TableColumn(12,75));
          tcm.addColumn(new TableColumn(35,75));
          tcm.addColumn(new TableColumn(36,75));
          tcm.addColumn(new TableColumn(6, 75));
          tcm.addColumn(new TableColumn(7, 75));
          tcm.addColumn(new TableColumn(4,75));
          tcm.addColumn(new TableColumn(5,75));
        }

        return tcm;
      }

      public void tableChanged(TableModelEvent e) {
        // After every model change, modify buttons are enabled only if a customer field exists, a
        // customer is selected, that customer is active, and the access level is 0.
        super.tableChanged(e);
        setEnabledModifyableButtons(JMaintainClientInvoices.this.srfCustomer != null &&
                                    JMaintainClientInvoices.this.srfCustomer.getSelectedCustomer() != null &&
                                    JMaintainClientInvoices.this.srfCustomer.getSelectedCustomer().isActive() &&
                                    getAccessLevel() == 0);
      }

      protected void refreshToolbar() {
        super.refreshToolbar();
        // The same check as in tableChanged. Any exception is swallowed, so the buttons keep their
        // previous state.
        try{
          setEnabledModifyableButtons(JMaintainClientInvoices.this.srfCustomer != null &&
                                      JMaintainClientInvoices.this.srfCustomer.getSelectedCustomer() != null &&
                                      JMaintainClientInvoices.this.srfCustomer.getSelectedCustomer().isActive() &&
                                      getAccessLevel() == 0);
        }catch(Exception x){}
      }

      public void actionRefreshGrid(){
        // With no customer selected there is nothing to load, so the parent refresh is skipped.
        if (JMaintainClientInvoices.this.srfCustomer.getSelectedCustomer()== null) return;
        super.actionRefreshGrid();
      }

      protected IABSTableModel initTableModel() {
        loadSystemSettingsForTableModel();
        // This grid uses the shorter client table model, which takes four arguments and has no
        // extra flags.
        return new InvoiceHeaderClientTableModelShort(isSettlementActive,
            false,
            isUnderuseWeekly,
            "1"){
          public Color getBackgroundColorForRow(int modelRow){
            return getBackgroundColorForRow2(modelRow);
          }
        };
      }

      protected void configureTable(){
        super.configureTable();
        // renderer for the client number column
        if (isSettlementActive){
          if (table != null)
            table.setCellRenderer(69, new ClientNumberCellRenderer());
        }else{
          if (table != null)
            table.setCellRenderer(60, new ClientNumberCellRenderer());
        }
      }

    };

    customerUnsettledTable.setPWBClientInvoice(true);
    customerUnsettledTable.setFilterForInvoicedBU(false);
    // Buttons start disabled, and tableChanged or refreshToolbar turns them on once an active
    // customer is selected.
    customerUnsettledTable.setEnabledModifyableButtons(false);

    customerSettledTable = new InvoiceHeaderTableCustomerSettled(this
    ){

      public void actionRefreshGrid(){
        if (JMaintainClientInvoices.this.srfCustomer.getSelectedCustomer()== null) return;
        super.actionRefreshGrid();
      }

      protected IABSTableModel initTableModel() {
        loadSystemSettingsForTableModel();
        InvoiceHeaderNoContainerTableModel myTableModel = new InvoiceHeaderNoContainerTableModel(isSettlementActive,
            isEDITPAIDAMOUNT,
            isUnderuseWeekly,
            getInvoiceStatus(),false,true){
          public Color getBackgroundColorForRow(int modelRow){
            return getBackgroundColorForRow2(modelRow);
          }
        };
        myTableModel.setShowPAIDAMOUNT(true);
        return myTableModel;
      }

      protected void configureTable(){
        super.configureTable();
        // renderer for the client number column
        if (isSettlementActive){
          if (table != null)
            table.setCellRenderer(69, new ClientNumberCellRenderer());
        }else{
          if (table != null)
            table.setCellRenderer(60, new ClientNumberCellRenderer());
        }
      }

    };

    customerSettledTable.setFilterForInvoicedBU(false);
    customerSettledTable.setPWBClientInvoice(true);

  }

  /**
   * Empty, so calls to this method do nothing on this screen.
   */
  protected void jbInitRoute(){}

  /**
   * Right-aligns cell values. A Client shows its client number, on red if it is no longer active
   * at its invoice date. Any other value is formatted as a number.
   */
  public class ClientNumberCellRenderer extends DefaultTableCellRenderer {

    private NumberFormat numberFormat;
    private Color defBackground;

    public ClientNumberCellRenderer(){
      super();
      setHorizontalAlignment(JLabel.RIGHT);
      // Grouping and decimal symbols follow the JVM's default locale.
      numberFormat = NumberFormat.getInstance(Locale.getDefault());
      setFractionDigits(0);
      // Keeps the starting background so a reused renderer can reset it after painting a red cell.
      defBackground = getBackground();
    }

    /**
     * Setting both the minimum and the maximum fixes the exact number of digits. With 0, 1234.56
     * becomes "1,235" in an English locale.
     */
    public void setFractionDigits(int numberOfDigits){
      numberFormat.setMinimumFractionDigits(numberOfDigits);
      numberFormat.setMaximumFractionDigits(numberOfDigits);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus, int row, int column) {
      // A null cell is drawn empty through the parent renderer.
      if(value == null) return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
      try{
        if (value instanceof Client){
          Client client = (Client)value;
          // inactive clients are highlighted in red
          if(client.isStillActive(client.getInvDate())){
            this.setBackground(defBackground);
          }
          else{
            this.setBackground(ABSStyleProperties.NEW_RED_COLOR);
            // The red background only shows when the label is opaque.
            this.setOpaque(true);
          }
          return super.getTableCellRendererComponent(table, client.getClientNumber(), isSelected, hasFocus, row, column);
        }

        else {
          // Any non-Client value is cast to Double. Any other type throws a ClassCastException,
          // which is handled below.
          return super.getTableCellRendererComponent(table, numberFormat.format(((Double)value).doubleValue()), isSelected, hasFocus, row, column);
        }
      }catch(Exception e){
        // On any failure, the stack trace is printed and the raw value is drawn unformatted, so
        // the table still paints.
        e.printStackTrace();
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }
    }
  }

}
