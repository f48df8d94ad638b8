/*
 * Loads the customer rows of the pack status control form from the application server and shows
 * them in a table, along with a check box and a change-details dialog. Filter values are stored
 * through the setters and only take effect at the next getCollection call. That call reads the
 * PACKLABELPRINTING setting, adds a selection condition, and fetches the rows. It keeps the
 * unfiltered result in lastSelectedRows so the check box can re-filter without another fetch. The
 * remark button opens a modal dialog that writes the remark and production date of the selected
 * packing note, then updates that row in place. An inner model maps each row object to 19 columns.
 */
package obvatia.forms.ors;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dto.ors.DTOORPackStatusControlCustomer;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel listing the customer rows of the pack status control form.
 * Completed lines can be hidden with a check box, and the remark and
 * production date of the selected packing note can be changed in a dialog.
 */
public class ORPackStatusControlCustomerTable extends JABSTablePanel {
  /**
   * Created in createAddToolPanel; getCollection and its own listener read it, so that panel must
   * exist before the first load.
   */
  private JABSCheckBox cbSuppressCompletedLines;
  /**
   * Created in getButtonsToolBarOthers and enabled only while the table has rows to act on.
   */
  private JABSButton btnRemark;
  /**
   * Always passed as 0 to getORCustomerInfo, since no code here changes it.
   */
  private int showLabels = 0;
  private Customer customer;
  private DeliveryPoint deliverypoint;
  /**
   * Passed as -1 to the server until a setter supplies a business unit.
   */
  private long procBusinessUnitId = -1;
  private long intBusinessUnitId = -1;
  private Date dateFrom = null;
  private Date dateTo = null;
  private int dateType;
  private int selectionField;
  private int operator;
  private String value;
  private JABSTextArea theRemark;
  private JPanel mainPanel;
  private JScrollPane scrollPane;
  private JABSSaveAndExitButton btnOk;
  private JABSCancelButton btnCancel;
  private JPanel panel;
  /**
   * Last production date accepted by the dialog's date check; a rejected date is reset to this
   * value.
   */
  private Date lastSelectedDate;
  /**
   * Unfiltered rows from the last fetch; null until the first fetch completes.
   */
  private ArrayList lastSelectedRows;

  public ORPackStatusControlCustomerTable(JABSPresentationObject parentDataEntryForm) {
    super(false, KeyEvent.VK_F1, false, true, false);

    ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
    setTitle(res.getString("titleCustomersTable"));
    setParentPresentationObject(parentDataEntryForm);
  }

  /**
   * Supplies no data-entry dialog; rows are edited only through the remark dialog.
   */
  protected DataEntryFormIC createDataEntryDialog() {
    return null;
  }

  protected IABSTableModel initTableModel() {
    return new ORPackStatusControlCustomerTableModel();
  }

