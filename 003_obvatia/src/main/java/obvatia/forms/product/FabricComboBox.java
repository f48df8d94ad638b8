/*
 * Fabric combo box backed by a POCodeMLDescriptionTableModel, with two load modes: all fabrics, or
 * only those flagged usedForEmblem. Two flags record which set is loaded, so repeated calls in the
 * same mode skip the server, and loading one mode clears the other mode's flag so that switching
 * reloads. The flags are set in finally, so a failed load leaves the model with null data and is
 * not retried until the other mode has been loaded.
 */
package obvatia.forms.product;

import obvatia.bl.product.Fabric;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combobox for the fabric.
 */
public class FabricComboBox extends JABSComboBox {

  /**
   * Kept so that refresh and refreshForEmblem can replace its data.
   */
  private POCodeMLDescriptionTableModel model;

  private boolean isAlreadyLoaded = false;
  private boolean isAlreadyLoadedForEmblems = false;

  /**
   * Constructor.
   * 
   * @param model
   *          the indicated model
   */
  private FabricComboBox(POCodeMLDescriptionTableModel model) {
    super(model);
    this.model = model;
  }

  /**
   * Creates a new combobox for this information
   * 
   * @return FabricComboBox the newly created combobox
   */
  public static FabricComboBox createComboBox() {
    // The constructor is private, so every instance comes from here with a fresh model.
    POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel();

    return new FabricComboBox(model);
  }

  /**
   * @see obvatia.swing.JABSComboBox#refresh()
   */
  public void refresh() {
    ArrayList<Fabric> lines = null;

    if (!isAlreadyLoaded) {
      try {
        lines = ProxyAppServer.getInstance().getProductMgr()
            .genericGetAll(null, Fabric.class);
      } catch (Exception ex) {
        ExceptionHandler.handle(ex);

      } finally {
        // Runs even after an exception, so the model then receives null lines.
        model.setDataArray(lines);

        this.isAlreadyLoaded = true;
        this.isAlreadyLoadedForEmblems = false;
      }
    }
  }
  
  /**
   * Loads only the fabrics used for emblems.
   */
  public void refreshForEmblem() {
    ArrayList<Fabric> lines = null;

    if (!isAlreadyLoadedForEmblems) {
      try {
    	SelectionCriteria sc=new SelectionCriteria();
    	// Restricts the fabrics to those whose usedForEmblem value is "Y".
    	sc.addCondition("usedForEmblem",1,"Y",9);
        lines = ProxyAppServer.getInstance().getProductMgr()
            .genericGetAll(sc, Fabric.class);
      } catch (Exception ex) {
        ExceptionHandler.handle(ex);

      } finally {
        model.setDataArray(lines);

        this.isAlreadyLoaded = false;
        this.isAlreadyLoadedForEmblems = true;
      }
    }
  }
}
