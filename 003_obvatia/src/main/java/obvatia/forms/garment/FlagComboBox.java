package obvatia.forms.garment;

import obvatia.bl.garment.Flag;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

public class FlagComboBox
    extends JABSComboBox {

  private POCodeMLDescriptionTableModel model;
  
  /**
   * Only refresh(int) and refresh(int, long) read this flag. Set it before calling them.
   */
  private boolean excludeNoSelectableAF = false;

  public FlagComboBox(POCodeMLDescriptionTableModel model) {
    super(model);
    this.model = model;
  }

  public static FlagComboBox createComboBox() {
    POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel();
    return new FlagComboBox(model);
  }
  
  /**
   * Exclude Not Selectable Flags i.e. automatic flags for which the manual
   * selection is not allowed
   *
   */
  public void setExcludeNoSelectableAF(boolean excludeAF) {
    this.excludeNoSelectableAF = excludeAF;
  }

  /**
   * Loads all flags
   */
  public void refresh() {

    ArrayList lines = null;

    try {
      // Null criteria loads every flag regardless of type.
      lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, Flag.class);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return;
    } finally {
      // Runs even after the catch returns, so a failed load leaves the model with null lines.
      model.setDataArray(lines);
    }
  }

  /**
   * Loads the flags of the given type without the automatic flags
   */
  public void refreshWithNoAutomflags(int flagType,long flagID) {

    ArrayList lines = null;

    try {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("flagType", 1, Integer.valueOf(flagType), 9);

      lines = ProxyAppServer.getInstance().getGarmentMgr().getAllNoAutomaticFlags(sc,flagID);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return;
    } finally {
      model.setDataArray(lines);
    }
  }


  public void refresh(int flagType) {

    ArrayList lines = null;

    try {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("flagType", 1, Integer.valueOf(flagType), 9);
      if(excludeNoSelectableAF) {    
        // The condition value is the string "null", not a Java null.
        sc.addCondition("excludeNoSelectableAutoFlags", 1, "null", 9);
      }

      lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Flag.class);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return;
    } finally {
      model.setDataArray(lines);
    }
  }

  /**
   * Adds a plant condition on top of the flagType filter used by refresh(int).
   */
  public void refresh(int flagType, long plantID) {

    ArrayList lines = null;

    try {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("flagType", 1, Integer.valueOf(flagType), 9);
      sc.addCondition("plantFlagOptionsDefinedForPlant", 2, Long.valueOf(plantID), 9);
      if(excludeNoSelectableAF) {    
        sc.addCondition("excludeNoSelectableAutoFlags", 1, "null", 9);
      }

      lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Flag.class);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return;
    } finally {
      model.setDataArray(lines);
    }

  }

  /**
   * Refresh the list of flags which are displayed based on
   * the dialog in which the flag selections take place.
   *
   * @param flagType
   * @param formName  - name of the JDialog containing the flag selection
   * @param selectable - whether only selectable flags should appear or not as well
   */
  public void refresh(int flagType, String formName, boolean selectable) {
    // Wraps the single form name in a list and delegates to the list overload.
    ArrayList formNames = new ArrayList();
    formNames.add(formName);
    refresh(flagType, formNames, selectable);
  }

  /**
   * Refresh the list of flags which are displayed based on
   * the dialogs in which the flag selections take place.
   *
   * @param flagType
   * @param formNames
   * @param selectable
   */
  public void refresh(int flagType, ArrayList formNames, boolean selectable) {

    ArrayList lines = null;

    try {

      // flagType is narrowed to short, so values outside the short range wrap; 40000 becomes
      // -25536.
      lines = ProxyAppServer.getInstance().getGarmentMgr().getAllSelectableFlagsForDialog((short) flagType, formNames, selectable,false);

    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return;
    } finally {
      model.setDataArray(lines);
    }

  }
  
  /**
   * Remove automatic flags from the combobox which are not selectable.
   *
   */
  public void removeAutoFlags() {
    // A null array is left untouched rather than replaced with an empty list.
    if(model.getDataArray()==null) return;
    // Iterates over a clone so the model's current array is not altered during removal. The clone
    // is shallow, so the Flag objects are shared.
    ArrayList lines=(ArrayList)model.getDataArray().clone();
    Iterator it=lines.iterator();
    while(it.hasNext()) {
      Flag flag=(Flag)it.next();
      // A flag is dropped only when it is both automatic and not selectable.
      if(flag.isAutoFlag() && flag.isAutoNotSelectableFlag()) {
        it.remove();
      }
    }
    model.setDataArray(lines);
  }

}
