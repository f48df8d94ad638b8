/*
 * Shows the work order lines placed for one purchase request's product and size, with a read-only
 * header holding the product, size and total requested quantity. populate(PurchaseRequest) fills
 * the header, remembers the request and builds a SelectionCriteria; getCollection passes such
 * criteria to the garment manager, and the inner table model maps each returned WorkOrderLine to
 * 19 columns. When the server setting DEFINEDEFAULTSUPPLIERPLPC equals 1, a change-supplier button
 * is added; a selection listener enables it, and its dialog writes the line's new default supplier
 * and repopulates. The View button opens a work order dialog that loads the parent work order from
 * the selected line's ID. State shared across calls is the last request ID, the request itself,
 * its product and size, and the current work order set through setWorkOrder.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.models.garment.WorkOrderStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <b>The class represents a table of Workorderlines per PurchaseRequest for
 * the selected Product & Size.</b>
 * <p>
 * Use this class need to provide the PurchaseRequest
 * by calling the method:{@link #populate(obvatia.bl.garment.PurchaseRequest) populate}
 */
public class WorkOrdersPerPurchaseRequestTable extends JABSTablePanel {
   /**
    * Field initializers run only after the superclass constructor returns, so the toolbar methods
    * reload this bundle when they find it null, which covers calls made during construction.
    */
   ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");
 
   //
   // Fields
   //

   private JLabel lblProduct;
   private JABSRedisplayField txtProduct;
   private JABSRedisplayField txtSize;
   private JLabel lblRequestedQty;
   private JABSNumberTextField txtRequestedQty;
   /**
    * Created only when the setting equals 1; every other use is guarded by the same check.
    */
   private JABSButton btnChangeSuppliers;
   private JABSSupplierSearchDialog theDialog;
   /**
    * Server value read in getButtonsToolBarLoad; 1 enables supplier changing, and 0 is used when
    * the read fails.
    */
   private int settingDEFINEDEFAULTSUPPLIERPLPC;
   /**
    * Product and size are copied from the purchase request in populate and handed to the supplier
    * search dialog.
    */
   private Product product;
   private SizeDefinition sizeDefinition;
   protected JABSPrintWOButton btnPrintWO;
   /**
    * Set by setWorkOrder and read by the selection listener to decide whether a supplier change is
    * allowed.
    */
   private WorkOrder currentWO;
   /**
    * ID of the last populated purchase request; -1 means none, so the next populate always
    * reloads.
    */
   private long previousPRid = -1;
   /**
    * Kept so updateSupplier can repopulate after a supplier change.
    */
   private PurchaseRequest currentPurchaseRequest;
   private WorkOrdersPerPurchaseRequestTable woppTable;
   
