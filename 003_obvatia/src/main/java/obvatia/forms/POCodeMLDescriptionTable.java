/*
 * Abstract table panel that sets its title from the constructor argument and fills itself at
 * construction. Its rows come from a POCodeMLDescriptionTableModel and are shown through two
 * columns.
 */
package obvatia.forms;

import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;

import java.awt.Frame;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

  public abstract class POCodeMLDescriptionTable extends JABSTablePanel {

    public POCodeMLDescriptionTable(Frame parent, String title) {
      super(true, 111);
      setTitle(title);
      populate();
    }

    @Override
    protected IABSTableModel initTableModel() {
      return new POCodeMLDescriptionTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
      TableColumnModel tcm = new DefaultTableColumnModel();
      // Each TableColumn takes a model index and a preferred width: model column 0 is 100 pixels
      // wide and column 1 is 400.
      tcm.addColumn(new TableColumn(0, 100));
      tcm.addColumn(new TableColumn(1, 400));
      return tcm;
    }

  }