  /**
   * Returns the rows to show and refreshes the table model itself. Without a parent form it
   * returns an empty list and disables the remark button.
   */
  public Collection getCollection(SelectionCriteria sc) {
    ArrayList list = null;
    ArrayList newlist = new ArrayList();
    if (getParentPresentationObject() != null) {
      // The parent must be a JORPackStatusControl, or this cast throws before anything is fetched.
      int sterile = ((JORPackStatusControl)getParentPresentationObject()).getSterile();

      int settingPackLabelPrinting = 0;
      try {
        // If the setting cannot be read, the error is reported and 0 is used, so open quantity
        // falls back to ordered minus delivered.
        settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
      } catch (Exception e1) {
        ExceptionHandler.handle(e1);
      }

      if (sc == null) {
        // A null criteria object is replaced so the selection condition below can still be added.
        sc = new SelectionCriteria();
      }

      // selectionField defaults to 0, so a customer number condition is added unless a negative
      // value was set.
      if (selectionField >= 0) {
        String selectionName = "CustomerNumberSelection";
        // Codes 0 to 3 pick the selection name; any other non-negative code keeps the customer
        // number selection.
        switch (selectionField) {
          case 0:
            selectionName = "CustomerNumberSelection";
            break;
          case 1:
            selectionName = "MaccNumberSelection";
            break;
          case 2:
            selectionName = "ClusterCodeSelection";
            break;
          case 3:
            selectionName = "ChainSelection";
            break;
          default:
            break;
        }
        sc.addCondition(selectionName, operator, value, 9);
      }

      try {
        // A null customer or delivery point is sent as ID 0. The dates are converted with
        // ABSUtil.fromDateToLong before the call.
        list = ProxyAppServer.getInstance().getOrsMgr().getORCustomerInfo(sc,
            sterile, showLabels,
            customer == null ? 0 : customer.getID(),
            deliverypoint == null ? 0 : deliverypoint.getID(),
            procBusinessUnitId, intBusinessUnitId,
            dateType, ABSUtil.fromDateToLong(dateFrom), ABSUtil.fromDateToLong(dateTo));

        // Kept before filtering so that toggling the check box can hide or show completed lines
        // without another server call.
        lastSelectedRows = list;

        if (list != null && list.size() > 0) {
          // With the check box on, only rows with open quantity remain; otherwise every fetched
          // row is shown.
          if (cbSuppressCompletedLines.isSelected()) {
            for (Iterator it = lastSelectedRows.iterator();it.hasNext();) {
              btnRemark.setEnabled(true);
              DTOORPackStatusControlCustomer dto = (DTOORPackStatusControlCustomer)it.next();

              // the open quantity depends on whether pack labels are printed
              long qtyToDo = settingPackLabelPrinting == 0 ?
                             dto.getQtyOrdered() - dto.getDeliveredAmount() : 
                             dto.getQtyOrdered() - dto.getAssembledQty();

              if (qtyToDo > 0) {

                newlist.add(dto);
              }
              // The model is cleared and refilled from the list built so far on every pass, so
              // after the last row it holds exactly newlist.
              getTableModel().removeAllRows();
              getTableModel().addObjects(newlist);
            }
          } else {
            for (Iterator it = lastSelectedRows.iterator();it.hasNext();) {
              btnRemark.setEnabled(true);
              DTOORPackStatusControlCustomer dto = (DTOORPackStatusControlCustomer)it.next();
                newlist.add(dto);

              getTableModel().removeAllRows();
              getTableModel().addObjects(newlist);
            }
          }

        }
      } catch (Exception e) {
        // On failure the error is reported and whatever rows were collected before it are
        // returned.
        ExceptionHandler.handle(e);
      }
    }

    // The remark button stays usable only while at least one row is returned.
    if (newlist.size() > 0) {
      btnRemark.setEnabled(true);
    } else {
      btnRemark.setEnabled(false);
    }
    return (Collection)newlist;
  }

  public void deleteRecord(long id) {
  }

