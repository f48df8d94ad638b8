/*
 * Edits a Catalogue: code and multilingual description from JPOCodeMLDescription, plus catalogue
 * type, start date and end date. The catalogue's products are shown in a tab. load fetches the
 * product list into allProductsFromCatalogue before the catalogue itself, and the table's
 * overridden getCollection returns that cached list instead of querying. mapObjectToScreen also
 * pushes the list into the table model. Create, load, update and delete go through the product
 * manager's generic methods, and validateObject requires the start date to lie before the end
 * date.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Catalogue;
import obvatia.bl.product.CatalogueType;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * This class is the UI to map/insert/update/delete the data of the domain 
 * object {@link obvatia.bl.product.Catalogue}. 
 */
public final class JCatalogue extends JPOCodeMLDescription 
{
    /* ------------------------------- fields -------------------------------*/
  private ABSResourceBundle       res;
  private JLabel                  lblCatalogueType;
  private CatalogueTypeComboBox   cmbCatalogueType;
  
  private JLabel                  lblStartDate;
  private JABSDateField           dfStartDate;
  
  private JLabel                  lblEndDate;
  private JABSDateField           dfEndDate;
  
  private JTabbedPane             tabbedPane;
  private ProductsFromCatalogueTable   productsFromCatalogueTable;
  /**
   * Products of the catalogue loaded last. load sets it, mapObjectToScreen empties it for a null
   * or unsaved object, and the products table reads it.
   */
  private ArrayList allProductsFromCatalogue;
    
    /* ------------------------------ constructor -------------------------------*/
    /**
     * Constructor. Instantiates a new <code>Catalogue</code>. 
     */
  public JCatalogue() 
  {
    super();
    setCurrentObject(new Catalogue());
    // The description is limited to 30 characters, which matches setNoOfChars(30) in initialize.
    setDescriptionLength(30);
  }
    

    /* ----------------- methods from JABSPresentationObject ----------------*/
    @Override
    public void create() throws Exception 
    {
        PersistentObject po = getCurrentObject();
        // The server's generated ID is written back onto the current catalogue.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    @Override
    public PersistentObject load(long id) throws Exception 
    {
        // The product list is fetched before the catalogue, so it is ready when the loaded object
        // is mapped to the screen.
        allProductsFromCatalogue = ProxyAppServer.getInstance().getProductMgr().getAllProductsByCatalogue(id);
        
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, Catalogue.class);
    }

