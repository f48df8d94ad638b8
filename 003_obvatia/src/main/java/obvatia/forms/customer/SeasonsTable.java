/*
 * Lists the seasons of one season type inside that type's edit form and keeps the type's season
 * list in step with the table. populate reads the parent SeasonType's seasons into a child table
 * model and writes the model's array back to the type, and a grid refresh reruns it instead of
 * querying the server. Adding and duplicating are refused while the caller has set existsPLPC.
 * Deleting is refused when a standard delivery line refers to the season. Seasons are edited in
 * SeasonDialog and deleted by ID through the contract manager.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.SeasonWeek;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table with a list of Seasons, belonging to a specific season type.
 * Not for use directly. A specific object must be provided as a parent.
 */

public class SeasonsTable extends JABSTablePanel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("Season_Res");
  boolean existsPLPC = false;

  public SeasonsTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 111);
    setTitle(res.getString("titleSeasons"));
    // Takes the access level of the form that holds the grid, so both allow the same actions.
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(true);
    setParentPresentationObject(parentDataEntryForm);
    setDisplayCounterInStatusBar(false);
  }

  protected boolean actionsBeforeAdd() throws Exception {
    // existsPLPC starts false, so adding is allowed until setExistsPLPC(true) is called.
    if(existsPLPC) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_are_not_allowed"), res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else {
      return true;
    }
  }

  protected boolean actionsBeforeDuplicate() throws Exception {
    if(existsPLPC) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_are_not_allowed"), res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Refuses the delete when a STANDARDDELIVERYLINE row refers to this season's ID. A lookup that
   * finds no row allows the delete; any other failure is shown and refuses it.
   */
  protected boolean actionsBeforeDelete(Object obj) throws Exception {
    Season s = (Season)obj;
    long id = 0;
    try {
      id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("STANDARDDELIVERYLINE", "SEASON_ID",
                                                             "STANDARDDELIVERYLINE_ID", Long.valueOf(s.getID()));
    } catch (ExhaustedResultSetException e){
    } catch (Exception e){
      ExceptionHandler.handle(e);
      return false;
    }
    // Any positive ID means a delivery line uses this season. For example, a lookup returning 57
    // shows the message and blocks the delete, while the 0 left by an empty lookup lets it go
    // ahead.
    if(id > 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_are_not_allowed2"), res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * When a PLPC exists, it is not allowed to Duplicate or Add Seasons
   * @param b
   */
  public void setExistsPLPC(boolean b) {
    existsPLPC = b;
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new SeasonDialog(getAccessLevel(), tableModel);
  }

  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getContractMgr().genericDelete(id, Season.class);
  }

  protected IABSTableModel initTableModel() {
    return new SeasonTableModel();
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();

    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 300));
    
    return tcm;
  }

  public void actionRefreshGrid() {
    // A refusal from actionsBeforeRefresh leaves the grid unchanged and skips actionsAfterRefresh.
    if (!actionsBeforeRefresh()) {
      return;
    }

    populate();
    actionsAfterRefresh();
  }


  public void populate() {
    // The parent object must be a SeasonType. Another type throws ClassCastException, and a null
    // parent throws NullPointerException at the next use.
    SeasonType seasontype = (SeasonType) getParentObject();
    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
    poChildTM.populate(seasontype.getAllSeasons());
    // Writes the model's array back, so the type holds what the table holds after population.
    seasontype.setAllSeasons(poChildTM.getDataArray());
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception {
    // Returns null because rows come from the parent type through populate, not from a query.
    return null;
  }

  public class SeasonDialog extends JDataEntryDialog {
    public SeasonDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel, true);
      setTitleForm(res.getString("titleSeason"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JSeason();
    }
  }

  public class SeasonTableModel extends ABSPOChildTableModel {
    public int getColumnCount() {
      return 4;
    }

    public String getColumnName(int col) {
      if (res == null) {
        res = ABSResourceBundle.getBundle("Season_Res");
      }

      switch (col) {
        case 0:
          return res.getString("lblCode_Text");
        case 1:
          return res.getString("lblWeek");
        case 2:
          return res.getString("lblSystem_user");
        case 3:
          return res.getString("lblTimestamp");
        default:
          return null;
      } // switch

    }

    /**
     * Any NullPointerException raised while building a cell is caught below and gives null for
     * that cell.
     */
    protected Object getValueAtColumn(IPOChild poChild, int col) {
      Season season = (Season) poChild;
      try {
      switch (col) {
        case 0:
          return season.getCode();
        case 1: {
          ArrayList  weeks = season.getAllWeeks();
          // Joins week numbers with a comma and space in list order. Weeks 3, 4 and 10 give "3, 4,
          // 10", and a null or empty list gives an empty string.
          StringBuffer sb = new StringBuffer("");
          if(weeks != null) {
            Iterator it = weeks.iterator();
            while(it.hasNext()) {
              SeasonWeek sw = (SeasonWeek)it.next();
              // The separator goes before every number but the first, which is detected by the
              // buffer still being empty.
              if(!sb.toString().equals("")) {
                sb.append(", ");
              }
              sb.append(sw.getWeekNumber());
            }
          }
          String s = sb.toString();
          return s;
        }
        case 2:
            return ProxyAppServer.getInstance().getSysUserName(season.getSystemUserID());
        case 3:
            return season.getTimestamp();
        default:
          return null;
        } // switch
      } catch (NullPointerException e) { return null;}
    }
  }

  public ArrayList getHeaderForPrint() {
    ArrayList header = new ArrayList();
    SeasonType seasontype = (SeasonType) getParentObject();
    // Adds one header row holding the parent season type's code to printouts.
    header.add(new ABSPrintGridHeaderRow(res.getString("lblSeason_type"), seasontype.getCode()));
    return header;
  }

}