  /**
   * Adds the change-details button to the toolbar from the base class. It starts disabled, and
   * pressing it opens the remark dialog for the selected row.
   */
  protected ArrayList getButtonsToolBarOthers() {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
    ArrayList al = super.getButtonsToolBarOthers();
    btnRemark = new JABSButton(true);
    btnRemark.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/workorderapproval4.gif"));
    btnRemark.setText(res.getString("btnChangeDetails"));
    al.add(btnRemark);
    btnRemark.setEnabled(false);
    btnRemark.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        initializeDialog();
      }
    });

    return al;
  }

  /**
   * Builds and shows a modal dialog for the selected row's remark and production date. It returns
   * at once when no row is selected.
   */
  private void initializeDialog() {
      ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
      final JDialog dialog = new JDialog();
      final DTOORPackStatusControlCustomer selRow = (DTOORPackStatusControlCustomer)getSelectedObject();
      if (selRow == null) {
        return;
      }
      int settingExtendedRemark = 0;
      boolean isRouteObligated = false;

      try {
        // With EXTENDEDREMARK set to 1 the remark may hold 1000 characters, otherwise 80. A read
        // failure keeps the 80-character limit.
        settingExtendedRemark = ProxyAppServer.getInstance().getIntegerSettingValue("EXTENDEDREMARK");
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      
      try {
        isRouteObligated = ProxyAppServer.getInstance().getBooleanSettingValue("ROUTEOBLIGATED");
      } catch (Exception e) {
        // A failure here is only logged and treated as not route-obligated, unlike the remark
        // setting, which is reported to the user.
        ExceptionHandler.handleWithLogOnly(e,e.getMessage());
        isRouteObligated = false;
      }

      theRemark = new JABSTextArea(50,20);
      theRemark.setNoOfChars(settingExtendedRemark == 1 ? 1000 : 80);
      theRemark.setPreferredSize(new Dimension(600,400));
      theRemark.setText(selRow.getRemark());

      mainPanel = new JPanel(new BorderLayout());

      JPanel prodDatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel lblProdDate = new JLabel(res.getString("lblProductionDate"));
      final JABSDateFieldDelivery dfProdDate = new JABSDateFieldDelivery();
      // The date field is given the row's customer, department and distribution point IDs.
      dfProdDate.setCustomerID(selRow.getCustomerID());
      dfProdDate.setDepartmentID(selRow.getDepartmentID());
      dfProdDate.setDistributionPointID(selRow.getDistributionPointID());
      dfProdDate.setCheckStops(isRouteObligated);
      prodDatePanel.add(lblProdDate);
      prodDatePanel.add(dfProdDate);
      java.sql.Date prodDate = selRow.getProductionDate();
      dfProdDate.setDate(prodDate);
      // Baseline for the date check, so the row's current date is accepted even if it already lies
      // in the past.
      lastSelectedDate = prodDate;
      // dates in the past are rejected and the previous date is restored
      dfProdDate.addDateChangeListener(new DateChangeListener() {
        // Checks each new date in the field and either accepts it or restores the previous one.
        public void dateChanged(DateChangeEvent e) {
          ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
          GregorianCalendar newDate = (GregorianCalendar)e.getNewValue();

          java.util.Date date1 = new java.util.Date(ABSUtil.getDateWithoutTime(newDate.getTime().getTime()));

          // A change to the stored date is ignored, so even if resetting the field fires this
          // listener again it stops here.
          if (!date1.equals(lastSelectedDate)) {
            // One day is added before comparing with now, so today is accepted. Example: picking
            // yesterday gives today at midnight, which is before now and is rejected; picking
            // today gives tomorrow at midnight and passes.
            newDate.add(GregorianCalendar.DAY_OF_MONTH, 1);
            java.util.Date date = new java.util.Date(ABSUtil.getDateWithoutTime(newDate.getTime().getTime()));
            if (date.before(new java.util.Date(System.currentTimeMillis()))) {
              JOptionPane.showMessageDialog(null, res.getString("msgSelectDate"));
              dfProdDate.setDate(lastSelectedDate);
            } else {
              // The date as picked, without the added day, becomes the new baseline.
              lastSelectedDate = new java.sql.Date(date1.getTime());
            }
          }
        }
      });

      scrollPane = new JScrollPane(theRemark);
      scrollPane.setPreferredSize(new Dimension(600, 400));
      btnOk = new JABSSaveAndExitButton(true);
      btnOk.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // An empty date field passes null, so only the remark is written.
          actionSave(selRow, theRemark.getText(), dfProdDate.getDate() == null ? null : new java.sql.Date(dfProdDate.getDate().getTime()));
          dialog.dispose();
        }
      });

      // Does the same as the OK button, so F10 saves and closes just like a click.
      AbstractAction saveAction = new AbstractAction("save") {
        public void actionPerformed(ActionEvent e) {

          actionSave(selRow, theRemark.getText(), dfProdDate.getDate() == null ? null : new java.sql.Date(dfProdDate.getDate().getTime()));
          dialog.dispose();
        }
      };
      btnOk.setTABTraverseable(false);
      // F10 is bound on key release for the whole dialog window, and the action is found by the
      // name "save".
      btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10,
                                 0,true), "save");
      btnOk.getActionMap().put(saveAction.getValue("Name"), saveAction);

      btnCancel = new JABSCancelButton(true);

      AbstractAction cancelAction = new AbstractAction("cancel") {
        public void actionPerformed(ActionEvent e) {

          dialog.dispose();
        }
      };
      btnCancel.setTABTraverseable(false);
      // Escape, also on release and for the whole window, runs the cancel action, which closes
      // without saving.
      btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,true), "cancel");
      btnCancel.getActionMap().put(cancelAction.getValue("Name"), cancelAction);

      btnCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {

          dialog.dispose();
        }
      });
      ArrayList listToolBar = new ArrayList();
      listToolBar.add(btnOk);
      listToolBar.add(btnCancel);
      JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

      panel = new JPanel(new BorderLayout());

      panel.add(toolBar, BorderLayout.NORTH);
      panel.add(mainPanel, BorderLayout.CENTER);

      JPanel topPanel = new JPanel(new GridLayout(2,1));
      JPanel lblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel lblDeliveryNoteRemark = new JLabel(res.getString("titleRemarkDialog") + " :");

      lblPanel.add(lblDeliveryNoteRemark);
      topPanel.add(prodDatePanel);
      topPanel.add(lblPanel);

      mainPanel.add(topPanel, BorderLayout.NORTH);
      mainPanel.add(scrollPane);

      // Because the dialog is modal, setVisible below blocks until one of the actions disposes it.
      dialog.setModal(true);
      dialog.getContentPane().setLayout(new BorderLayout());
      dialog.getContentPane().add(panel, BorderLayout.CENTER);
      dialog.pack();

      MainFrame.getInstance();
      // Places the dialog at the point MainFrame computes for it relative to the main frame.
      dialog.setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));
      dialog.setTitle(res.getString("btnChangeDetails"));
      ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
      dialog.setIconImage(iconlogo.getImage());
      dialog.setVisible(true);
  }

  /**
   * Writes the remark and, if given, the production date to the packing note of the row. It then
   * updates the row object and its table row. Any server error is reported, and the row is left
   * unchanged.
   */
  private void actionSave(DTOORPackStatusControlCustomer selRow, String remark, java.sql.Date productionDate) {
    try {
      // The remark is always written, so an empty text area writes an empty remark.
      ProxyAppServer.getInstance().getHelperMgr().updateColumn("PACKINGNOTE", "PNREMARK", selRow.getPackingNoteID(),
                                                               remark);
      if (productionDate != null)
        ProxyAppServer.getInstance().getHelperMgr().updateColumn("PACKINGNOTE", "PRODUCTIONDATE",
                                                                 selRow.getPackingNoteID(), productionDate);
      // The row object is updated only after the server calls succeed, since an exception skips
      // these lines.
      selRow.setRemark(remark);
      selRow.setProductionDate(productionDate);

      // The selected view row is converted to a model row because the table may be sorted. The
      // dialog is modal, so the selection is still the row it was opened for.
      int modelRow = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
      getTableModel().updateObject(modelRow, selRow);
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Gives the table model columns 0 to 10 their widths. Model columns 11 to 18 get no table column
   * here.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn( new TableColumn(0, 120 ) );
    tcm.addColumn( new TableColumn(1, 120 ) );
    tcm.addColumn( new TableColumn(2, 120) );
    tcm.addColumn( new TableColumn(3, 150) );
    tcm.addColumn( new TableColumn(4, 120) );
    tcm.addColumn( new TableColumn(5, 120) );
    tcm.addColumn( new TableColumn(6, 100) );
    tcm.addColumn( new TableColumn(7, 100) );
    tcm.addColumn( new TableColumn(8, 100) );
    tcm.addColumn( new TableColumn(9, 120) );
    tcm.addColumn( new TableColumn(10, 180) );
    return tcm;
  }

  /**
   * Creates the tool panel with the check box that hides completed lines.
   */
   protected void createAddToolPanel(){
      // The check box starts selected, so the first load already hides completed lines.
      ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");

      addToolPanel = new ABSGridBagPanel();
      cbSuppressCompletedLines = new JABSCheckBox(res.getString("cbSuppressCompletedLines"));
      cbSuppressCompletedLines.setSelected(true);
      addToolPanel.add(cbSuppressCompletedLines);
      cbSuppressCompletedLines.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Before the first fetch there is nothing to re-filter.
            if(lastSelectedRows==null)
                return;

            int settingPackLabelPrinting = 0;
            try {
              // Re-read on each toggle so the filter uses the same open-quantity rule as the
              // table's to-do column.
              settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
            } catch (Exception e1) {
              ExceptionHandler.handle(e1);
            }

            // The button is disabled first and re-enabled only when at least one row is kept.
            btnRemark.setEnabled(false);
            if (cbSuppressCompletedLines.isSelected()) {
            ArrayList newlist = new ArrayList();
              for (Iterator it = lastSelectedRows.iterator(); it.hasNext(); ) {
                DTOORPackStatusControlCustomer dto = (DTOORPackStatusControlCustomer)it.next();
                long qtyToDo =  settingPackLabelPrinting == 0 ? 
                      dto.getQtyOrdered() - dto.getDeliveredAmount() : 
                      dto.getQtyOrdered() - dto.getAssembledQty();
                if (qtyToDo > 0) {
                  btnRemark.setEnabled(true);
                  newlist.add(dto);
                }

                getTableModel().removeAllRows();
                getTableModel().addObjects(newlist);
              }
            } else {
              ArrayList newlist = new ArrayList();
              for (Iterator it = lastSelectedRows.iterator(); it.hasNext(); ) {
                btnRemark.setEnabled(true);
                DTOORPackStatusControlCustomer dto = (DTOORPackStatusControlCustomer)it.next();
                  newlist.add(dto);

                  getTableModel().removeAllRows();
                  getTableModel().addObjects(newlist);
              }
            }
           
            // The first row is selected so the remark button acts on a visible row right after the
            // toggle.
            if (getTable().getRowCount() > 0) {
              getTable().setRowSelectionInterval(0,0);
            }
        }
      });
   }

  /**
   * @param deliverypoint The deliverypoint to set.
   */
  public void setDeliverypoint(DeliveryPoint deliverypoint) {
    // Values set through these setters are read only by getCollection, so a reload is needed
    // before they change the table.
    this.deliverypoint = deliverypoint;
  }
  /**
   * @return Returns the deliverypoint.
   */
  public DeliveryPoint getDeliverypoint() {
    return deliverypoint;
  }
  /**
   * @param procBusinessUnitId The procBusinessUnitId to set.
   */
  public void setProcBusinessUnitId(long procBusinessUnitId) {
    this.procBusinessUnitId = procBusinessUnitId;
  }
  /**
   * @return Returns the procBusinessUnitId.
   */
  public long getProcBusinessUnitId() {
    return procBusinessUnitId;
  }
  /**
   * @param intBusinessUnitId The intBusinessUnitId to set.
   */
  public void setIntBusinessUnitId(long intBusinessUnitId) {
    this.intBusinessUnitId = intBusinessUnitId;
  }
  /**
   * @return Returns the intBusinessUnitId.
   */
  public long getIntBusinessUnitId() {
    return intBusinessUnitId;
  }
  /**
   * @param dateFrom The dateFrom to set.
   */
  public void setDateFrom(Date dateFrom) {
    this.dateFrom = dateFrom;
  }
  /**
   * @return Returns the dateFrom.
   */
  public Date getDateFrom() {
    return dateFrom;
  }
  /**
   * @param dateTo The dateTo to set.
   */
  public void setDateTo(Date dateTo) {
    this.dateTo = dateTo;
  }
  /**
   * @return Returns the dateTo.
   */
  public Date getDateTo() {
    return dateTo;
  }
  /**
   * @param dateType The dateType to set.
   */
  public void setDateType(int dateType) {
    this.dateType = dateType;
  }
  /**
   * @return Returns the dateType.
   */
  public int getDateType() {
    return dateType;
  }
  /**
   * @param selectionField The selectionField to set.
   */
  public void setSelectionField(int selectionField) {
    // 0 to 3 choose the customer number, MACC number, cluster code or chain selection; a negative
    // value adds no condition.
    this.selectionField = selectionField;
  }
  /**
   * @return Returns the selectionField.
   */
  public int getSelectionField() {
    return selectionField;
  }
  /**
   * @param operator The operator to set.
   */
  public void setOperator(int operator) {
    this.operator = operator;
  }
  /**
   * @return Returns the operator.
   */
  public int getOperator() {
    return operator;
  }
  /**
   * @param value The value to set.
   */
  public void setValue(String value) {
    this.value = value;
  }
  /**
   * @return Returns the value.
   */
  public String getValue() {
    return value;
  }
  
  @Override
  protected void configureTable() {

    // show the full remark as tool tip
    table.setCellRenderer(10, new DefaultTableCellRenderer() {

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                              boolean hasFocus, int row, int col) {
          JLabel comp = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
          // A null remark gets no tooltip set.
          if(value!=null){
            comp.setToolTipText(value.toString());
          }
          return comp;
      }
    });
  }

  /**
   * Table model for the customer rows.
   */
  public class ORPackStatusControlCustomerTableModel extends ABSPOTableModel {
    /**
     * Resource bundle used for the column headers.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");

    public int getColumnCount() {
      // Column count for the model; the column model above defines table columns only for indices
      // 0 to 10.
      return 19;
    }

    /**
     * Declares the value type of each column, with String for any index beyond 18.
     */
    public Class getColumnClass(int col) {
      switch (col) {
        case 0:  return(Long.class);
        case 1:  return(String.class);
        case 2:  return(Long.class);
        case 3:  return(Long.class);
        case 4:  return(java.sql.Date.class);
        case 5:  return(java.sql.Date.class);
        case 6:  return(Long.class);
        case 7:  return(Long.class);
        case 8:  return(Long.class);
        case 9:  return(Long.class);
        case 10: return(String.class);
        case 11: return(String.class);
        case 12: return(String.class);
        case 13: return(String.class);
        case 14: return(String.class);
        case 15: return(String.class);
        case 16: return(String.class);
        case 17: return(String.class);
        case 18: return(Long.class);
        default: return(String.class);
      }
    }

    /**
     * Header text for each column; an index beyond 18 gets null.
     */
    public String getColumnName(int col) {

      switch (col) {

        case 0:
          return res.getString("lblCustomerNumber");
        case 1:
          return res.getString("lblCustomerName");
        case 2:
          return res.getString("lblDepartmentNumber");
        case 3:
          return res.getString("lblDistributionPoint");
        case 4:
          return res.getString("lblPNProductionDate");
        case 5:
          return res.getString("lblPNDeliveryDate");
        case 6:
          return res.getString("lblQuantityOrdered");
        case 7:
          return res.getString("lblQuantityAssambled");
        case 8:
          return res.getString("lblQuantityToDo");
        case 9:
          return res.getString("lblPNNoteNumber");
        case 10:
          return res.getString("lblPNRemark");
        case 11:
          return res.getString("lblBUCode");
        case 12:
          return res.getString("lblBUDescription");
        case 13:
          return res.getString("lblDepartmentDescription");
        case 14:
          return res.getString("lblDistributionPointDesc");
        case 15:
          return res.getString("lblCustomerRanking");
        case 16:
          return res.getString("lblChainCode");
        case 17:
          return res.getString("lblChainDesc");
        case 18:
          return res.getString("lblPNLDeliveredAmount");
      }
      return(null);
    }

    /**
     * Computes the value of one cell from the row object, deriving the to-do column rather than
     * reading it. A missing row object yields null.
     */
    public Object getValueAt(int row, int col) {
      DTOORPackStatusControlCustomer dto = (DTOORPackStatusControlCustomer)getObjectAt(row);
      int settingPackLabelPrinting = 0;
      long toDoQty;

      try {
        // The setting is read from the server on every cell request. A failure is reported, and 0
        // is used.
        settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }

      if (dto == null) return (null);

      toDoQty = settingPackLabelPrinting == 0 ? dto.getQtyOrdered() - dto.getDeliveredAmount() :
                                                dto.getQtyOrdered() - dto.getAssembledQty();
      // Negative open quantities are shown as zero. Example: ordered 10, delivered 12 gives -2, so
      // the cell shows 0.
      if (toDoQty < 0) {
        toDoQty = 0;
      }
      switch (col) {
        case  0:return( dto.getCustomerNumber());
        case  1: return( dto.getCustomerName());
        case  2:return( dto.getDepartmentNumber());
        case  3: return( dto.getDistributionPointNumber());
        case  4:return( dto.getProductionDate());
        case  5: return( dto.getDeliveryDate());
        case  6: return dto.getQtyOrdered();
        case  7: return dto.getAssembledQty();
        case  8: return toDoQty;
        case  9:return( dto.getNoteNumber());
        case  10: return( dto.getRemark());
        case  11: return( dto.getProcessingBusinessUnitCode());
        case  12:return( dto.getProcessingBusinessUnitDesc());
        case  13: return( dto.getDepartmentDescription());
        case  14:return( dto.getConsumptionPointDescription());
        case  15: return( dto.getCustomerRanking());
        case  16: return( dto.getChainCode());
        case  17: return( dto.getChainDescription());
        case  18: return( dto.getDeliveredAmount());
      }
      return(null);
    }

    /**
     * Returns null for every column.
     */
    public String getColumnProperty(int nrCol) {
        switch (nrCol) {
          default:
        }
        return null;
    }

    /**
     * Decides per column whether it is shown. Only column 7 can be hidden, and the
     * PACKLABELPRINTING setting is read again on each call.
     */
    public boolean isColumnSuposeToShow(int columnIndex) {
      int settingPackLabelPrinting = 0;

      try {
        settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }

      // the assembled quantity is only shown when pack labels are printed
      if (columnIndex == 7 && settingPackLabelPrinting == 0) {
        return false;
      }
      return true;
    }
  }
  


}
