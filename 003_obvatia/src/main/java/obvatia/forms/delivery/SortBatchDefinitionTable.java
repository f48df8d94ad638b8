/*
 * Lists sort batch definitions for one weekday, chosen in a combo box in the header, and limited
 * to the plant of the current business unit. A change of day fires MyItemListener, which records
 * the day in a static field read through getSortDay, reloads the grid, enables printing and sets
 * access level 0. With no day selected, the table is emptied, printing is disabled and the access
 * level is set to 1. On every fetch, getCollection replaces the DAY and PLANT conditions with
 * fresh ones. getCollection, actionRefreshGrid and getHeaderForPrint all read cmbSortDay, so
 * createHeaderPanel must have built it before any of them runs.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.product.TreatmentTypeTable;
import obvatia.models.delivery.SortBatchDefinitionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortBatchDefinitionTable extends JABSTablePanel
{

    private ABSResourceBundle res = ABSResourceBundle.getBundle("SortBatchDefinition_Res");
    private JLabel        lblSortDay;

    private DayComboBox   cmbSortDay;

    /**
     * Starts at -1, the index JComboBox reports when nothing is selected, so an empty combo is not
     * treated as a change.
     */
    long                  lastItemSelected = -1;

    /**
     * Static, so every instance shares one value and it can be read without an instance through
     * getSortDay.
     */
    private static Day    day;

    /**
     * Set to this same panel in the constructor, and used by getCollection, actionRefreshGrid and
     * the item listener.
     */
    SortBatchDefinitionTable sortbatchTable;

    public SortBatchDefinitionTable(Frame f)
    {
        super(true, 127);
        setTitle(res.getString("titleSortBatch"));
        sortbatchTable = this;
        // The access level stays 1 until a day is chosen, when MyItemListener switches it to 0.
        sortbatchTable.setAccessLevel(1);
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        // With no day selected, the table and print button are reset and null is returned in place
        // of a collection.
        if (cmbSortDay.getSelectedItem() == null)
        {
            sortbatchTable.setAccessLevel(1);
            tableModel.removeAllRows();
            btnPrint.setEnabled(false);
            return null;
        }

        // Creates criteria when none are given, so the DAY and PLANT conditions always have
        // somewhere to go.
        if (sc == null)
        {
            sc = new SelectionCriteria();
        }

        Day day = (Day)cmbSortDay.getSelectedItem();

        // Any old DAY condition is removed first. If day A was shown and day B is chosen, the
        // query then filters on B alone, not on both days.
        if (sc.getConditionForField("DAY") != null)
        { // clean up the selection objects
            sc.removeCondition(sc.getConditionForField("DAY"));
        }

        sc.addCondition("DAY", 1, day.getID(), 9);
        if (sc.getConditionForField("PLANT") != null)
        {
            sc.removeCondition(sc.getConditionForField("PLANT"));
        }
        // The plant is read from the settings on each call, so a change of current business unit
        // takes effect at the next refresh.
        sc.addCondition("PLANT", 1, ABSSettings.getCurrentBusinessUnit().getPlant().getID(),
                        9);

        return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, SortBatchDefinition.class);

    }

    public void deleteRecord(long ID) throws Exception
    {
        ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(ID, SortBatchDefinition.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new SortBatchDefinitionDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel()
    {
        return new SortBatchDefinitionTableModel();

    }

    @Override
    protected void configureTable()
    {
        // Cells of type Color are drawn with the renderer defined in TreatmentTypeTable.
        table.setDefaultRenderer(Color.class, new TreatmentTypeTable.MyColorCellRenderer());
    }

    @Override
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 52));
        tcm.addColumn(new TableColumn(1, 300));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        return tcm;
    }

    @Override
    protected void createHeaderPanel()
    {

        // Field initialisers run only after the superclass constructor returns. If this method is
        // called during that constructor, res is still null, so the bundle is loaded here.
        if (res == null)
        {
            res = ABSResourceBundle.getBundle("SortBatchDefinition_Res");
        }
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        lblSortDay = new JLabel();
        lblSortDay.setText(res.getString("lblDay"));

        cmbSortDay = DayComboBox.createComboBox();
        cmbSortDay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblSortDay.setLabelFor(cmbSortDay);

        cmbSortDay.addActionListener(new MyActionListener());

        // Reloads on a day change are driven by MyItemListener.
        cmbSortDay.addItemListener(new MyItemListener());

        headerPanel.add(lblSortDay);
        headerPanel.add(cmbSortDay);

    }

    private class MyActionListener implements ActionListener
    {
        public MyActionListener()
        {

        }

        public void actionPerformed(ActionEvent e)
        {
        }
    }

    private class MyItemListener implements ItemListener
    {
        public MyItemListener()
        {

        }

        public void itemStateChanged(ItemEvent ie)
        {
            // JComboBox sends two item events for one change (deselect, then select), and both see
            // the new index. The first event differs from lastItemSelected and triggers the
            // reload; the second matches it and does nothing. For example, going from index 2 to 4
            // reloads the grid once.
            long itemSelected = cmbSortDay.getSelectedIndex();

            // react only when the selected day actually changes
            if (lastItemSelected != itemSelected)
            {

                lastItemSelected = itemSelected;

                Day day = (Day)cmbSortDay.getSelectedItem();

                boolean enableBtn = day != null;

                if (day == null)
                {
                    sortbatchTable.clearTable();
                    sortbatchTable.setAccessLevel(1);
                    btnPrint.setEnabled(false);

                    return;
                }

                // The day is stored before the reload, so getSortDay already returns the new day
                // while the reload runs.
                sortbatchTable.setSortDay(day);
                populate(day.getID());

                if (enableBtn)
                {
                    btnPrint.setEnabled(true);
                    sortbatchTable.setAccessLevel(0);
                }

            }

        }
    }

    /**
     * Reuses the panel's current selection criteria when there are any, so other filters survive a
     * change of day. getCollection then adds the DAY and PLANT conditions to them.
     */
    private void populate(long dayID)
    {
        SelectionCriteria sc;
        if (getCurrentSelectionCriteria() != null)
        {
            sc = getCurrentSelectionCriteria();

        }
        else
        {
            sc = new SelectionCriteria();

        }

        this.populate(sc);
    }

    public static void setSortDay(Day d)
    {
        day = d;
    }

    public static Day getSortDay()
    {
        return day;
    }

    public ArrayList getHeaderForPrint()
    {

        // The printed header names the day currently selected in the combo. With no day selected,
        // the value is an empty string.
        Day day = (Day)cmbSortDay.getSelectedItem();
        String dayDescr = "";
        if (day != null)
        {
            String[] weekDays = new DateFormatSymbols().getWeekdays();

            // If looking up the description for the current language throws a
            // NullPointerException, the header falls back to the weekday name for the default
            // locale. ABSUtil converts the day number into an index for getWeekdays(), whose array
            // leaves position 0 empty and puts Sunday at position 1.
            try
            {
                dayDescr = day.getDescription(ABSSettings.getCurrentLanguage()).getDescription();

            }
            catch (NullPointerException e)
            {
                dayDescr = weekDays[ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber())];

            }
        }

        ArrayList list = new ArrayList();
        list.add(new ABSPrintGridHeaderRow(res.getString("lblDay"), dayDescr));

        return list;
    }

    private class SortBatchDefinitionDialog extends JDataEntryDialog
    {

        ABSResourceBundle res = ABSResourceBundle.getBundle("SortBatchDefinition_Res");

        /**
         * Each dialog loads its own copy of the same bundle used by the panel.
         */
        public SortBatchDefinitionDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleSortBatchDefinitions"));
        }

        protected JABSPresentationObject createPresentationObject()
        {

            // The dialog's form is a JSortBatchDefinition.
            return new JSortBatchDefinition();
        }

    }

    @Override
    public void actionRefreshGrid()

    {

        // Refreshing with no day selected skips the base refresh and resets the panel to the same
        // empty state that getCollection produces.
        if (cmbSortDay.getSelectedItem() == null)
        {

            tableModel.removeAllRows();

            sortbatchTable.setAccessLevel(1);
            btnPrint.setEnabled(false);
        }
        else
        {
            super.actionRefreshGrid();
        }
    }

}
