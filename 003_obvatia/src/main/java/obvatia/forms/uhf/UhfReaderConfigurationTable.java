/*
 * Lists UHF reader configurations from the application server, filtered either to the current
 * plant or to all plants of the current user by a checkbox in the tool panel. Each checkbox change
 * repopulates the table. Deletion is refused while a configuration is attached to a workstation.
 * The edit dialog's presentation object holds a reader connection that is closed when the dialog
 * closes and when the panel is destroyed. Its visibility also switches tag counting in the antenna
 * table on or off. A custom renderer shows whether frequencies are set automatically or manually,
 * with an HTML tooltip listing the active manual frequencies.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderFrequency;
import obvatia.models.uhf.UhfReaderConfigurationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UhfReaderConfigurationTable extends JABSTablePanel
{

    /**
     * Field initializers run only after the superclass constructor returns, so if
     * createAddToolPanel is invoked during that constructor, res is still null there; hence the
     * fallback lookup in createAddToolPanel.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

    /**
     * Created in createAddToolPanel, never here; the constructor and getCollection dereference it
     * without a null check.
     */
    private JABSCheckBox cbShowAllPlants;

    public UhfReaderConfigurationTable(Frame f)
    {
        super(true, 119);
        setTitle(res.getString("titleUHFReaderConfigurations_Text"));
        
        // The plant list is fetched only to decide whether offering all plants makes sense; a
        // failure is logged and leaves dataArray null.
        ArrayList dataArray = null;
        try
        {
            dataArray = ProxyAppServer.getInstance().getPlantMgr().getCollectionPerSystemUser();
        } catch (Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        
        // With no plant list, or only one plant, the all-plants checkbox is disabled.
        if ((dataArray == null) || (dataArray.size() <= 1))
            cbShowAllPlants.setEnabled(false);
        
        populate();
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        // A caller-supplied conditions object gets the plant condition added to it.
        if (conditions == null) {
            conditions = new SelectionCriteria();
        }
        // Checked: rows from all plants of the current user; unchecked: rows whose plant id equals
        // the plant of the current business unit.
        if (cbShowAllPlants.isSelected()) {
            conditions.addCondition("PLANTS_OF_CURRENT_USER", 1, true, 9);
        } else {
            conditions.addCondition("PLANT_ID", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
        }
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(conditions, UhfReaderConfiguration.class);
    }

    protected boolean actionsBeforeDelete(Object obj) throws Exception
    {
        // if somehow reader configuration is attached to workstation, then it can't be deleted
        boolean superRemove = super.actionsBeforeDelete(obj);
        // The superclass check has already run; an attached workstation overrides its result,
        // shows an error dialog and blocks the deletion.
        if ( ((UhfReaderConfiguration)obj).getAttachedWorkstation() != null) {
            JOptionPane.showMessageDialog(this, res.getString("msgReaderInUseWorkstation"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return superRemove;
    }

    public void deleteRecord(long id) throws Exception
    {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, UhfReaderConfiguration.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new UhfReaderConfigurationDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel()
    {
        return new UhfReaderConfigurationTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns appear in the order 0, 2, 3, 4, 1, 16, 18, 19, so model column 1 is shown
        // fifth and the others are skipped.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(2, 95));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(16, 75));
        tcm.addColumn(new TableColumn(18, 75));
        tcm.addColumn(new TableColumn(19, 75));
        return tcm;
    }

    public boolean actionDestroy(boolean poolJPO)
    {
        // The reader connection is closed before the superclass tears the panel down.
        closeReaderInPresentationObject();
        return super.actionDestroy(poolJPO);
    }

    private void closeReaderInPresentationObject()
    {
        DataEntryFormIC ic = getDataEntryFormIC();
        if (ic != null) {
            // The casts rely on createDataEntryDialog creating a UhfReaderConfigurationDialog,
            // whose presentation object is a JUhfReaderConfiguration.
            JABSPresentationObject abs = ((UhfReaderConfigurationDialog)ic).getPresentationObject();
            if (abs != null) {
                ((JUhfReaderConfiguration)abs).closeUhfReaderConnection();
            }
        }
    }

    protected void createAddToolPanel()
    {
        if (res == null) {
            res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
        }
        addToolPanel = new JPanel();
        cbShowAllPlants = new JABSCheckBox(res.getString("cbShowAllPlants_Text"));
        cbShowAllPlants.addItemListener(new MyItemListener());
        addToolPanel.add(cbShowAllPlants);
    }

    protected void configureTable()
    {
        super.configureTable();
        // Column 5 gets the renderer that replaces the cell value with an automatic or manual
        // label.
        table.setCellRenderer(5, new UhfReaderConfigurationTable.FreqAutoSetCellRenderer());
    }

    public void dialogClosed()
    {
        super.dialogClosed();
        closeReaderInPresentationObject();
    }

    private class MyItemListener
        implements ItemListener
    {

        public void itemStateChanged(ItemEvent ie)
        {
            // Any change of the checkbox, selecting or clearing it, reloads the rows through
            // getCollection with the new plant filter.
            populate();
        }

        private MyItemListener()
        {
        }

    }

    private class FreqAutoSetCellRenderer extends DefaultTableCellRenderer
    {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            if (table instanceof JABSTable)
            {
                JABSTable absTable = (JABSTable)table;
                // The view row is converted to a model row before the object is looked up, because
                // the model is indexed by model rows.
                int modelRow = absTable.convertViewRowToModelRow(row);
                UhfReaderConfiguration obj = (UhfReaderConfiguration)getTableModel().getObjectAt(modelRow);
                if (obj == null)
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                // A freqAutoset value of 1 shows the automatic label; any other value shows the
                // manual label with a tooltip of the frequencies.
                if (obj.getFreqAutoset() == 1)
                {
                    // One renderer instance paints every cell, so the tooltip must be cleared here
                    // or a previous manual row's tooltip would remain.
                    setToolTipText(null);
                    return super.getTableCellRendererComponent(table, res.getString("txtAutomatic_Text"), isSelected, hasFocus, row, col);
                }
                ArrayList<UhfReaderFrequency> freqs = obj.getAllUhfReaderFrequency();
                String tooltip = UhfReaderConfigurationTable.buildToolTipForFrequencies(freqs, false);
                setToolTipText(tooltip);
                return super.getTableCellRendererComponent(table, res.getString("txtManual_Text"), isSelected, hasFocus, row, col);
            } else
            {
                // For a table that is not a JABSTable no component is returned.
                return null;
            }
        }

        private FreqAutoSetCellRenderer()
        {
        }

    }

    public boolean isShowAllPlants()
    {
        return (cbShowAllPlants != null) && (cbShowAllPlants.isSelected());
    }

    /**
     * Returns null for a null list; otherwise an HTML table with a header row, then one row of
     * channel index and frequency per frequency, skipping inactive ones unless includeAll is true.
     * For three frequencies with one inactive and includeAll false, two data rows follow the
     * header; an empty list yields the header alone.
     */
    public static final String buildToolTipForFrequencies(ArrayList<UhfReaderFrequency> data, boolean includeAll)
    {
        Iterator it;
        StringBuilder result = new StringBuilder("");
        if (data == null)
            return null;
        ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
        ABSUtil.concatenateStringsToStringBuilder(result, new String[] {
            "<HTML>", "<head>", "  <title>  </title>", "  <style type=\"text/css\">", "    td { ", "      font-size : 10pt;", "      font-family : ", ABSSettings.getABSFontName(), ";", "    }",
            "  </style></head>", "<body>   ", "<table>", "<tr> <td>", res.getString("colIndex"), "</td><td>", res.getString("colFrequency"), "</td></tr>"
        });
        for (it = data.iterator(); it.hasNext();)
        {
            UhfReaderFrequency obj = (UhfReaderFrequency)it.next();
            if (!includeAll && !obj.isActive())
                continue;
            ABSUtil.concatenateStringsToStringBuilder(result, new String[] {
                "<tr><td>", (new StringBuilder()).append(obj.getChannelIndex()).append("").toString(), "</td> <td>", (new StringBuilder()).append(obj.getFrequency()).append("").toString(), "</td></tr>"
            });
        }

        ABSUtil.concatenateStringsToStringBuilder(result, new String[] {
            "</table>", "</body>", "</html>"
        });
        return result.toString();
    }

    public class UhfReaderConfigurationDialog extends JDataEntryDialog
    {
        public UhfReaderConfigurationDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleUHFReaderConfiguration_Text"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            // The anonymous subclass lets the presentation object ask whether the parent table
            // currently shows all plants.
            return new JUhfReaderConfiguration(this) {

                protected boolean isAllPlantsShownInParentTable()
                {
                    return isShowAllPlants();
                }
            };
        }

        @Override
        public void setVisible(boolean b) {
        	// first I have to set did I have to refresh from antennas
            if ( (this.getPresentationObject() != null) && (this.getPresentationObject() instanceof JUhfReaderConfiguration) ) {
            	((JUhfReaderConfiguration)this.getPresentationObject()).setDoCountInAntennaTable(b);
            }
        	// The antenna counting flag is set before the dialog is shown or hidden, so tag
        	// updates refresh the antenna table only while the dialog is visible.
        	super.setVisible(b);
        }
    }


}
