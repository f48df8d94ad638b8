/*
 * Shows the lines of one packing note in a table, lets the user hide lines that have nothing left
 * to do, and lets them edit a line's ordered quantity or its packing-instruction remark. It can
 * also open a delivery variations window for the note's customer, department and distribution
 * point. getCollection fetches the lines for packingNoteID from the application server and keeps
 * the unfiltered list in lastSelectedRows. The checkbox handler re-filters that list locally, and
 * setValueAt sums over it to refresh the ordered total on the selected row of customersTable. The
 * remaining quantity is ordered minus delivered when the PACKLABELPRINTING setting is 0, otherwise
 * ordered minus assembled; the filter, column 9 and the visibility of column 7 all follow that
 * rule. setPackingNoteID and setCustomersTable must be called before data is loaded or quantities
 * are edited.
 */
package obvatia.forms.ors;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.dto.ors.DTOORPackStatusControlCustomer;
import obvatia.dto.ors.DTOORPackStatusControlCustomerDetails;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.DeliveryVariationsForm;
import obvatia.forms.delivery.JDeliveryVariations;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lista recapitulativa der der Prozessorderzeilen
 *
 */
public class ORPackStatusControlCustomerDetailsTable extends JABSTablePanel
{

    /**
     * Created in getButtonsToolBarOthers; its enabled state is then changed by getCollection, the
     * checkbox handler and refreshToolbar, whichever ran last.
     */
    private JABSButton btnDeliveryVariations;
    /**
     * When selected (the default set in createAddToolPanel), only lines with a remaining quantity
     * above 0 are put into the table model.
     */
    private JABSCheckBox cbSuppressCompletedLines;
    private JABSButton btnRemark;
    /**
     * Stays 0 until setPackingNoteID is called; refreshToolbar keeps both buttons disabled while
     * it is not above 0.
     */
    private long packingNoteID;
    private JScrollPane scrollPane;
    /**
     * A new text area is built each time initializeDialog runs, so the field always refers to the
     * most recently opened remark dialog.
     */
    private JABSTextArea theRemark;
    private JABSSaveAndExitButton btnOk;
    private JABSCancelButton btnCancel;
    private JPanel panel;
    /**
     * Unfiltered list from the last successful server fetch. The checkbox filter reads it without
     * calling the server again, and setValueAt sums ordered quantities over it. It becomes null if
     * the server returns null, which the checkbox handler checks for.
     */
    private ArrayList lastSelectedRows = new ArrayList();
    /**
     * The selected row of this table receives the recalculated ordered total in setValueAt, so it
     * must be set and have a selected row before column 6 is edited.
     */
    private ORPackStatusControlCustomerTable customersTable;
    /**
     * Stored through the constructor and setters; openDelVar reads the business unit ids from the
     * parent presentation object, not from these fields.
     */
    private long processingBuID;
    private long internalBuID;

