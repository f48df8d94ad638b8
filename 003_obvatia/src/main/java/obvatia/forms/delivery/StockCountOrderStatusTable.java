/*
 * Shows the stock count orders of distribution points for one chosen date in a table that can
 * refresh itself, and lets the user act on the selected rows. getCollection builds the rows by
 * calling the stock counting manager once for each ticked status group and appending the results.
 * refreshToolbar recomputes every button's enabled state after each selection change. Server
 * settings and module checks, read in the constructor, initTableModel and
 * getButtonsToolBarSpecial, decide which optional buttons, check boxes and columns exist, and
 * later code tests the same flags before touching those widgets. Packing note generation runs on a
 * MyThread that shows a progress dialog, calls the delivery manager and prints the produced notes
 * when the process finishes.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteVO;
import obvatia.bl.delivery.StockCountOrder;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.scan.PrintContainerStickersForm;
import obvatia.models.delivery.StockCountOrderStatusTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSToastMessageDialog;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel whose model rows are ArrayLists read by position. 0 is the order ID, negative when
 * no order exists yet. 1, 3 and 5 are the customer, department and distribution point numbers, and
 * 7 is a status text. 9 is copied as pack-on-count-day, 10 is the mobile device code, 22 is the
 * count kind compared with SoilCount and 25 a phone number. 27 is a Boolean that blocks skip and
 * extend, and 28 and 29 are the distribution point and customer IDs.
 */
