/*
 * Shows the product lines of one soil ticket in a grid edited in its cells, with no toolbar and no
 * entry dialog. setSoilTicket loads the ticket's lines through getCollection and clears the change
 * flag. tableChanged sets the flag when a row is edited, and actionSave sends every row to the
 * billing manager and clears it. exceededVariationAmount is a static check that asks the user
 * before a count above the line's circulating inventory is taken.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilLine;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.models.billing.SoilTicketLinesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The product lines of one soil ticket, counted in place; actionSave writes the changed lines.
 */
public class SoilTicketLinesTable extends JABSTablePanel
{
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
    private SoilTicket soilTicket;
    private boolean somethingChanged = false;

    public SoilTicketLinesTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 3072);
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setNoToolBar();
        ((SoilTicketLinesTableModel) getTableModel()).setParentPanel(this);
    }

    protected IABSTableModel initTableModel()
    {
        return new SoilTicketLinesTableModel(false, null);
    }

    protected TableColumnModel initTableColumnModel()
    {
        SoilTicketLinesTableModel model = (SoilTicketLinesTableModel) getTableModel();
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Only the columns the model marks as shown are added, each 80 wide; the model index is
        // kept, so the values still come from the right model column.
        for (int i = 0; i < model.getColumnCount(); i++)
            if (model.isColumnSuposeToShow(i))
                tcm.addColumn(new TableColumn(i, 80));
        return tcm;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // No dialog: lines are changed in their cells only.
        return null;
    }

    public void deleteRecord(long id) throws Exception
    {
    }

    /** Shows the lines of the given ticket; pending edits of the former ticket are dropped. */
    public void setSoilTicket(SoilTicket soilTicket)
    {
        this.soilTicket = soilTicket;
        // Loading fires table events, so the flag is cleared after populate and not before it.
        populate(new SelectionCriteria());
        somethingChanged = false;
    }

    public Collection getCollection(SelectionCriteria sc)
    {
        // Without a ticket the collection is null.
        if (soilTicket == null)
            return null;
        try
        {
            return ProxyAppServer.getInstance().getBillingMgr().genericLoadAll(soilTicket.getID(), SoilTicketLine.class);
        }
        catch (Exception ex)
        {
            // A failed load is reported and the table gets null.
            ExceptionHandler.handle(ex);
        }
        return null;
    }

    public void tableChanged(TableModelEvent e)
    {
        // Super runs first so the grid shows the change. Swing sends a whole-data change with last
        // row Integer.MAX_VALUE and a structure change with first row -1, so those are excluded.
        super.tableChanged(e);
        // an edited line, not the whole table loaded or cleared
        if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0 && e.getLastRow() != Integer.MAX_VALUE)
            somethingChanged = true;
    }

    public boolean isSomethingChanged()
    {
        return somethingChanged;
    }

    /** Writes every line of the ticket; false when the server refused. */
    public boolean actionSave()
    {
        try
        {
            // Every row is written, not only the changed ones; the flag only tells whether
            // anything changed.
            ArrayList rows = getTableModel().getDataArray();
            // A null data array writes nothing and still returns true.
            for (int i = 0; rows != null && i < rows.size(); i++)
                ProxyAppServer.getInstance().getBillingMgr().genericCreateOrUpdate((PersistentObject) rows.get(i));
            // After a failure the rows written before it stay written, and the flag stays set
            // because this line is skipped.
            somethingChanged = false;
            return true;
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return false;
        }
    }

    /**
     * A count above the line's circulating inventory is only taken when the user confirms it;
     * returns true when the value must be rejected.
     */
    public static boolean exceededVariationAmount(JPanel panel, SoilLine soilLine, Object value)
    {
        // Example: with an inventory of 50, a value of 50 is taken at once and 60 asks the user;
        // Yes returns false (taken), No or closing returns true (rejected). A non-Integer value or
        // an inventory of 0 or less is never checked.
        if (!(value instanceof Integer) || soilLine.getCirculatingInventory() <= 0
                || ((Integer) value).intValue() <= soilLine.getCirculatingInventory())
            return false;
        return JOptionPane.showConfirmDialog(panel,
                res.getString("msgSoil_count_exceeds_deviation") + res.getString("msgAre_you_sure_you"),
                res.getString("msgWarning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION;
    }
}
