/*
 * Maintains the transport article master data as a table with an edit dialog. The table loads and
 * deletes articles through the contract manager's generic calls and shows code, description and
 * default flag. TransportArticleTableModel also exposes user, timestamp, volume factor and maximum
 * fill percentage. TransportArticleDialog edits one record in a JTransportArticle panel and
 * reloads the table after a successful save.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.TransportArticle;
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
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class TransportArticleTable extends POCodeMLDescriptionTable {

    ABSResourceBundle res = ABSResourceBundle.getBundle("TransportArticles_Res");

    public TransportArticleTable(Frame parent) {
        // Passes an empty title to the superclass and sets the translated one right after.
        super(parent,"");
        setTitle(res.getString("titleTransportarticles"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new TransportArticleDialog(getAccessLevel(), tableModel);
    }

    public class TransportArticleDialog
            extends JDataEntryDialog
    {

        ABSResourceBundle res = ABSResourceBundle.getBundle("TransportArticles_Res");
        public TransportArticleDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleTransportarticle"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JTransportArticle();
        }

        /**
         * Notes the selected row first because populate reloads the table. Afterwards the row at
         * that same index is selected again, whether or not the save succeeded.
         */
        public boolean saveCurrentRecord()
        {
            int row = table.getSelectedRow();
            boolean ret = super.saveCurrentRecord();

            if (ret)
                tablePanel.populate();

            table.setRowSelectionInterval(row, row);

            return ret;
        }

    }

    @Override
    public void deleteRecord(long id) throws Exception {
      ProxyAppServer.getInstance().getContractMgr().genericDelete(id,TransportArticle.class);
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
      return ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc,TransportArticle.class);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Only model columns 0, 1 and 2 (code, description, default) are shown, at widths 100, 400
        // and 75. Columns 3 to 6 stay in the model but get no view column.
        TableColumnModel tcm=new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,100));
        tcm.addColumn(new TableColumn(1,400));
        tcm.addColumn(new TableColumn(2,75));

        return tcm;
    }

    protected IABSTableModel initTableModel() {
        return new TransportArticleTableModel();
    }

    public class TransportArticleTableModel extends ABSPOTableModel{

        public int getColumnCount(){
            return 7;
        }

        public String getColumnName(int col){
            // Field initializers of the outer table run only after its superclass constructor
            // returns, so res is loaded here if a column name is requested before then.
            if (res==null)
               res = ABSResourceBundle.getBundle("TransportArticles_Res");
            switch (col){
                case 0: return res.getString("lblCode_Text");
                case 1: return res.getString("lblDescription_Text");
                case 2: return res.getString("lblDefault_Text");
                case 3: return res.getString("System_user");
                case 4: return res.getString("Timestamp");
                case 5: return res.getString("lblVolumeFactor");
                case 6: return res.getString("lblMaxFillPercentage");
                default: return null;
            }
        }

        public Class getColumnClass(int col){
            switch (col){
                // The code column is typed StringAsNumber, and getValueAt wraps the code to match.
                case 0: return StringAsNumber.class;
                case 1: return String.class;
                case 2: return Boolean.class;
                case 3: return String.class;
                case 4: return Timestamp.class;
                case 5: return Double.class;
                case 6: return Integer.class;
                default: return null;
            }
        }

        public Object getValueAt(int row, int col){
            // Rows without an object give null in every column.
            TransportArticle ta=(TransportArticle) getObjectAt(row);
            if (ta==null) return null;

            switch (col){
                case 0: return new StringAsNumber(ta.getCode());
                // An article with no description in the current language yields null instead of
                // failing.
                case 1: try{ return ta.getDescription(ABSSettings.getCurrentLanguage()).getDescription(); } catch(NullPointerException npe){ return null;}
                case 2: return ta.isDefault();
                // Asks the server for the user name on each request for this cell.
                case 3: return ProxyAppServer.getInstance().getSysUserName(ta.getSystemUserID());
                case 4: return ta.getTimestamp();
                case 5: return ta.getVolumeFactor();
                case 6: return ta.getMaxFillPercentage();
                default: return null;
            }
        }
    }
}