    @Override
    public void remove() throws Exception 
    {
      ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), Catalogue.class);
    }

    @Override
    public void store() throws Exception 
    {
      ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    @Override
    protected void initialize() 
    {
      // The parent's fields are initialized first, because txtDescription and txtCode are
      // configured below but not created in this class.
      super.initialize();
      
      res = ABSResourceBundle.getBundle("Catalogue_Res");
      txtDescription.setNoOfChars(30);
      
      txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    
      lblStartDate = new JLabel();
      lblStartDate.setText(res.getString("lblStartDate"));
      dfStartDate = new JABSDateField();
      // The start date is required and the end date is optional.
      dfStartDate.setNotNull(true);      
      lblStartDate.setLabelFor(dfStartDate);

      lblEndDate = new JLabel();
      lblEndDate.setText(res.getString("lblEndDate"));
      dfEndDate = new JABSDateField();
      dfEndDate.setNotNull(false);
      dfEndDate.setEndDateField();
      lblEndDate.setLabelFor(dfEndDate);      
      lblCatalogueType = new JLabel();
      lblCatalogueType.setText(res.getString("lblCatalogueType"));
      cmbCatalogueType = CatalogueTypeComboBox.createComboBox();
      cmbCatalogueType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // Catalogue types are loaded once, when the form is initialized.
      cmbCatalogueType.refresh();
      cmbCatalogueType.setNotNull(true);
      
      tabbedPane = new JTabbedPane();      
      // The table ignores the selection criteria and always shows the cached product list, which
      // may be null.
      productsFromCatalogueTable = new ProductsFromCatalogueTable()
      {
        @Override
        public Collection getCollection(SelectionCriteria conditions) throws Exception
        {
          return allProductsFromCatalogue;
        }
      };
      
    }
    
    @Override
    protected void mapScreenToObject(PersistentObject po) 
    {
      super.mapScreenToObject(po);
      Catalogue catalogue = (Catalogue)po;
      
      catalogue.setCatalogueType((CatalogueType) cmbCatalogueType.getSelectedItem());
      
      catalogue.setStartDate(dfStartDate.getSQLDate());
      catalogue.setEndDate(dfEndDate.getSQLDate()); 
    }
    
    @Override
    protected void mapObjectToScreen(PersistentObject po) 
    {
      super.mapObjectToScreen(po);
      
      // The cast happens before the null check below; the getters further down read the
      // catalogue only when it is not null, and otherwise the fields are cleared.
      Catalogue catalogue = (Catalogue)po;
      
      // An ID of -1 is treated as a catalogue that is not yet stored, so the product table is
      // emptied.
      if (po == null || po.getID() == -1)
        allProductsFromCatalogue = null;
      
      productsFromCatalogueTable.getTableModel().setDataArray(allProductsFromCatalogue);
      
      cmbCatalogueType.setSelectedItem(catalogue == null ? null : catalogue.getCatalogueType());      
      
      dfStartDate.setDate(catalogue == null ? null : catalogue.getStartDate());
      dfEndDate.setDate(catalogue == null ? null : catalogue.getEndDate());
    }
    

    
    @Override
    protected void jbInit() 
    {
      initialize();
      
      ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
      
      JLabel dummy = new JLabel();
      dummy.setPreferredSize(ABSGridBagPanel.DIMENSION_43);
      
      // Each row's last component uses line++, giving code row 1, description 2, type 3, start
      // date 4, end date 5 and the tabbed pane 6.
      int line = 1;
      
      gridBagPanel.addComponent(lblCode, line, 1);
      gridBagPanel.addComponent(txtCode, line, 2, 1, 1);
      // An empty label of fixed size fills column 3 next to the short code field.
      gridBagPanel.addComponent(dummy, line++, 3, 1, 1);  
      
      gridBagPanel.addComponent(lblDescription, line, 1);
      gridBagPanel.addComponent(txtDescription, line++, 2, 4, 1);
      
      gridBagPanel.addComponent(lblCatalogueType, line, 1);
      gridBagPanel.addComponent(cmbCatalogueType, line++, 2, 4, 1);
      
      gridBagPanel.addComponent(lblStartDate, line, 1);
      gridBagPanel.addComponent(dfStartDate, line++, 2, 4, 1);
      
      gridBagPanel.addComponent(lblEndDate, line, 1);
      gridBagPanel.addComponent(dfEndDate, line++, 2, 4, 1);
      
      gridBagPanel.addFilledComponent(tabbedPane, line++, 1, 5, 7, 1);  
      
      tabbedPane.addTab(res.getString("tabProducts"), productsFromCatalogueTable);      
      
      // The foreign-descriptions tab is added only when more than one language is configured.
      if (ABSSettings.getAllConfiguredLanguages().size() > 1)
      {
        ABSGridBagPanel grdPanel = new ABSGridBagPanel();
        grdPanel.addFilledComponent(descriptionsGrid, 1, 1, 5, 7, 1);
        tabbedPane.addTab(res.getString("tabForeignDescriptions"), grdPanel);
      }
        
      setLayout(new BorderLayout());
      add(gridBagPanel, BorderLayout.CENTER);
    }

    @Override
    protected boolean validateObject() 
    {
      // The parent's checks run first, and a failure there returns before the dates are compared.
      if (!super.validateObject())
        return false;
      
      //start date before end date
      if (ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), dfEndDate.getSQLDate()) >= 0)
      {
        // Reached when the comparison gives zero or more, so a start date equal to the end date is
        // rejected as well. The dialog is shown and false is returned.
        JOptionPane.showMessageDialog(this, res.getString("msgEndDateStartDate"),
            res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
        return false;
      }

      return true;
    }
  
}
