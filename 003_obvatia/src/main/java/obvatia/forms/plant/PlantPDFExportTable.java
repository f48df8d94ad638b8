/*
 * Lists a plant's PDF exports, loaded from the plant manager filtered by the parent plant's id and
 * keyword file format. Records cannot be created from this panel, and a missing or unsaved parent
 * plant leaves the list empty.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Plant;
import obvatia.models.plant.PlantPDFExportTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel for plant pdf exports.
 * 
 * 
 */
public class PlantPDFExportTable extends JABSTablePanel {
  private Plant plantID;

  /**
   * Default constructor.
   * 
   * @param parentDataEntryForm
   * @param title
   */
  public PlantPDFExportTable(JABSPresentationObject parentDataEntryForm, String title) {
    super(false, 0);
    setTitle(title);
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setParentPresentationObject(parentDataEntryForm);
  }

  /**
   * The parent plant must exist and have a positive id, so a plant that has not been stored yet
   * returns null instead of querying.
   */
  @Override
  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    Plant plant = null;
    if (getParentObject() != null) {
        plant = (Plant) getParentObject(); 
    }
    if (plant != null && plant.getID() > 0) {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("plant_id", 1, Long.valueOf(plant.getID()), 9);
      // The keyword file format comes from the plant, so the list only holds exports for its
      // current format.
      sc.addCondition("keywordfileformat", 1, Integer.valueOf(plant.getKeywordFileFormat()), 9);
      return ProxyAppServer.getInstance().getPlantMgr().getAllPlantPDFExports(sc);
    } else {
      // the parent is not ready, yet
      return null;
    }
  }

  @Override
  public void deleteRecord(long id) throws Exception {
  }

  @Override
  protected IABSTableModel initTableModel() {
    return new PlantPDFExportTableModel();
  }

  @Override
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Only model columns 0 and 1 are shown, at widths 300 and 75.
    tcm.addColumn(new TableColumn(0, 300));
    tcm.addColumn(new TableColumn(1, 75));
    return tcm;
  }

  @Override
  protected void configureTable() {

  }

  @Override
  protected DataEntryFormIC createDataEntryDialog() {
    // This table controller has not creation of a new occurrence.
    return null;
  }

  /**
   * Marks the parent form as having unsaved changes, and does nothing if there is no parent.
   */
  private void actionKeywordSelected() {
    if (getParentPresentationObject() != null) {
      getParentPresentationObject().setSomethingChanged(true);
    }
  }
}
