/*
 * Shows the price terms of one parent record in a grid, either single-unit prices or volume prices
 * depending on the flag passed to the constructor. Rows come from the application-server proxy's
 * product manager. getSelectionCriteria adds the parent filter chosen by level, getCollection adds
 * the order-quantity and active-only filters, and actionRefreshGrid or showAllPriceTerms replace
 * the model's rows with the result. getCollection reads the checkbox built in createAddToolPanel,
 * and setNumberOfPriceDecimals uses the renderer made in configureTable, so both must run first.
 * Deletes remove rows from the database, but they are refused while a supplier-model or
 * supplier-product parent still has terms linked below it.
 */
package obvatia.forms.product;

import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.SupplierModel;
import obvatia.models.product.SupplierPricingTermsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SupplierPricingTermsTable extends JABSTablePanel {
    private ABSResourceBundle res=ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    /**
     * Fixed at construction; it chooses the title and the order-quantity filter in getCollection,
     * and it is passed on to the entry dialog.
     */
    public boolean pricesPerItem;
    /**
     * Chooses which parent column getSelectionCriteria filters on; any value other than 1, 2 or 3
     * adds no parent filter, so terms of every parent that pass the other conditions are fetched.
     */
    public int level;
    /**
     * Created in createAddToolPanel; getCollection dereferences it, so a fetch before that panel
     * is built throws.
     */
    protected JCheckBox cbOnlyShowActive;

    // = 1 -> Supplier Model
    // = 2 -> Aggregated Supplier Product
    // = 3 -> Aggregated Supplier Product Size

    protected AmountCellRenderer acr;

    public SupplierPricingTermsTable(JABSPresentationObject parentPresentationObject, boolean pricesPerItem) {
        super(false,111);

        this.pricesPerItem=pricesPerItem;
        if (pricesPerItem) setTitle(res.getString("titlePricesPerItem")); else setTitle(res.getString("titleVolumePrices"));
        // Access level is copied only when a parent is given, but the parent reference is stored
        // either way, even when it is null.
        if (parentPresentationObject!=null) setAccessLevel(parentPresentationObject.getAccessLevel());
        setParentPresentationObject(parentPresentationObject);

        // Deletes then go through deleteRecord, which removes the AggSupplierPriceTerms row by ID.
        setDelFromDatabase(true);
    }


    public Collection getCollection(SelectionCriteria sc)  throws Exception  {
        // Starts from the parent filter, so the result is limited to the current supplier model,
        // product or size whenever level is 1 to 3.
        sc=getSelectionCriteria(sc);

        if (pricesPerItem) {
            sc.addCondition("ORDERQUANTITY", 1, Long.valueOf(1), 9); // this is unit
        } else {
            sc.addCondition("ORDERQUANTITY", 3, Long.valueOf(1), 9); // order qty - unit > 1
        }

        // Any earlier onlyActive condition is dropped before the checkbox is read again, so
        // unticking the box on a reused criteria object really shows inactive terms again.
        SelectionCriteria.ConditionObject coActive=sc.getConditionForField("onlyActive");
        if (coActive!=null) sc.removeCondition(coActive);
        if (cbOnlyShowActive.isSelected()) sc.addCondition("onlyActive",1, Boolean.valueOf(true),9);
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, AggSupplierPriceTerms.class);
    }


    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, AggSupplierPriceTerms.class);
    }


    protected DataEntryFormIC createDataEntryDialog() throws Exception   {
        AggSupplierPricingTermsDialog dlg= new AggSupplierPricingTermsDialog(getAccessLevel(), tableModel, pricesPerItem);
        dlg.setParentPresentationObject(getParentPresentationObject());
        return dlg;
    }


    protected IABSTableModel initTableModel() {
        return new SupplierPricingTermsTableModel();
    }


    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm=new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,100));
        tcm.addColumn(new TableColumn(1,110));
        tcm.addColumn(new TableColumn(2,130));
        tcm.addColumn(new TableColumn(3,130));
        tcm.addColumn(new TableColumn(4,130));
        tcm.addColumn(new TableColumn(5,130));
        return tcm;
    }


    /** @return the ID of the parent of the level: the supplier model, supplier product or supplier product size */
    public long getParentID() {
        return getParentObject().getID();
    }


    public void populate(ArrayList data) {
        SupplierPricingTermsTableModel _model=(SupplierPricingTermsTableModel) tableModel;
        _model.populate(data);
    }


    public void actionRefreshGrid() {
        try {
            SupplierPricingTermsTableModel _model = (SupplierPricingTermsTableModel) tableModel;
            // Passing null starts from a fresh criteria object; old rows are removed only after
            // the fetch returns, so a failed fetch leaves the previous rows on screen.
            ArrayList<AggSupplierPriceTerms> data = (ArrayList) getCollection(null);
            _model.removeAllRows();
            _model.populate(data);
        } catch (Exception ex) {ExceptionHandler.handle(ex);}
    }


    /**
     * A null argument yields a new criteria object. For example, with level 2 and a parent ID of
     * 42, one AGGSUPPLIERPRODUCT condition on 42 is added.
     */
    protected SelectionCriteria getSelectionCriteria(SelectionCriteria sc) {
        if (sc==null) sc=new SelectionCriteria();
        if (level==2) sc.addCondition("AGGSUPPLIERPRODUCT", 1,getParentID(), 9);
        else if (level==1) sc.addCondition("SUPPLIERMODEL", 1,getParentID(), 9);
        else if (level==3) sc.addCondition("AGGSUPPLIERPRODUCTSIZE", 1,getParentID(), 9);
        return sc;
    }


    public void setLevel(int level) {
        this.level = level;
    }


    public int getLevel() {
        return level;
    }


    protected void refreshToolbar() {
        super.refreshToolbar();
        // Passes true only when the access level is exactly 1.
        super.adjustToolbarButtons(getAccessLevel()==1);
    }

    protected void createAddToolPanel() {
		addToolPanel=new JPanel();
  		res=ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

        cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_Show_Active"));
        // Reloads through the inherited populate(SelectionCriteria) overload with the current
        // criteria, not through the ArrayList overload of this class.
        cbOnlyShowActive.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SelectionCriteria sc= getCurrentSelectionCriteria();
                    populate(sc);
						}
					});
        // Starts unticked, so the first fetch includes inactive terms.
        cbOnlyShowActive.setSelected(false);
		addToolPanel.add(cbOnlyShowActive);
    }

    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // The links are checked only when the superclass check passes; parents of other types,
        // such as a product size, get no extra check.
        boolean result =  super.actionsBeforeDelete(obj);
        if (result) {
            if (getParentObject() instanceof SupplierModel) {
                SupplierModel supplierModel = (SupplierModel)getParentObject();
                boolean hasPTLinkedToSupplierProducts = ProxyAppServer.getInstance().getProductMgr().hasPriceTermsLinkedToSupplierProducts(supplierModel.getID());
                if (hasPTLinkedToSupplierProducts) {
                    JOptionPane.showMessageDialog(this,res.getString("msgCannotDeleteSupplierModelPriceTerm"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } else if (getParentObject() instanceof AggSupplierProduct) {
                AggSupplierProduct supplierProduct = (AggSupplierProduct)getParentObject();
                boolean hasPTLinkedToSupplierProductSizes = ProxyAppServer.getInstance().getProductMgr().hasPriceTermsLinkedToSupplierProductSizes(supplierProduct.getID());
                if (hasPTLinkedToSupplierProductSizes) {
                    JOptionPane.showMessageDialog(this,res.getString("msgCannotDeleteSupplierProductPriceTerm"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        return result;
    }


    protected void configureTable() {
        acr=new AmountCellRenderer();
        // Column 5 is drawn as an amount, and its decimal places follow setNumberOfPriceDecimals.
        table.setCellRenderer(5,acr);
    }


    public void setNumberOfPriceDecimals(int decimals) {
        acr.setFractionDigits(decimals);
    }


    /**
     * Clears the checkbox and reloads the grid with the fetched rows; errors are reported to the
     * user.
     */
    public void showAllPriceTerms() {
        // setSelected fires no ActionEvent, so the checkbox listener does not run here; the reload
        // below does the refresh instead.
        cbOnlyShowActive.setSelected(false);
        try {
            SupplierPricingTermsTableModel _model = (SupplierPricingTermsTableModel) tableModel;
            ArrayList<AggSupplierPriceTerms> data = (ArrayList) this.getCollection(null);
            _model.removeAllRows();
            _model.populate(data);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

}
