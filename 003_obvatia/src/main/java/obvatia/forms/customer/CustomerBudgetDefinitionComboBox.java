/*
 * Provides a combo box of a customer's budget definitions, filled by refresh from the customer
 * manager on the app server. Instances come only from the createComboBox factories. When
 * highlighting is asked for, they return a subclass that marks definitions whose period does not
 * touch an active/inactive date window. The first factory reads that window from the parent
 * ProductListPerCustomer, so setParentPlpc must be called before any rendering asks for
 * highlighting. The second factory uses dates fixed when the combo is built.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.models.customer.CustomerBudgetDefinitionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public class CustomerBudgetDefinitionComboBox extends JABSComboBox {

  private CustomerBudgetDefinitionComboModel customerBudgetDefinitionTableModel;
  private ProductListPerCustomer parentPlpc;

  /**
   * These dates are static, so every combo built with dates shares the last pair passed in;
   * highlighting uses the dates passed to its own createComboBox call instead.
   */
  private static java.sql.Date activeDate;
  private static java.sql.Date inactiveDate;

private CustomerBudgetDefinitionComboBox(
              CustomerBudgetDefinitionComboModel customerBudgetDefinitionTableMode) {
     super(customerBudgetDefinitionTableMode);
     setCustomerBudgetDefinitionTableModel(customerBudgetDefinitionTableMode);
  }
   


private CustomerBudgetDefinitionComboBox(
              CustomerBudgetDefinitionComboModel customerBudgetDefinitionTableMode,java.sql.Date activeD,java.sql.Date inactiveD) {
     super(customerBudgetDefinitionTableMode);
     setCustomerBudgetDefinitionTableModel(customerBudgetDefinitionTableMode);
     activeDate=activeD;
     inactiveDate=inactiveD;
  }

  /**
   * Without highlighting, a plain combo is returned, and no parent product list is needed.
   */
  public static CustomerBudgetDefinitionComboBox  createComboBox(boolean displayInactiveHighlighted) {
    final CustomerBudgetDefinitionComboModel customerBudgetDefinitionComboModel = new CustomerBudgetDefinitionComboModel();
    if (displayInactiveHighlighted) {
      return new CustomerBudgetDefinitionComboBox(customerBudgetDefinitionComboModel) {
                    protected boolean shouldAppearHightlighted(Object obj) {
          if (obj != null && obj instanceof CustomerBudgetDefinition) {
                            // Not highlighted if the period contains the active date, lies between
                            // the active and inactive dates, or contains the inactive date. For
                            // example, a period ending before the active date fails all three
                            // tests and is highlighted. Objects that are null or not a
                            // CustomerBudgetDefinition are never highlighted.
                            if (((ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getStartDate(),
                                           getParentPlpc().getDateActive()) <= 0) &&
                (ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getEndDate(),
                                   getParentPlpc().getDateActive()) >= 0)) ||
                ((ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getStartDate(),
                                   getParentPlpc().getDateActive()) >= 0) &&
                (ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getEndDate(),
                                   getParentPlpc().getDateInactive()) <= 0)) ||
                ((ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getStartDate(),
                                   getParentPlpc().getDateInactive()) <= 0) &&
                (ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getEndDate(),
                                   getParentPlpc().getDateInactive()) >= 0)) ) {

                        return false;
            }

            return true;


          }
                        return false;
                    }
      };
    }
    return new CustomerBudgetDefinitionComboBox(customerBudgetDefinitionComboModel);
  }



  /**
   * Same highlighting rule as the other factory, but it reads the final activeD and inactiveD
   * captured here. When displayInactiveHighlighted is false, those dates are ignored and a plain
   * combo is returned.
   */
  public static CustomerBudgetDefinitionComboBox  createComboBox(boolean displayInactiveHighlighted, final java.sql.Date activeD, final java.sql.Date inactiveD) {
    final CustomerBudgetDefinitionComboModel customerBudgetDefinitionComboModel =   new CustomerBudgetDefinitionComboModel();
    if (displayInactiveHighlighted) {
     return new CustomerBudgetDefinitionComboBox(customerBudgetDefinitionComboModel, activeD, inactiveD) {

          protected boolean shouldAppearHightlighted(Object obj) {
            if (obj != null && obj instanceof CustomerBudgetDefinition) {
             if (((ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getStartDate(),
                                            activeD) <= 0) &&
          (ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getEndDate(),
                                   activeD) >= 0)) ||
      ((ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getStartDate(),
                                   activeD) >= 0) &&
       (ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getEndDate(),
                                   inactiveD) <= 0)) ||
      ((ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getStartDate(),
                                inactiveD) <= 0) &&
       (ABSUtil.compareSQLDates(((CustomerBudgetDefinition)obj).getEndDate(),
                                   inactiveD) >= 0)) ) {

                                       return false;
          }

                           return true;


            }
                           return false;
            }

       };
    }
    return new CustomerBudgetDefinitionComboBox(customerBudgetDefinitionComboModel);
  }




  /**
   * Filters on the customer ID, compares STARTDATE with the end of the range and ENDDATE with its
   * start, and lowerOrEqualStartDate chooses the operator code for the STARTDATE test. If the
   * server call fails, the error is handled and the model keeps its previous rows.
   */
  public void refresh(long custID , java.sql.Date startDate, java.sql.Date endDate, boolean lowerOrEqualStartDate){

     ArrayList data = null;

     SelectionCriteria sc = new SelectionCriteria();


     sc.addCondition("CUSTOMER_ID", 1, Long.valueOf(custID), 9);

     sc.addCondition("STARTDATE", lowerOrEqualStartDate ? 5 : 6, endDate, 9);
     sc.addCondition("ENDDATE", 4, startDate, 9);


    try{


    data = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerBudgetDefinition(sc);
    getCustomerBudgetDefinitionTableModel().setDataArray( data);

    }catch(Exception ex){
       ExceptionHandler.handle (ex) ;
    }

  }


  public ProductListPerCustomer getParentPlpc() {
    return parentPlpc;
  }

  public void setParentPlpc(ProductListPerCustomer parentPlpc) {
    this.parentPlpc = parentPlpc;
  }

public CustomerBudgetDefinitionComboModel getCustomerBudgetDefinitionTableModel() {
	return customerBudgetDefinitionTableModel;
}

public void setCustomerBudgetDefinitionTableModel(CustomerBudgetDefinitionComboModel model) {
	customerBudgetDefinitionTableModel = model;
}

}