    /**
     * Instance-level bundle; the tooltip renderer built in configureTable reads
     * toolTipOutOfService from it.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");

    public ORPackStatusControlCustomerDetailsTable(
            JABSPresentationObject parentDataEntryForm)
    {
        super(false, 112, false, true, false);
        ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
        setTitle(res.getString("titleDetailsTable"));
        setParentPresentationObject(parentDataEntryForm);
    }

    /**
     * Same setup as the one-argument constructor, plus the two business unit ids.
     */
    public ORPackStatusControlCustomerDetailsTable(
            JABSPresentationObject parentDataEntryForm, long processingBuID, long internalBuID)
    {
        this(parentDataEntryForm);
        this.processingBuID = processingBuID;
        this.internalBuID = internalBuID;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog()
    {
        // Wird nicht verwendet
        return null;
    }

    /**
     * Abstrakte Methode die von der abgeleiteteten erben aufgerufen werden mu""
     * um die enstprechende Tabellenmodell zu erhalten
     *
     * @return Liefert die entsprechende Tabellenmodell
     */
    protected IABSTableModel initTableModel()
    {
        // The returned model has 12 columns, maps each DTO to cell values and decides which cells
        // may be edited.
        return new ORPackStatusControlCustomerDetailsTableModel();
    }

    /**
     * @return Gibt <code>Collection<code> von Objekten zur""ck
     */
    public Collection getCollection(SelectionCriteria conditions)
    {
        // Fetches the lines for packingNoteID, keeps the raw result in lastSelectedRows,
        // optionally drops completed lines, refills the table model with what remains, sets the
        // button states from the result and returns the filtered list. A server failure is passed
        // to ExceptionHandler and leaves list null, so an empty list is returned.
        ArrayList list = null;
        ArrayList newlist = new ArrayList();

        try
        {
            list = ProxyAppServer.getInstance().getOrsMgr()
                    .getORCustomerDetailsInfo(packingNoteID);
            // The raw list is kept before filtering so that toggling the checkbox can re-filter
            // without another server call.
            lastSelectedRows = list;

        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        
        // Stays 0 if reading the setting fails, so the remaining quantity is then based on the
        // delivered amount.
        int settingPackLabelPrinting = 0;
        try
        {
            settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
        }
        catch (Exception e1)
        {
            ExceptionHandler.handle(e1);
        }
        // With a null or empty result newlist stays empty, so both buttons end up disabled below.
        if (list != null && list.size() > 0)
        {
            // Relies on createAddToolPanel having created the checkbox, and
            // getButtonsToolBarOthers the buttons, before this method first runs.
            if (cbSuppressCompletedLines.isSelected())
            {

                for (Iterator iter = lastSelectedRows.iterator(); iter.hasNext();)
                {
                    btnDeliveryVariations.setEnabled(true);
                    btnRemark.setEnabled(true);
                    DTOORPackStatusControlCustomerDetails dto = (DTOORPackStatusControlCustomerDetails) iter
                            .next();
                    // Example: ordered 10, delivered 4, assembled 10. With setting 0 the remaining
                    // quantity is 10 - 4 = 6, so the line is kept. With any other setting it is 10
                    // - 10 = 0, so the line is dropped.
                    long qtyToDo = (settingPackLabelPrinting == 0 ? dto.getToBeDelivered() - dto.getDeliveredAmount() : dto.getToBeDelivered() - dto.getAssambledAmount());
                    // Lines with zero or negative remaining quantity, for example over-delivered
                    // ones, count as completed and are hidden.
                    if (qtyToDo > 0)
                    {
                        newlist.add(dto);
                    }

                    // The model is cleared and refilled from newlist on every pass, so after the
                    // last element it holds exactly the kept rows.
                    getTableModel().removeAllRows();
                    getTableModel().addObjects(newlist);

                }
            }
            else
            {
                for (Iterator iter = lastSelectedRows.iterator(); iter.hasNext();)
                {
                    btnDeliveryVariations.setEnabled(true);
                    btnRemark.setEnabled(true);
                    DTOORPackStatusControlCustomerDetails dto = (DTOORPackStatusControlCustomerDetails) iter
                            .next();
                    newlist.add(dto);
                    getTableModel().removeAllRows();
                    getTableModel().addObjects(newlist);
                }
            }

        }

        // The final button state depends only on whether any row survived the filter.
        if (newlist.size() > 0)
        {
            btnRemark.setEnabled(true);
            btnDeliveryVariations.setEnabled(true);
        }
        else
        {
            btnRemark.setEnabled(false);
            btnDeliveryVariations.setEnabled(false);
        }

        return newlist;
    }

    public void deleteRecord(long id)
    {

    }

    /**
     * Abstrakte Methode die von der abgeleiteteten erben aufgerufen werden mu""
     * um die enstprechende Tabellenmodell zu erhalten
     *
     * @return Liefert die entsprechende Tabellenmodell
     */
    protected TableColumnModel initTableColumnModel()
    {

        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 120));
        tcm.addColumn(new TableColumn(3, 150));
        tcm.addColumn(new TableColumn(4, 120));
        tcm.addColumn(new TableColumn(5, 120));
        tcm.addColumn(new TableColumn(6, 120));
        tcm.addColumn(new TableColumn(7, 120));
        tcm.addColumn(new TableColumn(8, 120));
        tcm.addColumn(new TableColumn(9, 120));

        return tcm;
    }


