/*
 * Shows the cost centers of the parent customer in a grid and edits them through CostCenterDialog.
 * initTableModel first asks which plant modules the current business unit has and stores the
 * answers in flags. Only then does it build CostCenterTableModel, whose constructor reads those
 * flags to place optional columns after seven fixed ones. populate() takes the parent Customer and
 * loads its cost centers through getCollection, with the customer ID as the first condition.
 * refreshToolbar then enables the buttons from the access level, whether the customer is active on
 * today's date, and the add setting.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.StringAsNumber;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *
 * <p> Title: CostCenters </p>
 *
 * <p> Description: Cost Centers </p>
 *
 *
 */

public class CostCentersTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("CostCenter_Res");
    /**
     * Module flags filled in by initTableModel; each stays false when its module is absent or its
     * lookup throws, and the table model reads them to decide which optional columns exist.
     */
    boolean hasBudgetBenchmarkLicence;
    boolean hasBudgetControlNoReallocate;
    boolean hasEDIFaktOIO;
    boolean hasBudgetControl;
    boolean hasBudgetControlRealocate;
    /**
     * Cached parent customer, reassigned by populate() and refreshToolbar(); openDialog reads this
     * cached value rather than asking the parent again.
     */
    private Customer customer;
    boolean hasCOSTCENTERGROUP;
    
    /**
     * Deletion goes straight to the database, and Add starts disabled until refreshToolbar finds
     * an active customer and the needed rights.
     */
    public CostCentersTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111);
        setTitle(res.getString("titleCost_Centers"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        
        setParentPresentationObject(parentDataEntryForm);
        btnAdd.setEnabled(false);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception{
        return new CostCenterDialog(getAccessLevel(), tableModel);
    }

    /**
     * The ID is deleted as a CostCenter through the customer manager; exceptions propagate to the
     * caller.
     */
    public void deleteRecord(long id) throws Exception {
         ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, CostCenter.class);
    }

    /**
     * The flags must be set before the model is created, because the CostCenterTableModel
     * constructor fixes its column count from them. A failed lookup leaves its flag false, so that
     * column group is simply not shown.
     */
    protected IABSTableModel initTableModel(){
        try {
            hasBudgetBenchmarkLicence = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETBENCHMARK");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        try {
            this.hasBudgetControl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETCONTROL");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e,e.getMessage());
        }
        try {
            this.hasBudgetControlRealocate = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETCONTROLREALLOCATE");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e,e.getMessage());
        } 
        // Goes through the local helper, which also yields false on failure.
        this.hasEDIFaktOIO = this.hasModule("EDIFAKTOIO");

          try {
              hasCOSTCENTERGROUP = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COSTCENTERGROUP");
          } catch (Exception ex) {
              ExceptionHandler.handle(ex);
          }
        return new CostCenterTableModel();
    }

    /**
     * Only model columns 0 and 1 get view columns here, with preferred widths 75 and 200.
     */
    protected TableColumnModel initTableColumnModel(){
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));
        return tcm;
    }


    /**
     * Expects condition 0 to hold the customer ID as a Long, which is how populate(Customer)
     * builds its criteria. Returns null if the lookup fails.
     */
    public Collection getCollection(SelectionCriteria conditions) {
        try {
            long customerID = ((Long)conditions.getValue(0)).longValue();
            return ProxyAppServer.getInstance().getCustomerMgr().getAllCostCentersPerCustomer(customerID);
        }
        catch(Exception ex) {
            ExceptionHandler.handle(ex);
            return null;
        }

    }


    /**
     * Loads only for a saved customer, meaning an ID greater than zero. Otherwise it clears the
     * rows and disables Add, so a new unsaved customer shows an empty grid that cannot be added
     * to.
     */
    protected void populate(Customer customer){
        if(customer != null && customer.getID() > 0){
            long customerID = customer.getID();

            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("customer_id", 1, Long.valueOf(customerID), 9);

            populate(sc);
            refreshToolbar();
        }
        else{
            tableModel.removeAllRows();

            if(btnAdd != null){
                btnAdd.setEnabled(false);
            }
        }

    }

    /**
     * Reads the parent object as a Customer and caches it in the field that openDialog uses; a
     * missing or unsaved customer just clears the grid.
     */
    public void populate(){
          customer = ((Customer)getParentObject());
          if(customer != null && customer.getID() > 0){
               populate(customer);
          }
          else{
               tableModel.removeAllRows();
          }
    }

    public void actionRefreshGrid(){
        // A false result from actionsBeforeRefresh cancels the refresh, so neither the reload nor
        // actionsAfterRefresh runs.
        if (!actionsBeforeRefresh())
            return;
        populate();
        actionsAfterRefresh();
    }

    /**
     * Add and Delete need all of these: access level 0, a non-null customer that is active on
     * today's date, and adding allowed in ErpSettings. Duplicate keeps whatever state the
     * superclass gave it and also needs adding to be allowed.
     */
    protected void refreshToolbar() {
        super.refreshToolbar();
        customer = ((Customer)getParentObject());
        Date today = new Date(System.currentTimeMillis());
        btnDelete.setEnabled(getAccessLevel() == 0 &&
                             customer != null && customer.isActiveAlsoConsideringDates(today) && ErpSettings.getInstance().isAllowingAdd() );
        btnAdd.setEnabled(getAccessLevel() == 0 &&
                          customer != null && customer.isActiveAlsoConsideringDates(today) && ErpSettings.getInstance().isAllowingAdd());
        btnDuplicate.setEnabled(btnDuplicate.isEnabled() && ErpSettings.getInstance().isAllowingAdd());
        // Passes true only when a customer is set and is inactive for today's date; a null
        // customer passes false.
        adjustToolbarButtons(customer == null ? false : ! customer.isActiveAlsoConsideringDates(today));
    }

    /**
     * Returns true only when BUDGETCONTROL is present and its module value is not "REALLOCATE",
     * compared ignoring case. A null value therefore counts as not-reallocate, and any exception
     * yields false.
     */
    private boolean hasBudgetControlModuleNoReallocate() {
          try {
               boolean useBudgetControl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BUDGETCONTROL");
               if(!useBudgetControl)
                    return false;
                    
               String moduleValue = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BUDGETCONTROL");
               return (!"REALLOCATE".equalsIgnoreCase(moduleValue));

          } catch (Exception ex) {
               ex.printStackTrace();
          } 
          return false;
    }

    /**
     * Checks the module against the plant code of the current business unit; an exception is
     * handled and reported as false.
     */
    private boolean hasModule(String moduleName) {
         try {
              return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), moduleName);
         } catch (Exception ex) {
              ExceptionHandler.handle(ex, "");
         }
         return false;
    }


     /**
      * Casts the parent object to Customer and dereferences it, so a customer must be set when
      * printing. The single header row carries the customer's number and name.
      */
     public ArrayList getHeaderForPrint() {
          ArrayList header = new ArrayList();          
          Customer cust = ((Customer)getParentObject());

          header.add(new ABSPrintGridHeaderRow(res.getString("titleCustomer"), Long.valueOf(cust.getNumber()), cust.getName()));
          return header;
     }
     
     // When locked only allow print
     protected void openDialog(int mode) throws Exception {
          // Uses the cached customer field and today's date; a null customer counts as inactive.
          boolean custActive = (customer != null && customer.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis())));
          super.openDialogReadOnly(custActive, mode);
     }

    /**
     * Dialog for one cost center, editing it through a JCostCenter presentation object against
     * this panel's table model.
     */
    public class CostCenterDialog extends JDataEntryDialog {
        public CostCenterDialog(int accessLevel, IABSTableModel myModel) throws Exception{
             super(accessLevel, myModel, true);
             setTitleForm(res.getString("titleCost_Center"));
        }

        protected JABSPresentationObject createPresentationObject(){
            return new JCostCenter();
         }
    }

    /**
     * *****************************************************************************
     * CostCenterTableModel
     * ******************************************************************************
     */
    public class CostCenterTableModel extends ABSPOTableModel {
        /**
         * Column indexes of the optional columns, assigned in the constructor; an index stays 0
         * when its module is off, so every lookup tests the matching flag first.
         */
        private int colBenchmark;
        private int colBudget;
        private int colEdi1;
        private int colEdi2;
        private int colEdi3;
        private int colEdi4;
        private int colCostCenterGroupCode;
        private int colCostCenterGroupDescription;
        private static final int FIXED_NO_OF_COLS=7;
        private int columnCount = FIXED_NO_OF_COLS; 

        /**
         * Appends the optional groups in a fixed order: benchmark, budget, four EDI columns, then
         * two group columns. With every module on, benchmark is 7, budget 8, EDI 9 to 12, group
         * code 13 and description 14, for a count of 15. Without the benchmark licence, everything
         * moves down one, so budget is 7 and the count is 14.
         */
        public CostCenterTableModel() {
        	if (hasBudgetBenchmarkLicence){
                colBenchmark = columnCount;
                columnCount++;
            }
            if (hasBudgetControl || hasBudgetControlRealocate){
                colBudget = columnCount;
                columnCount++;
            }
            if (hasEDIFaktOIO){
                colEdi1 = columnCount;
                colEdi2 = columnCount+1;
                colEdi3 = columnCount+2;
                colEdi4 = columnCount+3;
                columnCount += 4;
            }

            if (hasCOSTCENTERGROUP){
               colCostCenterGroupCode = columnCount;
               colCostCenterGroupDescription = columnCount + 1;
               columnCount += 2;
            }
        }

        public int getColumnCount() {
        	return columnCount;
        }

        /**
         * Columns 0 to 6 have fixed resource labels. Optional columns are matched against the
         * indexes from the constructor. An unknown index gives an empty string.
         */
        public String getColumnName(int col) {
            if (res == null)
                res = ABSResourceBundle.getBundle("CostCenter_Res");
            switch (col) {
                case 0: return res.getString("lblCode"); // column 1
                case 1: return res.getString("lblDescription"); // column 2
                case 2: return res.getString("Contact_Person");
                case 3: return res.getString("Address");
                case 4: return res.getString("City");
                case 5: return res.getString("Zipcode");
                case 6: return res.getString("PONumber");
                default:
                    if(hasBudgetBenchmarkLicence && col == colBenchmark){
                        return res.getString("lblBenchmarkCategory");
                    }
                    else if ((hasBudgetControl || hasBudgetControlRealocate) && col == colBudget){
                        return res.getString("cbBudgetRelevant");
                    }
                    else if(hasEDIFaktOIO) {
                        if ( col == colEdi1) {
                            return res.getString("lblTitleEDIExport_Text");
                        } else if (col == colEdi2) {
                            return res.getString("lblRequisitionNumber_Text");
                        } else if (col == colEdi3) {
                            return res.getString("lblAccountingString_Text");
                        } else if (col == colEdi4) {
                            return res.getString("lblEanNumber_Text");
                        }
                    }
                    // This test is not chained to the EDI branch, so an index that is not an EDI
                    // column still reaches the group columns.
                    if (hasCOSTCENTERGROUP){
                      if (col == colCostCenterGroupCode){
                         return res.getString("colCostCenterGroupCode");
                      } else if (col == colCostCenterGroupDescription){
                         return res.getString("colCostCenterGroupDescription");
                      }
                   }
                   return "";
            }
        }

        /**
         * Cells for a missing invoice address, contact person, benchmark category or group show as
         * empty strings. An unknown column gives null.
         */
        public Object getValueAt(int row, int col) {
            CostCenter cc = (CostCenter) getObjectAt(row);
            try {
            	switch(col){
            		case 0: return (new StringAsNumber(cc.getCode()));
            		case 1: return (cc.getDescription());
                    case 2: return cc.getContactPerson() != null ? cc.getContactPerson().getName() : "";
	                case 3: return cc.getInvoiceAddress() != null ? cc.getInvoiceAddress().getStreet() : "";
	                case 4: return cc.getInvoiceAddress() != null ? cc.getInvoiceAddress().getCity() : "";
	                case 5: return cc.getInvoiceAddress() != null ? cc.getInvoiceAddress().getZipCode() : "";
	                case 6: return cc.getPONumber();
	                default:
	                    if(hasBudgetBenchmarkLicence && col == colBenchmark){
	                        return cc.getBenchmarkCategory() != null ? cc.getBenchmarkCategory().getDescription() : "";
	                    }
	                    else if ((hasBudgetControl || hasBudgetControlRealocate) && col == colBudget){
	                        // Returned as a Boolean, matching the Boolean.class that
	                        // getColumnClass reports for this column.
	                        return cc.isBudgetRelevant();
	                    }
	                    else if(hasEDIFaktOIO) {
	                        if ( col == colEdi1) {
	                            return cc.getExportEdi();
	                        } else if (col == colEdi2) {
	                            return cc.getRequisitionNumber();
	                        } else if (col == colEdi3) {
	                            return cc.getAccountingString();
	                        } else if (col == colEdi4) {
	                            // Drops the last character of the EAN number and left-pads the
	                            // rest to 13 characters with '0'. For example, "12345" becomes the
	                            // input "1234". An empty EAN number shows as an empty string.
	                            return cc.getEanNumber().length() == 0 ? "" : ABSUtil.LeftPad(cc.getEanNumber().substring(0, cc.getEanNumber().length() -1), 13, '0');
	                        }
	                    }
	                    if (hasCOSTCENTERGROUP ){
	                      if (col == colCostCenterGroupCode){
	                         return cc.getCostCenterGroup() != null ? cc.getCostCenterGroup().getCode() : "";
	                      } else if (col == colCostCenterGroupDescription){
	                         return cc.getCostCenterGroup() != null ? cc.getCostCenterGroup().getDescription() : "";
	                      }
	                   }
	                   return null;
            	}//.switch
            } catch (NullPointerException e) {
				return null;
            }
        }

         /**
          * Only the budget column and the first EDI column get their own classes; all other
          * columns, the group columns included, use the superclass class.
          */
         public Class getColumnClass(int col) {
        	 if ( col < FIXED_NO_OF_COLS){
        		 return super.getColumnClass(col);
        	 } else if(hasBudgetBenchmarkLicence && col == colBenchmark){
        		 return super.getColumnClass(col);
        	 } else if ((hasBudgetControl || hasBudgetControlRealocate) && col == colBudget){
        		 return Boolean.class;
        	 } else if(hasEDIFaktOIO) {
        		 if ( col == colEdi1) {
        			 return JCostCenter.EdiExportRBBtnGroup.class;
        		 } else if (col == colEdi2) {
        			 return super.getColumnClass(col);
        		 } else if (col == colEdi3) {
        			 return super.getColumnClass(col);
        		 } else if (col == colEdi4) {
        			 return super.getColumnClass(col);
        		 }
        	 }
        	 return super.getColumnClass(col);
         }
        
    }
}
