/*
 * Shows a panel for picking a from/to date range and loading log messages for it into an embedded
 * table. jbInit records today's date, loads the resource bundle, builds the widgets through
 * initialize and lays them out, so the date and the bundle must exist before initialize runs. Each
 * date field's change listener checks a new date against today and against the other field; on
 * rejection it shows an error and restores the last accepted date kept in lastSelectedFromDate or
 * lastSelectedToDate. The load button and the table's refresh action both end in
 * populateLastSelectionCriteria on the table, which receives this form when it is constructed.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSLoadButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JERPLogMessages extends JABSPresentationObject
{

    private ABSResourceBundle res;

    private JLabel lblFromDate;

    private JABSDateField dfFromDate;

    private JLabel lblToDate;

    private JABSDateField dfToDate;

    private JABSLoadButton btnLoad;

    private ERPLogMessagesTable erpLogMessagesTable;

    /**
     * Today's date, captured once in jbInit; it is the default for both fields and the upper bound
     * both listeners check against.
     */
    private Date currentDate;

    /**
     * Last from date that passed validation, put back into the field when a later change is
     * rejected; starts as today.
     */
    private Date lastSelectedFromDate;

    private Date lastSelectedToDate;

    public JERPLogMessages()
    {

    }

    public JERPLogMessages(DataEntryFormIC dataEntryFormIC)
    {

        super(dataEntryFormIC);
    }

    @Override
    protected void jbInit()
    {

        // Must be set before initialize, which seeds both date fields with it.
        currentDate = new Date(System.currentTimeMillis());

        lastSelectedFromDate = new Date(System.currentTimeMillis());

        lastSelectedToDate = new Date(System.currentTimeMillis());

        // Loaded before initialize because every label and error message reads from it.
        res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");

        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblFromDate, 1, 1);

        gridBagPanel.addComponent(dfFromDate, 1, 2);

        gridBagPanel.addComponent(lblToDate, 1, 3);

        gridBagPanel.addComponent(dfToDate, 1, 4);

        gridBagPanel.addComponent(btnLoad, 1, 5);

        gridBagPanel.addFilledComponent(erpLogMessagesTable, 2, 1, 6, 6, 1);

        this.setLayout(new BorderLayout());

        this.add(gridBagPanel, BorderLayout.CENTER);
    }

    /**
     * Resets both fields to the date captured in jbInit, while the last accepted dates take the
     * current clock time instead.
     */
    public void fillDefaults()
    {

        dfToDate.setDate(currentDate);

        dfFromDate.setDate(currentDate);

        lastSelectedFromDate = new Date(System.currentTimeMillis());

        lastSelectedToDate = new Date(System.currentTimeMillis());
    }

    protected void initialize()
    {

        lblFromDate = new JLabel();

        lblFromDate.setText(res.getString("lblFromDate"));

        dfFromDate = new JABSDateField();

        dfFromDate.setDate(currentDate);

        dfFromDate.addDateChangeListener(new DateChangeListener()
        {

            @Override
            public void dateChanged(DateChangeEvent e)
            {

                // A from date whose comparison with today returns 1 is rejected at once; any other
                // result moves on to the check against the to date.
                if (ABSUtil.compareSQLDates(dfFromDate.getDate(), currentDate) != 1)
                {

                    // An empty to date skips the range check, so any from date that passed the
                    // today check is accepted.
                    if (dfToDate.getDate() == null || ABSUtil.compareSQLDates(dfFromDate.getDate(), dfToDate.getDate()) != 1)
                    {

                        lastSelectedFromDate = dfFromDate.getSQLDate();
                    }

                    else
                    {

                        JOptionPane.showMessageDialog(JERPLogMessages.this, res.getString("msgInvalidDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

                        // Puts the last accepted value back, so a rejected date does not stay in
                        // the field.
                        dfFromDate.setDate(lastSelectedFromDate);
                    }
                }

                else
                {

                    JOptionPane.showMessageDialog(JERPLogMessages.this, res.getString("msgInvalidDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

                    dfFromDate.setDate(lastSelectedFromDate);
                }
            }
        });

        lblToDate = new JLabel();

        lblToDate.setText(res.getString("lblToDate"));

        dfToDate = new JABSDateField();

        dfToDate.setDate(currentDate);

        dfToDate.addDateChangeListener(new DateChangeListener()
        {

            @Override
            public void dateChanged(DateChangeEvent e)
            {

                if (ABSUtil.compareSQLDates(dfToDate.getDate(), currentDate) != 1)
                {

                    if (ABSUtil.compareSQLDates(dfFromDate.getDate(), dfToDate.getDate()) != 1)
                    {

                        // Only dates that passed both checks are recorded, so the restores below
                        // always put back a previously accepted date.
                        lastSelectedToDate = dfToDate.getSQLDate();
                    }

                    else
                    {

                        JOptionPane.showMessageDialog(JERPLogMessages.this, res.getString("msgInvalidDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

                        dfToDate.setDate(lastSelectedToDate);
                    }
                }

                else
                {

                    JOptionPane.showMessageDialog(JERPLogMessages.this, res.getString("msgInvalidDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

                    dfToDate.setDate(lastSelectedToDate);
                }

            }
        });

        btnLoad = new JABSLoadButton();

        btnLoad.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {

                // The table decides which criteria to load; the button only triggers it.
                erpLogMessagesTable.populateLastSelectionCriteria();
            }
        });

        // The table's refresh request is routed through the load button, so refresh and load
        // follow one path.
        erpLogMessagesTable = new ERPLogMessagesTable(this)
        {

            @Override
            public void actionRefreshGrid()
            {

                btnLoad.doClick();
            }
        };

        erpLogMessagesTable.setPreferredSize(new Dimension(400, 200));
    }

    /**
     * Exposes the from field's value as a java.sql.Date.
     */
    public Date getFromDate()
    {

        return dfFromDate.getSQLDate();
    }

    public Date getToDate()
    {

        return dfToDate.getSQLDate();
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po)
    {

    }

    @Override
    protected void mapScreenToObject(PersistentObject po)
    {

    }

}