    /**
     * Appends the delivery-variations and remark buttons to the toolbar buttons supplied by the
     * base class.
     */
    protected ArrayList getButtonsToolBarOthers()
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
        ArrayList al = super.getButtonsToolBarOthers();

        btnDeliveryVariations = new JABSButton(true);
        btnDeliveryVariations.setIcon(ABSIconProvider.getInstance().getImageIcon(
                "/obvatia/icons/Process.gif"));
        // The F4 prefix is only label text; this method binds no key to it.
        btnDeliveryVariations.setText("F4 " + res.getString("btnDeliveryVariations"));

        al.add(btnDeliveryVariations);

        btnDeliveryVariations.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent ev)
            {
                PackingNote pn = null;
                try
                {
                    // The packing note is loaded again on every click, so the window opens with
                    // the note's current customer, department and distribution point.
                    pn = ProxyAppServer.getInstance().getDeliveryMgr()
                            .getPackingNote(packingNoteID, false, false, false);
                    Customer c = pn.getCustomer();
                    Department d = pn.getDepartment();
                    openDelVar(c, d, pn.getDistributionPoint());
                }

                catch (Exception e)
                {
                    ExceptionHandler.handle(e);
                }

            }

        });

        btnRemark = new JABSButton(true);
        btnRemark.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/workorderapproval4.gif"));
        btnRemark.setText(res.getString("titleRemarkForPackingInstructionsDialog"));

        al.add(btnRemark);

        btnRemark.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Opens the remark dialog for whichever row is selected at the time of the click.
                initializeDialog();
            }

        });

        // Both buttons start disabled until getCollection finds rows or refreshToolbar enables
        // them.
        btnDeliveryVariations.setEnabled(false);
        btnRemark.setEnabled(false);

        return al;

    }

    /**
     * Builds a modal dialog for editing the selected line's remark. The save button and F10 both
     * store the text through actionSaveRemark and close the dialog. The cancel button and Escape
     * close it without saving.
     */
    private void initializeDialog()
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
        final JDialog dialog = new JDialog();
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Captured once when the dialog opens, so saving writes to this line even if the table
        // selection changes later.
        final DTOORPackStatusControlCustomerDetails selRow = (DTOORPackStatusControlCustomerDetails) getSelectedObject();
        theRemark = new JABSTextArea(50, 20);
        theRemark.setNoOfChars(80);
        theRemark.setPreferredSize(new Dimension(600, 400));
        // With no selected row the text area starts empty.
        theRemark.setText(selRow != null ? selRow.getRemarkForPackingInstructions() : "");
        scrollPane = new JScrollPane(theRemark);
        scrollPane.setPreferredSize(new Dimension(600, 400));

        btnOk = new JABSSaveAndExitButton(true);
        // The button listener and the F10 action do the same work, so clicking and the key behave
        // alike.
        btnOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionSaveRemark(selRow,
                        theRemark.getText());
                dialog.dispose();

            }
        });
        final AbstractAction saveAction = new AbstractAction("save")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionSaveRemark(
                        selRow,
                        theRemark.getText());
                dialog.dispose();
            }
        };
        btnOk.setTABTraverseable(false);

        // Bound with WHEN_IN_FOCUSED_WINDOW, so F10 works wherever focus is inside the dialog; it
        // fires on key release because the third argument is true. The name "save" links this
        // input map entry to the action map entry below.
        btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

        btnCancel = new JABSCancelButton(true);
        final AbstractAction cancelAction = new AbstractAction("cancel")
        {
            public void actionPerformed(ActionEvent e)
            {
                dialog.dispose();
            }
        };
        btnCancel.setTABTraverseable(false);

        // Escape is bound the same way to the "cancel" action, which only disposes the dialog.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dialog.dispose();
            }
        });

        ArrayList listToolBar = new ArrayList();
        listToolBar.add(btnOk);
        listToolBar.add(btnCancel);
        JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

        panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);

        // Because the dialog is modal, the setVisible(true) call at the end blocks until the
        // dialog is disposed.
        dialog.setModal(true);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(panel, BorderLayout.CENTER);

        dialog.pack();

        // Positions the packed dialog centred over the main frame.
        dialog.setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));

        dialog.setTitle(res.getString("titleRemarkForPackingInstructionsDialog"));
        ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");

        dialog.setIconImage(iconlogo.getImage());
        dialog.setVisible(true);

    }

    /**
     * Builds a separate frame hosting a DeliveryVariationsForm and preselects the given customer,
     * department and distribution point. Each value is set on the form and then followed by its
     * matching selection action on the presentation object, in customer, department, distribution
     * point order. The frame is shown only after all three are set.
     */
    private void openDelVar(Customer c, Department d, DistributionPoint dp)
    {
        final ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
        final int openModeForm = 0;

        final JFrame parentFrame;

        parentFrame = getParentFrame();

        JFrame delVarFrame;
        DeliveryVariationsForm delVarForm = null;

        // Closing the window re-enables and focuses this panel's parent frame, then hides and
        // disposes the variations frame.
        delVarFrame = new JFrame(res.getString("DeliveryVariations"))
        {
            protected void processWindowEvent(WindowEvent e)
            {
                super.processWindowEvent(e);

                if (e.getID() == WindowEvent.WINDOW_CLOSING)
                {
                    getParentFrame().setEnabled(true);
                    getParentFrame().requestFocus();
                    setVisible(false);
                    dispose();

                }
            }
        };
        delVarFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel) delVarFrame.getContentPane();

        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());

        // Requires the parent presentation object to be a JORPackStatusControl; any other parent
        // causes a ClassCastException here. The business unit ids are taken from that parent.
        long processingBusinessUnitID = ((JORPackStatusControl) getParentPresentationObject())
                .getProcessingBuID();
        long internalBusinesUnitID = ((JORPackStatusControl) getParentPresentationObject())
                .getInternalBuID();

        // Cancel disposes the frame returned by getParentFrame, then re-enables and focuses the
        // parent frame captured at the start of this method.
        delVarForm = new DeliveryVariationsForm(openModeForm, delVarFrame,
                processingBusinessUnitID, internalBusinesUnitID)
        {
            public void actionCancel()
            {
                getParentFrame().dispose();
                parentFrame.setEnabled(true);
                parentFrame.requestFocus();
            }

            public boolean isCalledFromORS()
            {
                return true;

            }
        };

        // The parent frame is explicitly left enabled, so the packing status screen stays usable
        // while the variations window is open.
        delVarForm.setCustomer(c, true);
        getParentFrame().setEnabled(true);
        contentPane.add(delVarForm);
        delVarFrame.pack();
        delVarFrame.setLocationRelativeTo(getParentFrame());
        delVarFrame.requestFocus();

        ((JDeliveryVariations) delVarForm.getPresentationObject()).actionCustomerSelected(true);
        delVarForm.setDepartment(d, true);
        ((JDeliveryVariations) delVarForm.getPresentationObject()).actionDepartmentSelected();
        delVarForm.setConsumptionPoint(dp, true);
        ((JDeliveryVariations) delVarForm.getPresentationObject()).actionDistributionPointSelected();

        // Shown only after the three preselection steps, so the user first sees the form with all
        // values already applied.
        delVarFrame.setVisible(true);
        delVarFrame.requestFocus();
    }

    /**
     * A null remark writes nothing. Otherwise the remark column of the packing note line is
     * written on the server, keyed by the line's id, and the table is populated again. If the
     * server call fails the DTO keeps its old remark and the error goes to ExceptionHandler.
     */
    private void actionSaveRemark(DTOORPackStatusControlCustomerDetails selRow, String remark)
    {

        try
        {
            if (remark == null) return;
            ProxyAppServer.getInstance()
                    .getHelperMgr()
                    .updateColumn("PACKINGNOTELINE", "REMARKFORPACKINGINSTRUCTIONS",
                            selRow.getPackingNoteLineID(), remark);
            // The DTO takes the new text only after the server write returns without an exception.
            selRow.setRemarkForPackingInstructions(remark);
            populate();
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);

        }
    }

    /**
     * Adds the suppress-completed checkbox to the extra tool panel. Because it starts selected,
     * the first getCollection already hides completed lines.
     */
    protected void createAddToolPanel()
    {
        final ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
        addToolPanel = new ABSGridBagPanel();

        cbSuppressCompletedLines = new JABSCheckBox(
                res.getString("cbSuppressCompletedLines"));
        cbSuppressCompletedLines.setSelected(true);

        addToolPanel.add(cbSuppressCompletedLines);

        // Re-filters lastSelectedRows locally with the same remaining-quantity rule as
        // getCollection, reading the PACKLABELPRINTING setting again on each toggle. The server is
        // not asked for fresh lines.
        cbSuppressCompletedLines.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {

                // Nothing to re-filter when the last fetch returned null.
                if (lastSelectedRows == null) return;
                int settingPackLabelPrinting = 0;
                try
                {
                    settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
                }
                catch (Exception e1)
                {
                    ExceptionHandler.handle(e1);
                }

                // The remark button is disabled first and, in the filtering branch, enabled again
                // only if at least one line is kept. In that branch the delivery-variations button
                // keeps its previous state.
                btnRemark.setEnabled(false);
                if (cbSuppressCompletedLines.isSelected())
                {

                    ArrayList newlist = new ArrayList();

                    for (Iterator iter = lastSelectedRows.iterator(); iter.hasNext();)
                    {

                        DTOORPackStatusControlCustomerDetails dto = (DTOORPackStatusControlCustomerDetails) iter
                                .next();
                        // Same rule as in getCollection: with setting 0, ordered 8 and delivered 8
                        // give 0, so that line is hidden.
                        long qtyToDo = (settingPackLabelPrinting == 0 ? dto.getToBeDelivered() - dto.getDeliveredAmount() : dto.getToBeDelivered() - dto.getAssambledAmount());
                        if (qtyToDo > 0)
                        {
                            btnRemark.setEnabled(true);
                            newlist.add(dto);
                        }

                        getTableModel().removeAllRows();
                        getTableModel().addObjects(newlist);

                    }
                }
                else
                {
                    ArrayList newlist = new ArrayList();

                    for (Iterator iter = lastSelectedRows.iterator(); iter.hasNext();)
                    {
                        btnRemark.setEnabled(true);
                        DTOORPackStatusControlCustomerDetails dto =
                                (DTOORPackStatusControlCustomerDetails) iter.next();
                        newlist.add(dto);
                        getTableModel().removeAllRows();
                        getTableModel().addObjects(newlist);

                        if (newlist.size() > 0)
                        {
                            btnRemark.setEnabled(true);
                            btnDeliveryVariations.setEnabled(true);
                        }
                        else
                        {
                            btnRemark.setEnabled(false);
                            btnDeliveryVariations.setEnabled(false);
                        }

                    }

                }

                // Selects the first row after refilling, so the remark dialog has a line to work
                // on right away.
                if (getTable().getRowCount() > 0)
                {
                    getTable().setRowSelectionInterval(0, 0);
                }
            }
        });

    }

    /**
     * Only stores the id; the table shows the new note's lines after the next load through
     * getCollection.
     */
    public void setPackingNoteID(long packingNoteID)
    {
        this.packingNoteID = packingNoteID;

    }

    public long getPackingNoteID()
    {
        return packingNoteID;
    }

    /**
     * Colours a cell with the finishing method's hex colour. The background is set before the
     * superclass call because DefaultTableCellRenderer uses it as the unselected background, and
     * null falls back to the table's own background.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int col)
        {

            // The view row is converted to a model row before the DTO is looked up, so the colour
            // follows the right line when the view order differs from the model order.
            DTOORPackStatusControlCustomerDetails dto = (DTOORPackStatusControlCustomerDetails) getTableModel()
                    .getObjectAt(getTable().convertViewRowToModelRow(row));
            if (dto != null && dto.getFinishingMethodColor() != null)
            {
                setBackground(ABSUtil.getColorFromHexaValue(dto.getFinishingMethodColor()));
            }
            else
            {
                setBackground(null);
            }

            Component comp = super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, col);

            return comp;
        }

    }

    /**
     * Paints cells of phased-out lines red, with the same background handling and row conversion
     * as MyColorCellRenderer.
     */
    private class MyDefaultCellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int col)
        {

            DTOORPackStatusControlCustomerDetails dto = (DTOORPackStatusControlCustomerDetails) getTableModel()
                    .getObjectAt(getTable().convertViewRowToModelRow(row));
            if (dto != null && dto.isIsPhaseOut())
            {
                setBackground(Color.RED);
            }
            else
            {
                setBackground(null);
            }

            Component comp = super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, col);

            return comp;
        }

    }

    /**
     * Maps each DTO to 12 columns: six text columns for product, size and finishing method, four
     * quantity columns, the remark and the origin text. Only column 6 can be edited.
     */
    public class ORPackStatusControlCustomerDetailsTableModel extends ABSPOTableModel
    {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");

        public int getColumnCount()
        {

            return 12;
        }

        public Class getColumnClass(int col)
        {

            switch (col)
            {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            case 6:
                // Columns 6 to 9 are Long; setValueAt casts the edited value to Long, which relies
                // on column 6 reporting this class to the table's editor.
                return Long.class;
            case 7:
                return Long.class;
            case 8:
                return Long.class;
            case 9:
                return Long.class;
            case 10:
                return String.class;
            case 11:
                return String.class;
            default:
                return String.class;
            }
        }

        public String getColumnName(int col)
        {

            switch (col)
            {
            case 0:
                return res.getString("lblProductCode");
            case 1:
                return res.getString("lblProductDescription");
            case 2:
                return res.getString("lblProductSizeCode");
            case 3:
                return res.getString("lblProductSizeDescription");
            case 4:
                return res.getString("lblFinishingMethodCode");
            case 5:
                return res.getString("lblFinishingMethodDesc");
            case 6:
                return res.getString("lblQuantityOrdered");
            case 7:
                return res.getString("lblPNLAssembledAmount");
            case 8:
                return res.getString("lblPNLDeliveredAmount");
            case 9:
                return res.getString("lblQuantityToDo");
            case 10:
                return res.getString("lblPNLRemark");
            case 11:
                return res.getString("lblOrigin");

            default:
                return null;
            }
        }

        /**
         * Reads the PACKLABELPRINTING setting on every call; if reading fails the setting stays 0,
         * so the remaining quantity is based on the delivered amount.
         */
        public Object getValueAt(int row, int col)
        {
            DTOORPackStatusControlCustomerDetails dto =
                    (DTOORPackStatusControlCustomerDetails) getObjectAt(row);


            int settingPackLabelPrinting = 0;
            try
            {
                settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }

            // A null DTO yields null for every column.
            if (dto == null) return null;

            long toDoQty = (settingPackLabelPrinting == 0 ? dto.getToBeDelivered() - dto.getDeliveredAmount() : dto.getToBeDelivered() - dto.getAssambledAmount());

            // Negative remaining quantities are shown as 0; for example, ordered 5 and delivered 7
            // gives -2, which is displayed as 0.
            if (toDoQty < 0) toDoQty = 0;
            
            switch (col)
            {
            case 0:
                return dto.getProductCode();
            case 1:
                return dto.getProductDescription();
            case 2:
                return dto.getSizeCode();
            case 3:
                return dto.getSizeDescription();
            case 4:
                return dto.getFinishingMethodCode();
            case 5:
                return dto.getFinishingMethodDesc();
            case 6:
                return dto.getToBeDelivered();
            case 7:
                return dto.getAssambledAmount();
            case 8:
                return dto.getDeliveredAmount();
            case 9:
                return toDoQty;
            case 10:
                return dto.getRemarkForPackingInstructions();
            case 11:
                // The origin number is turned into the resource key "lblOrigin" plus the number;
                // for example, origin 2 looks up lblOrigin2.
                return getStringOrigin(dto.getOrigin());
            }

            return null;
        }

        public String getColumnProperty(int nrCol)
        {

            return null;
        }

        /**
         * Only the ordered quantity in column 6 can be edited, and only while nothing of the line
         * has been delivered; a line with 3 delivered is read-only.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            if (columnIndex == 6)
            {
                DTOORPackStatusControlCustomerDetails dto =
                        (DTOORPackStatusControlCustomerDetails) getObjectAt(rowIndex);

                if (dto.getDeliveredAmount() == 0) return true;
            }

            return false;
        }

        /**
         * The assembled column 7 is hidden when PACKLABELPRINTING is 0, matching the remaining
         * quantity, which then ignores the assembled amount. All other columns are always shown.
         */
        public boolean isColumnSuposeToShow(int columnIndex)
        {
            int settingPackLabelPrinting = 0;
            try
            {
                settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }

            if (columnIndex == 7 && settingPackLabelPrinting == 0) return false;

            return true;
        }
        
        /**
         * After a successful change of the ordered quantity, the total over all fetched lines is
         * written to the selected row of customersTable. A null value is ignored.
         */
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            if (value == null) return;

            DTOORPackStatusControlCustomerDetails dto =
                    (DTOORPackStatusControlCustomerDetails) getObjectAt(rowIndex);

            long qtyToBeDel = 0;

            // The edited value is expected to be a Long. It is narrowed to int for the server call
            // below, so values outside the int range lose their high bits.
            qtyToBeDel = ((Long) value).longValue();

            // Nothing is written when the new value equals the current one. The DTO takes the new
            // value only after the server call succeeds; a server failure is passed to
            // ExceptionHandler and nothing else changes.
            if (columnIndex == 6 && qtyToBeDel != dto.getToBeDelivered())
            {
                try
                {
                    ProxyAppServer.getInstance().getDeliveryMgr()
                            .updateOrderedQuantitiesOnPNL((int) qtyToBeDel,
                                    dto.getPackingNoteLineID());
                    dto.setToBeDelivered(qtyToBeDel);
                }
                catch (Exception e)
                {
                    ExceptionHandler.handle(e);
                    return;
                }

                // Sums getToBeDelivered over every line in lastSelectedRows, including lines
                // hidden by the checkbox; for example, three lines with 10, 8 and 3 give 21.
                long sum = 0;
                for (Iterator iter = lastSelectedRows.iterator(); iter.hasNext();)
                {
                    DTOORPackStatusControlCustomerDetails dto2 = (DTOORPackStatusControlCustomerDetails) iter
                            .next();

                    sum += dto2.getToBeDelivered();

                }

                // Requires a selected row in customersTable; its DTO takes the new ordered total.
                DTOORPackStatusControlCustomer dto3 = (DTOORPackStatusControlCustomer) customersTable
                        .getSelectedObject();
                dto3.setQtyOrdered(sum);

                try
                {
                    // Writes the changed customer DTO back at the selected row so that table shows
                    // the new total. A constraint failure goes to ExceptionHandler, but the DTO
                    // already holds the new sum.
                    customersTable.getTableModel().updateObject(
                            customersTable.getTable().getSelectedRow(),
                            dto3);
                }
                catch (TableModelConstraintException e)
                {
                    ExceptionHandler.handle(e);

                }

            }
        }

    }

    private String getStringOrigin(long origin)
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");

        // Each origin value needs its own key in the bundle; the key is built by appending the
        // number, so an unknown origin leads to a lookup of a key that may not exist.
        return res.getString("lblOrigin" + origin);

    }

    /**
     * Must be called before column 6 is edited, because setValueAt updates the selected row of
     * this table.
     */
    public void setCustomersTable(ORPackStatusControlCustomerTable customersTable)
    {
        this.customersTable = customersTable;

    }

    public ORPackStatusControlCustomerTable getCustomersTable()
    {
        return customersTable;

    }

    /**
     * Diese Methode kann von den erbenden Klassen ""berschrieben werden um Spalten- und/oder
     * Zellen-Renderer auf diese Tabelle zu setzen
     */
    protected void configureTable()
    {
        // Column 10 shows the full remark as a tooltip, so long remarks can be read without
        // widening the column.
        table.setCellRenderer(10, new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int col)
            {
                JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, col);

                if (value != null)
                {
                    comp.setToolTipText(value.toString());
                }

                return comp;
            }
        });
        // The red background for phased-out lines comes from the superclass call first; the
        // tooltip is then set or cleared for each row, so a row that is not phased out never keeps
        // a previous row's tooltip.
        table.setCellRenderer(0, new MyDefaultCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int col)
            {
                JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, col);

                DTOORPackStatusControlCustomerDetails dto = (DTOORPackStatusControlCustomerDetails) getTableModel()
                        .getObjectAt(getTable().convertViewRowToModelRow(row));
                if (dto != null && dto.isIsPhaseOut())
                {
                    comp.setToolTipText(res.getString("toolTipOutOfService"));
                }
                else
                {
                    comp.setToolTipText(null);
                }

                return comp;
            }
        });
        // The finishing method code and description columns take the line's finishing colour;
        // columns 1 and 2 are painted red for phased-out lines.
        table.setCellRenderer(4, new MyColorCellRenderer());
        table.setCellRenderer(5, new MyColorCellRenderer());

        table.setCellRenderer(1, new MyDefaultCellRenderer());
        table.setCellRenderer(2, new MyDefaultCellRenderer());

    }

    public void setProcessingBuID(long processingBuID)
    {
        this.processingBuID = processingBuID;
    }

    public long getProcessingBuID()
    {
        return processingBuID;
    }

    public void setInternalBuID(long internalBuID)
    {
        this.internalBuID = internalBuID;
    }

    public long getInternalBuID()
    {
        return internalBuID;
    }

    protected void refreshToolbar()
    {
        super.refreshToolbar();
        // Zugriffsstufe 0 = Vollzugriff
        boolean fullAccess = getAccessLevel() == 0;
        // Both buttons need full access and a packing note id above 0; this overrides whatever
        // state getCollection or the checkbox handler set earlier.
        btnDeliveryVariations.setEnabled(fullAccess && getPackingNoteID() > 0);
        btnRemark.setEnabled(fullAccess && getPackingNoteID() > 0);

    }

    public void setLastSelectedRows(ArrayList lastSelectedRows)
    {

        // Replaces the list used by the checkbox filter and by the ordered-total sum in
        // setValueAt; the table model is not refilled here.
        this.lastSelectedRows = lastSelectedRows;

    }



}
