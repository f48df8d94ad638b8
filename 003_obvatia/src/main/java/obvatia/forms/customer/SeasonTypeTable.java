/*
 * Maintains season types in a table built on the code and description table base, fetching and
 * deleting through the contract manager. The inner dialog edits one type through a JSeasonType
 * presentation and will not let it be saved in mode 2 while the type has no seasons. The inner
 * table model maps each SeasonType to code, description in the current language, active flag, the
 * name of the system user and timestamp. Both inner classes read and may reload the outer bundle
 * field.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.SeasonType;
import obvatia.forms.POCodeMLDescriptionTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import obvatia.util.StringAsNumber;

import java.awt.Frame;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Season Type form.
 */

public final class SeasonTypeTable extends POCodeMLDescriptionTable {
  /**
   * Left non-private and non-final, so the inner table model can reload it when it finds it null.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("Season_Res");

  public SeasonTypeTable(Frame parent) {
    super(parent, "");

    setTitle(res.getString("titleSeason_Types"));
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new SeasonTypeDialog(getAccessLevel(), tableModel);
  }

  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getContractMgr().genericDelete(id, SeasonType.class);
  }
  
  public Collection getCollection(SelectionCriteria sc) throws Exception {
    return ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, SeasonType.class);
  }

  public class SeasonTypeDialog extends JDataEntryDialog {
    public SeasonTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel);
      setTitleForm(res.getString("titleSeason_Type"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JSeasonType();
    }

    /**
     * Adds to the base check: in mode 2 the current type must hold at least one season. A null
     * list and an empty list both count as none, show an error message and return false.
     */
    protected boolean canChangeRecord() {
      boolean ret = super.canChangeRecord();

      // A refusal from the base check ends here without the season test.
      if(!ret) return false;

      if (getMode() == 2) {        
        SeasonType st = (SeasonType) absPresentationObject.getCurrentObject();
        ArrayList al = st.getAllSeasons();
        if(al == null || al.size() == 0) {          
          JOptionPane.showMessageDialog(this, res.getString("msgYou_should_define_at"), res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);

          return false;
        }
      }

      return true;
    }        
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();

    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 400));
    tcm.addColumn(new TableColumn(2, 80));
    
    return tcm;
  }
  
  protected IABSTableModel initTableModel() {
    return new SeasonTypeTableModel();
  }

  public class SeasonTypeTableModel extends ABSPOTableModel {
    /**
     * Five model columns, but initTableColumnModel above adds view columns only for indices 0 to
     * 2.
     */
    public int getColumnCount() {
      return 5;
    }

    public String getColumnName(int col) {
      // Reloads the shared outer bundle if it is null before any header text is read.
      if (res == null) {
        res = ABSResourceBundle.getBundle("Season_Res");
      }

      switch (col) {
        case 0:
          return res.getString("lblCode_Text");
        case 1:
          return res.getString("lblDescription");
        case 2:
          return res.getString("lblActive");
        case 3:
          return res.getString("lblSystem_user");
        case 4:
          return res.getString("lblTimestamp");
        default:
          return null;
      }
    }

    public Class getColumnClass(int col) {
      switch (col) {
        case 0:
          // Matches the StringAsNumber wrapper that getValueAt returns for the code.
          return StringAsNumber.class;
        case 1:
          return String.class;
        case 2:
          return Boolean.class;
        case 3:
          return String.class;
        case 4:
          return Timestamp.class;
        default:
          return null;
      }
    }

    public Object getValueAt(int row, int col) {
      SeasonType  cm = (SeasonType) getObjectAt(row);

      // A row with no object gives null for every column.
      if (cm == null) {
        return null;
      }

      switch (col) {
        case 0:
          return new StringAsNumber(cm.getCode());
        case 1:
          // Any null along this chain, such as no description for the current language, is caught
          // and gives a null cell.
          try {
            return cm.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
          }
          catch (NullPointerException npe) {
            return null;
          }
        case 2:
          return cm.isActive();
        case 3:
          // Resolves the user name through the server proxy on every call for this column.
          return ProxyAppServer.getInstance().getSysUserName(cm.getSystemUserID());
        case 4:
          return cm.getTimestamp();
        default:
          return null;
      }
    }
  }
}
