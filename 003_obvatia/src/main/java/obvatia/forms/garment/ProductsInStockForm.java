/*
 * Hosts a JProductsInStockForm presentation inside a data entry panel whose title comes from the
 * ProductsInStockForm_Res bundle. The plain constructors open it with access type 0. The
 * constructor taking a product ID and a stock definition then sets the filter, fills defaults,
 * populates the table and disables details. createPresentationObject keeps the presentation in a
 * field that these calls rely on, and firstKeyFieldGetFocus fills defaults only the first time
 * focus arrives.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ProductsInStockForm extends JDataEntryPanel{
  ABSResourceBundle res;
  JProductsInStockForm presentation;
  /**
   * Cleared after the first firstKeyFieldGetFocus so that defaults are filled only once.
   */
  boolean firstTime = true;

//******************************************************************************
  // functii de baza pentru managementul frame-urilor
//******************************************************************************
  //------------------------------------------------------------------------------
  public ProductsInStockForm(Frame f) {
    this(0,f);
  }
  //------------------------------------------------------------------------------
  public ProductsInStockForm(Frame f, long paramProdID, StockDefinitionPerItem paramStockDefPerItem) {
    this(f);
    // Runs after this(f) has built the panel; the product filter and stock definition are set
    // before fillDefaults and actionPopulateTable run.
    presentation.setProdFilter(paramProdID);
    presentation.setStockDefPerItem(paramStockDefPerItem);
    presentation.fillDefaults();
    presentation.actionPopulateTable();
    presentation.disableDetails();
  }
  //------------------------------------------------------------------------------
  public ProductsInStockForm(int accessType, Frame f) {
    super(accessType, f, "",false);
    res = ABSResourceBundle.getBundle("ProductsInStockForm_Res");
    this.setTitle(res.getString("titleProductsInStock"));
    actionEnterPressed();
  }
  
//******************************************************************************
//******************************************************************************
//******************************************************************************


//******************************************************************************
  //functii abstract (DataEntryPanel)
//******************************************************************************
  //------------------------------------------------
  protected JABSPresentationObject createPresentationObject() {
    presentation = new JProductsInStockForm(this.getMode(),this.getAccessLevel(),this);
    // Links the presentation back to this panel as its parent.
    presentation.setParentPresentationObject(this);
    return presentation;
  }
  //------------------------------------------------
  public void enableKeyFields(){
  }
  //------------------------------------------------
  protected void actionEnterPressed(){
  }
  //------------------------------------------------
  public void firstKeyFieldGetFocus() {
    // The null check skips filling defaults if focus arrives before createPresentationObject has
    // stored the presentation.
    if (presentation != null && firstTime) {
      presentation.fillDefaults();
      firstTime = false;
    }
  }
  //------------------------------------------------
  public void firstModifiableFieldGetFocus() {
  }
}
