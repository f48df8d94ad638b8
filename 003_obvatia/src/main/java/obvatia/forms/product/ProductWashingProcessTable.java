package obvatia.forms.product;

import obvatia.bl.product.Product;
import obvatia.bl.product.WashingProcess;
import obvatia.models.product.ProductWashingProcessTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is table with washing processes for product.
 */
public class ProductWashingProcessTable extends JABSTablePanel {
    /**
    * For multi language
    */
    transient ABSResourceBundle res ;
    /**
     * Dialog for selecting the available washing processes
     */
    protected transient DataEntryFormIC dataEntryDialogSC = null;

    /**
     * Constructor
     * @param parentDataEntryForm
     */
    public ProductWashingProcessTable(JABSPresentationObject parentDataEntryForm) {
        super( false, 101);
        res = ABSResourceBundle.getBundle("Product_Res");
        setTitle( res.getString("titleWashingProcesses") );
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject( parentDataEntryForm );
        setDisplayCounterInStatusBar(false);
    }
   /**
     * Action triggered by AddButton, allows data entrance by calling the dialog
     */
    @Override
    protected void addAction() {
        defineDlgAddRemoveWashingProcesses();
    }
    /**
     * Define dialog
     */
    protected void defineDlgAddRemoveWashingProcesses() {
        // The returned bundle is not used.
        ABSResourceBundle.getBundle("JABSTablePanel_Res");
        Product product = (Product)getParentObject();

        try {
            // The selection dialog is created once and reused; actionDestroy releases it.
            if (this.dataEntryDialogSC == null) {
                this.dataEntryDialogSC = createDataEntryDialogSC();
            }

            // The parent product is set again each time so the dialog works on the current
            // product.
            this.dataEntryDialogSC.setParentObject(product);
            this.dataEntryDialogSC.actionOpen(2, this);
        }
        catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

    }
	/**
	 * Creates a dialog for a selection of Washing Processes.
	 */
	protected DataEntryFormIC createDataEntryDialogSC() throws Exception {
        return new AvailableProductWashingProcesses( this.getAccessLevel(), this, true);
    }
	 /**
	 * No data entry dialog for this table.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }
    /**
	 * Action triggered by SaveButton, save all lines in table
	 */
    @Override
    public void saveAllLines() {

        Product product = (Product)getParentObject();
        // An empty list is never saved, because a product needs at least one washing process.
        if (this.tableModel.getRowCount() <= 0) {
            JOptionPane.showMessageDialog(getParentPresentationObject(), res.getString("msgAl_least_onewp"), res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
        }
        else {
            try {
                ProxyAppServer.getInstance().getProductMgr().updateProductWashingProcesses(product.getID(), product.getAllProductWashingProcesses());
            }
            catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex,"");
            }
        }

       // Reloads from the server even when the save was skipped or failed, so the table shows the
       // stored state.
       try {
           populate( ProxyAppServer.getInstance().getProductMgr().getAllProductWashingProcesses(product.getID()));
       } catch (Exception ex) {
           ExceptionHandler.handleWithDialog(ex,"");
       }
  }
   /**
     * The actions before the delete
     */
    @Override
    protected boolean actionsBeforeDelete(Object obj) throws Exception  {
        // Deleting the last remaining row is refused to keep at least one washing process.
        if (this.tableModel.getRowCount() == 1) {
            String msg = res.getString("msgAl_least_onewp") ;

            JOptionPane.showMessageDialog(this.getParentPresentationObject(), msg,  res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // The product's default washing process cannot be removed.
        if (((WashingProcess)obj).getID() == ((JProduct)this.getParentPresentationObject()).getDefaultWashingProcess().getID()) {
            String msg = res.getString("msgdefP1") + "\n";
                   msg += res.getString("msgdefP2") ;
            JOptionPane.showMessageDialog(this.getParentPresentationObject(),
                       msg, res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);

            return false;
        }
        return true;
    }
   /**
     * Deletes one washing Process
     * @param id
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        Product product = (Product)getParentObject();
        ProxyAppServer.getInstance().getProductMgr().deleteProductWashingProcess(product.getID(),id);
    }

    /**
     * Of the tableModel
     * @see obvatia.swing.JABSTablePanel#initTableModel
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new ProductWashingProcessTableModel();
    }
     /**
     * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,75 ));
        tcm.addColumn(new TableColumn(1,350 ));
        return tcm;
    }
    /**
     * Returns the column with the given header, or the last column if none matches.
     */
    protected TableColumn getTableColumn(String strHeaderColumn) {
        TableColumn tc = null;
        TableColumn[] dataModelColumns = table.getDataModelColumns();
        // When no header matches, tc still holds the last column, which is returned; with no
        // columns it is null.
        for (int i = 0; i < dataModelColumns.length; i++) {
            tc = dataModelColumns[i];
            String strValue=tc.getHeaderValue().toString();
            if(strValue.equals(strHeaderColumn))
                return tc;
        }
        return tc;

    }
   /**
     * @see obvatia.swing.JABSTablePanel#getCollection(SelectionCriteria)
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Data comes from the parent product through actionRefreshGrid, not from a query.
        return null;
    }
	 /**
	  * Refreshes the data of the table
	  */
    @Override
	public void actionRefreshGrid() {
		if (!this.actionsBeforeRefresh())
			return;
		if (getParentObject() != null)
			populate( ((Product)getParentObject()).getAllProductWashingProcesses() );
		this.actionsAfterRefresh();
    }
	/**
	 * Populates the <CODE>Table</CODE> with the given <CODE>ArrayList</CODE>.
	 */
	public void populate( ArrayList data) {
		this.getTableModel().setDataArray(data);
	}
      /**
     * Returns the current parentObject as a title in the report ...
     * @return header
     */
    @Override
    public ArrayList getHeaderForPrint() {
       ArrayList header = new ArrayList();
       Product product = (Product)getParentObject();
       header.add(new ABSPrintGridHeaderRow(res.getString("Product"),product.getCode(),product.getDescription(ABSSettings.getCurrentLanguage())));
       return header;
    }
    /**
     * Overridden to fire a property change on insert, update or in-memory delete
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        super. tableChanged(e);
        // Values passed differ so the property change always fires, letting the parent mark the
        // product as changed.
        if (e.getType() ==  TableModelEvent.INSERT || e.getType() ==  TableModelEvent.UPDATE)
            firePropertyChange( "tableModel", true /*fake*/, false /*fake*/ );
        // A delete marks the parent changed only when it happened in memory, not in the database.
        if  (e.getType() == TableModelEvent.DELETE && !isDelFromDatabase())
           firePropertyChange( "tableModel", true /*fake*/, false /*fake*/ );

    }
    /**
     * Closes the dialog and disposes all its objects and resources on exit
     */
    public boolean actionDestroy(boolean poolJPO) {
        // The selection dialog is destroyed first, then cleared so a later add creates it anew.
        if (this.dataEntryDialogSC != null) {
            this.dataEntryDialogSC.actionDestroy();
            this.dataEntryDialogSC = null;
        }
        return super.actionDestroy(poolJPO);
    }
}