public class StockCountOrderStatusTable extends JABSTablePanel
        implements
        ActionListener,
        ListSelectionListener {

    /**
     * Text bundle for this panel. It is assigned in createHeaderPanel and read by the constructor,
     * the renderer and every action that looks up labels or status texts.
     */
    private transient ABSResourceBundle res;
    /**
     * Loaded lazily in createActionsAndButtons, only for the Details texts of the modify button.
     */
    private transient ABSResourceBundle resButtons;
    private JLabel lblShow;
    /**
     * The date whose orders are listed. A null SQL date makes getCollection return null and makes
     * actionRequestOrder stop before sending anything.
     */
    private JABSDateField dfDate;
    private JABSCheckBox cbShowExpected;
    private JABSCheckBox cbShowReceived;
    private JABSCheckBox cbShowReceivedNotExpected;
    private JABSCheckBox cbShowReceivedWrongDay;
    /**
     * Created only when ssOrderStatusShowSoiled is true, so it stays null otherwise; every read of
     * it sits behind that flag.
     */
    private JABSCheckBox cbSoiled;
    /**
     * Auto-refresh period in minutes from ORDERSTATUSREFRESH. Zero or less, including when the
     * read fails, means no timer is created.
     */
    private int settingOrderStatusRefresh;
    /**
     * Fires populate once per refresh period; actionDestroy stops it and clears it.
     */
    private Timer timer;
    private JABSButton btnRefresh;
    private JABSButton btnGenerate;
    private JABSButton btnCopyPhoneNumber;
    private JABSButton btnRequestOrder;
    private JABSButton btnExtendOrderingDeadline;
    private JABSButton btnSkippedOrder;
    /**
     * Kept so a new Generate request can dispose the previous dialog, and so actionDestroy can
     * dispose the last one.
     */
    ChooseGenerationDeliveryDateDialog dateDialog;
    ExtendOrderDeadlineDialog extendOrderDeadlineDialog;
    /**
     * RESTRICTGENERATEPN value, passed unchanged to the delivery manager when generating; stays -1
     * if the read fails.
     */
    private int ssRestrictGeneratePN = -1;
    /**
     * Result of the LOADOPTIMIZER module check. It decides whether printed notes are split between
     * the optimized load document and the old packing note report.
     */
    private boolean hasLoadOptimizer;
    /**
     * Set in getButtonsToolBarSpecial. When it is true btnGenerate is never built, so
     * refreshToolbar tests it before using that button.
     */
    private boolean hasScrutiny;
    /**
     * PDA interface module flag. It adds PDA orders to the expected list, creates the
     * request-order button and keeps model column 12 visible.
     */
    private boolean hasPDAPERLInterfaceModule;
    /**
     * Folder in which the VVSIN.DAT request file is looked for and deleted.
     */
    private String expDirPDA;
    private JABSButton btnReset;
    private boolean ssOrderStatusShowSoiled;
    /**
     * When 1, the copy-phone-number button exists and refreshToolbar keeps it in step with the
     * selected row.
     */
    private int ssReplenishmentCompulsory;
    private Frame frame;
    /**
     * A grace time above zero, or ssAllowWebOrderPastDeadline equal to 2, adds the extend-deadline
     * button and its checks in refreshToolbar.
     */
    private int ssWebOrderGraceTime;
    private int ssAllowWebOrderPastDeadline;
    /**
     * When 1, the skip-orders button and the show-skipped check box exist, and getCollection can
     * filter skipped orders out.
     */
    private int ssStockCountSkipOrder;
    private JABSCheckBox cbShowSkippedOrders;

    /**
     * Reads the refresh and generation settings, starts the refresh timer, registers for selection
     * changes and loads the first rows. The title lookup reads res, so createHeaderPanel must
     * already have assigned it.
     */
    public StockCountOrderStatusTable(Frame f) {
        super(true, 98);
        this.frame = f;
        setTitle(res.getString("titleStock_Count_Order"));

        settingOrderStatusRefresh = 0;
        // A failure in this block skips its remaining read and is reported; the fields keep their
        // earlier values.
        try {
            settingOrderStatusRefresh =
                    ProxyAppServer.getInstance().getIntegerSettingValue("ORDERSTATUSREFRESH");

            ssRestrictGeneratePN = ProxyAppServer.getInstance().getIntegerSettingValue("RESTRICTGENERATEPN");

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            hasLoadOptimizer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LOADOPTIMIZER");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        if (settingOrderStatusRefresh > 0) {
            // The setting is in minutes: a value of 5 gives 5 * 60000 = 300000 ms between
            // refreshes. The timer notifies this panel, and actionPerformed checks the event
            // source before repopulating.
            timer = new Timer(settingOrderStatusRefresh * 60000, StockCountOrderStatusTable.this);
            timer.start();
        }
        try {
            expDirPDA = ProxyAppServer.getInstance().getStringSettingValue("EXPDIRPDA");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Ticks the soiled check box by default, but only when it has already been built.
        if (cbSoiled != null) {
            cbSoiled.setSelected(true);
        }

        try {
            ssWebOrderGraceTime =
                    ProxyAppServer.getInstance().getIntegerSettingValue("WEBORDERGRACETIME");
            this.ssAllowWebOrderPastDeadline =
                    ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWWEBORDERPASTDEADLINE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            this.ssStockCountSkipOrder = ProxyAppServer.getInstance().getIntegerSettingValue("STOCKCOUNTSKIPORDER");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Registered before the first populate so the toolbar follows the selection from the
        // start; each change goes through valueChanged to refreshToolbar.
        this.table.getSelectionModel().addListSelectionListener(this);
        populate();

        // Several intervals may be selected because generate, skip and extend act on every
        // selected row.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Handles only timer ticks; the buttons and check boxes have their own listeners.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
            populate();
        }
    }

    /**
     * Disposes the date dialog in every case, but stops the timer only when the parent agrees to
     * close. A refused close therefore keeps auto-refresh running.
     */
    @Override
    public boolean actionDestroy(boolean poolJPO) {
        if (dateDialog != null) {
            dateDialog.dispose();
            dateDialog = null;
        }
        if (super.actionDestroy(poolJPO)) {
            if (timer != null) {
                // Detaching and stopping the timer ensures no later tick repopulates a closed
                // panel.
                timer.removeActionListener(this);
                timer.stop();
                timer = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Rows are not deleted from this panel; the override does nothing.
     */
    @Override
    public void deleteRecord(long id) throws Exception {
    }

    /**
     * Builds the extra toolbar buttons. Which ones appear depends on the module checks and
     * settings read here and in initTableModel, and refreshToolbar tests the same conditions
     * before touching them.
     */
    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        hasScrutiny = false;
        // A failed module check is only logged and counts as the module being absent.
        try {
            hasScrutiny = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                        "SCRUTINY");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            hasScrutiny = false;
        }
        hasPDAPERLInterfaceModule = false;
        try {
            hasPDAPERLInterfaceModule = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                        "PDAPERLINTERFACE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            hasPDAPERLInterfaceModule = false;
        }
        ArrayList listToolBar = new ArrayList();

        btnRefresh = new JABSButton(true);
        btnRefresh.setText(res.getString("btnRefresh_Text"));
        btnRefresh.setToolTipText(res.getString("btnRefresh_ToolTipText"));
        btnRefresh.setTABTraverseable(false);

        btnRefresh.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/RefreshGrid.gif"));

        AbstractAction refreshAction = new AbstractAction("refresh") {
            @Override
            public void actionPerformed(ActionEvent e) {
                populate();
            }
        };
        // F5 anywhere in the focused window refreshes; the true argument makes the binding fire on
        // key release.
        btnRefresh.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true), "refresh");
        btnRefresh.getActionMap().put(refreshAction.getValue(Action.NAME), refreshAction);
        // Clicks go through this listener; the action map entry only serves the key binding.
        btnRefresh.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                populate();
            }
        });
        listToolBar.add(btnRefresh);

        btnReset = new JABSButton(true);
        btnReset.setText(res.getString("btnReset_Text"));
        btnReset.setToolTipText(res.getString("btnReset_ToolTipText"));
        btnReset.setTABTraverseable(false);

        btnReset.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Reverse.gif"));

        AbstractAction resetAction = new AbstractAction("reset") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionReset();
            }
        };
        // Reset has no key binding, so its action is used directly as the click listener.
        btnReset.addActionListener(resetAction);
        listToolBar.add(btnReset);

        // With the scrutiny module there is no Generate button and F8 is not bound.
        if (!hasScrutiny) {
            btnGenerate = new JABSButton(true);
            btnGenerate.setText(res.getString("btnGenerate_Text"));
            btnGenerate.setToolTipText(res.getString("btnGenerate_ToolTipText"));
            btnGenerate.setTABTraverseable(false);

            btnGenerate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generatepackingnote.gif"));

            AbstractAction generateAction = new AbstractAction("generate") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionGeneratePackingNotes();
                }
            };
            // F8 in the focused window starts packing note generation, again on key release.
            btnGenerate.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), "generate");
            btnGenerate.getActionMap().put(generateAction.getValue(Action.NAME), generateAction);
            btnGenerate.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionGeneratePackingNotes();
                }
            });
            listToolBar.add(btnGenerate);
        }
        // These three settings decide the extend and skip buttons built below.
        try {
            ssWebOrderGraceTime =
                    ProxyAppServer.getInstance().getIntegerSettingValue("WEBORDERGRACETIME");
            this.ssAllowWebOrderPastDeadline =
                    ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWWEBORDERPASTDEADLINE");
            this.ssStockCountSkipOrder = ProxyAppServer.getInstance().getIntegerSettingValue("STOCKCOUNTSKIPORDER");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // ssReplenishmentCompulsory is read in initTableModel.
        if (ssReplenishmentCompulsory == 1) {
            btnCopyPhoneNumber = new JABSButton(true);
            btnCopyPhoneNumber.setText(res.getString("btnCopyPhoneNumber"));
            btnCopyPhoneNumber.setToolTipText(res.getString("btnCopyPhoneNumber"));
            btnCopyPhoneNumber.setTABTraverseable(false);

            btnCopyPhoneNumber.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/phone.gif"));

            AbstractAction copyPhoneAction = new AbstractAction("copyPhone") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionCopyPhoneNumber();
                }
            };
            btnCopyPhoneNumber.getActionMap().put(copyPhoneAction.getValue(Action.NAME), copyPhoneAction);
            btnCopyPhoneNumber.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionCopyPhoneNumber();
                }
            });
            listToolBar.add(btnCopyPhoneNumber);
        }

        // For example, grace time 0 with the allow setting at 2 still adds the button, while grace
        // time 0 with allow 1 does not.
        if (ssWebOrderGraceTime > 0 ||
            this.ssAllowWebOrderPastDeadline == 2) {
            btnExtendOrderingDeadline = new JABSButton(true);
            btnExtendOrderingDeadline.setText(res.getString("btnExtendedOrderDeadline"));
            btnExtendOrderingDeadline.setToolTipText(res.getString("btnExtendedOrderDeadline"));
            btnExtendOrderingDeadline.setTABTraverseable(false);

            btnExtendOrderingDeadline.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/latepieces.gif"));

            AbstractAction extentOrderingDeadline = new AbstractAction("extentOrderingDeadline") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionExtendOrderingDeadline();
                }
            };
            btnExtendOrderingDeadline.getActionMap().put(extentOrderingDeadline.getValue(Action.NAME), extentOrderingDeadline);
            btnExtendOrderingDeadline.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionExtendOrderingDeadline();
                }
            });
            listToolBar.add(btnExtendOrderingDeadline);
        }
        
        if (ssStockCountSkipOrder == 1) {
            btnSkippedOrder = new JABSButton(true);
            btnSkippedOrder.setText(res.getString("btnSkipOrders"));
            btnSkippedOrder.setToolTipText(res.getString("btnSkipOrders"));
            btnSkippedOrder.setTABTraverseable(false);

            btnSkippedOrder.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/close.gif"));

            AbstractAction skipOrders = new AbstractAction("skipOrders") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionSkipOrders();
                }
            };
            btnSkippedOrder.getActionMap().put(skipOrders.getValue(Action.NAME), skipOrders);
            btnSkippedOrder.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionSkipOrders();
                }
            });
            listToolBar.add(btnSkippedOrder);
        }

        // The request-order button exists only with the PDA interface module; refreshToolbar
        // decides when it is enabled.
        if (hasPDAPERLInterfaceModule) {
            btnRequestOrder = new JABSButton(true);
            btnRequestOrder.setText(res.getString("btnRequestOrder_Text"));
            btnRequestOrder.setToolTipText(res.getString("btnRequestOrder_Text"));
            btnRequestOrder.setTABTraverseable(false);
            btnRequestOrder.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Convert.gif"));
            btnRequestOrder.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionRequestOrder();
                }
            });
            listToolBar.add(btnRequestOrder);
        }
        return listToolBar;
    }

    /**
     * Builds the status filter check boxes. Every tick change calls populate, so getCollection
     * sees the new state at once.
     */
    @Override
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        cbShowExpected = new JABSCheckBox();
        cbShowExpected.setText(res.getString("cbShowExpected_Text"));
        cbShowExpected.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                populate();
            }
        });
        // Not focusable, so clicking a filter does not move keyboard focus away from the table.
        cbShowExpected.setFocusable(false);
        cbShowReceived = new JABSCheckBox();
        cbShowReceived.setText(res.getString("cbShowReceived_Text"));
        cbShowReceived.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                populate();
            }
        });
        // Of the four status filters, only Received starts ticked.
        cbShowReceived.setSelected(true);
        cbShowReceived.setFocusable(false);
        cbShowReceivedNotExpected = new JABSCheckBox();
        cbShowReceivedNotExpected.setText(res.getString("cbShowReceivedNotExpected_Text"));
        cbShowReceivedNotExpected.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                populate();
            }
        });
        cbShowReceivedNotExpected.setFocusable(false);
        cbShowReceivedWrongDay = new JABSCheckBox();
        cbShowReceivedWrongDay.setText(res.getString("cbShowReceivedWrongDay_Text"));
        cbShowReceivedWrongDay.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                populate();
            }
        });
        cbShowReceivedWrongDay.setFocusable(false);
        if (this.ssOrderStatusShowSoiled) {
            cbSoiled = new JABSCheckBox() {
                @Override
                public void setSelected(boolean b) {
                    super.setSelected(b);
                }
            };
            cbSoiled.setText(res.getString("cbShowSoiledCounts_Text"));
            cbSoiled.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    populate();
                }
            });
            cbSoiled.setFocusable(false);
        }
        
        if (this.ssStockCountSkipOrder == 1) {
            cbShowSkippedOrders = new JABSCheckBox() {
                @Override
                public void setSelected(boolean b) {
                    super.setSelected(b);
                }
            };
            cbShowSkippedOrders.setText(res.getString("cbShowSkippedOrders"));
            cbShowSkippedOrders.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    populate();
                }
            });
            cbShowSkippedOrders.setFocusable(false);
            // Starts ticked, so skipped orders are listed until the user unticks the box.
            cbShowSkippedOrders.setSelected(true);
        }
        addToolPanel.add(cbShowExpected);
        addToolPanel.add(cbShowReceived);
        addToolPanel.add(cbShowReceivedNotExpected);
        addToolPanel.add(cbShowReceivedWrongDay);
        // The optional boxes are added under the same conditions that created them, so a null box
        // is never added.
        if (this.ssOrderStatusShowSoiled) {
            addToolPanel.add(cbSoiled);
        }
        if (this.ssStockCountSkipOrder == 1) {
            addToolPanel.add(cbShowSkippedOrders);
        }
    }

    /**
     * Builds the rows for the shown date by appending the result of each ticked status query to
     * one list. The first non-null result becomes the list, and later results go into it with
     * addAll. Returns null when no date is set or when no query produced a list, for example with
     * every box unticked.
     */
    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        if (dfDate.getSQLDate() == null) {
            return null;
        }
        ArrayList<StockCountOrder> data = null;
        // PDA orders come first, and only when Expected is ticked; the expected query below is
        // then appended to them.
        if (hasPDAPERLInterfaceModule &&
                cbShowExpected.isSelected()) {
            data = ProxyAppServer.getInstance().getStockCountingMgr().
                    getPDAPERLStockCountOrders(ABSUtil.fromDateToLong(
                                this.dfDate.getSQLDate()));
        }
        if (cbShowExpected.isSelected()) {
            if (data == null) {
                data = ProxyAppServer.getInstance().getStockCountingMgr().
                        getExpectedStockCountOrders(ABSUtil.fromDateToLong(
                                this.dfDate.getSQLDate()));
            } else {
                data.addAll(ProxyAppServer.getInstance().getStockCountingMgr().
                        getExpectedStockCountOrders(ABSUtil.fromDateToLong(
                                this.dfDate.getSQLDate())));
            }
        }
        // The boolean picks a variant of the same query. Received alone calls it with true. Once
        // Received-not-expected is ticked, only the false call below runs, whether or not Received
        // is ticked.
        if (cbShowReceived.isSelected() &&
                !cbShowReceivedNotExpected.isSelected()) {
            if (data == null) {
                data = ProxyAppServer.getInstance().getStockCountingMgr().
                        getReceivedAndNotExpectedStockCountOrders(ABSUtil.
                                fromDateToLong(
                                        this.dfDate.getSQLDate()), true);
            } else {
                data.addAll(ProxyAppServer.getInstance().getStockCountingMgr().
                        getReceivedAndNotExpectedStockCountOrders(ABSUtil.
                                fromDateToLong(
                                        this.dfDate.getSQLDate()), true));
            }
        }
        if (cbShowReceivedNotExpected.isSelected()) {
            if (data == null) {
                data = ProxyAppServer.getInstance().getStockCountingMgr().
                        getReceivedAndNotExpectedStockCountOrders(ABSUtil.
                                fromDateToLong(
                                        this.dfDate.getSQLDate()), false);
            } else {
                data.addAll(ProxyAppServer.getInstance().getStockCountingMgr().
                        getReceivedAndNotExpectedStockCountOrders(ABSUtil.
                                fromDateToLong(
                                        this.dfDate.getSQLDate()), false));
            }
        }
        if (cbShowReceivedWrongDay.isSelected()) {
            if (data == null) {
                data = ProxyAppServer.getInstance().getStockCountingMgr().
                        getReceivedWrongDay(ABSUtil.fromDateToLong(
                                this.dfDate.getSQLDate()));
            } else {
                data.addAll(ProxyAppServer.getInstance().getStockCountingMgr().
                        getReceivedWrongDay(ABSUtil.fromDateToLong(
                                this.dfDate.getSQLDate())));
            }
        }
        // cbSoiled exists only when ssOrderStatusShowSoiled is true; the && keeps it from being
        // read otherwise.
        if (this.ssOrderStatusShowSoiled && cbSoiled.isSelected()) {
            if (data == null) {
                data = ProxyAppServer.getInstance().getStockCountingMgr().
                        getSoiledCounts(ABSUtil.fromDateToLong(
                                this.dfDate.getSQLDate()));
            } else {
                data.addAll(ProxyAppServer.getInstance().getStockCountingMgr().
                        getSoiledCounts(ABSUtil.fromDateToLong(
                                this.dfDate.getSQLDate())));
            }
        }
        // Drops skipped orders when the skip feature is on and the show-skipped box is unticked.
        if (data != null && this.ssStockCountSkipOrder == 1
                && !this.cbShowSkippedOrders.isSelected()) {
            for (int j = 0; j < data.size(); j++) {
                StockCountOrder sco = data.get(j);
                if (sco.getSkippedOrder() == 1) {
                    // After index j is removed, the next element moves down to j, so j steps back
                    // to check it. Example: with skipped flags [1,1,0], j=0 removes the first, j
                    // returns to 0 and removes the new first, leaving [0].
                    data.remove(j);
                    j--;
                }
            }
        }
        return data;
    }

    /**
     * Details dialog opened by the modify button, with access level 1.
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new StockCountOrderDetailsDialog(1, tableModel);
    }

    /**
     * Reads the module flag and the settings that the model and toolbar depend on, and passes them
     * to the table model. Only the module check is wrapped in a try; the setting reads are not.
     */
    @Override
    protected IABSTableModel initTableModel() {
        try {
            hasPDAPERLInterfaceModule = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                        "PDAPERLINTERFACE");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        ssOrderStatusShowSoiled =
                ProxyAppServer.getInstance().getBooleanSettingValue(
                        "ORDERSTATUSSHOWSOILED");
        ssReplenishmentCompulsory =
                ProxyAppServer.getInstance().getIntegerSettingValue("REPLENISHMENTCOMPULSORY");

        this.ssWebOrderGraceTime =
                ProxyAppServer.getInstance().getIntegerSettingValue("WEBORDERGRACETIME");
        this.ssAllowWebOrderPastDeadline =
                ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWWEBORDERPASTDEADLINE");
        this.ssStockCountSkipOrder = ProxyAppServer.getInstance().getIntegerSettingValue("STOCKCOUNTSKIPORDER");
        return new StockCountOrderStatusTableModel(hasPDAPERLInterfaceModule,
                this.ssOrderStatusShowSoiled, this.ssReplenishmentCompulsory, this.ssWebOrderGraceTime, this.ssAllowWebOrderPastDeadline, this.ssStockCountSkipOrder);
    }

    /**
     * The table starts with five columns showing model columns 1, 2, 4, 6 and 7, at widths 200,
     * 150, 150, 80 and 80.
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(2, 150));
        tcm.addColumn(new TableColumn(4, 150));
        tcm.addColumn(new TableColumn(6, 80));
        tcm.addColumn(new TableColumn(7, 80));
        return tcm;
    }

    /**
     * Columns 6, 11 and 12 each get their own colour renderer instance. The index validator lets
     * the table ask acceptLine about a row.
     */
    @Override
    protected void configureTable() {
        table.setCellRenderer(6, new StockCountOrderStatusTable.MyColorCellRenderer());
        table.setIndexValidator(new MyIndexValidator());
        table.setCellRenderer(11, new StockCountOrderStatusTable.MyColorCellRenderer());
        table.setCellRenderer(12, new StockCountOrderStatusTable.MyColorCellRenderer());
    }

    /**
     * With exactly one row selected, the dialog opens only if acceptLine accepts that row's ID;
     * with none or several selected, the parent decides.
     */
    @Override
    protected void openDialog(int mode) throws Exception {
        int rowsNo = table.getSelectedRowCount();
        if (rowsNo == 1) {
            int row = table.getSelectedRow();
            int modelRow = table.convertViewRowToModelRow(row);
            if (modelRow >= 0) {
                long rowId = tableModel.getRowID(modelRow);
                if (!acceptLine(rowId)) {
                    return;
                }
            }
        }
        super.openDialog(mode);
    }

    /**
     * Relabels the inherited modify button as a Details button with its own icon and texts.
     */
    @Override
    protected void createActionsAndButtons() {
        super.createActionsAndButtons();
        if (resButtons == null) {
            resButtons = ABSResourceBundle.getBundle("Buttons_Res");
        }
        btnModify.setIcon(
                ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        btnModify.setText(resButtons.getString("btnDetails_Text"));
        btnModify.setToolTipText(resButtons.getString("btnDetails_ToolTipText"));
        // Reapplies the button text when the toolbar is set to show text.
        if (ABSSettings.isShowToolbarText()) {
            btnModify.setABSText();
        }
    }

    /**
     * Colours the status and time cells. It compares model column indexes, so the colours stay on
     * the right data after columns are moved.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

            JABSTable absTable = (JABSTable) table;

            int column = absTable.convertColumnIndexToModel(col);

            Color color = getForeground();

            // Model column 6: Expected is red, Received and ReceivedLate are green, and any other
            // text is blue.
            if (value != null
                    && column == 6) {
                String status = (String) value;
                if (status.equals(res.getString("Expected"))) {
                    color = ABSStyleProperties.NEW_RED_COLOR;
                } else if (!status.equals(res.getString("Received")) && !status.equals(res.getString("ReceivedLate"))) {
                    color = Color.blue;
                } else {
                    color = ABSStyleProperties.NEW_GREEN_COLOR;
                }
                setForeground(color);

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                return comp;
            } else if (value != null
                    && column == 12) {
                // Model column 12: New is blue, PendingRequest orange, Expected red, Received
                // green and any other text blue.
                String status = (String) value;
                if (status.equals(res.getString("New"))) {
                    color = Color.blue;
                } else if (status.equals(res.getString("PendingRequest"))) {
                    color = Color.ORANGE;
                } else if (status.equals(res.getString("Expected"))) {
                    color = ABSStyleProperties.NEW_RED_COLOR;
                } else if (status.equals(res.getString("Received"))) {
                    color = ABSStyleProperties.NEW_GREEN_COLOR;
                } else {
                    color = Color.blue;
                }
                setForeground(color);

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                return comp;
            }
            // Cells that reach this point are drawn with str. Any value outside column 11, and a
            // null time, therefore show as an empty cell.
            String str = null;
            java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

            if (value != null
                    && column == 11) {
                Calendar c = Calendar.getInstance();
                c.setTime((Time) value);
                try {
                    // A formatting failure leaves empty text instead of breaking the paint.
                    str = ABSUtil.getDefaultTimeFormat().format(value);
                } catch (Exception ex) {
                    str = "";
                }
                // Only when today is shown: the cell turns green while compareTimestamps ranks the
                // current moment before the cell's time, and red otherwise. For other dates the
                // background is not set here.
                if (ABSUtil.compareSQLDates(dfDate.getDate(), today) == 0) {
                    if (ABSUtil.compareTimestamps(new Timestamp(System.currentTimeMillis()), new Timestamp(c.getTimeInMillis()), false) < 0) {
                        setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                    } else {
                        setBackground(ABSStyleProperties.NEW_RED_COLOR);
                    }
                }
            }

            Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, col);
            return comp;
        }
    }

    /**
     * Builds the date line of the header and loads res, which the rest of the panel reads.
     */
    @Override
    protected void createHeaderPanel() {
        res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");

        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        lblShow = new JLabel();
        lblShow.setText(res.getString("lblShow_Text"));
        dfDate = new JABSDateField();
        dfDate.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only a change of the chosen date reloads; the field's other property changes are
                // ignored.
                if (evt.getPropertyName().equals("selectedItem")) {
                    populate();
                }
            }
        });
        headerPanel.add(lblShow);
        headerPanel.add(dfDate);
    }

    /**
     * Opens the delivery date dialog for packing note generation and passes it the customers of
     * the selected rows.
     */
    private void actionGeneratePackingNotes() {
        // Disposing the previous dialog ensures only one stays open.
        if (dateDialog != null) {
            dateDialog.dispose();
        }
        dateDialog = new ChooseGenerationDeliveryDateDialog(getParentFrame(), this, true);
        dateDialog.show();

        if (table.getSelectedRows().length == 1) {
            ArrayList row =
                    (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
            // A false value in column 9 proposes tomorrow as the delivery date; on a Monday, for
            // example, the default becomes Tuesday.
            if (!(boolean) row.get(9)) {
                dateDialog.setDefaultDate(ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), 1));
            }
            // Column 29 holds the customer ID; with one row that ID is passed alone.
            long customerID = (long) row.get(29);
            ArrayList customers = new ArrayList();
            customers.add(customerID);
            dateDialog.setCustomers(customers);
        }
        // With several rows each customer is passed once, so ten rows from two customers give a
        // list of two IDs.
        if (table.getSelectedRows().length > 1) {
            int[] selectedRows = table.getSelectedRows();
            ArrayList customers = new ArrayList();
            for (int i = 0; i < selectedRows.length; i++) {

                ArrayList row =
                        (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));

                long customerID = (long) row.get(29);
                if (!customers.contains(customerID)) {
                    customers.add(customerID);
                }
            }
            dateDialog.setCustomers(customers);
        }
    }

    /**
     * Opens the extend-deadline dialog, handing it this panel.
     */
    private void actionExtendOrderingDeadline() {
        if (dateDialog != null) {
            dateDialog.dispose();
        }
        extendOrderDeadlineDialog = new ExtendOrderDeadlineDialog(getParentFrame(), this, true);
        extendOrderDeadlineDialog.show();
    }

    /**
     * Marks the orders of all selected rows as skipped on the server, then reloads the table.
     */
    private void actionSkipOrders() {
        int[] selectedRows = table.getSelectedRows();
        ArrayList internetOrders = new ArrayList();
        for (int i = 0; i < selectedRows.length; i++) {

            ArrayList row =
                    (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            long internetOrderID = (long) row.get(0);
            // A negative ID means the row has no order yet, so one is created for the row's
            // customer, department and distribution point numbers on the shown date. If that
            // fails, the error is reported and the ID stays negative.
            if (internetOrderID < 0) {
                long custNumber = (long) row.get(1);
                long depNumber = (long) row.get(3);
                long dpNumber = (long) row.get(5);
                try {
                    internetOrderID = ProxyAppServer.getInstance().getStockCountingMgr().generateInternetOrder(custNumber, depNumber, dpNumber, ABSUtil.fromDateToLong(dfDate.getSQLDate()));
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }
            // De-duplication keeps an order that appears on several selected rows from being sent
            // twice. Rows that still have no order are left out.
            if (internetOrderID >= 0 && !internetOrders.contains(internetOrderID)) {
                internetOrders.add(internetOrderID);
            }
        }
        try {
            // The server call is made even when the list ends up empty; a failure is reported and
            // the table still reloads.
            ProxyAppServer.getInstance().getStockCountingMgr().skipOrders(internetOrders);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        populate();
    }
    
    /**
     * Copies the phone number of the single selected row to the system clipboard and confirms it
     * with a toast. A missing or empty number does nothing.
     */
    private void actionCopyPhoneNumber() {
        if (table.getSelectedRows().length == 1) {
            ArrayList row =
                    (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
            if (row.get(25) != null &&
                    !((String) row.get(25)).isEmpty()) {
                String phoneNumber = (String) row.get(25);
                btnCopyPhoneNumber.setToolTipText(phoneNumber);
                StringSelection stringSelection = new StringSelection(phoneNumber);
                Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                clpbrd.setContents(stringSelection, null);
                String toastMsg = res.getString("copyToClipboard") + ": " + phoneNumber;
                // The toast is placed 60 pixels right of and 35 pixels below the button's top-left
                // corner on screen.
                toastMessage(toastMsg, btnCopyPhoneNumber.getLocationOnScreen().x + 60, btnCopyPhoneNumber.getLocationOnScreen().y + 35);
            }
        }
    }

    /**
     * Starts packing note generation on a background thread with the options picked in the dialog.
     * The MyThread constructor opens the progress dialog on the caller's thread before start, and
     * a failure there is shown in an error dialog.
     */
    public void generatePackingNotes(java.sql.Date deliveryDate, boolean allDepartments, boolean printTransportArticles, int generatePackingNotesForRouteInProgress, String minPackingDepartmentCode, String maxPackingDepartmentCode, boolean generatePrePackingNotes, boolean bSpecificProductionDate, java.sql.Date specificProductionDate, boolean bSpecificDeadline, Time specificDeadline, boolean isSplitByReference) {
        try {
            new MyThread(
                    deliveryDate,
                    allDepartments,
                    printTransportArticles,
                    generatePackingNotesForRouteInProgress,
                    minPackingDepartmentCode,
                    maxPackingDepartmentCode,
                    generatePrePackingNotes, bSpecificProductionDate,
                    specificProductionDate, bSpecificDeadline,
                    specificDeadline, isSplitByReference).start();
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "Error");
        }
    }

    /**
     * Runs one generation. It is registered as the progress dialog's process listener, so
     * processFinished can print the notes the dialog collected.
     */
    private class MyThread extends Thread implements ABSProcessListener {

        /**
         * Shadows the outer res, so texts inside this thread come from the packing note bundle.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("GeneratePackingNote_Res");
        private JGenerationProgress progressDlg;
        /**
         * Keeps the same notes from being printed twice.
         */
        private boolean printed;
        private java.sql.Date deliveryDate;
        private boolean allDepartments;
        private boolean printTransportArticles;
        private int generatePackingNotesForRouteInProgress;
        private String minPackingDepartmentCode;
        private String maxPackingDepartmentCode;
        private boolean generatePrePackingNotes;
        private boolean bSpecificProductionDate;
        private boolean bSpecificDeadline;
        private java.sql.Date specificProductionDate;
        private java.sql.Time specificDeadline;
        private boolean isSplitByReference;

        /**
         * Stores the options and sets up the progress dialog and its callback, all on the calling
         * thread before the thread starts.
         */
        MyThread(java.sql.Date deliveryDate, boolean allDepartments, boolean printTransportArticles, int generatePackingNotesForRouteInProgress, String minPackingDepartmentCode, String maxPackingDepartmentCode, boolean generatePrePackingNotes, boolean bSpecificProductionDate, java.sql.Date specificProductionDate, boolean bSpecificDeadline, Time specificDeadline, boolean isSplitByReference) throws RemoteException {
            this.deliveryDate = deliveryDate;
            this.allDepartments = allDepartments;
            this.minPackingDepartmentCode = minPackingDepartmentCode;
            this.maxPackingDepartmentCode = maxPackingDepartmentCode;
            this.printTransportArticles = printTransportArticles;
            this.generatePackingNotesForRouteInProgress = generatePackingNotesForRouteInProgress;
            this.generatePrePackingNotes = generatePrePackingNotes;
            this.bSpecificProductionDate = bSpecificProductionDate;
            this.bSpecificDeadline = bSpecificDeadline;
            this.specificProductionDate = specificProductionDate;
            this.specificDeadline = specificDeadline;
            this.isSplitByReference = isSplitByReference;
            progressDlg = new JGenerationProgress((String) res.getString("titleGenerate_packing"),
                    false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            printed = false;
            progressDlg.addABSProcessListener(this);
            progressDlg.setCreateFinishedThread(true);
            // The callback ID is this thread's hash code as text. run passes this object to the
            // server call, and a separate CallbackThread is started for the dialog and the object.
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        /**
         * Prints the given notes in one Packingnote.rpt run. The note numbers are stored on the
         * server as report parameters. The report receives only the returned run ID, the language
         * code and two fixed false flags.
         */
        private void printPackingNote(ArrayList all, Language language) throws Exception {
            ReportEngineNew ren;
            ren = new ReportEngineNew("Packingnote.rpt");
            ArrayList parameters = new ArrayList();
            ReportParam rp = null;
            Iterator it = all.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                PackingNoteVO pnVO = PackingNoteVO.extractVO(o);
                long pnNo = pnVO.getNoteNumber();
                rp = new ReportParam(pnNo);
                parameters.add(rp);

            }
            ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", "false");
            ren.setParameter("{?REPRINT}", "false");
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
            PrintingEngineManager.getInstance().doPrintConfigured(ren, null,
                    0, "StockCountOrderStatus", true, 0, ABSSettings.getWorkstationSettings());

        }

        /**
         * Same steps as printPackingNote, but with the OptimizedLoadPackingDoc.rpt layout.
         */
        private void printOptimizedLoadPackingDocReport(ArrayList all, Language language) throws Exception {
            ReportEngineNew ren;
            ren = new ReportEngineNew("OptimizedLoadPackingDoc.rpt");
            ArrayList parameters = new ArrayList();
            ReportParam rp = null;
            Iterator it = all.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                PackingNoteVO pnVO = PackingNoteVO.extractVO(o);
                long pnNo = pnVO.getNoteNumber();
                rp = new ReportParam(pnNo);
                parameters.add(rp);

            }
            ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", "false");
            ren.setParameter("{?REPRINT}", "false");
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
            PrintingEngineManager.getInstance().doPrintConfigured(ren, null,
                    0, "StockCountOrderStatus", true, 0, ABSSettings.getWorkstationSettings());

        }

        /**
         * Prints only if nothing was printed yet and the dialog collected notes; pre-packing notes
         * are never printed here. The dialog reference is dropped afterwards in every case.
         */
        @Override
        public void processFinished() {
            if (!printed && progressDlg.getProcessedObjects().size() != 0) {
                printed = true;
                if (!generatePrePackingNotes) {
                    ArrayList packNotes = progressDlg.getProcessedObjects();
                    splitPackingNotesList(packNotes);
                }
            }
            progressDlg = null;
        }

        /**
         * Chooses the report layout per note. With the load optimizer, notes flagged for the old
         * report are moved out of packNotes; the rest print on the optimized document and the
         * moved ones on the old report. For example, 5 notes with 2 flagged give 3 optimized and 2
         * old. Without the optimizer, all print on the old report.
         */
        private void splitPackingNotesList(ArrayList packNotes) {
            PackingNoteVO pnVO = null;
            Iterator it = packNotes.iterator();
            if (hasLoadOptimizer) {
                ArrayList packingNoteReportList = new ArrayList();
                while (it.hasNext()) {
                    pnVO = PackingNoteVO.extractVO(it.next());
                    if (pnVO.isUseOldPackingNoteReport()) {
                        // Notes that still use the old report are printed separately
                        packingNoteReportList.add(pnVO);
                        // Removing through the iterator keeps the loop valid while packNotes
                        // shrinks.
                        it.remove();
                    }
                }
                printPackingNoteList(packNotes, true);
                printPackingNoteList(packingNoteReportList, false);
            } else {
                printPackingNoteList(packNotes, false);
            }
        }

        /**
         * Prints one group of notes in the chosen language. An empty group prints nothing, and any
         * failure is reported rather than thrown.
         */
        private void printPackingNoteList(ArrayList packNotes,
                boolean useOptimizedLoadDoc) {
            try {
                if (packNotes.size() == 0) {
                    return;
                }
                Language language = null;
                // The user's language is used when it translates descriptions, otherwise the
                // plant's. Either way it is reloaded by ID from the server before use.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                } else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }
                language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                // With transport articles, each note prints in its own run followed by its
                // transport labels; otherwise all notes go in one run.
                if (printTransportArticles) {
                    PackingNoteVO pnVO = null;
                    Iterator it = packNotes.iterator();
                    ArrayList dummyList = new ArrayList();
                    while (it.hasNext()) {
                        // dummyList is reused, so it is cleared each time to hold only the current
                        // note.
                        dummyList.clear();
                        pnVO = PackingNoteVO.extractVO(it.next());
                        dummyList.add(pnVO);
                        if (useOptimizedLoadDoc) {
                            printOptimizedLoadPackingDocReport(dummyList, language);
                        } else {
                            printPackingNote(dummyList, language);
                        }
                        // Transport labels are printed for distribution points that use them
                        PackingNote pn = (PackingNote) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(pnVO.getID(),
                                PackingNote.class);
                        // The label count comes from the note's distribution point. Notes without
                        // one, or with zero labels, get none; a count of 3 is passed to the
                        // sticker printing for this note's ID.
                        if (pn.getDistributionPoint() != null && pn.getDistributionPoint().getNoOfTransportLabels() > 0) {
                            PrintContainerStickersForm.printContainerStickerInAdvance(true,
                                    pn.getDistributionPoint().getNoOfTransportLabels(),
                                    pn.getID(), language, "StockCountOrderStatus");
                        }
                    }
                } else {
                    if (useOptimizedLoadDoc) {
                        printOptimizedLoadPackingDocReport(packNotes, language);
                    } else {
                        printPackingNote(packNotes, language);
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        /**
         * Nothing needs doing when the process starts.
         */
        @Override
        public void processStarted() {
        }

        /**
         * Collects the distribution points to generate for, fills in defaults for production date
         * and deadline, calls the delivery manager and reloads the table. The selection is read
         * when the thread runs.
         */
        @Override
        public void run() {
            try {
                ArrayList dPoints = new ArrayList();
                ArrayList customers = new ArrayList();
                int[] selected = table.getSelectedRows();
                for (int i = 0; i < selected.length; i++) {
                    ArrayList row =
                            (ArrayList) tableModel.getObjectAt(
                                        table.convertViewRowToModelRow(selected[i]));
                    // With all departments, only the distinct customer IDs are collected here and
                    // expanded below. Otherwise each selected row adds its own distribution point
                    // from column 28, without de-duplication.
                    if (allDepartments) {
                        if (!customers.contains(
                                row.get(29))) {
                            customers.add(row.get(29));
                        }
                    } else {
                        dPoints.add(
                                new DistributionPoint(
                                        (Long) row.get(28)));
                    }
                }
                if (allDepartments) {
                    Iterator it = customers.iterator();
                    while (it.hasNext()) {
                        Long cID = (Long) it.next();
                        // Every distribution point the customer manager returns for this customer
                        // and the delivery date is added.
                        ArrayList allDips = ProxyAppServer.getInstance().
                                getCustomerMgr().
                                getAllDistributionPointsPerCustomer(cID,
                                        false, ABSUtil.fromDateToLong(
                                                deliveryDate));
                        dPoints.addAll(allDips);
                    }
                }

                // Without a specific production date or deadline, the current date and time are
                // used.
                if (!bSpecificProductionDate) {
                    specificProductionDate = new java.sql.Date(System.currentTimeMillis());
                }
                if (!bSpecificDeadline) {
                    specificDeadline = new Time(System.currentTimeMillis());
                }

                // Runs the generation on the server with the dialog's callback object. The two
                // false flags are fixed, and ssRestrictGeneratePN comes from the constructor.
                ProxyAppServer.getInstance().getDeliveryMgr().generatePackingNotes(progressDlg.getCallbackObject(),
                        ABSSettings.getCurrentBusinessUnit().getID(), dPoints,
                        ABSUtil.fromDateToLong(deliveryDate),
                        ABSUtil.fromDateToLong(specificProductionDate),
                        ABSUtil.fromTimeToLong(specificDeadline),
                        false, false, ssRestrictGeneratePN,
                        generatePackingNotesForRouteInProgress,
                        minPackingDepartmentCode,
                        maxPackingDepartmentCode, generatePrePackingNotes,
                        isSplitByReference);

                // Reloads so the rows show their new state.
                populate();

            } catch (ProcessCancelledException e) {
            } catch (Exception ex) {
                // Other errors close the progress dialog before the message; a cancelled process
                // ends without any message.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_generate_"));
            }
        }
    }

    /**
     * Sets each button's enabled state from the current selection. It runs on every selection
     * change through valueChanged, and each optional button is touched only under the same
     * condition that created it.
     */
    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        if (!hasScrutiny) {
            // Generate needs access level 0 and a selection. With exactly one row, that row must
            // not be a shown soil count; with several rows, the soil check is skipped.
            boolean enabled = getAccessLevel() == 0
                    && table.getSelectedRow() != -1;
            if (enabled && table.getSelectedRows().length == 1) {
                ArrayList row = (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
                enabled =  !this.ssOrderStatusShowSoiled ||
                        !((String) row.get(22)).equals(res.getString("SoilCount"));
            }
            btnGenerate.setEnabled(enabled);
        }
        String tooltip = "";
        // The copy button is enabled, with the number as its tooltip, only for a single row with a
        // non-empty phone number; otherwise the tooltip is cleared.
        if (this.ssReplenishmentCompulsory == 1) {
            boolean enabled = false;
            if (table.getSelectedRows().length == 1) {
                ArrayList row = (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
                enabled = row.get(25) != null
                        && !((String) row.get(25)).isEmpty();
                if (enabled) {
                    tooltip = (String) row.get(25);
                }
            }
            btnCopyPhoneNumber.setEnabled(enabled);
            btnCopyPhoneNumber.setToolTipText(tooltip);
        }
        if (ssWebOrderGraceTime > 0 ||
            this.ssAllowWebOrderPastDeadline == 2) {
            int[] selected = table.getSelectedRows();
            java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
            // Extend needs access level 0, a selection and today's date in the date field. Every
            // selected row must be Expected and, with the skip feature, not skipped. One failing
            // row turns it off: two Expected rows and one Received row leave it disabled.
            boolean enabled = getAccessLevel() == 0 &&
                    table.getSelectedRow() != -1 &&
                    ABSUtil.compareSQLDates(dfDate.getDate(), today) == 0;
            for (int i = 0; i < selected.length; i++) {
                ArrayList row
                        = (ArrayList) tableModel.getObjectAt(
                                        table.convertViewRowToModelRow(selected[i]));
                long internetOrderID =
                        (long) row.get(0);
                enabled = enabled && ((String) row.get(7))
                        .equals(res.getString("Expected"));
                if (ssStockCountSkipOrder == 1) {
                    enabled = enabled && !(Boolean) row.get(27);
                }
            }
            btnExtendOrderingDeadline.setEnabled(enabled);
        }
        // Skip follows the same row rules as extend, but works on any date.
        if (ssStockCountSkipOrder == 1) {
            int[] selected = table.getSelectedRows();
            boolean enabled = getAccessLevel() == 0 && table.getSelectedRow() != -1;
            for (int i = 0; i < selected.length; i++) {
                ArrayList row = (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
                long internetOrderID = (long) row.get(0);
                enabled = enabled && ((String) row.get(7)).equals(res.getString("Expected"));
                enabled = enabled && !(Boolean) row.get(27);
            }
            btnSkippedOrder.setEnabled(enabled);
        }

        // Details needs exactly one selected row that acceptLine accepts and that is not a shown
        // soil count.
        int[] selected = table.getSelectedRows();
        boolean enabled = false;
        if (selected != null && selected.length == 1) {
            int idx = table.convertViewRowToModelRow(selected[0]);
            if (idx >= 0) {
                long rowId = tableModel.getRowID(idx);
                enabled = acceptLine(rowId);
            }
            if (enabled && table.getSelectedRows().length == 1) {
                ArrayList row = (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
                enabled =  !this.ssOrderStatusShowSoiled ||
                        !((String) row.get(22)).equals(res.getString("SoilCount"));
            }
        }
        btnModify.setEnabled(enabled);
        // Request order needs one selected row that is not a soil count, access level 0, a PDA
        // export status other than Received and a non-null mobile device code.
        if (hasPDAPERLInterfaceModule) {
            if (table.getSelectedRowCount() == 1) {
                ArrayList row
                        = (ArrayList) tableModel.getObjectAt(
                                        table.convertViewRowToModelRow(table.getSelectedRow()));
                boolean soilCount =
                        this.ssOrderStatusShowSoiled &&
                        ((String) row.get(
                                22)).
                        equals(res.getString(
                                        "SoilCount"));
                boolean PDAExportStatusReceived =
                        ((String) row.get(
                                13)).
                        equals(res.getString(
                                        "Received"));
                String mobileDeviceCode =
                        (String) row.get(
                                10);
                btnRequestOrder.setEnabled(!soilCount &&
                        getAccessLevel() == 0
                        && !PDAExportStatusReceived && mobileDeviceCode != null);
            } else {
                btnRequestOrder.setEnabled(false);
            }
        }
        // Reset needs one selected row that is not a soil count and whose status is Received or
        // TooLate.
        enabled = false;
        if (table.getSelectedRows().length == 1) {
            ArrayList row
                    = (ArrayList) tableModel.getObjectAt(
                                    table.convertViewRowToModelRow(
                                            table.getSelectedRow()));
            boolean soilCount =
                    this.ssOrderStatusShowSoiled &&
                    ((String) row.get(
                            22)).
                    equals(res.getString(
                                    "SoilCount"));
            enabled = !soilCount &&
                    (((String) row.get(
                            7)).
                    equals(res.getString(
                                    "Received"))
                    || ((String) row.get(
                            7)).equals(res.getString(
                                            "TooLate")));
        }
        btnReset.setEnabled(enabled);
    }

    /**
     * Each selection change re-evaluates the toolbar.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        refreshToolbar();
    }

    /**
     * Per-row gate used by openDialog, refreshToolbar and MyIndexValidator; it returns true for
     * every row, so those checks never block.
     */
    private boolean acceptLine(long id) {
        return true;
    }

    /**
     * Lets the table check a model row by passing that row's ID to acceptLine.
     */
    private class MyIndexValidator implements IndexValidator {

        @Override
        public boolean validate(int index) {
            return acceptLine(tableModel.getRowID(index));
        }
    }

    /**
     * Turns a table row into a StockCountOrder. A positive ID in column 0 loads the full order
     * from the server. Zero or a negative ID builds a local order from the row's columns, with a
     * new InternetOrder dated on the shown date. A failure is reported and whatever was built so
     * far, possibly null, is returned.
     */
    @Override
    public PersistentObject mapToPersistentObject(Object o) {
        StockCountOrder po = null;
        try {
            if (o != null && o instanceof ArrayList) {
                ArrayList row = (ArrayList) o;
                long id = -1;
                if (row.size() > 0) {
                    id = (long) ((ArrayList) o).get(0);
                    if (id > 0) {
                        po = (StockCountOrder) ProxyAppServer.getInstance().getStockCountingMgr().getStockCountOrderDetails(id);
                    } else {
                        po = new StockCountOrder(id);
                        po.setInternetOrder(new InternetOrder());
                        po.getInternetOrder().setDate(dfDate.getSQLDate());

                        po.setCustomerNumber(
                                (long) row.get(1));
                        po.setCustomerName((String) row.get(2));
                        po.setDepartmentNumber((long) row.get(3));
                        po.setDepartmentDescription((String) row.get(4));
                        po.setDpointNumber((long) row.get(5));
                        po.setDpointDescription((String) row.get(6));
                        po.setTime((Timestamp) row.get(8));
                    }
                }

                // Trailing columns are copied behind row size checks: 9 to pack-on-count-day, 28
                // and 29 to the distribution point and customer IDs, and 30 to the status.
                if (row.size() > 9) {
                    po.setPackOnCountDay((boolean) row.get(9));
                }
                if (row.size() > 27) {
                    po.setDpointID((long) row.get(28));
                }
                if (row.size() > 28) {
                    po.setCustomerID((long) row.get(29));
                }
                if (row.size() > 29) {
                    po.setStatus((int) row.get(30));
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return po;
    }

    /**
     * Details dialog over the shared table model, showing a JStockCountOrderDetails and titled
     * from this panel's bundle.
     */
    private class StockCountOrderDetailsDialog extends JDataEntryDialog {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");

        public StockCountOrderDetailsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);

            setTitleForm((String) res.getString("titleStockCountOrderDetailsDialog"));

        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JStockCountOrderDetails();
        }

        @Override
        public void setMode(int dialogMode) {
            super.setMode(dialogMode);
            // The title label is set again after every mode change.
            setTextLabel((String) res.getString("titleStockCountOrderDetailsDialog"));
        }
    }

    /**
     * Requests a new order from the PDA side for the selected row's mobile device on the shown
     * date. The orders are first marked pending, then an existing VVSIN.DAT file is dealt with,
     * and finally the request is exported and the table reloaded.
     */
    private void actionRequestOrder() {
        if (table.getSelectedRows().length == 1) {
            ArrayList row
                    = (ArrayList) tableModel.getObjectAt(
                                    table.convertViewRowToModelRow(
                                            table.getSelectedRow()));
            String mobileDeviceCode =
                    (String) row.get(
                            10);
            // With no date set, nothing is marked or exported.
            if (dfDate.getSQLDate() == null) {
                return;
            }
            try {
                // Mark the orders as pending before checking for an existing request file
                ProxyAppServer.getInstance().getStockCountingMgr().updateOrdersPendingRequest(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), mobileDeviceCode, ABSUtil.fromDateToLong(this.dfDate.getSQLDate()));
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }

            // The presence of this file is taken as a request that is still pending.
            boolean pendingRequestExists =
                    new File(expDirPDA, "VVSIN.DAT").getAbsoluteFile().exists();
            if (pendingRequestExists) {
                // Option 0 is wait and option 1 is cancel, with cancel preselected.
                Object[] options = {res.getString("optionWait"),
                    res.getString("optionCancel")};
                int nRet = JOptionPane.showOptionDialog(
                        this,
                        res.getString("optionQuestion"),
                        res.getString("txtReqForOrder"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[1]);
                // Any answer other than option 1, including closing the dialog (-1), only reloads
                // and stops; the orders stay marked pending from the step above. Only option 1
                // removes the old request and goes on to export.
                if (nRet != 1) {
                    populate();
                    return;
                }
                // Drop the pending request file and cancel the pending request
                Path path = FileSystems.getDefault().getPath(expDirPDA, "VVSIN.DAT");
                try {
                    // deleteIfExists treats a missing file as no error. I/O or security errors are
                    // reported, and the pending request is still cancelled.
                    Files.deleteIfExists(path);
                } catch (IOException | SecurityException e) {
                    ExceptionHandler.handle(e);
                }
                try {
                    ProxyAppServer.getInstance().getStockCountingMgr().cancelPendingRequest();
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }

            try {
                // The export gets the plant, device code, business unit code and date as a long. A
                // failure is reported and the table is reloaded anyway.
                ProxyAppServer.getInstance().getStockCountingMgr().
                        exportOrderRequest(
                                ABSSettings.getCurrentBusinessUnit().getPlant(),
                                mobileDeviceCode,
                                ABSSettings.getCurrentBusinessUnit().getCode(),
                                ABSUtil.fromDateToLong(this.dfDate.getSQLDate()));
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            populate();
        }
    }

    /**
     * Model column 12, whose request statuses the renderer colours, is hidden without the PDA
     * interface module.
     */
    @Override
    public boolean isColumnSuposeToShow(int column) {
        if (column == 12
                && !hasPDAPERLInterfaceModule) {
            return false;
        }
        return super.isColumnSuposeToShow(column);
    }

    /**
     * Resets the selected row's order after a check and a confirmation. It uses the first selected
     * row; refreshToolbar enables Reset only for a single row.
     */
    private void actionReset() {
        try {
            ArrayList row = (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
            long internetOrderID = (long) row.get(0);

            boolean existDV = ProxyAppServer.getInstance().getStockCountingMgr().existsDeliveryVariationProcessedForIO(internetOrderID);
            // An order with a processed delivery variation cannot be reset; only an error message
            // is shown.
            if (existDV) {
                JOptionPane.showMessageDialog(this, res.getString("msg_CannotReset"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            } else {
                int op = JOptionPane.showConfirmDialog(this, res.getString("msg_Reset"), res.getString("msgError"), JOptionPane.YES_NO_OPTION);
                // OK_OPTION and YES_OPTION share the value 0 in Swing, so this matches the Yes
                // answer of the yes/no dialog.
                if (op == JOptionPane.OK_OPTION) {
                    ProxyAppServer.getInstance().getStockCountingMgr().resetStockCountOrder(internetOrderID);
                    // The grid reloads only after the reset call returns; a server failure goes to
                    // the catch below.
                    actionRefreshGrid();
                }
            }

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Shows a toast message at screen position x, y.
     */
    private void toastMessage(String message, int x, int y) {
        JABSToastMessageDialog toast = new JABSToastMessageDialog(message, 3000, x, y);
        toast.setVisible(true);
    }

    /**
     * Applies a new ordering deadline to the orders of all selected rows, then reloads. As in
     * actionSkipOrders, rows without an order get one generated first. A row that still has none
     * shows a warning and is left out, and an order shared by several rows is sent once.
     */
    protected void actionExtendedOrderingDeadlineOk(Time extendedOrderDeadline) {
        int[] selectedRows = table.getSelectedRows();
        ArrayList internetOrders = new ArrayList();
        for (int i = 0; i < selectedRows.length; i++) {

            ArrayList row =
                    (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            long internetOrderID = (long) row.get(0);
            if (internetOrderID < 0) {
                long custNumber = (long) row.get(1);
                long depNumber = (long) row.get(3);
                long dpNumber = (long) row.get(5);
                try {
                    internetOrderID = ProxyAppServer.getInstance().getStockCountingMgr().generateInternetOrder(custNumber, depNumber, dpNumber, ABSUtil.fromDateToLong(dfDate.getSQLDate()));
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }
            if (internetOrderID < 0) {
                JOptionPane.showMessageDialog(
                        this, res.getString("msg_CannotExtend"),
                        res.getString("msgWarning"),
                        JOptionPane.WARNING_MESSAGE);
            } else if (!internetOrders.contains(internetOrderID)) {
                internetOrders.add(internetOrderID);
            }
        }
        // The server is called only when there is at least one order. For example, three rows
        // where two share an order and one fails send one ID and show one warning.
        if (internetOrders != null && internetOrders.size() > 0) {
            try {
                // The deadline time is converted to a long before sending; a failure is reported
                // and the table still reloads.
                ProxyAppServer.getInstance().getStockCountingMgr().updateExtendedOrderDeadline(internetOrders, ABSUtil.fromTimeToLong(extendedOrderDeadline));
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        populate();
    }
}
