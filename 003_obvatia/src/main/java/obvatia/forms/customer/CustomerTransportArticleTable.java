/*
 * A master-detail table that lists the transport articles allowed for one customer in three
 * columns. Rows are kept in memory: populate(ArrayList) loads them, and deleting removes rows
 * without touching the database but marks the parent form as changed. The add button opens a
 * separate dialog that offers the customer's available articles. The delete, print and modify
 * buttons follow the current row selection. Outside add mode, the server is asked before a delete
 * whether a selected article is still used by a consumption point, and the delete is refused if it
 * is.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerTransportArticle;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerTransportArticleTable extends CustomerMasterDetailTable implements ListSelectionListener{
    ABSResourceBundle res;

    public CustomerTransportArticleTable(Frame frame, JABSPresentationObject parentDataEntryForm) {
        super(frame, 111);
        setDisplayCounterInStatusBar(false);
        this.srfCustomer.setFilterForBusinessUnit(true);
        this.cbOnlyShowActive.setVisible(false);
        btnDelete.setEnabled(false);  //must be set to true after the user selects one or more rows in the table
        btnPrint.setEnabled(false);
        btnModify.setEnabled(false);
        res = ABSResourceBundle.getBundle("AllowedTransportArticles_Res");
        this.setTitle(res.getString("titleAllowedTransportArticles"));
        // Several rows can be selected at once, so one delete can remove many, and each selection
        // change is passed to valueChanged.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        if (parentDataEntryForm!=null)
            setAccessLevel(parentDataEntryForm.getAccessLevel());

        // Deleting only removes rows from the model; actionsAfterDelete then marks the parent form
        // as changed.
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);
        if(parentDataEntryForm!=null)
        setParentObject(parentDataEntryForm.getObject());
    }
  /**
   * Stores the customer that getParentObject returns and shows it, locked, in the customer search
   * field. Passing null also clears all rows.
   */
  public void setCustomer(Customer customer){
    this.srfCustomer.setPersistentObject(customer);
    this.srfCustomer.setEnabled(false);
    this.customer=customer;
    if (customer==null){
      tableModel.removeAllRows();
    }
  }
  Customer customer;
    /**
     * Returns only the field set in setCustomer, which stays null until that call. The print
     * header and the server delete check both rely on it.
     */
    @Override
	public PersistentObject getParentObject(){
    return customer;
  }

  /**
   * A null list is ignored and the current rows stay. Otherwise the model gets a new list object,
   * while the row objects themselves stay shared with the caller.
   */
  public void populate(ArrayList al) {
    if (al == null){
      return;
    }
    ABSPOChildTableModel poChildTM=(ABSPOChildTableModel)tableModel;

    ArrayList newData=new ArrayList(al.size());
    Iterator it=al.iterator();
    while (it.hasNext()){
      newData.add(it.next());
    }
    poChildTM.setDataArrayDBSensitive(newData);
  }

  @Override
	public Collection getCollection(SelectionCriteria conditions) {
      return null;
  }

  @Override
    public void deleteRecord(long id) throws Exception {
    }

  @Override
    protected void populate(Customer customer, boolean onlyShowActive) {
    }

    /**
     * Requires setCustomer to have been called with a non-null customer, because its number and
     * name are read here.
     */
    @Override
	public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        Customer cust = (Customer) this.getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"), Long.valueOf(cust.getNumber()), cust.getName()));
        return header;
    }



    @Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
        super.actionsBeforeDelete(obj);
        return actionAllowDelete();
    }
  /**
   * Shows a message to the user and returns false if deleting the selected rows is not allowed.
   */
  private boolean actionAllowDelete(){
    if ((getParentPresentationObject()!=null && getParentPresentationObject().getMode()==1)){
      return true; //in add mode we don't check this, else we would have to save the customer in order to find it in the db.
    }
    int[] selected=table.getSelectedRows();
    boolean allowDelete=false;
      ArrayList selectedRows=new ArrayList();
      // When every row is selected, no server query is made and the delete is allowed. For
      // example, with 3 rows and 3 selected it returns true, while with 2 selected the server is
      // asked.
      if (selected.length < table.getModel().getRowCount()){
        //find out which rows are selected
        for (int i = 0; i < selected.length; i++) {
          // Selected indexes are view positions, so they are converted to model rows to fetch the
          // right objects when the view order differs.
          CustomerTransportArticle cta=(CustomerTransportArticle)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
          // Entries whose transport article ID is not above zero are left out of the server query.
          if (cta.getTransportArticle().getID()>0)
            selectedRows.add(cta);
        }
        try {
          // Asks the server whether a selected article is still used by a consumption point; if
          // so, deleting is refused. If the call fails, the error is reported and the delete
          // is refused.
          allowDelete=ProxyAppServer.getInstance().getCustomerMgr().existsTransportArticleForConsumptionPoint(getParentObject().getID(),selectedRows);
        } catch (Exception e) {
          ExceptionHandler.handle(e);
          return false;
        }
        // A true answer from the query means a selected article is in use, so the user is told and
        // the delete is refused.
        if (allowDelete){
          JOptionPane.showMessageDialog(this, res.getString("msgNoDelete"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
        }
      }
      return true;
  }


    @Override
	protected void addAction() {
        defineDlgAddRemoveTransportArticles();
    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        // The selection dialog exists only if the add action was used at least once.
        if (dataEntryDialogSC != null)
            dataEntryDialogSC.actionDestroy();
        return super.actionDestroy(poolJPO);
    }
  protected DataEntryFormIC dataEntryDialogSC = null;
  /**
   * The selection dialog is created once and reused. Its parent is reset to the parent form's
   * current customer on every open.
   */
  protected void defineDlgAddRemoveTransportArticles() {
    Customer customer=(Customer)getParentPresentationObject().getObject();
    try {
      if (dataEntryDialogSC == null) {
        dataEntryDialogSC = createDataEntryDialogSC();
      }
      dataEntryDialogSC.setParentObject(customer);
      dataEntryDialogSC.actionOpen(2, this);
    }catch (Exception ex){ExceptionHandler.handle(ex);}
  }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The data-entry dialog receives this table's model and the table itself, so its edits
        // work on the same rows.
        return new TransportArticlesDialog (getAccessLevel(), tableModel,this);
    }

    protected DataEntryFormIC createDataEntryDialogSC() throws Exception {
        return new AvailableCustomerTransportArticles(getAccessLevel(), this,
                                                                   false);
    }
    @Override
    protected IABSTableModel initTableModel() {
        return new CustomerTransportArticleTableModel();
    }
  @Override
    protected void actionsAfterDelete(){
    //overridden because no record gets actually deleted --> user must explicitly save form which contains this table.
    //Hence we say that something has changed.
    getParentPresentationObject().setSomethingChanged(true);
  }

    @Override
	public void valueChanged(ListSelectionEvent e) {
        // Button states are recomputed on every selection change.
        refreshButtons();
    }


    @Override
	protected void refreshToolbar() {
    }

    /**
     * Add and show-columns are always enabled. One selected row enables modify, delete and print;
     * several rows enable delete and print only; no selection disables all three.
     */
    private void refreshButtons() {
        btnDelete.setEnabled(false);
        btnPrint.setEnabled(false);
        btnModify.setEnabled(false);
        btnAdd.setEnabled(true);
        btnShowColumns.setEnabled(true);
        int noOfSelectedRows = table.getSelectedRowCount();

        if (noOfSelectedRows == 1) {
            btnModify.setEnabled(true);
            btnDelete.setEnabled(true);
            btnPrint.setEnabled(true);
        } else if (noOfSelectedRows > 1) {
            btnModify.setEnabled(false);
            btnDelete.setEnabled(true);
            btnPrint.setEnabled(true);
        } else { //no rows selected
            btnModify.setEnabled(false);
            btnDelete.setEnabled(false);
            btnPrint.setEnabled(false);
        }
    }

    @Override
	protected TableColumnModel initTableColumnModel() {
        // Three columns bound to model columns 0, 1 and 2, with preferred widths of 100, 250 and
        // 100.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 100));
        return tcm;
    }


}