   //
   // Constructors
   //
   public WorkOrdersPerPurchaseRequestTable() {
      super(true, 34);
      setTitle(res.getString("titleOrdered_Items"));

      setInnerFaddingLabelText(res.getString("titleWorkOrders"));
      // Several rows may be selected, but the change-supplier button is enabled only when exactly
      // one row is.
      getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

      // The inherited modify button is turned into a View button with a details icon; it is
      // touched only when the superclass has created it.
      if (btnModify != null) {
        ABSIconProvider iconPrv = ABSIconProvider.getInstance();
        ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");

        btnModify.setIcon(iconPrv.getImageIcon("/obvatia/icons/details.gif"));
        btnModify.setText(resButtons.getString("btnView"));        
        btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));        
        if(ABSSettings.isShowToolbarText())
          btnModify.setABSText();
      }
   }
   
   @Override
   protected ArrayList getButtonsToolBarOthers() {
      if(res == null)   
         res = ABSResourceBundle.getBundle("Purchasing_Res");
      
      // Appends the print button to the inherited toolbar list; setWorkOrder uses btnPrintWO, so
      // this must have run first.
      ArrayList toolBarBtns = super.getButtonsToolBarOthers();
      
      // add Print WO button
      btnPrintWO = new JABSPrintWOButton(true);
      toolBarBtns.add(btnPrintWO);
      return toolBarBtns;
   }

   @Override
   public ArrayList getButtonsToolBarLoad() {
       if(res == null)   
            res = ABSResourceBundle.getBundle("Purchasing_Res");

       // Any failure reading the setting is only logged and leaves it at 0, so the change-supplier
       // button is neither created nor added.
       this.settingDEFINEDEFAULTSUPPLIERPLPC = 0;
       try {
           this.settingDEFINEDEFAULTSUPPLIERPLPC = ProxyAppServer.getInstance().getIntegerSettingValue("DEFINEDEFAULTSUPPLIERPLPC");
       } catch (Exception ex) {
           this.settingDEFINEDEFAULTSUPPLIERPLPC = 0;
           ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
       }
       if(this.settingDEFINEDEFAULTSUPPLIERPLPC == 1){
          //change supplier, initially the button should be disabled
          this.btnChangeSuppliers = new JABSButton(true);
          this.btnChangeSuppliers.setText(this.res.getString("btnChangeSupplier"));
          this.btnChangeSuppliers.setABSText();
          this.btnChangeSuppliers.setEnabled(false);
          this.btnChangeSuppliers.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/supplier.gif"));
          btnChangeSuppliers.addActionListener(new ActionListener() {
             @Override
             public void actionPerformed(ActionEvent e) {
                changeSupplier();
             }
          });
       }

       ArrayList tbList = super.getButtonsToolBarLoad();
       // The superclass may return null, in which case a new list is used so the button can still
       // be added.
       if(tbList == null)
           tbList = new ArrayList<JComponent>();

       if(this.settingDEFINEDEFAULTSUPPLIERPLPC == 1)
          tbList.add(this.btnChangeSuppliers);

       return tbList;
   }

   //updates the supplier attached to the selected workorderline
   private void updateSupplier(Supplier supplier){
      //first, check if the selected supplier is different from the supplier attached to the workorderline
      WorkOrderLine wol = (WorkOrderLine) this.getSelectedObject();
      Long workOrderLineID = wol.getID();

      // The server is called only when the chosen supplier object differs from the line's current
      // one; an update failure is shown in a dialog and the table is still repopulated.
      if (wol.getDefaultSupplier() != supplier){
         try {
            ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderLineDefaultSupplier(workOrderLineID, supplier.getID());
         } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.getMessage());
         }
      }

      this.populate(currentPurchaseRequest);
   }

   //creates the new dialog to select a different supplier for the workorderline
   private void changeSupplier(){

       Frame frame = this.getParentFrame();
       // The anonymous dialog's actionOk takes the SupplierProduct selected in its search table,
       // extracts its supplier and applies it to this table's selected line.
       theDialog = new JABSSupplierSearchDialog(frame, this.getParentPresentationObject(), 0){
          @Override
          public boolean actionOk() {
             Supplier supplier = ((SupplierProduct)searchSupplierTable.getSelectedObject()).getSupplier();
             updateSupplier(supplier);
             return true;
          }
       };

       WorkOrderLine wol = (WorkOrderLine) this.getSelectedObject();
       // The search is narrowed to the customer of the selected line's work order and to the
       // product and size stored by the last populate.
       theDialog.setCustomer(wol.getWorkOrder().getCustomer());
       theDialog.setProduct(product);
       theDialog.setSizeDefinition(sizeDefinition);
       theDialog.setVisible(true);
       theDialog.populate();
       theDialog.requestFocus();
   }




   /**
    * Copies the access level from the parent form; the selection listener enables supplier changes
    * only at access level 0.
    */
   public void setParentDataEntryForm(JABSPresentationObject parentDataEntryForm){
      setAccessLevel(parentDataEntryForm.getAccessLevel());
      setParentPresentationObject(parentDataEntryForm);
   }

   
   @Override
   protected void createHeaderPanel() {
      // Assigned unconditionally because this method can run before the field initializer has set
      // the bundle.
      res = ABSResourceBundle.getBundle("Purchasing_Res");
      this.headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

      lblProduct = new JLabel();
      lblProduct.setText(res.getString("lblProduct") + " / " + res.getString("lblSize"));
      txtProduct = new JABSRedisplayField();
      txtProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

      txtSize = new JABSRedisplayField();
      txtSize.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

      lblRequestedQty = new JLabel();
      lblRequestedQty.setText(res.getString("txtTotalRequested"));
      // The override always passes false, so the quantity field stays disabled even if a caller
      // enables it.
      txtRequestedQty = new JABSNumberTextField(){
         @Override
         public void setEnabled(boolean enabled){
            super.setEnabled(false);
         }
      };
      txtRequestedQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
      txtRequestedQty.setEnabled(false);

      headerPanel.add(lblProduct);
      headerPanel.add(txtProduct);
      headerPanel.add(txtSize);
      headerPanel.add(lblRequestedQty);
      headerPanel.add(txtRequestedQty);

      // Keeps the change-supplier button in step with the selection. It is enabled only when the
      // setting is 1, exactly one row is selected, the access level is 0, the current work order's
      // status code is "10" and its origin is 1 to 5. For example, two selected rows, or a single
      // row whose work order has origin 6, leave it disabled.
      this.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
             if(settingDEFINEDEFAULTSUPPLIERPLPC == 1){
                if (getTable().getSelectedRowCount() == 1 && getAccessLevel() == 0 && currentWO.getStatus().getCode().equals("10") &&
                        (currentWO.getOrigin() == 1 ||
                        currentWO.getOrigin() == 2 ||
                        currentWO.getOrigin() == 3 ||
                        currentWO.getOrigin() == 4 ||
                        currentWO.getOrigin() == 5)){
                   btnChangeSuppliers.setEnabled(true);
                }
                else{
                   btnChangeSuppliers.setEnabled(false);
                }
             }
          }
      });
   }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Hands the dialog this table's access level and model so it works on the rows shown here.
        WorkOrderDialog wod = new PurchaseRequestWorkOrderDialog(this.getAccessLevel(), tableModel, 7);

        return wod;
    }

    // Inner classes
    public class PurchaseRequestWorkOrderDialog extends WorkOrderDialog {

        JWorkOrder jwo;

        public PurchaseRequestWorkOrderDialog(int accessLevel, IABSTableModel myModel, int startedFrom) throws Exception {
            super(accessLevel, myModel, startedFrom);
        }

        @Override
        protected void updatePresentationObject(int modelIndex) throws Exception {
            // Each row ID in this model is a work order line ID; the presentation object's load
            // resolves it to the parent work order.
            PersistentObject po = absPresentationObject.load(tableModel.getRowID(modelIndex));

            absPresentationObject.setCurrentObject(po);
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            // Overrides load so a work order line ID passed in opens the work order that owns the
            // line.
            JWorkOrder jw = new JWorkOrder(startedFrom, workOrderStatusControlTabNo) {
                @Override
                public PersistentObject load(long id) throws Exception {
                    //id is workOrderLineID
                    logger.debug("WorkOrdersPerPurchaseRequestTable.PurchaseRequestWorkOrderDialog.wo_id= " + this.getParentObject().getID());
                    // Two server calls: the line ID is first mapped to its parent work order ID,
                    // and that work order is then fetched.
                    long parentWO_ID = ProxyAppServer.getInstance().getGarmentMgr().getParentWOID(id);

                    PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(parentWO_ID);

                    WorkOrder wo = (WorkOrder) po;

                    super.setDTOObjects(wo);

                    // Records the loaded work order's deliver-from value and sets loadedSalesNote
                    // only when its origin is 6.
                    prevDeliverFrom = wo.getDeliverFrom();

                    loadedSalesNote = (wo.getOrigin() == 6);

                    return po;
                }
            };

            return jw;
        }
    }

   @Override
   public void deleteRecord(long id) throws Exception {
     //dummy override  
   }
   @Override
   protected IABSTableModel initTableModel() {
      // The inner model below supplies the 19 columns for the work order lines.
      return new WorkOrdersPerPurchaseRequerstTableModel();
   }

  /**
   * Sets the current work order and enables the print button;
   * shows a warning when no work order is given.
   * @param wo the work order, or null
   */
  public void setWorkOrder(WorkOrder wo) {
      if(wo != null){
         this.btnPrintWO.setEnabled(true);
         this.btnPrintWO.setWorkOrder(wo);
         this.currentWO = wo;
         // Replaces the purchase request that populate set as parent object with this work order.
         this.setParentObject(currentWO);
     }

     else{
        // With no work order the print button is disabled and a warning is shown instead.
        this.btnPrintWO.setEnabled(false);
        JOptionPane.showMessageDialog(this.getParentFrame(),
                res.getString("msgThere_is_no_row"),
                res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
     }

  }
   
   @Override
   protected TableColumnModel initTableColumnModel(){
      // Nine columns for model indices 0 to 8, each with its preferred pixel width as the second
      // argument.
      TableColumnModel tcm = new DefaultTableColumnModel();

      tcm.addColumn(new TableColumn(0, 55));
      tcm.addColumn(new TableColumn(1, 40));
      tcm.addColumn(new TableColumn(2, 60));
      tcm.addColumn(new TableColumn(3, 80));
      tcm.addColumn(new TableColumn(4, 50));
      tcm.addColumn(new TableColumn(5, 60));
      tcm.addColumn(new TableColumn(6, 50));
      tcm.addColumn(new TableColumn(7, 80));
      tcm.addColumn(new TableColumn(8, 80));

      return tcm;
   }

   //
   // Public methods
   //

   public void populate(PurchaseRequest purchaseRequest) {
      this.setParentObject(purchaseRequest);
      this.woppTable = this;
      this.currentPurchaseRequest = purchaseRequest;

      // A null request clears the header fields and all rows.
      if (purchaseRequest == null) {
         txtProduct.setText("");
         txtSize.setText("");
         txtRequestedQty.setText("");

         getTableModel().removeAllRows();

      } else {
          // Repeating the same request skips the reload: populate with request 42 twice queries
          // only once. Null does not reset this ID, so only resetPRid, which sets -1, forces the
          // same request to load again.
          if (this.previousPRid == purchaseRequest.getID())
              return;

          this.previousPRid = purchaseRequest.getID();
          // The product code is the fallback; the description in the current language replaces it
          // only when it is present and not blank, so a description of "  " still shows the code.
          String productDesc = purchaseRequest.getProduct().getCode();
          this.product = purchaseRequest.getProduct();
          this.sizeDefinition =purchaseRequest.getSizeDefinition();
          if (purchaseRequest.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null &&
                  purchaseRequest.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() != null &&
                  !purchaseRequest.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription().trim().equals(""))
              productDesc = purchaseRequest.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();

          this.txtProduct.setText(productDesc);

          // Same fallback rule as for the product: the size code, unless a non-blank description
          // exists in the current language.
          String sizeDesc = purchaseRequest.getSizeDefinition().getCode();
          if (purchaseRequest.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null &&
                  purchaseRequest.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription() != null &&
                  !purchaseRequest.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription().trim().equals(""))
              sizeDesc = purchaseRequest.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription();

          this.txtSize.setText(sizeDesc);
          this.txtRequestedQty.setValue(purchaseRequest.getQuantityOrder());

          // The criteria carry the purchase request's ID; getCollection hands such criteria to
          // getAllWorkOrderLinesWithWOInfo.
          SelectionCriteria sc = new SelectionCriteria();
          sc.addCondition("includeEmblems", 1, purchaseRequest.getID(), 9);

          this.populate(sc);
      }
   }
  /**
   * Renders Color cells as a filled swatch: the value becomes the background, and an empty string
   * is passed so no text is drawn.
   */
  private class MyColorCellRenderer extends DefaultTableCellRenderer {
         @Override
        public Component getTableCellRendererComponent
         (JTable table, Object value, boolean isSelected,
          boolean hasFocus, int row, int col) {
           if (value != null)
            this.setBackground((Color)value);
           Component comp =  super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
          return comp;
         }
    }

   @Override
   public Collection getCollection(SelectionCriteria sc) throws Exception {      
      // The returned elements must be WorkOrderLine objects, because the table model casts every
      // row to that type.
      Collection c = ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrderLinesWithWOInfo(sc);
      
      return c;
   }

   @Override
   public ArrayList getHeaderForPrint() {
      // One print header row pairs the product/size label with the values currently shown in the
      // header fields.
      ArrayList header = new ArrayList();

      header.add(new ABSPrintGridHeaderRow(res.getString("lblProduct") + " / " + res.getString("lblSize"),
              this.txtProduct.getText() + "/"  + this.txtSize.getText()));

      return header;
   }
   @Override
    protected void configureTable() {
      // Registered for Color.class, the class getColumnClass reports for the priority color
      // column, 13.
      this.table.setDefaultRenderer(Color.class,
              new WorkOrdersPerPurchaseRequestTable.MyColorCellRenderer());
    }
    
    //forces the next populate call to reload, even for the same purchase request
    public void resetPRid(){
        this.previousPRid = -1;
    }
   
   //
   // Inner Classes
   //

   class WorkOrdersPerPurchaseRequerstTableModel extends ABSPOTableModel {
      /**
       * The model keeps its own bundle and setting copy, independent of the outer table's fields.
       */
      ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");
      private int settingDEFINEDEFAULTSUPPLIERPLPC = 0;

      public WorkOrdersPerPurchaseRequerstTableModel(){
        try {
            // The setting is read again here, with the same fallback to 0 on failure; it controls
            // whether the supplier columns are shown.
            this.settingDEFINEDEFAULTSUPPLIERPLPC = ProxyAppServer.getInstance().getIntegerSettingValue("DEFINEDEFAULTSUPPLIERPLPC");
        } catch (Exception ex) {
            settingDEFINEDEFAULTSUPPLIERPLPC = 0;
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
      }
      @Override
      public Object getValueAt(int row, int col) {
         // Each row object is a WorkOrderLine, as returned by getCollection.
         WorkOrderLine wol = (WorkOrderLine) this.getObjectAt(row);

         switch(col) {
            case 0:
               return wol.getWorkOrder().getWorkOrderNumber();

            case 1:
               // The comparison autoboxes to Boolean, matching the class declared for column 1.
               return wol.getWorkOrder().getDeliverFrom() == /* Direct = 1*/ 1L;

            case 2:
               // A missing customer, work order or wearer surfaces as a NullPointerException in
               // columns 2 to 5 and yields an empty cell.
               try
               {
                  return wol.getWorkOrder().getCustomer().getNumber();
               }
               catch(NullPointerException e)
               {
                  return null;
               }
            case 3:
               try
               {
                  return wol.getWorkOrder().getCustomer().getName();
               }
               catch(NullPointerException e)
               {
                  return null;
               }
            case 4:
               try
               {
                  return wol.getWorkOrder().getWearerEmployment().getWearer().getWearerNumber();
               }
               catch(NullPointerException e)
               {
                  return null;
               }
            case 5:
               try
               {
                  return wol.getWorkOrder().getWearerEmployment().getWearer().getFullName();
               }
               catch(NullPointerException e)
               {
                  return null;
               }
            case 6:
               try
               {
                  // Uses the status description in the current language; if that is missing, the
                  // catch falls back to the factory description.
                  return wol.getWorkOrder().getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
               }
               catch(NullPointerException e)
               {
                  return wol.getWorkOrder().getStatus().getFactoryDescription();
               }              
            case 7:
               // Cast to long so the boxed value is a Long, matching getColumnClass for column 7.
               return (long) wol.getQuantityOrdered();
                
            case 8:
               return wol.getWorkOrder().getNeededDate();

            case 9:
               return wol.getWorkOrder().getOrigin();

            case 10:
            {
                    // A work order without an order priority shows sequence 0.
                    Short priorityValue = (short)0;
                    if (wol.getWorkOrder().getOrderPriority() != null)
                        priorityValue = wol.getWorkOrder().getOrderPriority().getSequenceNumber();
                    return priorityValue;
            }
            case 11:
            {
                    String priorityCode = "";
                    if (wol.getWorkOrder().getOrderPriority() != null)
                        priorityCode = wol.getWorkOrder().getOrderPriority().getCode();
                    return priorityCode;
            }
            case 12:
            {
                    String priorityDesc = "";
                    // Prefers the priority description in the current language, then the factory
                    // description, and otherwise an empty string.
                    if (wol.getWorkOrder().getOrderPriority() != null &&
                            wol.getWorkOrder().getOrderPriority().getDescription(ABSSettings.getCurrentLanguage()) != null)
                        priorityDesc = wol.getWorkOrder().getOrderPriority().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    else if (wol.getWorkOrder().getOrderPriority() != null)
                        priorityDesc = wol.getWorkOrder().getOrderPriority().getFactoryDescription();
                    
                    return priorityDesc;
            }
            case 13:
            {
                    Color priorityColor = null;
                    if (wol.getWorkOrder().getOrderPriority() != null)
                        priorityColor = ABSUtil.getColorFromHexaValue(wol.getWorkOrder().getOrderPriority().getPriorityColor());
                    return priorityColor;
            }
            case 14:
            {
                    String execBy = "";
                    // Executed-by 1 shows the internal label and 2 the external label; any other
                    // value shows an empty string.
                    switch (wol.getWorkOrder().getExecutedBy())
                    {
                        case 1:
                            execBy = res.getString("lblExecutedByInternal");
                            break;
                        case 2:
                            execBy = res.getString("lblExecutedByExternal");
                            break;
                        default:
                            break;
                    }
                    return execBy;
            }
            case 15:
                   return wol.getWorkOrder().isAllowPhasedDelivery();

            case 16:
                   // Business unit code, or an empty string when none is set.
                   return wol.getWorkOrder().getBusinessUnit() != null ? wol.getWorkOrder().getBusinessUnit().getCode() : "";

            case 17:
                   // Columns 17 and 18 give the line's default supplier name and number; without a
                   // supplier they show an empty string and null.
                   return wol.getDefaultSupplier() != null ? wol.getDefaultSupplier().getName() : "";

            case 18:
                   return wol.getDefaultSupplier() != null ? wol.getDefaultSupplier().getSupplierNumber() : null;

            default:
                   return null;
         }
      }

      @Override
      public int getColumnCount() {
         // Nineteen columns, indices 0 to 18, matching the cases in getValueAt, getColumnName and
         // getColumnClass.
         return 19;
      }

      @Override
      public String getColumnName(int col) {
         // Reloads the bundle when null, the same guard the outer class uses.
         if(res == null)
            res = ABSResourceBundle.getBundle("Purchasing_Res");
         
         switch(col) {
            case 0:
               return res.getString("lblWoNumber");

            case 1:
               return res.getString("lblDirect");

            case 2:
               return res.getString("lblCustomerNo");

            case 3:
               return res.getString("lblName");

            case 4:
               return res.getString("lblWearerNo");

            case 5:
               return res.getString("lblWearerName");

            case 6:
               return res.getString("lblStatus");

            case 7:
               return res.getString("lblQuantity");
                        
            case 8:
               return res.getString("lblReqDelDate");

            case 9:
               return res.getString("lblOrigin");

            case 10:
               return res.getString("lblPriority");

            case 11:
               return res.getString("lblPriorityCode");

            case 12:
               return res.getString("lblPriorityDesc");

            case 13:
               return res.getString("lblPriorityColor");

            case 14:
               return res.getString("lblExecutedBy");

            case 15:
               return res.getString("lblAllowPhasedDel");

            case 16:
               return res.getString("lblCreationBU");

            case 17:
               return res.getString("lblDefaultSupplier");

            case 18:
               return res.getString("lblDefaultSupplierNumber");

            default:
               return "";            
         }
      }
      
      @Override
      public Class getColumnClass(int col) {         
         // Each declared class must match the boxed type getValueAt returns for that column, for
         // example Long for the quantity in column 7 and Short for the priority sequence in column
         // 10.
         switch(col) {
            case 0:
               return Long.class;

            case 1:
               return Boolean.class;

            case 2:
               return Long.class;

            case 3:
               return String.class;

            case 4:
               return Long.class;

            case 5:
               return String.class;

            case 6:
               return String.class;

            case 7:
               return Long.class;
                        
            case 8:
               return Date.class;

            case 9:
               // Column 9 declares a nested class of WorkOrderStatusControlTableModel, so any
               // renderer or editor the table registers for that type handles the origin value.
               return WorkOrderStatusControlTableModel.OriginRBBtnGroup.class;

            case 10:
               return Short.class;

            case 11:
               return String.class;

            case 12:
               return String.class;

            case 13:
               return Color.class;

            case 14:
               return String.class;

            case 15:
               return Boolean.class;

            case 16:
               return String.class;

            case 17:
               return String.class;

            case 18:
               return Long.class;

            default:
               return String.class;
         }
      }

      @Override
        public boolean isColumnSuposeToShow(int columnIndex) {
            // the default supplier columns are shown only when the setting is on
            if(settingDEFINEDEFAULTSUPPLIERPLPC != 1){
                // With a setting of 0, including the fallback after a failed read, only columns 17
                // and 18 are hidden; every other column reports true.
                if( columnIndex == 17 ||
                    columnIndex == 18)
                    return false;
            }
            return true;
        }
   }
}
