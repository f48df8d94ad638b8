/*
 * A modal Swing dialog for Oracle administration. The user picks a database and logs in. The
 * buttons then act on the schema user selected in the one-column table: creating or dropping
 * users, building a whole database, managing the dump directory and its permissions, exporting and
 * importing with Data Pump or legacy imp/exp, rebuilding indexes and analysing schemas. Database
 * work goes through serverManager, and external tools run through executeCommand with command
 * lines and SQL*Plus scripts built here. Inner modal dialogs report back only through the
 * protected setters, so each action presets a cancelled state, opens its dialog and then reads the
 * fields.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.DbLoginException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.NamingException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import oracle.jdbc.OracleDatabaseMetaData;

/**
 * Constructing an instance shows the dialog at once and, since it is modal, the caller waits until
 * the user closes it.
 */
public class DlgDBATool extends JDialog {


    /**
     * Text of the placeholder item that DatabaseComboModel always puts at index 0.
     * refreshBackupPermissionButton compares the selected item's name with it to keep the backup
     * buttons disabled while no real database is chosen.
     */
    public static final String NO_DB_SELECTION = "<no selection>";

    private Container contentPane;
    /**
     * Same object as this; the inner dialogs use it as the parent of their error messages.
     */
    private JDialog myInstance;
    private JDialog parentDlg;

    private JPanel panel;
    private JPanel panelUsers;
    private JPanel panelNorth;
    private JScrollPane panelCenter;
    private JLabel lblDatabase;
    private JComboBox cmbDatabase;
    private JTable gridUsers;
    private DefaultTableModel gridUsersModel;
    /**
     * Column identifiers of gridUsersModel. populateUsersTable passes the same vector back to
     * setDataVector, so the single Users column survives every reload.
     */
    private Vector gridUsersColumns = new Vector(1);

    private JPanel panelButtons;

    private JButton btnCreateDB = new JButton();
    private JButton btnCreateUser = new JButton();
    private JButton btnCreateReportingUser = new JButton();
    private JButton btnCreateSortingSystemUser = new JButton();
    private JButton btnDropUser = new JButton();
    private JButton btnBackupLocation = new JButton();
    private JButton btnBackupPermission = new JButton();
    private JButton btnExport = new JButton();
    private JButton btnImport = new JButton();
    private JButton btnRebuildIndexes = new JButton();
    private JButton btnAnalyseSchema = new JButton();
    /**
     * Last value given to enableAllButtons. refreshBackupPermissionButton reads it, so a change of
     * table selection cannot enable buttons that the connection state has disabled.
     */
    private boolean buttonsEnabled;

    private JABSFaddingLabelServer lblUserMaintain;
    private JABSFaddingLabelServer lblBackup;
    private JABSFaddingLabelServer lblPerformance;

    /**
     * Set by DlgLogin in create-user mode or by DlgSortingUser through
     * setSelectedUserNameAndPassword; both are null after a cancel. runCreateDB also reuses them
     * to log SQL*Plus in as the user it has just created.
     */
    private String selectedUserName;
    private String selectedUserPassword;
    /**
     * Name of the database that the user-management actions work on, taken from the combo item's
     * toString. stopConnectingThread and startConnectingThread compare it with serverManager's
     * current SID.
     */
    private String selectedDBSid;
    /**
     * Administrator credentials. They come from the login dialog or, for a database that is
     * already connected, are copied back from its combo item in actionDatabaseChanged.
     */
    private String dbaUserName;
    private String dbaUserPassword;
    /**
     * Whether the current database session was opened as SYSDBA. Most user and backup buttons are
     * enabled only when it is true. It changes only when the login dialog shows the connect-as
     * choice.
     */
    private boolean connectAsSysDba;

    /**
     * Backup (dump) directory of the selected database, as cached on its combo item. Null means
     * none is known, which keeps the backup permission button disabled.
     */
    private String actualBackupLocation;
    /**
     * Output of DlgImport or DlgExport: the chosen directory and file, and, for import, the schema
     * the dump was taken from.
     */
    private String selectedDirectory;
    private String selectedFileName;
    private String selectedFromUser;

    /**
     * Written by every child dialog's OK and Cancel handler. Callers preset it to true before
     * opening a dialog, so closing the window without pressing a button counts as a cancel.
     */
    private boolean actionCancelled;
    /**
     * Import and export options filled by setImportInfo and setExportInfo. exportAll and importAll
     * choose between a single full file and the PARTLY set of skeleton, data and parameter files.
     */
    private boolean exportAll = true;
    private boolean useDataPumpExport;
    private boolean useDataPumpImport;
    private boolean dataPump_makeConsistentExport;
    private boolean dataPump_useParamFile;
    private String dataPump_paramFileName;
    private boolean importAll = true;
    /**
     * Table names of the selected user. runExport loads them from the server, and DlgExport
     * removes the excluded groups from this same list before handing it back.
     */
    private ArrayList tableNamesToExport = null;

    /**
     * Fixed sorting-system accounts offered in DlgSortingUser's combo. Its OK handler pairs each
     * one with the PWD_ constant of the same suffix.
     */
    private static final String USER_SORTINGSYSTEM = "SORTINGSYSTEM";
    private static final String USER_DVT = "DVT";
    private static final String USER_KANNEGIESSER = "KANNEGIESSER";
    private static final String USER_AMT = "AMT";
    private static final String PWD_SORTINGSYSTEM = "SORTINGSYSTEM";
    private static final String PWD_DVT = "DVT";
    private static final String PWD_KANNEGIESSER = "SORTING";
    private static final String PWD_AMT = "AMT";

    IServerMgr serverManager;
    private static Properties prop = new Properties();

    /**
     * Script list fetched from the server by runCreateDB before rewriteCommandFile runs. Its
     * values are written into the fourth command file as scripts that have already been applied.
     */
    protected static TreeMap lastScriptList = null;

    /**
     * Cache of backup permissions, mapping a database name to a Hashtable of user name to
     * UserPermissions. refreshBackupPermissionButton fills it lazily,
     * reloadBackupPermissionForUser replaces one user's entry, and runDropUser removes a user's
     * entry.
     */
    private Hashtable htDbProps = new Hashtable();



    //Construct the dialog

    public DlgDBATool(JDialog parent) throws RemoteException, NamingException {
        super(parent, true);

        // A remote server configuration uses the manager obtained from MainUI; otherwise the local
        // singleton is used. All later database work goes through this one reference.
        if ( FrameServer.isRemoteServer() )
        {
            serverManager = (IServerMgr)MainUI.getServerManager();
        }
        else
            serverManager = ServerMgr.getInstance();

        myInstance = this;
        parentDlg = parent;

        try
        {
            jbInit();

             // setVisible on a modal dialog blocks until the dialog is hidden, so the constructor
             // returns only after the user has closed the tool.
             setVisible(true);
        }
        catch(Exception ex) {
            // Construction errors are shown and passed to serverManager. A failure while reporting
            // is only printed, so nothing is thrown from this path.
            try
            {
               JOptionPane.showMessageDialog(this,"Fail to create DBA tool."+"\n" + ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
               serverManager.handle(ex);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
        }

        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e) {
               close();
            }
        });

    }

    //Component initialization
    private void jbInit() throws Exception  {
        this.setTitle("DBA tool");
        contentPane = getContentPane();
        // Initial size only; the pack calls below replace it with the preferred size of the
        // content.
        this.setSize(new Dimension(350, 400));

        panel = new JPanel(new BorderLayout());
        panelUsers = new JPanel(new BorderLayout());
        panelNorth = new JPanel(new BorderLayout());
        // Six rows of three columns. The first row holds the three section labels, each column
        // below lists that section's buttons, and glue fills the empty cells so that all 18 cells
        // are used.
        panelButtons = new JPanel(new GridLayout(6,3,3,3));

        contentPane.add(panel);

        lblDatabase = new JLabel();
        lblDatabase.setText("Databases");
        // The model fetches the database names from the server while it is being built, with the
        // placeholder first.
        DatabaseComboModel cmbDatabaseModel = new DatabaseComboModel();
        cmbDatabase = new JComboBox(cmbDatabaseModel);
        lblDatabase.setLabelFor(cmbDatabase);
        cmbDatabase.setPreferredSize(new Dimension(150,20));
        // The placeholder is selected here, before the action listener is attached further down,
        // so no database change is triggered.
        cmbDatabase.setSelectedIndex(0);

        panelNorth.add(lblDatabase,BorderLayout.WEST);
        panelNorth.add(cmbDatabase,BorderLayout.EAST);

        // Cells are read-only; the table is used only to select a user name.
        gridUsersModel = new DefaultTableModel(){
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                  return false;
            }
        };

        gridUsersColumns.add("Users");
        gridUsersModel.setColumnIdentifiers(gridUsersColumns);

        // The table is created inline and fetched back from the viewport a few lines below.
        panelCenter = new JScrollPane(new JTable(gridUsersModel),
                     JScrollPane.VERTICAL_SCROLLBAR_ALWAYS ,
                     JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        panelCenter.getViewport().setBackground(Color.gray);

        // The viewport's only child is the JTable just passed to the scroll pane.
        gridUsers = (JTable)panelCenter.getViewport().getComponent(0);
        gridUsers.setBorder(BorderFactory.createEtchedBorder());
        gridUsers.setGridColor(Color.black);
        gridUsers.setPreferredScrollableViewportSize(new Dimension(220, 270));
        gridUsers.setAutoscrolls(true);

        // Only one user at a time can be selected; every action reads the single selected cell.
        gridUsers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        gridUsers.setIntercellSpacing(new Dimension(4, 2));

        // Each selection change re-evaluates the backup buttons. The first time a user is
        // selected, this may ask the server for that user's permissions.
        gridUsers.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                refreshBackupPermissionButton();
            }
        });

        panelCenter.setViewportView(gridUsers);

        panelUsers.add(panelNorth,BorderLayout.NORTH);
        panelUsers.add(panelCenter,BorderLayout.CENTER);


        // All buttons start disabled because no database is connected yet.
        enableAllButtons(false);

        btnCreateUser.setText("Create Application User");
        btnCreateUser.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Creates an application user, shows the success message and uses the Create User
                // title for the login dialog.
                runCreateUser(true,true,true);
            }
        });
        btnCreateUser.setPreferredSize(new Dimension(170, 30));

        btnDropUser.setText("Drop User");
        btnDropUser.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                runDropUser();
            }
        });
        btnDropUser.setPreferredSize(new Dimension(170, 30));

        btnCreateReportingUser.setText("Create Reporting User");
        btnCreateReportingUser.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Same flow as for application users, except that the server is told the new user
                // is not an application user.
                runCreateUser(false,true,true);
            }
        });
        btnCreateReportingUser.setPreferredSize(new Dimension(170, 30));

        btnCreateDB.setText("Create Database");
        btnCreateDB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                runCreateDB();
            }
        });
        btnCreateDB.setPreferredSize(new Dimension(170, 30));

        btnImport.setText("Import");
        btnImport.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                runImport();
            }
        });
        btnImport.setPreferredSize(new Dimension(170, 30));

        btnExport.setText("Export");
        btnExport.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                runExport();
            }
        });
        btnExport.setPreferredSize(new Dimension(170, 30));

        btnBackupLocation.setText("Set Backup Location");
        btnBackupLocation.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setBackupLocation();
            }
        });
        btnBackupLocation.setPreferredSize(new Dimension(170, 30));

        btnBackupPermission.setText("Set Backup Permission");
        btnBackupPermission.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setBackupPermission();
            }
        });
        btnBackupPermission.setPreferredSize(new Dimension(170, 30));

        btnRebuildIndexes.setText("Rebuild Indexes");
        btnRebuildIndexes.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                runRebuildIndexes();
            }
        });
        btnRebuildIndexes.setPreferredSize(new Dimension(170, 30));

        btnAnalyseSchema.setText("Analyse Schema");
        btnAnalyseSchema.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                runAnalyseSchema();
            }
        });
        btnAnalyseSchema.setPreferredSize(new Dimension(170, 30));

        btnCreateSortingSystemUser.setText("Create Sorting System User");
        btnCreateSortingSystemUser.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                runCreateSortingUser();
            }
        });
        btnCreateSortingSystemUser.setPreferredSize(new Dimension(170, 30));


        int DEFAULT_HEIGHT = 19;
        lblUserMaintain = new JABSFaddingLabelServer();
        lblUserMaintain.setText("User Maintenance");
        lblBackup = new JABSFaddingLabelServer();
        lblBackup.setText("Backup");
        lblPerformance = new JABSFaddingLabelServer();
        lblPerformance.setText("Performance");

        // The grid is filled row by row, so each button's column follows from its position here.
        // The first column is user maintenance, the second backup and the third performance.
        panelButtons.add(lblUserMaintain);
        panelButtons.add(lblBackup);
        panelButtons.add(lblPerformance);
        panelButtons.add(btnCreateDB);
        panelButtons.add(btnBackupLocation);
        panelButtons.add(btnAnalyseSchema);
        panelButtons.add(btnCreateUser);
        panelButtons.add(btnBackupPermission);
        panelButtons.add(btnRebuildIndexes);
        panelButtons.add(btnCreateReportingUser);
        panelButtons.add(btnExport);
        panelButtons.add(Box.createHorizontalGlue());
        panelButtons.add(btnCreateSortingSystemUser);
        panelButtons.add(btnImport);
        panelButtons.add(Box.createHorizontalGlue());
        panelButtons.add(btnDropUser);
        panelButtons.add(Box.createHorizontalGlue());
        panelButtons.add(Box.createHorizontalGlue());



        panel.add(panelUsers,BorderLayout.WEST);
        panel.add(panelButtons,BorderLayout.EAST);

        // Index 0 is the placeholder, which only empties the table. Any real database goes through
        // the login and user loading in actionDatabaseChanged.
        cmbDatabase.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if ( cmbDatabase.getSelectedIndex()>0)
                {
                    actionDatabaseChanged();
                }
                else
                {
                    populateUsersTable(new Vector());
                }
            }
        });

        // The first pack runs with the vertical scroll bar always shown, and the resulting scroll
        // pane size is frozen. The bar is then set to appear only when needed, and the second pack
        // keeps that width, so the layout does not shift when users are loaded.
        pack();
        panelCenter.setPreferredSize(panelCenter.getSize());
        panelCenter.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.pack();
        this.setResizable(false);
        this.toFront();
        this.setLocationRelativeTo(parentDlg);
    }

    private void close() {
        dispose();
    }

    /**
     * Returns true only when the user was created. It returns false on cancel, on a declined
     * replacement or on any error, and runCreateDB relies on that to stop before building a
     * database. aplicationUser is passed to the server, confirmMsg controls the success message,
     * and createUser only chooses the login dialog title.
     */
    private boolean runCreateUser(boolean aplicationUser, boolean confirmMsg, boolean createUser) {

        // Presets the cancelled state. DlgLogin overwrites it only through its buttons, so closing
        // its window leaves the action cancelled.
        setSelectedUserNameAndPassword(true,null,null);
        // DlgLogin is modal and shows itself in its constructor, so the next line runs only after
        // the user has answered.
        DlgLogin dlg = new DlgLogin(this,createUser?"Create User":"Create Database","Ok","Cancel", true,false);
        if (actionCancelled)
            return false;

        boolean returnValue = false;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Vector dbUsers = null;

        try
        {
            //new userName & userPwd are saved in selectedUserName & selectedUserPassword in dialog closing event
            selectedDBSid = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();

            // It compares the selected SID and user name with serverManager's values, so both must
            // already be set, which the preceding steps ensure.
            stopConnectingThread(); // in order not to interfere with the new creating user

            try {
               dbUsers = serverManager.createUserInDatabase(selectedDBSid, selectedUserName, selectedUserPassword, aplicationUser);
            } catch (SQLException sqle) {
                // Error code 1920 offers a replacement. On Yes the user is dropped together with
                // its objects and created again; on No the method returns false. Any other SQL
                // error is rethrown to the outer catch.
                if (sqle.getErrorCode()==1920){
                    //user already exists
                    int res = JOptionPane.showConfirmDialog(this, "User "+ selectedUserName + " already exists in the database.\nDo you want to remove user " + selectedUserName+" and his object(s) together?\n(This operation will take some time).",
                            "Drop User", JOptionPane.YES_NO_OPTION);
                    if (res!=0)
                        return false;
                    dbUsers = serverManager.dropUserFromDatabase(selectedDBSid, selectedUserName, true);
                    dbUsers = serverManager.createUserInDatabase(selectedDBSid, selectedUserName, selectedUserPassword, aplicationUser);
                } else throw sqle ;
            }

            // The server returns the refreshed user list. Clearing the table first disables the
            // buttons, and the table is refilled only when the list is non-empty.
            resetUsersTable();
            if (dbUsers != null && dbUsers.size() > 0) {
                populateUsersTable(dbUsers);
            }

            if (confirmMsg) {
               JOptionPane.showMessageDialog(this, "User created successfully.", "Create User", JOptionPane.INFORMATION_MESSAGE);
            }

        } catch(Exception ex) {
            try
            {
               // Errors are shown, handed to serverManager and make the result false; finally
               // still restores the cursor.
               JOptionPane.showMessageDialog(this.myInstance,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
               serverManager.handle(ex);
               return returnValue;
            }
            catch(Exception x)
            {
                x.printStackTrace();
                return returnValue;
            }
        } finally {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        returnValue = true;
        return returnValue;

    }

    /**
     * Tries a plain drop first and then escalates step by step, asking for confirmation at each
     * step. Error 1922 leads to a drop that includes the user's objects, and a further error 1940
     * leads to the same drop that also ends the user's sessions.
     */
    private void runDropUser() {
        // The same guard is used by every per-user action. The table has a single column, so a
        // valid selection needs both a row index and a column index.
        if (gridUsers.getSelectedRow() == -1 || gridUsers.getSelectedColumn() == -1) {
            JOptionPane.showMessageDialog(this, "Select an user!", "", JOptionPane.ERROR_MESSAGE);
            return;

        }
        String userName = (String) gridUsersModel.getValueAt(gridUsers.getSelectedRow(), gridUsers.getSelectedColumn());
        String dbName = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Vector dbUsers;
        try {
            int res = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove user "+ userName + "?",
                             "Drop User", JOptionPane.YES_NO_OPTION);
            // 0 is the Yes option. Any other answer, including closing the box, returns, and the
            // finally block still runs.
            if (res ==0 ){
                dbUsers = serverManager.dropUserFromDatabase(dbName, userName, false);
                resetUsersTable();
                if (dbUsers != null && dbUsers.size() > 0) {
                    populateUsersTable(dbUsers);
                }
            } else
                return;
        } catch (Exception ex) {
            if(ex instanceof SQLException){
                if (((SQLException) ex).getErrorCode() == 1922){
                    //user still owns objects
                    int res = JOptionPane.showConfirmDialog(this, "User "+ userName + " still owns object(s).\nAre you sure you want to remove user " + userName+" and the object(s) together?",
                            "Drop User", JOptionPane.YES_NO_OPTION);
                    if (res!=0)
                        return;
                    else{
                        Object[] options = {"Yes", "No"};
                        // A second warning, with No as the default, comes before the long-running
                        // drop.
                        int warning = JOptionPane.showOptionDialog(this, "This operation is time consuming and processor consuming for the database server." +
                                                                          "\nDo you want to proceed?",
                                                                  "Warning", JOptionPane.YES_NO_OPTION,
                                                                  JOptionPane.QUESTION_MESSAGE, null,
                                                                  options, options[1]);
                        if (warning ==0 ){
                            try {
                                // Called with true, false after the user agreed to remove the
                                // objects. The call with true, true follows only after error 1940
                                // and a further agreement to kill the sessions.
                                dbUsers = serverManager.dropUserFromDatabase(dbName, userName, true, false);
                                resetUsersTable();
                                if (dbUsers != null && dbUsers.size() > 0) {
                                    populateUsersTable(dbUsers);
                                }
                            }catch (Exception e){
                                if(e instanceof SQLException){
                                    if (((SQLException) e).getErrorCode() == 1940){
                                        int res2 = JOptionPane.showConfirmDialog(this, "User "+ userName + " is still connected.\nAre you sure you want to kill all sessions of user "+ userName + " ?",
                                                        "Drop User", JOptionPane.YES_NO_OPTION);
                                        if (res2 ==0 ){
                                            try {
                                                dbUsers = serverManager.dropUserFromDatabase(dbName, userName, true, true);
                                                resetUsersTable();
                                                if (dbUsers != null && dbUsers.size() > 0) {
                                                    populateUsersTable(dbUsers);
                                                }
                                            }catch (Exception e1){
                                                try {
                                                    JOptionPane.showMessageDialog(this.myInstance, e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                                                    serverManager.handle(e1);
                                                } catch(Exception x1) {
                                                    x1.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } else try {
                                    JOptionPane.showMessageDialog(this.myInstance, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                                    serverManager.handle(e);
                                } catch(Exception x) {
                                    x.printStackTrace();
                                }
                            }
                        }
                    }
                }else try {
                    JOptionPane.showMessageDialog(this.myInstance, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    serverManager.handle(ex);
                } catch(Exception x) {
                    // ignored
                }
            }else try {
                JOptionPane.showMessageDialog(this.myInstance, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                serverManager.handle(ex);
            } catch(Exception x) {
                x.printStackTrace();
            }
        } finally {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            // Runs on every exit, including a declined confirmation or a failed drop. It removes
            // the user's cached permissions, so they are fetched again if the user is still
            // listed.
            if (htDbProps != null) {
                Hashtable htUsers = (Hashtable) htDbProps.get(dbName);
                if (htUsers != null) {
                    htUsers.remove(userName);
                    htDbProps.put(dbName, htUsers);
                }
            }
        }
    }

    /**
     * Three import routes exist. Data Pump runs locally through impdp when a parameter file is
     * used, or is started on the server otherwise. Legacy imp runs either in one pass or, for
     * PARTLY files, as the sequence skeleton, disable constraints, data, enable constraints.
     */
    private void runImport()
    {
        if (gridUsers.getSelectedRow()==-1 || gridUsers.getSelectedColumn()==-1){
            JOptionPane.showMessageDialog(this,"Select an user!","",JOptionPane.ERROR_MESSAGE);
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String userName = null;
        String dbSID = null;
        String dbaUser = null;
        String dbaPassword = null;
        String command = null;
        String logFileName = "";
        try
        {
            userName = (String) gridUsersModel.getValueAt(gridUsers.getSelectedRow(), gridUsers.getSelectedColumn());
            dbSID = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();
            dbaUser = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).getDBAUserName();
            dbaPassword = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).getDBAUserPassword();
            String oracleHomeDir = "";
            try {
                // Oracle home is needed only for local command lines. A failure is logged and
                // leaves an empty string, so the built command then starts directly with the file
                // separator and bin.
                oracleHomeDir = serverManager.getDatabaseHomeDir();
            } catch (Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex,"OracleHome must be defined in server.properties file");
            }

            // DlgImport uses the SYSDBA flag to fill the server file list and to enable the legacy
            // tab. It reports back through setImportInfo before its constructor returns.
            boolean connectedAsSysDba = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).isConnectedAsSysDba();
            DlgImport dlgImport = new DlgImport(this,userName, dbSID, actualBackupLocation, connectedAsSysDba);
            if (actionCancelled)
                return;

            // A Data Pump import needs the import permission (type 2 in the server call) and
            // access to the dump directory. Access is checked as type 3 for SYSDBA sessions and
            // through the normal-connection check otherwise.
            if (useDataPumpImport) {
                boolean b = false;
                b = serverManager.retrieveBackupPermission(dbSID, userName,"ABSDUMPDIR",2);
                if (!b){
                    JOptionPane.showMessageDialog(this, "User does not have import permission.", "Import", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (connectAsSysDba){
                    b = serverManager.retrieveBackupPermission(dbSID, userName,"ABSDUMPDIR",3);
                }else{
                    b = serverManager.retreiveBeckupDirectoryAccessForNormalConnection(dbSID, "ABSDUMPDIR",true);
                }
                if (!b){
                    JOptionPane.showMessageDialog(this, "User does not have access rights to the import directory.", "Import", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The target user's own password is asked for. dbaPassword is only the initial
                // value and is always replaced once OK is pressed.
                String password=dbaPassword;
                int idx0 = 0;
                Object[] options = new Object[2];
                options[idx0++]="Enter password for user " + userName;
                JPasswordField txtPassword = new JPasswordField();
                options[idx0++]=txtPassword;

                // The message array stacks the label and the password field in one confirm box; 0
                // means OK.
                int response = JOptionPane.showConfirmDialog(this, options, "Import", JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
                if (response!=0)
                    return;
                password = new String(txtPassword.getPassword());

                if (dataPump_useParamFile){
                    // The command needs the bare file name because it is qualified with the
                    // ABSDUMPDIR directory object. Only the part after the last slash or backslash
                    // is kept, e.g. C:\dumps\A_EXPDP.dmp becomes A_EXPDP.dmp.
                    String file2 = selectedFileName;
                    int idx2 = file2.lastIndexOf("/");
                    int idx3 = file2.lastIndexOf("\\");
                    int idx = Math.max(idx2, idx3);
                    if (idx>=0)
                       file2 = file2.substring(idx+1, file2.length());
                    // The log name replaces a .dmp ending, matched ignoring case, with
                    // _import.log; e.g. A_EXPDP.dmp gives A_EXPDP_import.log. Any other name gets
                    // _import.log appended.
                    String logFileName2 = file2;
                    if (logFileName2!=null && logFileName2.toLowerCase().endsWith(".dmp")) {
                         idx = logFileName2.toLowerCase().lastIndexOf(".dmp");
                         logFileName2 = logFileName2.substring(0, idx)+"_import.log";
                    }
                    else
                         logFileName2 = logFileName2+"_import.log";
                    if (logFileName2!=null && logFileName2.toLowerCase().endsWith("expdp.log")) {
                         idx = logFileName2.toLowerCase().lastIndexOf("expdp.log");
                         logFileName2 = logFileName2.substring(0, idx)+"impdp.log";
                    }
                    // Connects as the target user, takes the schema selectedFromUser from the dump
                    // and remaps it onto the target user. TRANSFORM=oid:n is applied and
                    // VERSION=COMPATIBLE is used.
                    String strImportCommand = oracleHomeDir + File.separatorChar + "bin" + File.separatorChar +
                                              "impdp '" + userName + "/" + password + "@" + dbSID + "'"+ " DUMPFILE=" +
                                              "ABSDUMPDIR" + ":" + file2 + " LOGFILE=" +
                                              "ABSDUMPDIR" + ":" + logFileName2 + " SCHEMAS=" + selectedFromUser +
                                              " REMAP_SCHEMA=" + selectedFromUser + ":" + userName + " TRANSFORM=oid:n " +
                                              (dataPump_useParamFile? " PARFILE=" + dataPump_paramFileName:"") + " VERSION=COMPATIBLE ";
                    executeCommand(strImportCommand, "import");
                }else {
                     // Without a parameter file, the server starts the Data Pump job itself. The
                     // message only says the job is running; completion is not awaited here.
                     try{
                         serverManager.startDataPumpImport(dbSID, userName, password,selectedDirectory,
                                                           selectedFileName,selectedFromUser, dataPump_useParamFile,
                                                           dataPump_paramFileName);
                         JOptionPane.showMessageDialog(this,"Import is running.","Import",JOptionPane.INFORMATION_MESSAGE);
                    }catch(Exception ex) {
                          try
                          {       String message = ex.getMessage();
                                // For a login failure, the SQL error code is mapped to a short
                                // message; other exceptions show their own message.
                                if(((Object) ex) instanceof DbLoginException){
                                    int sqlErrCode=((DbLoginException)(Object)ex).getSqlErrorCode();
                                    if (sqlErrCode == ExceptionHandlerServer.INVALID_USERNAME_OR_PASSWORD)
                                        message = "Invalid username/password!\nLogon denied!";
                                    if (sqlErrCode == ExceptionHandlerServer.INSUFFICIENT_PRIVILEGES)
                                        message = "Insufficient Privileges!";
                                    if (sqlErrCode == ExceptionHandlerServer.CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA)
                                        message = "Connection as SYS should be as SYSDBA!";
                                }
                                JOptionPane.showMessageDialog(this.myInstance, message, "Error", JOptionPane.ERROR_MESSAGE);
                                serverManager.handle(ex);
                          }
                          catch(Exception x)
                          {
                              x.printStackTrace();
                          }
                    }
                }
            } else{
                // importAll is false when DlgImport detected a PARTLY dump.
                if (importAll) {
                   logFileName = "import.log";
                   command = getImportCommand(dbaUser, dbaPassword,dbSID,selectedFromUser,userName,oracleHomeDir,selectedDirectory,selectedFileName,logFileName,null);
                   executeCommand(command, "import");
                } else {
                   // Companion file names are derived from the upper-cased data file name; e.g.
                   // U_PARTLY.dmp gives U_SKELETON.DMP, U_PARTLY.DMP and U_PARAMETERS.TXT.
                   // DlgImport has already checked that the skeleton and parameter files exist.
                   String nameSkFile = selectedFileName.toUpperCase().replaceAll("_PARTLY","_SKELETON");
                   String nameDataFile = selectedFileName.toUpperCase();
                   String nameParFile = selectedFileName.toUpperCase().replaceAll("_PARTLY","_PARAMETERS").replaceAll(".DMP",".TXT");

                   logFileName = "import_skeleton.log";
                   command = getImportCommand(dbaUser, dbaPassword,dbSID,selectedFromUser,userName,oracleHomeDir,selectedDirectory,nameSkFile,logFileName,null);
                   // Errors from the skeleton import are skipped, so the following steps still
                   // run.
                   executeCommand(command, "import skeleton", true);

                   // Both SQL*Plus scripts are written before either one runs. Foreign keys are
                   // switched off before the data load and back on afterwards.
                   createConstraintsFile(dbaUser, dbaPassword,dbSID,selectedDirectory, userName, true);
                   createConstraintsFile(dbaUser, dbaPassword,dbSID,selectedDirectory, userName, false);

                   // Clearing the log name means a failing SQL*Plus step opens no log viewer in
                   // the catch.
                   logFileName = "";
                   command = getSqlPlusImportCommand(dbaUser, dbaPassword,dbSID,oracleHomeDir,selectedDirectory,true);
                   executeCommand(command, "disable constraints");

                   // The parameter file lists tables qualified with the source schema. Removing
                   // that prefix lets the data import, which is mapped to the target user, use
                   // plain table names.
                   rewriteImportParFile(selectedDirectory, nameParFile, selectedFromUser);

                   logFileName = "import_data.log";
                   // The data import uses the parameter file, so getImportCommand also adds
                   // constraints=n and indexes=n.
                   command = getImportCommand(dbaUser, dbaPassword,dbSID,selectedFromUser,userName,oracleHomeDir,selectedDirectory,nameDataFile,logFileName,nameParFile);
                   executeCommand(command, "import data");

                   logFileName = "";
                   command = getSqlPlusImportCommand(dbaUser, dbaPassword,dbSID,oracleHomeDir,selectedDirectory,false);
                   executeCommand(command, "enable constraints");
                }
                // Post-import work on the server runs only for the legacy route. It also runs in
                // the catch after a legacy failure.
                serverManager.actionsAfterImport(dbSID, userName);
                JOptionPane.showMessageDialog(this,"Import terminated successfully without warnings.","Import",JOptionPane.INFORMATION_MESSAGE);
                serverManager.setDefaultDirectoryImportExport(selectedDirectory);
            }
        }
        catch(Exception ex) {
            // After a legacy failure, the post-import step is still attempted, and the log of the
            // failing step is opened if that step had one.
            if (!useDataPumpImport){
                try {
                    serverManager.actionsAfterImport(dbSID, userName);
                }catch (Exception e){
                    try {
                        JOptionPane.showMessageDialog(this.myInstance, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        serverManager.handle(e);
                    } catch(Exception x) {
                        x.printStackTrace();
                    }
                }
                if (logFileName!=null && !logFileName.equals(""))
                    new LogViewer(this, selectedDirectory+File.separatorChar+logFileName);
            }
            try {
                serverManager.handle(ex);
            } catch(Exception x) {
                x.printStackTrace();
            }
        } finally {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Builds the legacy imp command, connecting as SYSDBA. With user dba, SID ORCL, directory D,
     * file F.DMP and log L.log, it starts <home>/bin/imp 'dba/pwd@ORCL as sysdba' file=D/F.DMP
     * log=D/L.log, followed by the fixed commit, feedback and statistics options. fromuser and
     * touser are added only when both are given. A parameter file adds constraints=n indexes=n
     * parfile=D/<parfile>.
     */
    private String getImportCommand(String dbaUser, String dbaPassword, String dbSID, String fromUser, String toUser, String oracleHomeDir, String dirName, String fileName, String logName, String parfile) {
        return oracleHomeDir + File.separatorChar + "bin" + File.separatorChar +
                   "imp '" + dbaUser + "/" + dbaPassword + "@" + dbSID + " as sysdba' " +
                   "file=" + dirName + File.separatorChar + fileName + " " +
                   "log=" + dirName + File.separatorChar + logName + " " +
                   "commit=y " +
                   "feedback=1000 " +
                   "statistics=safe " +
                   ((fromUser!=null && toUser!=null)?"fromuser=" + fromUser + " touser=" + toUser + " ":"") +
                   (parfile!=null? "constraints=n indexes=n ":"") +
                   (parfile!=null? "parfile=" + dirName + File.separatorChar + parfile + " ":"");
    }

    /**
     * SQL*Plus is started without a connection. The script written by createConstraintsFile
     * contains its own connect line, so no credentials appear in this command.
     */
    private String getSqlPlusImportCommand(String dbaUser, String dbaPassword, String dbSID, String oracleHomeDir, String dirName, boolean disable) {
        return oracleHomeDir + File.separatorChar + "bin" + File.separatorChar +
                  "sqlplus /nolog" + " " +
                  "@" + dirName + File.separatorChar +
                  (disable? "disable_constraints.sql":"enable_constraints.sql");
    }

    /**
     * Writes disable_constraints.sql or enable_constraints.sql into dirName. The script spools to
     * a log with the same stem and connects as SYSDBA. It then loops over every referential
     * constraint (type R) owned by ownerName and alters each one, ignoring individual errors so
     * that one failing constraint does not stop the rest.
     */
    private void createConstraintsFile(String dbaUser, String dbaPassword, String dbSID, String dirName, String ownerName, boolean disable) throws Exception {
        File f = null;
        OutputStreamWriter fileOutput = null;
        try {
            f = new File(dirName + File.separatorChar +
                          (disable? "disable_constraints.sql":"enable_constraints.sql"));
            // Any earlier script with that name is replaced.
            f.delete();
            f.createNewFile();
            fileOutput = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);

            // Exactly 18 slots, all of which are filled below before the write loop runs.
            String[] line = new String[18];
            int i=0;
            line[i++] = "spool " + dirName + File.separatorChar
                                    + (disable? "disable_constraints.log":"enable_constraints.log") + "\r\n";

            line[i++] = "connect " + dbaUser + "/" + dbaPassword + "@" + dbSID + " as sysdba;\r\n";
            line[i++] = "set serveroutput on;\r\n";
            line[i++] = "declare\r\n";
            line[i++] = "begin\r\n";

            line[i++] = "  for c in (select c.table_name, c.constraint_name\r\n";
            line[i++] = "            from all_constraints c \r\n";
            line[i++] = "            where c.owner = '" + ownerName + "' and c.constraint_type = 'R') loop\r\n";

            line[i++] = "    begin \r\n";
            line[i++] = "      execute immediate 'alter table " + ownerName + ".'||c.table_name||' " + (disable? "dis":"en") + "able constraint '||c.constraint_name;\r\n";
            line[i++] = "      dbms_output.put_line('"+ (disable? "dis":"en") +"able constraint '||c.constraint_name);\r\n";
            // An error on a single constraint is swallowed inside the loop, and the loop moves on
            // to the next constraint.
            line[i++] = "    exception when others then null;\r\n";
            line[i++] = "    end;\r\n";

            line[i++] = "  end loop;\r\n";

            line[i++] = "end;\r\n";
            line[i++] = "/\r\n";

            line[i++] = "set serveroutput off;\r\n";
            line[i++] = "exit\r\n";


            // Writes the CRLF-terminated lines in order, encoded as UTF-8.
            for (i=0; i<line.length; i++) {
                fileOutput.write(line[i]);
            }
            fileOutput.flush();
            // Closed here and again in finally; the finally path matters when a write fails.
            fileOutput.close();
        } finally {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch(Exception ex) {
                try {
                    serverManager.handle(ex);
                } catch(Exception x) {
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes every 'FROMUSER.' prefix, upper-cased, from the parameter file and replaces the file
     * with the result. E.g. fromUser scott turns tables=(SCOTT.A,SCOTT.B) into tables=(A,B).
     * Failures are only printed, and a failure before the delete leaves the existing file
     * untouched.
     */
    private void rewriteImportParFile(String dirName, String parFile, String fromUser) {
        BufferedReader bufIn = null;
        File fIn = null;
        BufferedWriter bufOut = null;
        File fOut = null;
        // The temporary name repeats the stem, e.g. U_PARAMETERS.TXT gives
        // U_PARAMETERS_TMP_TMP_U_PARAMETERS. A name without a dot makes substring throw before the
        // try.
        String tmpParFile = parFile.substring(0, parFile.lastIndexOf("."))+"_TMP_TMP_"+parFile.substring(0, parFile.lastIndexOf("."));
        String line = null;
        try {
            fIn = new File(dirName + File.separatorChar + parFile);
            bufIn = new BufferedReader(new InputStreamReader(new FileInputStream(fIn), StandardCharsets.UTF_8));
            fOut = new File(dirName + File.separatorChar + tmpParFile);
            bufOut = new BufferedWriter(new FileEncodingWriter(fOut));

            while ((line = bufIn.readLine()) != null) {
                int idx;
                // Loops until no occurrence is left, cutting the prefix out at the first match
                // each time.
                while (line.indexOf(fromUser.toUpperCase()+".")> -1) {
                    idx = line.indexOf(fromUser.toUpperCase()+".");
                    line = line.substring(0, idx)+line.substring(idx+(fromUser.toUpperCase()+".").length());
                }
                bufOut.write(line);
            }
            bufIn.close();
            bufOut.close();

            boolean b = false;
            // The existing file is deleted and the temporary file is renamed to its name.
            b = fIn.delete();
            b = fOut.renameTo(fIn);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (bufIn!=null) bufIn.close();
                if (bufOut!=null) bufOut.close();
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
    }

    /**
     * Updates the permission button and then derives the import and export buttons from its
     * result. Import needs a SYSDBA session or full backup permission (result 1); export needs
     * full backup permission.
     */
    private void refreshBackupPermissionButton() {
        int oracleJDBCMajorVersionInfo = OracleDatabaseMetaData.getDriverMajorVersionInfo();
        int ret = refreshBackupPermissionButton(oracleJDBCMajorVersionInfo);
        this.btnImport.setEnabled(buttonsEnabled && (connectAsSysDba || ret==1));
        this.btnExport.setEnabled(buttonsEnabled && ret==1);
    }

    /**
     * Asks the server for the three ABSDUMPDIR permission types: type 1 is stored as export, type
     * 2 as import and type 3 as directory permission. If a call fails, that flag and the following
     * ones stay false. The result is therefore never null, and a partial error reads as not
     * granted.
     */
    private UserPermissions retrieveBackupPermission(String dbName, String userName) {
        boolean b1=false;
        boolean b2=false;
        boolean b3=false;
        try {
            b1 = serverManager.retrieveBackupPermission(dbName, userName,"ABSDUMPDIR",1);
            b2 = serverManager.retrieveBackupPermission(dbName, userName,"ABSDUMPDIR",2);
            b3 = serverManager.retrieveBackupPermission(dbName, userName,"ABSDUMPDIR",3);
        }catch (Exception ex){
            try {
                serverManager.handle(ex);
            } catch(Exception x) {
                x.printStackTrace();
            }
        }
        // The constructor order is import, export, directory, which is why b2 comes first.
        UserPermissions up = new UserPermissions(b2, b1, b3);
        return up;
    }

    /**
     * Always fetches fresh permissions for the user and replaces any cached entry, then refreshes
     * the buttons. setBackupPermission calls it after a grant or revoke.
     */
    private void reloadBackupPermissionForUser(String dbName, String userName) {
        Hashtable htUsers = (Hashtable) htDbProps.get(dbName);
        if (htUsers==null){
            htUsers = new Hashtable();
            UserPermissions up = retrieveBackupPermission(dbName, userName);
            htUsers.put(userName,up);
            htDbProps.put(dbName,htUsers);
        }else{
            UserPermissions up = (UserPermissions) htUsers.get(userName);
            if (up==null){
                up = retrieveBackupPermission(dbName, userName);
                htUsers.put(userName,up);
            } else{ htUsers.remove(userName);
                    up = retrieveBackupPermission(dbName, userName);
                    htUsers.put(userName,up);
            }
        }
        refreshBackupPermissionButton();
    }

    /**
     * Returns 1 when the permission button is enabled and the user has all three permissions (the
     * button offers revoke), 2 when it is enabled without them (it offers grant), and 3 when it is
     * disabled. Enabling requires enabled buttons, a SYSDBA session, a driver major version of 10
     * or higher, a known backup location, a selected cell and a real database.
     */
    private int refreshBackupPermissionButton(int oracleJDBCMajorVersionInfo) {
        int ret = -1;
        boolean enabled = buttonsEnabled && connectAsSysDba && oracleJDBCMajorVersionInfo>=10 && actualBackupLocation!=null && gridUsers.getSelectedRow()!=-1 && gridUsers.getSelectedColumn()!=-1;
        // The combo always holds at least the placeholder, so a selected item is always present
        // here.
        String dbName = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();
        if (dbName!=null && dbName.equals(DlgDBATool.NO_DB_SELECTION))
                enabled = false;
        if (enabled) {
            String userName = (String) gridUsersModel.getValueAt(gridUsers.getSelectedRow(), gridUsers.getSelectedColumn());
            boolean permissionExists = false;

            // The first lookup for a database or user fetches from the server and caches the
            // result. Later calls reuse the cached flags, so permissions changed outside this
            // dialog show up only after a reload.
            Hashtable htUsers = (Hashtable) htDbProps.get(dbName);
            if (htUsers==null){
                htUsers = new Hashtable();
                UserPermissions up = retrieveBackupPermission(dbName, userName);
                // Null Boolean values count as not granted; all three permissions must be true.
                permissionExists = up.isDirectoryPermission()!=null && up.isDirectoryPermission()
                                   && up.isExportPermission()!=null && up.isExportPermission()
                                   && up.isImportPermission()!=null && up.isImportPermission();
                htUsers.put(userName,up);
                htDbProps.put(dbName,htUsers);
            }else{
                UserPermissions up = (UserPermissions) htUsers.get(userName);
                if (up==null){
                    up = retrieveBackupPermission(dbName, userName);
                    permissionExists = up.isDirectoryPermission()!=null && up.isDirectoryPermission()
                                       && up.isExportPermission()!=null && up.isExportPermission()
                                       && up.isImportPermission()!=null && up.isImportPermission();
                    htUsers.put(userName,up);
                } else permissionExists = up.isDirectoryPermission()!=null && up.isDirectoryPermission()
                                          && up.isExportPermission()!=null && up.isExportPermission()
                                          && up.isImportPermission()!=null && up.isImportPermission();
            }

            if(permissionExists) {
                btnBackupPermission.setText("Revoke Backup Permission");
                ret = 1;
            }else {
                btnBackupPermission.setText("Set Backup Permission");
                ret = 2;
            }
        } else {
            btnBackupPermission.setText("Set Backup Permission");
            ret = 3;
        }
        btnBackupPermission.setEnabled(enabled);
        return ret;
    }

    /**
     * Sends the new ABSDUMPDIR path to the server and mirrors it on the combo item and in
     * actualBackupLocation. On failure both keep their old value. The buttons are refreshed either
     * way.
     */
    private void updateBackupLocation(String dbName,String path) {
        try {
            serverManager.updateBackupLocation(dbName, "ABSDUMPDIR", path);
            ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).setBackupLocation(path);
            actualBackupLocation = path;
        }catch (Exception ex){
            try {
                serverManager.handle(ex);
            }catch (Exception e){
                e.printStackTrace();
            }
        } finally {
            refreshBackupPermissionButton();
        }
    }


    /**
     * DlgSetBackupLocation is modal and calls updateBackupLocation itself when OK is pressed with
     * a changed path, so nothing is read back here.
     */
    private void setBackupLocation() {
        String dbName = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            DlgSetBackupLocation dlg = new DlgSetBackupLocation(this, dbName, actualBackupLocation);
        } catch(Exception ex) {
            try
            {
               JOptionPane.showMessageDialog(this.myInstance,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
               serverManager.handle(ex);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
        } finally {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Reads the permissions from the server rather than from the cache. It asks to revoke if all
     * three are granted and to grant otherwise, then sends the opposite state. A No answer returns
     * before anything changes. After a call, the cache and buttons are reloaded in finally, even
     * if the call failed.
     */
    private void setBackupPermission() {
        int retVal=1;
        if (gridUsers.getSelectedRow() == -1 || gridUsers.getSelectedColumn() == -1) {
            JOptionPane.showMessageDialog(this, "Select an user!", "", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String userName = (String) gridUsersModel.getValueAt(gridUsers.getSelectedRow(), gridUsers.getSelectedColumn());
        String dbName = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();
        UserPermissions up = retrieveBackupPermission(dbName, userName);
        boolean hasBackupPermission = up.isDirectoryPermission()!=null && up.isDirectoryPermission()
                                      && up.isExportPermission()!=null && up.isExportPermission()
                                      && up.isImportPermission()!=null && up.isImportPermission();

        if (hasBackupPermission) {
            // No is the default button in both questions; only index 0 (Yes) continues.
            retVal =JOptionPane.showOptionDialog(this, "Backup permission is currently granted to user " + userName + "\nAre you sure you want to revoke it?", "Revoke Backup Permission", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[] {"Yes", "No"}, "No");
        }else {
            retVal =JOptionPane.showOptionDialog(this, "Backup permission is currently not granted to user " + userName + "\nAre you sure you want to grant it?", "Set Backup Permissionr", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[] {"Yes", "No"}, "No");
        }

        if (retVal != 0){
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // A true first argument grants and false revokes.
            serverManager.grantOrRevokeBackupPermission(!hasBackupPermission, dbName, userName, "ABSDUMPDIR");
        } catch(Exception ex) {
            try
            {
               JOptionPane.showMessageDialog(this.myInstance,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
               serverManager.handle(ex);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
        } finally {
            reloadBackupPermissionForUser(dbName, userName);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Builds a default file name and shows DlgExport. It then runs Data Pump locally through expdp
     * when a parameter file is used, or on the server otherwise. The legacy route runs exp either
     * as a full export or as a PARTLY set: a skeleton file, a data file and a parameter file
     * listing the kept tables.
     */
    private void runExport()
    {
        if (gridUsers.getSelectedRow()==-1 || gridUsers.getSelectedColumn()==-1) {
            JOptionPane.showMessageDialog(this,"Select an user!","",JOptionPane.ERROR_MESSAGE);
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            String command = "";
            String userName = (String) gridUsersModel.getValueAt(gridUsers.getSelectedRow(), gridUsers.getSelectedColumn());
            String dbSID = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();
            String dbaUser = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).getDBAUserName();
            String dbaPassword = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).getDBAUserPassword();
            boolean connectedAsSysDba = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).isConnectedAsSysDba();

            // get db version
            String ver = "v"+serverManager.getUserDatabaseVersion(dbSID,userName);
            // The customer code is optional. On failure it stays empty, and the default name then
            // contains an empty part between two underscores.
            String customerCode = "";
            try {
                customerCode = serverManager.getUserCustomerCode(dbSID,userName);
            }catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex,"");
            }

            String oracleHomeDir = "";
            try {
                oracleHomeDir = serverManager.getDatabaseHomeDir();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex,"OracleHome must be defined in server.properties file");
            }

            String currentDateTime = getCurrentDateToString();
            // The full table list is handed to DlgExport, which removes the excluded groups from
            // this same list. The I_ table list is the group that the I_Tables box excludes.
            tableNamesToExport = serverManager.getAllTableNames(dbSID, userName);
            ArrayList allI_Tables = serverManager.getAllI_TableNames(dbSID, userName);

            // database version with the dots removed
            String dbVersion = serverManager.retrieveDBVersion(dbSID);
            if (dbVersion==null) dbVersion="";
            int i = dbVersion.indexOf(".");
            while (i>=0) {
                dbVersion = dbVersion.substring(0, i)+ (i<(dbVersion.length())?dbVersion.substring(i+1,dbVersion.length()):"");
                i = dbVersion.indexOf(".");
            }
            // The pattern is user_customer_SID_vVersion_DbVersionWithoutDots_Timestamp. DlgExport
            // appends _EXPDP.dmp, _FULL.dmp or _PARTLY.dmp to it.
            String defaultValue = userName+"_"+customerCode+"_"+dbSID+"_"+ver+"_"+dbVersion+"_"+currentDateTime;

            DlgExport dlgExport = new DlgExport(this, defaultValue, true, actualBackupLocation, connectedAsSysDba, tableNamesToExport, allI_Tables);
            if (actionCancelled)
                return;

            // A Data Pump export needs the export permission (type 1) and directory access. Access
            // is checked as type 3 for SYSDBA sessions, and otherwise through the
            // normal-connection check with the flag false.
            if (useDataPumpExport) {
                boolean b = false;
                b = serverManager.retrieveBackupPermission(dbSID, userName,"ABSDUMPDIR",1);
                if (!b){
                    JOptionPane.showMessageDialog(this, "User does not have permission for making an export.", "Export", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (connectAsSysDba){
                    b = serverManager.retrieveBackupPermission(dbSID, userName,"ABSDUMPDIR",3);
                }else{
                    b = serverManager.retreiveBeckupDirectoryAccessForNormalConnection(dbSID, "ABSDUMPDIR",false);
                }
                if (!b){
                    JOptionPane.showMessageDialog(this, "User does not have access rights to the export directory.", "Export", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                String password=dbaPassword;
                int idx0 = 0;
                Object[] options = new Object[2];
                options[idx0++]="Enter password for user " + userName;
                JPasswordField txtPassword = new JPasswordField();
                options[idx0++]=txtPassword;

                int response = JOptionPane.showConfirmDialog(this, options, "Export", JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
                if (response!=0)
                    return;
                password = new String(txtPassword.getPassword());
                String scnNumber = null;
                // A consistent export pins the dump to the database SCN read now. It is passed as
                // FLASHBACK_SCN locally or handed to the server call.
                if (dataPump_makeConsistentExport){
                    scnNumber = serverManager.retrieveDatabaseSCN(dbSID);
                }
                if (dataPump_useParamFile){
                    // Same name stripping as for import; the log replaces .dmp with _export.log,
                    // e.g. A_EXPDP.dmp gives A_EXPDP_export.log.
                    String file2 = selectedFileName;
                    int idx2 = file2.lastIndexOf("/");
                    int idx3 = file2.lastIndexOf("\\");
                    int idx = Math.max(idx2, idx3);
                    if (idx>=0)
                       file2 = file2.substring(idx+1, file2.length());
                    String logFileName2 = file2;
                    if (logFileName2!=null && logFileName2.toLowerCase().endsWith(".dmp")) {
                         idx = logFileName2.toLowerCase().lastIndexOf(".dmp");
                         logFileName2 = logFileName2.substring(0, idx)+"_export.log";
                    }
                    else
                         logFileName2 = logFileName2+"_export.log";
                    // Runs as the user and exports only that user's own schema into ABSDUMPDIR.
                    String strExportCommand = oracleHomeDir + File.separatorChar + "bin" + File.separatorChar +
                                              "expdp " + userName + "/" + password + "@" + dbSID + " SCHEMAS=" + userName + " DUMPFILE=" +
                                              "ABSDUMPDIR" + ":" + file2 + " LOGFILE=" +
                                              "ABSDUMPDIR" + ":" + logFileName2 +
                                              (dataPump_makeConsistentExport? " FLASHBACK_SCN=" + scnNumber:"") +
                                              (dataPump_useParamFile? " PARFILE=" + dataPump_paramFileName:"") + " VERSION=COMPATIBLE ";
                    executeCommand(strExportCommand, "export");
                }else {
                     try{
                         // The server writes to the backup location of the selected database; the
                         // directory from the dialog is not used on this route.
                         serverManager.startDataPumpExport(dbSID, userName, password,actualBackupLocation,
                                                           selectedFileName,dataPump_makeConsistentExport,
                                                           dataPump_useParamFile, dataPump_paramFileName,scnNumber);
                         JOptionPane.showMessageDialog(this,"Export is running.","Export",JOptionPane.INFORMATION_MESSAGE);
                    }catch(Exception ex) {
                          try
                          {       String message = ex.getMessage();
                                if(((Object) ex) instanceof DbLoginException){
                                    int sqlErrCode=((DbLoginException)(Object)ex).getSqlErrorCode();
                                    if (sqlErrCode == ExceptionHandlerServer.INVALID_USERNAME_OR_PASSWORD)
                                        message = "Invalid username/password!\nLogon denied!";
                                    if (sqlErrCode == ExceptionHandlerServer.INSUFFICIENT_PRIVILEGES)
                                        message = "Insufficient Privileges!";
                                    if (sqlErrCode == ExceptionHandlerServer.CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA)
                                        message = "Connection as SYS should be as SYSDBA!";
                                }
                                JOptionPane.showMessageDialog(this.myInstance, message, "Error", JOptionPane.ERROR_MESSAGE);
                                serverManager.handle(ex);
                          }
                          catch(Exception x)
                          {
                              x.printStackTrace();
                          }
                    }
                }

            } else{
                // Legacy full export: a single file that includes rows. The success message
                // appears only when executeCommand did not throw.
                if (exportAll) {
                   command = getExportCommand(dbaUser, dbaPassword,dbSID,userName,oracleHomeDir,selectedDirectory,selectedFileName,"export.log", true,null);
                   executeCommand(command, "export");
                   JOptionPane.showMessageDialog(this,"Export terminated successfully without warnings.","Export",JOptionPane.INFORMATION_MESSAGE);
                } else {
                   // Same naming rule as for import, e.g. U_PARTLY.dmp gives U_SKELETON.DMP,
                   // U_PARTLY.DMP and U_PARAMETERS.TXT.
                   String nameSkFile = selectedFileName.toUpperCase().replaceAll("_PARTLY","_SKELETON");
                   String nameDataFile = selectedFileName.toUpperCase();
                   String nameParFile = selectedFileName.toUpperCase().replaceAll("_PARTLY","_PARAMETERS").replaceAll(".DMP",".TXT");

                   // The parameter file is written first so that the data export can read it.
                   createExportParFile(selectedDirectory, nameParFile, userName, tableNamesToExport);

                   // The skeleton exports the whole owner without rows (rows=n), and its errors
                   // are skipped.
                   command = getExportCommand(dbaUser, dbaPassword,dbSID,userName,oracleHomeDir,selectedDirectory,nameSkFile,"export_skeleton.log", false,null);
                   executeCommand(command, "export skeleton", true);

                   // The data export has no owner, because the tables= list in the parameter file
                   // names each table with its owner; rows are included.
                   command = getExportCommand(dbaUser, dbaPassword,dbSID,null,oracleHomeDir,selectedDirectory,nameDataFile,"export_data.log", true,nameParFile);
                   executeCommand(command, "export data");
                }
                // Only the legacy route stores the chosen directory with the server manager as the
                // import/export default.
                serverManager.setDefaultDirectoryImportExport(selectedDirectory);
            }
        }
        catch(Exception ex) {
            try
            {
               JOptionPane.showMessageDialog(this.myInstance,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
               serverManager.handle(ex);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
        } finally {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Builds the legacy exp command, connecting as SYSDBA. E.g. owner U, rows false and no
     * parameter file give <home>/bin/exp 'dba/pwd@SID as sysdba' file=D/F log=D/L owner=U rows=n.
     * A null owner omits owner=, and a parameter file adds parfile=D/<name>.
     */
    private String getExportCommand(String dbaUser, String dbaPassword, String dbSID, String ownerName, String oracleHomeDir, String dirName, String fileName, String  logName, boolean rows, String parfile) {
        return oracleHomeDir + File.separatorChar + "bin" + File.separatorChar +
                   "exp '" + dbaUser + "/" + dbaPassword + "@" + dbSID + " as sysdba' " +
                   "file=" + dirName + File.separatorChar + fileName + " " +
                   "log=" + dirName + File.separatorChar + logName + " " +
                   (ownerName!=null? "owner=" + ownerName +" ":"") +
                   (!rows? "rows=n ":"") +
                   (parfile!=null? "parfile=" + dirName + File.separatorChar + parfile + " ":"");
    }

    /**
     * Writes a one-line parameter file tables=(OWNER.T1,OWNER.T2,...) listing the kept tables. A
     * null or empty list writes tables=().
     */
    private void createExportParFile(String dirName, String parFile, String ownerName, ArrayList tables) throws Exception {
        File f = null;
        OutputStreamWriter fileOutput = null;
        try {
            String tableList = "";
            if (tables != null && tables.size() > 0) {
                Iterator it = tables.iterator();
                StringBuilder result = new StringBuilder("");
                while (it.hasNext()) {
                    ABSUtil.concatenateStringsToStringBuilder(result, new String[]{ownerName + "." + (String) it.next() + ","});
                }
                tableList = result.toString();
                // Drops the comma left after the last table.
                tableList = tableList.substring(0, tableList.length() - 1);
            }

            f = new File(dirName + File.separatorChar + parFile);
            f.delete();
            f.createNewFile();
            fileOutput = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);

            fileOutput.write("tables=(" + tableList + ")");

            fileOutput.flush();
            fileOutput.close();
        } finally {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch(Exception ex) {
                try {
                    serverManager.handle(ex);
                } catch(Exception x) {
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs only after a confirmation and only reports success; the server rebuilds the indexes of
     * the selected user.
     */
    private void runRebuildIndexes() {
        if (gridUsers.getSelectedRow() == -1 || gridUsers.getSelectedColumn() == -1) {
            JOptionPane.showMessageDialog(this, "Select an user!", "", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String userName = (String) gridUsersModel.getValueAt(gridUsers.getSelectedRow(), gridUsers.getSelectedColumn());
        String dbName = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            int warning = JOptionPane.showConfirmDialog(this, "This operation is time consuming.\nDo you want to proceed?",
                                                        "Warning", JOptionPane.YES_NO_OPTION);
            if (warning ==0 ){
                 serverManager.rebuildIndexes(dbName, userName);
                 JOptionPane.showMessageDialog(this, "Indexes rebuilt successfully.", "Rebuild Indexes", JOptionPane.INFORMATION_MESSAGE);
            }
         } catch (Exception ex) {
             try {
                 JOptionPane.showMessageDialog(this.myInstance, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                 serverManager.handle(ex);
             } catch(Exception x) {
                 x.printStackTrace();
             }
         } finally {
             this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }
    }

    /**
     * Same pattern as the index rebuild: confirm, let the server analyse the selected user's
     * schema, then report.
     */
    private void runAnalyseSchema() {
        if (gridUsers.getSelectedRow()==-1 || gridUsers.getSelectedColumn()==-1){
           JOptionPane.showMessageDialog(this,"Select an user!","",JOptionPane.ERROR_MESSAGE);
           return;
        }

        String userName = (String) gridUsersModel.getValueAt(gridUsers.getSelectedRow(),gridUsers.getSelectedColumn());
        String dbName = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
             int warning = JOptionPane.showConfirmDialog(this, "This operation is time consuming.\nDo you want to proceed?",
                                                         "Warning", JOptionPane.YES_NO_OPTION);
             if (warning ==0 ){
                 serverManager.analyseSchema(dbName, userName);
                 JOptionPane.showMessageDialog(this,"Analyse schema run successfully.","Analyse Schema", JOptionPane.INFORMATION_MESSAGE);
             }
         } catch(Exception ex) {
           try
           {
              JOptionPane.showMessageDialog(this.myInstance,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
              serverManager.handle(ex);
           }
           catch(Exception x)
           {
               x.printStackTrace();
           }
        } finally {
           this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Creates the application user first, without a success message and under the Create Database
     * title. It then builds the four SQL*Plus command files and runs them in order as that new
     * user. Any later failure drops that user with its objects and refreshes the table. The
     * connecting thread is restarted only on success.
     */
    private void runCreateDB() {

       if(!runCreateUser(true, false, false)){
           return;
       }

       this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
       try {

           // Must be loaded before rewriteCommandFile runs, because it reads this list for the
           // fourth command file.
           lastScriptList = serverManager.getLastScriptList();

           ArrayList<String> arrayCommandFileName = rewriteCommandFile();
           // rewriteCommandFile returns null after reporting its own error, and four paths
           // otherwise.
           if (arrayCommandFileName == null || arrayCommandFileName.size()!= 4)
               throw new ServerArchipelException("Cannot create empty database!", "");

           for (int i=0; i<arrayCommandFileName.size(); i++){
               String commandFileName = arrayCommandFileName.get(i);
               // sqlplus logs on as the user just created, using the credentials that
               // runCreateUser left in selectedUserName and selectedUserPassword.
               String command = serverManager.getDatabaseHomeDir() + File.separatorChar + "bin" + File.separatorChar +
                                    "sqlplus " + selectedUserName + "/" + selectedUserPassword + "@" + selectedDBSid + " @" + commandFileName;

               // A failing file throws and ends the loop, so the later files are not run.
               executeCommand(command, "create database");

           }

           JOptionPane.showMessageDialog(myInstance, "Create new database has finished succesfully!", "Info", JOptionPane.INFORMATION_MESSAGE);
           startConnectingThread();

       } catch(Exception ex) {
           try
           {
               JOptionPane.showMessageDialog(myInstance, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               // Rolls back the whole attempt: the user and everything created so far are dropped.
               Vector dbUsers = serverManager.dropUserFromDatabase(selectedDBSid, selectedUserName, true);
               resetUsersTable();
               if (dbUsers != null && dbUsers.size() > 0) {
                  populateUsersTable(dbUsers);
               }
               return;
           }
           catch(Exception x)
           {
               x.printStackTrace();
               return;
           }
       } finally {
           this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
       }

    }

    /**
     * Uses the selected table user as owner and creates one of the fixed sorting-system accounts
     * for it; returns true only on success. It reads the selected cell directly;
     * populateUsersTable selects the first cell whenever users are loaded.
     */
    private boolean runCreateSortingUser() {
        String dbName = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();
        String ownerName = (String) gridUsersModel.getValueAt(gridUsers.getSelectedRow(),gridUsers.getSelectedColumn());

        // Presets cancel, so closing DlgSortingUser's window counts as a cancel.
        setSelectedUserNameAndPassword(true,null,null);
        DlgSortingUser dlg = new DlgSortingUser(this, ownerName);
        if (actionCancelled){
            return false;
        }

        boolean returnValue = false;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Vector dbUsers = null;

        try {
               dbUsers = serverManager.createSortingUserInDatabase(dbName, ownerName, selectedUserName, selectedUserPassword );

            resetUsersTable();
            if (dbUsers != null && dbUsers.size() > 0) {
                populateUsersTable(dbUsers);
            }

            JOptionPane.showMessageDialog(this, "User created successfully.", "Create Sorting System User", JOptionPane.INFORMATION_MESSAGE);

        } catch(Exception ex) {
            try
            {
               JOptionPane.showMessageDialog(this.myInstance,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
               serverManager.handle(ex);
               return returnValue;
            }
            catch(Exception x)
            {
                x.printStackTrace();
                return returnValue;
            }
        } finally {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        returnValue = true;
        return returnValue;

    }


    /**
     * Logs into the newly selected database unless its combo item is already connected, in which
     * case the stored credentials are reused. It then loads the users and the backup location.
     * Every failure resets the combo to the placeholder, which, through the action listener,
     * empties the table.
     */
    private void actionDatabaseChanged() {

        selectedDBSid = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).toString();
        boolean connected = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).isConnected();

        resetUsersTable();

        if (!connected) {
            // Clears the DBA credentials, so a cancelled or closed login leaves both null, which
            // is what the next check tests.
            setDBAUserNameAndPassword(true,null,null,false,false);
            // Login mode: no confirm field, but with the SYSDBA/Normal choice.
            DlgLogin dlg = new DlgLogin(this, "Login", "Login", "Cancel", false,true);
            if ((dbaUserName==null && dbaUserPassword==null)){
                JOptionPane.showMessageDialog(this,"Login cancelled.","",JOptionPane.ERROR_MESSAGE);
                this.cmbDatabase.setSelectedIndex(0);
                return;
            }

            try {
                // A false result without an exception also goes back to the placeholder, without
                // showing a message here.
                if(!serverManager.connectToDatabase(selectedDBSid, dbaUserName, dbaUserPassword, connectAsSysDba)){
                    this.cmbDatabase.setSelectedIndex(0);
                    return;
                }
                ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).setConnected(true);
                ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).setDBAUserName(dbaUserName);
                ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).setDBAUserPassword(dbaUserPassword);
                ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).setConnectedAsSysDba(connectAsSysDba);
                // A failure to read the backup location is only reported; the login still counts
                // as successful.
                try {
                    ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).setBackupLocation(serverManager.retrieveBackupLocation(selectedDBSid, "ABSDUMPDIR"));
            }catch (Exception ex){
                try {
                    serverManager.handle(ex);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            } catch(Exception ex) {
                try {
                    String message = ex.getMessage();
                    if(((Object) ex) instanceof DbLoginException){
                        int sqlErrCode=((DbLoginException)(Object)ex).getSqlErrorCode();
                        if (sqlErrCode == ExceptionHandlerServer.INVALID_USERNAME_OR_PASSWORD)
                            message = "Invalid username/password!\nLogon denied!";
                        if (sqlErrCode == ExceptionHandlerServer.INSUFFICIENT_PRIVILEGES)
                            message = "Insufficient Privileges!";
                        if (sqlErrCode == ExceptionHandlerServer.CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA)
                            message = "Connection as SYS should be as SYSDBA!";
                    }
                    JOptionPane.showMessageDialog(this.myInstance, message, "Error", JOptionPane.ERROR_MESSAGE);
                    serverManager.handle(ex);
                } catch(Exception x) {
                    x.printStackTrace();
                }
                this.cmbDatabase.setSelectedIndex(0);
                return;
            }

        } else {
            // Already connected: the session settings are restored from the combo item, so
            // switching between databases keeps each one's login.
            connectAsSysDba = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).isConnectedAsSysDba();
            dbaUserName = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).getDBAUserName();
            dbaUserPassword = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).getDBAUserPassword();
        }

        // Null when the database has no known backup location.
        actualBackupLocation = ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).getBackupLocation();

        // Enables the buttons before the user list is loaded; populateUsersTable recomputes them
        // when users are returned.
        enableAllButtons(true);

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Vector dbUsers = serverManager.getDatabaseUsers(selectedDBSid, connectAsSysDba, dbaUserName);
            // The item is marked connected again only when users were returned.
            if (dbUsers != null && dbUsers.size() > 0) {
                populateUsersTable(dbUsers);
                ((DatabaseComboModelObj) this.cmbDatabase.getModel().getSelectedItem()).setConnected(true);
            }

        } catch(Exception ex) {
           try
           {
              JOptionPane.showMessageDialog(this.myInstance,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
              serverManager.handle(ex);
           }
           catch(Exception x)
           {
               x.printStackTrace();
           }
           this.cmbDatabase.setSelectedIndex(0);
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        try{
            // Tablespace names are looked up from this database only if they are not yet set on
            // the server manager; errors are only printed.
            if (serverManager.getDataTblspaceName() == null)
                serverManager.setDataTblspaceName(serverManager.getDataTS(selectedDBSid, "ABS_DATA" ));
            if (serverManager.getTablespaceName() == null)
                serverManager.setTablespaceName(serverManager.getDataTS(selectedDBSid, "INDX"));
        }catch (Exception x) {
	    x.printStackTrace();
	}

    }

     /**
      * Wraps each user name in a one-element row vector and selects the first cell so that
      * per-user actions have a target. Buttons are enabled only when there is at least one row.
      * Selecting the cell also fires the selection listener.
      */
     private void populateUsersTable(Vector dbUsers) {
        Vector newData = new Vector(dbUsers.size());
        Iterator it = dbUsers.iterator();
        while (it.hasNext()){
            Vector elem = new Vector(1);
            elem.add(it.next());
            newData.add(elem);
        }
        gridUsersModel.setDataVector(newData, gridUsersColumns);
        gridUsers.setRowSelectionAllowed(true);
        if (gridUsers.getModel().getRowCount()>0)
           gridUsers.setRowSelectionInterval(0, 0);
        gridUsers.setColumnSelectionAllowed(true);
        if (gridUsers.getModel().getRowCount()>0)
           gridUsers.setColumnSelectionInterval(0, 0);
        enableAllButtons(gridUsers.getModel().getRowCount()>0);
    }

    /**
     * Disables all buttons before removing the rows, from the last to the first.
     */
    private void resetUsersTable() {
        enableAllButtons(false);
        int count = gridUsersModel.getRowCount();
        for (int i=count-1; i>=0; i--) {
            gridUsersModel.removeRow(i);
        }
    }

    /**
     * Rules per button: creating users, dropping users and sorting-system users need a SYSDBA
     * session. Setting the backup location also needs a driver major version of 10 or higher.
     * Import needs SYSDBA or full backup permission, and export needs full backup permission.
     * Rebuild, analyse and create database need only the enabled flag. The permission button
     * follows refreshBackupPermissionButton.
     */
    private void enableAllButtons(boolean enabled) {
        buttonsEnabled = enabled;
        this.btnCreateUser.setEnabled(enabled && connectAsSysDba);
        this.btnCreateReportingUser.setEnabled(enabled && connectAsSysDba);
        this.btnDropUser.setEnabled(enabled && connectAsSysDba);
        this.btnRebuildIndexes.setEnabled(enabled );
        this.btnCreateSortingSystemUser.setEnabled(enabled && connectAsSysDba);
        // Read from the JDBC driver on every call.
        int oracleJDBCMajorVersionInfo = OracleDatabaseMetaData.getDriverMajorVersionInfo();
        this.btnBackupLocation.setEnabled(enabled && connectAsSysDba && oracleJDBCMajorVersionInfo>=10);
        int ret = refreshBackupPermissionButton(oracleJDBCMajorVersionInfo);
        this.btnImport.setEnabled(enabled && (connectAsSysDba || ret==1));
        this.btnExport.setEnabled(enabled && ret==1);
        this.btnCreateDB.setEnabled(enabled);
        this.btnAnalyseSchema.setEnabled(enabled);
    }


    /**
     * Callback for DlgLogin in create-user mode and for DlgSortingUser; cancel true means the
     * caller must stop.
     */
    protected void setSelectedUserNameAndPassword(boolean cancel,String name,String pwd) {
        actionCancelled=cancel;
        selectedUserName = name;
        selectedUserPassword = pwd;
    }

    /**
     * Callback for the login dialog. connectAsSysDba changes only when the dialog showed the
     * connect-as choice; otherwise the previous session mode is kept.
     */
    protected void setDBAUserNameAndPassword(boolean cancel,String name,String pwd,boolean showConnectAs,boolean connectAsSysDba) {
        actionCancelled=cancel;
        dbaUserName = name;
        dbaUserPassword = pwd;
        if (showConnectAs)
            this.connectAsSysDba = connectAsSysDba;
    }

    /**
     * Callback for DlgImport. DlgImport also calls it with cancel true before showing itself, and
     * again from its Cancel button.
     */
    protected void setImportInfo(boolean cancel,String directory,String fileName,String fromUser,boolean importAll,boolean useDataPump,boolean dataPump_useParamFile,String dataPump_paramFileName) {
        actionCancelled = cancel;
        selectedDirectory = directory;
        selectedFileName = fileName;
        selectedFromUser = fromUser;
        this.importAll = importAll;
        this.useDataPumpImport = useDataPump;
        this.dataPump_useParamFile = dataPump_useParamFile;
        this.dataPump_paramFileName = dataPump_paramFileName;
    }

    /**
     * Callback for DlgExport. tables replaces tableNamesToExport, so a cancel sets the list to
     * null.
     */
    protected void setExportInfo(boolean cancel,String directory,String fileName,boolean exportAll, ArrayList tables,boolean useDataPump,boolean makeConsistentExport, boolean useParamFile,String paramFileName) {
        actionCancelled = cancel;
        selectedDirectory = directory;
        selectedFileName = fileName;
        this.exportAll = exportAll;
        this.useDataPumpExport = useDataPump;
        this.dataPump_makeConsistentExport = makeConsistentExport;
        this.dataPump_useParamFile = useParamFile;
        this.dataPump_paramFileName = paramFileName;
        tableNamesToExport = tables;
    }


    /**
     * Timestamp for export file names: year, month (+1 because Calendar months start at 0), day,
     * an underscore, hour of day, h and minute. ABSUtil.fill2chars is applied to each part after
     * the year.
     */
    private String getCurrentDateToString() {
        Calendar cal = Calendar.getInstance();

        return  "" +
                String.valueOf(cal.get(Calendar.YEAR)) +
                ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MONTH) + 1)) +
                ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) +
                "_" +
                ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) +
                "h" +
                ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));

    }

    /**
     * Returns the SQL scripts folder, or the create-database folder when asked. A missing folder
     * is reported to serverManager instead of thrown, and the File is still returned, so callers
     * notice only when they use it.
     */
    private File getDirectoryName(boolean forCreateDatabase) throws ServerArchipelException {
        File dir = new File("");
        try {
            String dirName = ABSFolders.getInstance().getSQLScriptsFolder();
            if (forCreateDatabase)
            {
                dirName = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
            }
            dir = new File(dirName);
            if (!dir.isDirectory()) {
                throw new ServerArchipelException("Directory " + dirName + " not found.", "");
            }
        } catch(Exception ex) {
            try
            {
               serverManager.handle(ex);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
        }
        return dir;
    }

    /**
     * Looks in dir for a file named templateFileName, ignoring case, and returns dir, a separator
     * and that name; if several match, the last one in the listing is taken. No match, or a dir
     * that cannot be listed, is reported to serverManager and gives null.
     */
    private String getFileName(File dir, String templateFileName) throws ServerArchipelException {
        String fileName = null;
        final String template = templateFileName;
        try {
            FilenameFilter ff = new FilenameFilter(){
                public boolean accept(File dir, String name) {
                    return name.equalsIgnoreCase(template);
                }
            };
            String[] files = dir.list(ff);
            if (files == null || files.length <= 0) {
                throw new ServerArchipelException("No file named " + templateFileName + " found.", "");
            }
            fileName = dir + String.valueOf(File.separatorChar) + files[files.length-1];
        } catch(Exception ex) {
            try
            {
               serverManager.handle(ex);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
        }
        return fileName;
    }


    /**
     * Runs the command and turns any failure into an SQLException.
     */
    private void executeCommand(String command, String processType) throws Exception
    {
       this.executeCommand(command, processType, false);
    }

    /**
     * Runs command through ABSUtil with the server error log. A ServerArchipelException carries a
     * numeric error code as its getOriginalMessage text. That code becomes the vendor code of a
     * new SQLException named after processType, unless skipException is true, in which case the
     * failure is ignored.
     */
    private void executeCommand(String command, String processType, boolean skipException) throws Exception {
      try
      {
         ABSUtil.executeCommand(ExceptionHandlerServer.getErrorLog(), command);
      }
      catch(ServerArchipelException ex)
      {
         // A non-numeric message makes parseInt throw NumberFormatException, whatever
         // skipException is.
         int errorCode = Integer.parseInt(ex.getOriginalMessage());
         if (!skipException){
            throw new SQLException("Fail to run " + processType + ".", "", errorCode) ;
         }
      }
    }

    /**
     * Writes command1.file to command4.file into the create-database folder and returns their
     * paths in run order. They cover the empty database script; the PL/SQL objects; sequences and
     * recompilation; and synonyms, grants, license, plants, script history and settings. Script
     * names include the server version and hash. Any error is shown, reported and gives null.
     */
    private ArrayList<String> rewriteCommandFile() throws ServerArchipelException {
        File f1 = null;
        File f2 = null;
        File f3 = null;
        File f4 = null;
        OutputStreamWriter fileOutput = null;

        try {
               File dirSqlScripts = getDirectoryName(false);
               File dirCreateDatabase = getDirectoryName(true);
               VersionDto serverVersion = serverManager.getServerVer();

               // Builds the version with minor and micro left-padded to two digits, e.g. major 5,
               // minor 3, micro 7 gives 5.03.07. The suffix adds the version hash and .sql.
               String version = serverVersion.getMajor() + "." + ABSUtil.LeftPad(serverVersion.getMinor(),2,'0') + "." + ABSUtil.LeftPad(serverVersion.getMicro(),2,'0');
               String sufix = "."+ serverVersion.getHash() + ".sql";

               // The order matters: later code reads the resolved paths by index 0 to 6.
               ArrayList<String> fileNames = new ArrayList<String>(Arrays.asList(
                                     "Plsql_functions_" + version + sufix,
                                     "Plsql_packages_" + version + sufix,
                                     "Plsql_procedures_" + version + sufix,
                                     "Plsql_triggers_" + version + sufix,
                                     "Plsql_views_" + version + sufix,
                                     "System_Settings" + sufix,
                                     "Serial_Devices" + sufix));
               ArrayList<String> files = new ArrayList(fileNames.size());


               // The empty database script is looked up only in the create-database folder.
               String fileEmptyDatabase = getFileName(dirCreateDatabase, "EmptyDatabaseScript_" + version + sufix);
               if (fileEmptyDatabase == null)
                   throw new ServerArchipelException("EmptyDatabaseScript_" + version + sufix + " script not found!", "");

               // Each remaining script is taken from the create-database folder first, and from
               // the general SQL scripts folder if it is not found there; a script missing from
               // both stops everything.
               for (int i=0; i<fileNames.size(); i++){
                   String file;
                   try {file =  getFileName(dirCreateDatabase, fileNames.get(i));}
                   catch (Exception ex) {
                       file = getFileName(dirSqlScripts, fileNames.get(i));
                   }
                   if (file == null)
                       file = getFileName(dirSqlScripts, fileNames.get(i));
                   if (file == null)
                       throw new ServerArchipelException(fileNames.get(i)+" script not found!", "");
                   files.add(file);
               }

               String filePlsqlFunctions = files.get(0);
               String filePlsqlPackages = files.get(1);
               String filePlsqlProcedures = files.get(2);
               String filePlsqlTriggers = files.get(3);
               String filePlsqlViews = files.get(4);
               String fileSystemSettings = files.get(5);
               String fileSerialDevices = files.get(6);


               // Index 0 holds the customer code and index 1 the language code.
               ArrayList<String> databaseLic = serverManager.getCustomerCodeAndLanguageCodeFromLicenseFile();
               String customerCode = databaseLic.get(0);
               String languageCode = databaseLic.get(1);

               ArrayList<Plant> plants = serverManager.getAllPlantCodeFromLicenseFile();
               // At least one plant is required; a license without plants aborts the creation.
               if (plants == null || plants.size() < 1) {
                   throw new ServerArchipelException("", "Invalid License file. No plant found.");
               }

               Iterator<Plant> it = plants.iterator();

               // lastScriptList must already be loaded by runCreateDB; otherwise this line throws
               // and the method returns null.
               Set<String> keys = lastScriptList.keySet();
               Iterator<String> itScript = keys.iterator();

               f1 = new File(dirCreateDatabase + String.valueOf(File.separatorChar) + "command1.file"); // Empty Database script
               f2 = new File(dirCreateDatabase + String.valueOf(File.separatorChar) + "command2.file"); // Plsql scripts
               f3 = new File(dirCreateDatabase + String.valueOf(File.separatorChar) + "command3.file"); // createsequences & abs_compile_invalid_objects_w
               f4 = new File(dirCreateDatabase + String.valueOf(File.separatorChar) + "command4.file");


               // Each size matches the number of lines its file gets. line4 is the exception: it
               // reserves 24 fixed lines, two per plant and one per script, and is written only up
               // to the count actually filled.
               String[] line1 = new String[10];  // spool empty database
               String[] line2 = new String[25];  // plsql scripts
               String[] line3 = new String[12];  // createsequences and abs_compile_invalid_objects_w
               String[] line4 = new String[24+(2*plants.size())+keys.size()];

               String logName1 = dirCreateDatabase + String.valueOf(File.separatorChar) + "createdatabase1.log";
               String logName2 = dirCreateDatabase + String.valueOf(File.separatorChar) + "createdatabase2.log";
               String logName3 = dirCreateDatabase + String.valueOf(File.separatorChar) + "createdatabase3.log";
               String logName4 = dirCreateDatabase + String.valueOf(File.separatorChar) + "createdatabase4.log";



               // Every script stops at its first SQL error and exits with that error's code, which
               // executeCommand turns into an exception. set define off keeps ampersands in the
               // called scripts from being read as substitution variables.
               int i = 0;
               //empty database scripts
               line1[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
               line1[i++] = "set echo on\r\n";
               line1[i++] = "set define off\r\n";

               line1[i++] = "spool " + logName1+"\r\n";
               line1[i++] = "@" + fileEmptyDatabase + "\r\n";
               line1[i++] = "clear sql;\r\n";

               line1[i++] = "set define on\r\n";
               line1[i++] = "set echo off\r\n";
               line1[i++] = "spool off\r\n";
               line1[i++] = "exit\r\n";

               f1.delete();
               f1.createNewFile();
               // The first file is written in UTF-8; the other three go through
               // FileEncodingWriter.
               fileOutput = new OutputStreamWriter(new FileOutputStream(f1), StandardCharsets.UTF_8);

               for (i = 0; i<line1.length; i++) {
                  fileOutput.write(line1[i]);
               }

               fileOutput.flush();
               fileOutput.close();

               i = 0;
               //plsql scripts
               line2[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
               line2[i++] = "set echo on\r\n";
               line2[i++] = "set define off\r\n";

               line2[i++] = "spool " + logName2 + "\r\n";

               line2[i++] = "@" + filePlsqlFunctions + "\r\n";
               line2[i++] = "clear sql;\r\n";
               line2[i++] = "set define off\r\n";
               line2[i++] = "@" + filePlsqlPackages + "\r\n";
               line2[i++] = "clear sql;\r\n";
               line2[i++] = "set define off\r\n";
               line2[i++] = "@" + filePlsqlProcedures + "\r\n";
               line2[i++] = "clear sql;\r\n";
               line2[i++] = "set define off\r\n";
               line2[i++] = "@" + filePlsqlTriggers + "\r\n";
               line2[i++] = "clear sql;\r\n";
               line2[i++] = "set define off\r\n";
               line2[i++] = "@" + filePlsqlViews + "\r\n";
               line2[i++] = "@" + filePlsqlViews + "\r\n";
               line2[i++] = "@" + filePlsqlViews + "\r\n";
               line2[i++] = "@" + filePlsqlViews + "\r\n";
               line2[i++] = "clear sql;\r\n";

               line2[i++] = "set define on\r\n";
               line2[i++] = "set echo off\r\n";
               line2[i++] = "spool off\r\n";
               line2[i++] = "exit\r\n";

               f2.delete();
               f2.createNewFile();
               fileOutput = new FileEncodingWriter(f2);

               for (i = 0; i<line2.length; i++) {
                  fileOutput.write(line2[i]);
               }

               fileOutput.flush();
               fileOutput.close();


               i = 0;
               //create sequences
               line3[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
               line3[i++] = "set echo on\r\n";
               line3[i++] = "set define off\r\n";

               line3[i++] = "spool " + logName3 + "\r\n";

               line3[i++] = "execute createsequences; \r\n";
               line3[i++] = "clear sql;\r\n";

               line3[i++] = "execute abs_compile_invalid_objects_w; \r\n";
               line3[i++] = "clear sql;\r\n";

               line3[i++] = "set define on\r\n";
               line3[i++] = "set echo off\r\n";
               line3[i++] = "spool off\r\n";
               line3[i++] = "exit\r\n";

               f3.delete();
               f3.createNewFile();
               fileOutput = new FileEncodingWriter(f3);

               for (i = 0; i<line3.length; i++) {
                  fileOutput.write(line3[i]);
               }

               fileOutput.flush();
               fileOutput.close();

               i = 0;
                //public synonyms
                line4[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
                line4[i++] = "set echo on\r\n";
                line4[i++] = "set define off\r\n";

                line4[i++] = "spool " + logName4 + "\r\n";

                line4[i++] = "clear sql;\r\n";
                line4[i++] = "execute PACK_ABS_DBM.createPublicSynonyms; \r\n";
                line4[i++] = "execute PACK_ABS_DBM.grantToAbssoluteSelectTables; \r\n";
                line4[i++] = "execute PACK_ABS_DBM.grantToAbssoluteSelectViews; \r\n";

                //add the license
                line4[i++] = "execute pack_utilities.ImportLicenseForEmptyDatabase('" + customerCode + "', '" + languageCode + "'); \r\n";
                line4[i++] = "execute pack_utilities.ImportLanguageForEmptyDatabase; \r\n";

                //add the identified plants
                line4[i++] = "declare nPLANT_ID plant.plant_id%type := 0; \r\n";
                line4[i++] = "begin \r\n";
                // Two lines per plant: each resets the id variable, then calls the import with the
                // plant's code and name.
                while (it.hasNext()) {
                   Plant plant  = it.next();
                   line4[i++] = "nPLANT_ID := 0; \r\n";
                   line4[i++] = "pack_utilities.ImportPlantForEmptyDatabase(nPLANT_ID,'" + plant.getCode() + "','" + plant.getName() + "',0); \r\n";
                }

                while (itScript.hasNext()) {
                    // The map's values are script names, and each one that passes the test below
                    // is recorded as already run. A value shorter than nine characters makes
                    // substring throw, and the whole method then returns null.
                    String key = (String)lastScriptList.get(itScript.next());
                    if (key.substring(7,9).compareTo("07")>0) // only scripts whose characters 7-8 are above "07"
                        line4[i++] = "insert into sqlscript (scriptname, issuccessful, createddate) values ('"+key+"', 'Y', sysdate);\r\n";
                }

                line4[i++] = "end; \r\n";
                line4[i++] = "/ \r\n";

                // Fixed data is imported with the server's last script name for the current
                // version.
                line4[i++] = "execute pack_utilities.ImportFixedInfo('" + serverManager.getlastScriptOfCurrentVersion() + "'); \r\n";
                line4[i++] = "clear sql;\r\n";

                line4[i++] = "@" + fileSystemSettings + "\r\n";
                line4[i++] = "clear sql;\r\n";
                line4[i++] = "@" + fileSerialDevices + "\r\n";
                line4[i++] = "clear sql;\r\n";

                line4[i++] = "set define on\r\n";
                line4[i++] = "set echo off\r\n";
                line4[i++] = "spool off\r\n";
                line4[i++] = "exit\r\n";

                f4.delete();
                f4.createNewFile();
                fileOutput = new FileEncodingWriter(f4);

                // Writes only the i lines actually filled; the unused slots stay null.
                for (int j = 0; j<i; j++) {
                   fileOutput.write(line4[j]);
                }

                fileOutput.flush();
                fileOutput.close();

        } catch(Exception ex) {
            try
            {
               String errorMsg = ex.getMessage()!=null? ex.getMessage():ex.toString();
               JOptionPane.showMessageDialog(this.myInstance,errorMsg,"Error", JOptionPane.ERROR_MESSAGE);
               serverManager.handle(ex);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
            return null;
        } finally {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch(Exception ex) {
                try {
                    serverManager.handle(ex);
                } catch(Exception x) {
                    x.printStackTrace();
                }
            }
        }

        // The paths are non-null whenever the try finished, because the catch returns early.
        if (f1==null || f2==null || f3==null || f4==null){
            return null;
        } else{
            ArrayList<String> al = new ArrayList<String>(4);
            al.add(0, f1.getPath());
            al.add(1, f2.getPath());
            al.add(2, f3.getPath());
            al.add(3, f4.getPath());
            return al;
        }
    }

    /**
     * True only for a non-blank path that names an existing regular file.
     */
    private static boolean fileExists(String txt) {
       if (txt != null && !txt.trim().equalsIgnoreCase("")) {
         File f = new File(txt);
         return (f.exists() && f.isFile());
       } else {
         return false;
       }
    }


    /**
     * Index 0 is always the NO_DB_SELECTION placeholder, followed by the server's names in their
     * order. If loading fails, only the placeholder remains.
     */
    private class DatabaseComboModel extends DefaultComboBoxModel {

        public DatabaseComboModel() {
            String[] dbNames = null;
            try
            {
                dbNames=serverManager.getDatabaseNames();
            }
            catch(Exception ex)
            {
                try
                {
                   JOptionPane.showMessageDialog(myInstance,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
                   serverManager.handle(ex);
                }
                catch(Exception x)
                {
                    x.printStackTrace();
                }
            }

            this.addElement(new DatabaseComboModelObj(NO_DB_SELECTION));

            if (dbNames!=null) {
                for (int i=0; i<dbNames.length; i++) {
                    this.addElement(new DatabaseComboModelObj(dbNames[i]));
                }
            }
        }
    }

    /**
     * Per-database session state kept on the combo item: login flag, administrator credentials,
     * SYSDBA mode and backup location. toString returns the database name, which the rest of the
     * code uses as the SID.
     */
    private class DatabaseComboModelObj {
        private String dbName;
        private boolean connected;
        private String dbaUserName;
        private String dbaUserPassword;
        private boolean connectedAsSysDba;
        private String backupLocation;

        public DatabaseComboModelObj(String dbName) {
            this.dbName = dbName;
            this.connected = false;
            this.dbaUserName = "";
            this.dbaUserPassword = "";
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }
        public boolean isConnected() {
            return connected;
        }
        public void setDBAUserName(String name) {
        	this.dbaUserName= name;
        }
        public String getDBAUserName() {
            return this.dbaUserName;
        }
        public void setDBAUserPassword(String name) {
        	this.dbaUserPassword = name;
        }
        public String getDBAUserPassword() {
            return this.dbaUserPassword;
        }
        public String toString() {
            return dbName;
        }
        public void setConnectedAsSysDba(boolean connectedAsSysDba) {
            this.connectedAsSysDba=connectedAsSysDba;
        }
        public boolean isConnectedAsSysDba() {
            return this.connectedAsSysDba;
        }
        public void setBackupLocation(String backupLocation) {
            this.backupLocation=backupLocation;
        }
        public String getBackupLocation() {
            return this.backupLocation;
        }
    }

    /**
     * Modal credentials dialog with two modes. With showConfirm it asks for a new user's name and
     * password twice and returns both upper-cased through setSelectedUserNameAndPassword. Without
     * it, it returns the administrator's name and password as typed through
     * setDBAUserNameAndPassword, plus the SYSDBA choice when showConnectAs is set.
     */
    private class DlgLogin extends JDialog {

        private JPanel panelFields = new JPanel();
        private JPanel panelButtons = new JPanel();

        private GridLayout gridLayout = new GridLayout();
        private TitledBorder titledBorder1;

        private JLabel lblUserName = new JLabel();
        private JLabel lblPassword = new JLabel();
        private JLabel lblConfirmPassword = new JLabel();

        private JTextField txtUserName = new JTextField();
        private JPasswordField txtPassword = new JPasswordField();
        private JPasswordField txtConfirmPassword = new JPasswordField();

        private JButton btnFirst = new JButton();
        private JButton btnSecond = new JButton();
        private Border border1;

        private DlgDBATool dlgDBATool;

        private String titleDialog;
        private String txtBtnFirst;
        private String txtBtnSecond;

        private boolean showConfirm;

        private JLabel lblConnectAs = new JLabel();
        private String[] cmbModel = {"SYSDBA","Normal"};
        private JComboBox cmbConnectAs = new JComboBox(cmbModel);
        private boolean showConnectAs;

        public DlgLogin(JDialog parentDialog, String titleDialog,String txtBtnFirst,String txtBtnSecond,boolean showConfirm,boolean showConnectAs) {
            super(parentDialog, true);
            dlgDBATool = (DlgDBATool) parentDialog;
            this.titleDialog = titleDialog;
            this.txtBtnFirst = txtBtnFirst;
            this.txtBtnSecond = txtBtnSecond;
            this.showConfirm = showConfirm;
            this.showConnectAs=showConnectAs;
            try {
                jbInit();
            } catch (Exception e) {
                try
                {
                   JOptionPane.showMessageDialog(myInstance,"Can not create DlgLogin!","Error", JOptionPane.ERROR_MESSAGE);
                   serverManager.handle(e);
                }
                catch(Exception x)
                {
                    x.printStackTrace();
                }
            }
            pack();
            this.setLocationRelativeTo(dlgDBATool);
            // Shown from the constructor, so the creating code waits here until a button or the
            // window closes the dialog.
            this.setVisible(true);

        }


        // component initialization
        private void jbInit() throws Exception  {

            setTitle(titleDialog);
            titledBorder1 = new TitledBorder("");
            border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(93, 93, 93),new Color(134, 134, 134)),BorderFactory.createEmptyBorder(5,3,5,3));
            panelFields.setLayout(gridLayout);
            // There are always two label-and-field pairs, plus one pair for the confirmation and
            // one for connect-as. A GridLayout with a fixed row count derives its columns from the
            // component count; e.g. login mode has 3 rows and 6 components, so 3 rows of 2.
            int rows = 4;
            if (!showConfirm)
                rows--;
            if (!showConnectAs)
                rows--;
            gridLayout.setRows(rows);
            gridLayout.setColumns(1);
            gridLayout.setHgap(2);
            gridLayout.setVgap(1);
            panelFields.setBorder(border1);
            lblUserName.setHorizontalAlignment(SwingConstants.LEFT);
            lblUserName.setText("User Name");
            lblPassword.setHorizontalAlignment(SwingConstants.LEFT);
            lblPassword.setText("Password");
            lblConfirmPassword.setHorizontalAlignment(SwingConstants.LEFT);
            lblConfirmPassword.setText("Confirm Password");
            txtUserName.setMargin(new Insets(0, 3, 0, 0));
            txtPassword.setMargin(new Insets(0, 3, 0, 0));
            txtConfirmPassword.setMargin(new Insets(0, 3, 0, 0));

            lblConnectAs.setHorizontalAlignment(SwingConstants.LEFT);
            lblConnectAs.setText("Connect as");
            cmbConnectAs.setEditable(false);
            cmbConnectAs.setSelectedIndex(0);
            btnFirst.setSelected(true);
            btnFirst.setText(txtBtnFirst);
            btnFirst.setPreferredSize(new Dimension(90, 30));
            btnFirst.setHorizontalAlignment(SwingConstants.CENTER);
            btnFirst.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
            btnFirst.setMargin(new Insets(0, 0, 0, 0));
            btnFirst.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnFirst_actionPerformed();
                }
            });

            btnSecond.setText(txtBtnSecond);
            btnSecond.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
            btnSecond.setPreferredSize(new Dimension(90, 30));
            btnSecond.setHorizontalAlignment(SwingConstants.CENTER);
            btnSecond.setMargin(new Insets(0, 0, 0, 0));
            btnSecond.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnSecond_actionPerformed();
                }
            });
            // Closing the window calls no callback, which leaves whatever cancelled state the
            // caller preset.
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            getContentPane().add(panelFields, BorderLayout.CENTER);

            panelFields.add(lblUserName);
            panelFields.add(txtUserName);

            panelFields.add(lblPassword);
            panelFields.add(txtPassword);

            if (showConfirm){
                panelFields.add(lblConfirmPassword);
                panelFields.add(txtConfirmPassword);
            }

            if (showConnectAs){
                panelFields.add(lblConnectAs);
                panelFields.add(cmbConnectAs);
            }

            getContentPane().add(panelButtons, BorderLayout.SOUTH);
            panelButtons.add(btnFirst, null);
            panelButtons.add(btnSecond, null);

        }

        /**
         * Compares the passwords ignoring case, matching the upper-casing applied before they are
         * handed back. A mismatch keeps the dialog open.
         */
        void btnFirst_actionPerformed() {
           if (showConfirm)
           {
              String pwd = new String(txtPassword.getPassword());
              String pwdC = new String(txtConfirmPassword.getPassword());
              if (!pwd.equalsIgnoreCase(pwdC)) {
                  JOptionPane.showMessageDialog(this,"The passwords you enter do not match.\nPlease retype both passwords.","Create User",JOptionPane.ERROR_MESSAGE);
                  return;
              }
              dlgDBATool.setSelectedUserNameAndPassword(false,txtUserName.getText().toUpperCase(),new String(txtPassword.getPassword()).toUpperCase());
           }
           else
           {
               // Index 0 of the connect-as combo is SYSDBA. Without the combo the flag is false
               // and is not applied anyway.
               boolean connectAsSysDba = showConnectAs && cmbConnectAs.getSelectedIndex()==0;
               dlgDBATool.setDBAUserNameAndPassword(false,txtUserName.getText(),new String(txtPassword.getPassword()),showConnectAs,connectAsSysDba);
           }

           dispose();
        }

        void btnSecond_actionPerformed() {
           if (showConfirm)
              dlgDBATool.setSelectedUserNameAndPassword(true,null,null);
           else
              dlgDBATool.setDBAUserNameAndPassword(true,null,null,false,false);

           dispose();
        }
    }

    /**
     * Modal import dialog with a Data Pump tab (0) that picks a dump from the server's backup
     * location, and a legacy tab (1) that picks a local dump file. OK validates the active tab and
     * reports through setImportInfo. A PARTLY file on the legacy tab also needs its SKELETON and
     * PARAMETERS companions beside it.
     */
    private class DlgImport extends JDialog {

        private JPanel panelFields1 = new JPanel();
        private JPanel panelFields2 = new JPanel();
        private JTabbedPane tabbedPane = new JTabbedPane();
        private JPanel panelButtons = new JPanel();
        private JLabel lblFileChooser = new JLabel();
        private JLabel lblUser = new JLabel();
        private JTextField txtFileChooser = new JTextField();
        private JTextField txtUser = new JTextField();
        private JButton btnFileChooser = new JButton();
        private JButton btnOk = new JButton();
        private JButton btnCancel = new JButton();

        private DlgDBATool dlgDBATool;

        private String defaultUserValue;

        private JLabel lblBackupFolder = new JLabel();
        private JTextField txtBackupFolder = new JTextField();
        private JLabel lblFileName = new JLabel();
        private JComboBox cmbFileName = new JComboBox();
        private JCheckBox cbUseParameterFile = new JCheckBox();
        private JTextField txtParameterFileChooser = new JTextField();
        private JButton btnParameterFileChooser = new JButton();
        private JLabel lblUser2 = new JLabel();
        private JTextField txtUser2 = new JTextField();

        private String dbSID;
        private String dataPumpDirectory;
        private boolean connectedAsSysDba;
        private int oracleJDBCMajorVersionInfo;

        private String lastSelectedDialog;

        public DlgImport(JDialog parentDialog, String defaultUserValue, String dbsId,String dataPumpDirectory,boolean connectedAsSysDba) {
            super(parentDialog, true);
            dlgDBATool = (DlgDBATool) parentDialog;
            this.defaultUserValue = defaultUserValue;
            this.dbSID=dbsId;
            this.dataPumpDirectory=dataPumpDirectory;
            this.connectedAsSysDba=connectedAsSysDba;
            // The driver version decides which tabs are enabled.
            this.oracleJDBCMajorVersionInfo = OracleDatabaseMetaData.getDriverMajorVersionInfo();

            try {
                jbInit();
            } catch (Exception e) {
                try
                {
                   JOptionPane.showMessageDialog(myInstance,"Can not create DlgImport!","Error", JOptionPane.ERROR_MESSAGE);
                   serverManager.handle(e);
                }
                catch(Exception x)
                {
                    x.printStackTrace();
                }
            }

            pack();
            this.setLocationRelativeTo(dlgDBATool);

            // Start folder for the parameter file chooser: the default dump directory if one is
            // set, otherwise the create-database scripts folder.
            if (ABSUtil.getDefaultDumpFileDirectory()!=null && !"".equals(ABSUtil.getDefaultDumpFileDirectory().trim()))
                lastSelectedDialog = ABSUtil.getDefaultDumpFileDirectory();
            else
                lastSelectedDialog = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();


            // Preset to cancelled, so closing the window without a button aborts the import. It is
            // set after jbInit and before the dialog blocks.
            dlgDBATool.setImportInfo(true,null,null,null,true,true,false,null);
            // cancel button focus
            btnCancel.requestFocus();
            this.setVisible(true);

        }

        // component initialization
        private void jbInit() throws Exception  {

            setTitle("Import");

            panelFields1.setLayout(new BorderLayout(5,5));
            panelFields1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(93, 93, 93),new Color(134, 134, 134)),BorderFactory.createEmptyBorder(5,3,5,3)));

            panelFields2.setLayout(new BorderLayout(5,5));
            panelFields2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(93, 93, 93),new Color(134, 134, 134)),BorderFactory.createEmptyBorder(5,3,5,3)));

            lblFileChooser.setHorizontalAlignment(SwingConstants.LEFT);
            lblFileChooser.setText("File name");
            lblFileChooser.setPreferredSize(new Dimension(80,20));

            lblUser.setHorizontalAlignment(SwingConstants.LEFT);
            lblUser.setText("From user");
            lblUser.setPreferredSize(new Dimension(80,20));

            txtFileChooser.setMargin(new Insets(0, 3, 0, 0));
            txtFileChooser.setPreferredSize(new Dimension(350,30));
            txtFileChooser.setEditable(false);

            txtUser.setMargin(new Insets(0, 3, 0, 0));
            txtUser.setPreferredSize(new Dimension(180,30));
            txtUser.setText(defaultUserValue);

            btnFileChooser.setPreferredSize(new Dimension(30, 30));
            btnFileChooser.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/FileChooser.gif"));
            btnFileChooser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnFileChooser_actionPerformed();
                }
            });

            btnOk.setText("Import");
            btnOk.setPreferredSize(new Dimension(90,30));
            btnOk.setHorizontalAlignment(SwingConstants.CENTER);
            btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
            btnOk.setMargin(new Insets(0,0,0,0));
            btnOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnOk_actionPerformed();
                }
            });

            btnCancel.setText("Cancel");
            btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
            btnCancel.setPreferredSize(new Dimension(90,30));
            btnCancel.setHorizontalAlignment(SwingConstants.CENTER);
            btnCancel.setMargin(new Insets(0,0,0,0));
            btnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnCancel_actionPerformed();
                }
            });
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets( 2 , 2 , 2 , 2 );
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridheight = 1;
            constraints.weightx = 0.0;
            constraints.weighty = 0.0;

            JPanel panelbun = new JPanel(new GridBagLayout());
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            panelbun.add(lblFileChooser,constraints);

            constraints.gridx = 2;
            constraints.gridy = 1;
            constraints.gridwidth = 2;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            panelbun.add(txtFileChooser,constraints);

            constraints.gridx = 4;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            panelbun.add(btnFileChooser,constraints);

            constraints.gridx = 1;
            constraints.gridy = 2;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            panelbun.add(lblUser,constraints);

            constraints.gridx = 2;
            constraints.gridy = 2;
            constraints.gridwidth = 2;
            constraints.fill = GridBagConstraints.NONE;
            panelbun.add(txtUser,constraints);

            constraints.gridx = 1;
            constraints.gridy = 3;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            panelbun.add(Box.createRigidArea(new Dimension(5,30)),constraints);

            constraints.gridx = 1;
            constraints.gridy = 4;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            panelbun.add(Box.createRigidArea(new Dimension(5,30)),constraints);

            JPanel pold = new JPanel(new BorderLayout());
            JPanel panelbun0 = new JPanel(new BorderLayout());
            panelbun0.add(panelbun,BorderLayout.WEST);
            pold.add(panelbun0,BorderLayout.NORTH);
            panelFields2.add(pold);

            //
            //Data Pump Import Components
            //

            lblBackupFolder.setText("Directory");

            txtBackupFolder.setMargin(new Insets(0, 3, 0, 0));
            txtBackupFolder.setPreferredSize(new Dimension(180,30));
            txtBackupFolder.setText(dataPumpDirectory);
            txtBackupFolder.setEditable(false);

            lblFileName.setText("Filename");
            cmbFileName.setPreferredSize(new Dimension(180,30));
            cmbFileName.setEditable(false);
            // The server-side file list is read only for SYSDBA sessions. Otherwise the combo
            // stays empty and the Data Pump tab cannot pass its filename check.
            if (connectedAsSysDba)
               populateCmbFileNameCombo();

            cbUseParameterFile.setText("Use parameter file");

            txtParameterFileChooser.setMargin(new Insets(0, 3, 0, 0));
            txtParameterFileChooser.setPreferredSize(new Dimension(300,30));
            // Read-only until the checkbox is ticked.
            txtParameterFileChooser.setEditable(cbUseParameterFile.isSelected());

            btnParameterFileChooser.setPreferredSize(new Dimension(30, 30));
            btnParameterFileChooser.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/FileChooser.gif"));
            btnParameterFileChooser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnParameterFileChooser_actionPerformed();
                }
            });
            btnParameterFileChooser.setEnabled(cbUseParameterFile.isSelected());

            lblUser2.setHorizontalAlignment(SwingConstants.LEFT);
            lblUser2.setText("From user");
            lblUser2.setPreferredSize(new Dimension(80,20));
            txtUser2.setMargin(new Insets(0, 3, 0, 0));
            txtUser2.setPreferredSize(new Dimension(180,30));
            txtUser2.setText(defaultUserValue);

            JPanel panelbun2 = new JPanel(new GridBagLayout());
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            panelbun2.add(lblBackupFolder,constraints);

            constraints.gridx = 2;
            constraints.gridy = 1;
            constraints.gridwidth = 3;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            panelbun2.add(txtBackupFolder,constraints);

            constraints.gridx = 1;
            constraints.gridy = 2;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            panelbun2.add(lblFileName,constraints);

            constraints.gridx = 2;
            constraints.gridy = 2;
            constraints.gridwidth = 3;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            panelbun2.add(cmbFileName,constraints);

            constraints.gridx = 2;
            constraints.gridy = 3;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            panelbun2.add(cbUseParameterFile,constraints);

            constraints.gridx = 3;
            constraints.gridy = 3;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            panelbun2.add(txtParameterFileChooser,constraints);

            constraints.gridx = 4;
            constraints.gridy = 3;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            panelbun2.add(btnParameterFileChooser,constraints);

            constraints.gridx = 1;
            constraints.gridy = 4;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            panelbun2.add(lblUser2,constraints);

            constraints.gridx = 2;
            constraints.gridy = 4;
            constraints.gridwidth = 2;
            constraints.fill = GridBagConstraints.NONE;
            panelbun2.add(txtUser2,constraints);

            JPanel p2 = new JPanel(new BorderLayout());
            p2.add(panelbun2,BorderLayout.NORTH);
            panelFields1.add(p2);



            tabbedPane.add(panelFields1, "Import using Datapump");
            tabbedPane.add(panelFields2, "Import using Legacy Utillty");
            tabbedPane.addChangeListener(new ChangeListener() {
               public void stateChanged(ChangeEvent e) {
                  refreshForTabChange();
               }
            });
            // The Data Pump tab is selected by default. Non-SYSDBA sessions lose the legacy tab,
            // and drivers below major version 10 lose the Data Pump tab instead.
            tabbedPane.setSelectedIndex(0);

            if (!connectedAsSysDba){
                tabbedPane.setSelectedIndex(0);
                tabbedPane.setEnabledAt(1,false);
            }

            if (oracleJDBCMajorVersionInfo<10){
                tabbedPane.setSelectedIndex(1);
                tabbedPane.setEnabledAt(0,false);
            }

            getContentPane().add(tabbedPane,BorderLayout.CENTER);

            getContentPane().add(panelButtons, BorderLayout.SOUTH);
            panelButtons.add(btnOk, null);
            panelButtons.add(btnCancel, null);

            // Unticking the box clears the parameter path, so a stale path is never reported.
            cbUseParameterFile.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    txtParameterFileChooser.setEditable(cbUseParameterFile.isSelected());
                    txtParameterFileChooser.setEnabled(cbUseParameterFile.isSelected());
                    if (!cbUseParameterFile.isSelected())
                        txtParameterFileChooser.setText(null);
                    btnParameterFileChooser.setEnabled(cbUseParameterFile.isSelected());
                }
            });
            // Sets the initial OK state for the selected tab.
            refreshForTabChange();
        }

        /**
         * The legacy tab always allows OK; the Data Pump tab needs a non-blank backup directory.
         */
        private void refreshForTabChange(){
           switch(tabbedPane.getSelectedIndex()) {
              case 1  : btnOk.setEnabled(true);
                        break;
              default : btnOk.setEnabled(txtBackupFolder.getText()!=null && !txtBackupFolder.getText().trim().equalsIgnoreCase(""));
                        break;
           }
        }

        /**
         * Lists the dmp files in ABSDUMPDIR on the server. After an error, the return still passes
         * through finally, which installs an empty model when nothing was read.
         */
        private void populateCmbFileNameCombo()
        {
          String[] fileNames = null;
          try
          {
              fileNames = serverManager.retreiveBackupFileNamesFromBackupLocation(dbSID, "ABSDUMPDIR","dmp");
          }
          catch(Exception ex)
          {
             try
             {
                JOptionPane.showMessageDialog(DlgDBATool.this.myInstance,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
                serverManager.handle(ex);
                return ;
             }
             catch(Exception x)
             {
                 x.printStackTrace();
                 return ;
             }
           }
           finally
           {
               if (fileNames == null)
               {
                   fileNames = new String[0];
               }
               cmbFileName.setModel(new DefaultComboBoxModel(fileNames));
           }
        }

        /**
         * Parameter file chooser for the Data Pump tab. It starts at lastSelectedDialog and
         * filters .par files; only an approved choice changes the field.
         */
        void btnParameterFileChooser_actionPerformed() {
            try {
                String createDBPath = lastSelectedDialog;

                File createDBDir = new File(createDBPath);
                MyFileChooser fc = new MyFileChooser(createDBDir, true, false);
                fc.setDialogTitle("Select parameter file");
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

                fc.setFileFilter(new FileFilter() {
                   public boolean accept(File f) {
                       return f.isDirectory() || f.getName().toLowerCase().endsWith(".par");
                   }
                   public String getDescription() {
                       return "Parameter File";
                   }
                });

                fc.setPreferredSize(new Dimension(500, 400));
                fc.setMultiSelectionEnabled(false);
                int retValue = fc.showDialog(this, "Ok");
                if (retValue != JFileChooser.APPROVE_OPTION) {
                    return;
                } else {
                    txtParameterFileChooser.setText(fc.getSelectedFile().getAbsolutePath());
                }

            } catch (Exception ex) {
                try {
                    JOptionPane.showMessageDialog(DlgDBATool.this.myInstance, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    serverManager.handle(ex);

                } catch(Exception x) {
                    x.printStackTrace();
                }
            }
        }

        /**
         * Legacy tab: the file counts as PARTLY when _PARTLY occurs after the first character of
         * its upper-cased path, and the skeleton and parameter files derived from it must exist.
         * Data Pump tab: a filename is required, the parameter file must exist when one is used,
         * and a source user is required. Any failed check keeps the dialog open.
         */
        void btnOk_actionPerformed() {
            switch(tabbedPane.getSelectedIndex()) {
                case 1  : if (txtFileChooser.getText()==null || txtFileChooser.getText().equals("")){
                            JOptionPane.showMessageDialog(this, "File name must be filled.", "Import", JOptionPane.ERROR_MESSAGE);
                            return;
                          }
                          if (txtUser.getText()==null || txtUser.getText().equals("")){
                            JOptionPane.showMessageDialog(this, "From user must be filled.", "Import", JOptionPane.ERROR_MESSAGE);
                            return;
                          }
                          boolean importAll = true;
                          if (txtFileChooser.getText().toUpperCase().indexOf("_PARTLY")>0){
                            importAll = false;
                            File fSk = new File(txtFileChooser.getText().toUpperCase().replaceAll("_PARTLY","_SKELETON"));
                            if (!fSk.isFile()) {
                              JOptionPane.showMessageDialog(this, "SKELETON file can not be found for PARTLY import.", "Import", JOptionPane.ERROR_MESSAGE);
                              return;
                            }
                            String fParName = txtFileChooser.getText().toUpperCase().replaceAll("_PARTLY","_PARAMETERS");
                            // Replaces the last three characters with TXT, e.g. D/U_PARAMETERS.DMP
                            // becomes D/U_PARAMETERS.TXT.
                            fParName = fParName.substring(0, fParName.length()-3)+"TXT";
                            File fPar = new File(fParName);
                            if (!fPar.isFile()) {
                              JOptionPane.showMessageDialog(this, "PARAMETERS file can not be found for PARTLY import.", "Import", JOptionPane.ERROR_MESSAGE);
                              return;
                            }
                          }
                          File f = new File(txtFileChooser.getText());
                          // The directory and the name are split from the chosen path for the
                          // command builders.
                          dlgDBATool.setImportInfo(false,f.getParent(),f.getName(),txtUser.getText(),importAll,false,false,null);
                          break;
                // Marks Data Pump before validation; a later OK on the legacy tab overwrites the
                // flag through setImportInfo.
                default : dlgDBATool.useDataPumpImport = true;
                          if (cmbFileName.getSelectedItem()==null || ((String) cmbFileName.getSelectedItem()).trim().equalsIgnoreCase("")){
                            JOptionPane.showMessageDialog(this, "Filename must be filled.", "Import", JOptionPane.ERROR_MESSAGE);
                            return;
                          }
                          if (cbUseParameterFile.isSelected()){
                              if (txtParameterFileChooser.getText()==null || txtParameterFileChooser.getText().trim().equalsIgnoreCase("")){
                                   JOptionPane.showMessageDialog(this, "Parameter File must be filled.", "Import", JOptionPane.ERROR_MESSAGE);
                                   return;
                              }
                              if (!fileExists(txtParameterFileChooser.getText())){
                                   JOptionPane.showMessageDialog(this, "Parameter File does not exists.","Import",JOptionPane.ERROR_MESSAGE);
                                   return;
                              }
                          }
                          if (txtUser2.getText()==null || txtUser2.getText().equals("")){
                            JOptionPane.showMessageDialog(this, "From user must be filled.", "Import", JOptionPane.ERROR_MESSAGE);
                            return;
                          }
                          // The directory passed here is the server-side backup location text.
                          dlgDBATool.setImportInfo(false,txtBackupFolder.getText(),(String) cmbFileName.getSelectedItem(),txtUser2.getText(),true,true,cbUseParameterFile.isSelected(),txtParameterFileChooser.getText());
                          break;
            }

            dispose();
        }

        void btnCancel_actionPerformed() {
           dlgDBATool.setImportInfo(true,null,null,null,true,true,false,null);
           dispose();
        }

        /**
         * Recomputes the start folder on each use, with the same rule as lastSelectedDialog. The
         * absolute path of an approved selection goes into the read-only file field.
         */
        void btnFileChooser_actionPerformed() {
            try {
                File dir = new File("");
                String createDBPath = null;
                if (ABSUtil.getDefaultDumpFileDirectory()!=null && !"".equals(ABSUtil.getDefaultDumpFileDirectory().trim()))
                    createDBPath = ABSUtil.getDefaultDumpFileDirectory();
                else
                    createDBPath = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
                File createDBDir = new File(createDBPath);
                MyFileChooser fc = new MyFileChooser(createDBDir, true, false);
                fc.setDialogTitle("Select dump file");
                fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                // Adds a .DMP filter that ignores case; directories stay visible for navigation.
                fc.addChoosableFileFilter(new FileFilter() {
                   public boolean accept(File f) {
                       return f.isDirectory() || f.getName().toUpperCase().endsWith(".DMP");
                   }
                   public String getDescription() {
                       return "Dump files (*.dmp)";
                   }
                });
                fc.setPreferredSize(new Dimension(500, 400));
                fc.setMultiSelectionEnabled(false);
                int retValue = fc.showDialog(this, "Ok");
                if (retValue != JFileChooser.APPROVE_OPTION) {
                    return;
                } else {
                    txtFileChooser.setText(fc.getSelectedFile().getAbsolutePath());
                }

            } catch (Exception ex) {
                try {
                    JOptionPane.showMessageDialog(DlgDBATool.this.myInstance, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    serverManager.handle(ex);

                } catch(Exception x) {
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * Modal export dialog with a shared file name field, a Data Pump tab (0), and a legacy tab (1)
     * holding a target directory and exclusion checkboxes. Excluding any group turns the legacy
     * export into a PARTLY one. OK removes the excluded tables from the shared list and reports
     * through setExportInfo.
     */
    private class DlgExport extends JDialog {

        private JPanel panelFields1 = new JPanel();
        private JPanel panelFields2 = new JPanel();
        private JTabbedPane tabbedPane = new JTabbedPane();
        private JPanel panelFileChooser = new JPanel();
        private JPanel panelFile = new JPanel();
        private JPanel panelButtons = new JPanel();
        private JPanel panelExcludeFromExport = new JPanel();
        private JPanel panelLabel = new JPanel();
        private JPanel panelCheckBoxes = new JPanel();
        private JLabel lblFileChooser = new JLabel();
        private JLabel lblFile = new JLabel();
        private JTextField txtFileChooser = new JTextField();
        private JTextField txtFile = new JTextField();
        private JButton btnFileChooser = new JButton();
        private JButton btnOk = new JButton();
        private JButton btnCancel = new JButton();

        private JLabel lblExcludeFromExport = new JLabel("Exclude from export");
        private JCheckBox cbI_Tables = new JCheckBox();
        private JCheckBox cbUniqueItem = new JCheckBox();
        private JCheckBox cbScanHistory = new JCheckBox();
        private JCheckBox cbGarmentHistory = new JCheckBox();
        private JCheckBox cbProductionHistory = new JCheckBox();
        private JCheckBox cbStatusQuo = new JCheckBox();
        private JCheckBox cbInvoice = new JCheckBox();
        private MyCBListener cbListener;


        private JLabel lblDirectoryDp = new JLabel();
        private JTextField txtDirectoryDp = new JTextField();
        private JCheckBox cbMakeConsistentExport = new JCheckBox();
        private JCheckBox cbUseParameterFile = new JCheckBox();
        private JTextField txtParameterFileChooser = new JTextField();
        private JButton btnParameterFileChooser = new JButton();

        private DlgDBATool dlgDBATool;

        private String defaultFileValue;
        private String dataPumpDirectory;
        private boolean connectedAsSysDba;
        private boolean exportAll;
        private ArrayList tables;
        private ArrayList iTables;
        private ArrayList uiTables;
        private ArrayList scanHistoryTables;
        private ArrayList garmentHistoryTables;
        private ArrayList productionHistoryTables;
        private ArrayList sqTables;
        private ArrayList invoiceTables;

        private String lastSelectedDialog;
        private int oracleJDBCMajorVersionInfo;
        private String dnmpFileNameDataPump;
        private String dnmpFileNameFull;
        private String dnmpFileNamePartly;

        public DlgExport(JDialog parentDialog, String defaultFileValue, boolean exportAll,String dataPumpDirectory,boolean connectedAsSysDba, ArrayList tablesToExport, ArrayList allI_Tables) {
            super(parentDialog, true);
            dlgDBATool = (DlgDBATool) parentDialog;
            this.defaultFileValue = defaultFileValue;
            this.exportAll = exportAll;
            this.dataPumpDirectory = dataPumpDirectory;
            // Three name variants built from the default base; renameFile switches between them
            // while the field still contains the base.
            this.dnmpFileNameDataPump = defaultFileValue+ "_EXPDP.dmp";
            this.dnmpFileNameFull = defaultFileValue+ "_FULL.dmp";
            this.dnmpFileNamePartly = defaultFileValue+ "_PARTLY.dmp";
            this.connectedAsSysDba=connectedAsSysDba;
            this.tables=tablesToExport;
            this.iTables=allI_Tables;
            this.oracleJDBCMajorVersionInfo = OracleDatabaseMetaData.getDriverMajorVersionInfo();
            // The table groups must exist before jbInit wires up the checkboxes.
            fillTableLists();

            try {
                jbInit();
            } catch (Exception e) {
                try
                {
                   JOptionPane.showMessageDialog(myInstance,"Can not create DlgExport!","Error", JOptionPane.ERROR_MESSAGE);
                   serverManager.handle(e);
                }
                catch(Exception x)
                {
                    x.printStackTrace();
                }
            }

            pack();
            this.setLocationRelativeTo(dlgDBATool);
            // Preset to cancelled after the dialog is built and before it blocks, so closing the
            // window aborts the export.
            dlgDBATool.setExportInfo(true,null,null,true,null,false,false,false,null);

            // cancel button focus
            btnCancel.requestFocus();
            this.setVisible(true);

        }

        // component initialization
        private void jbInit() throws Exception  {

            setTitle("Export");

            panelFields1.setLayout(new BorderLayout(5,5));
            panelFields1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(93, 93, 93),new Color(134, 134, 134)),BorderFactory.createEmptyBorder(5,3,5,3)));

            panelFields2.setLayout(new BorderLayout(5,5));
            panelFields2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(93, 93, 93),new Color(134, 134, 134)),BorderFactory.createEmptyBorder(5,3,5,3)));

            panelFileChooser.setLayout(new BoxLayout(panelFileChooser,BoxLayout.X_AXIS));
            panelFileChooser.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

            panelFile.setLayout(new BoxLayout(panelFile,BoxLayout.X_AXIS));
            panelFile.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

            panelExcludeFromExport.setLayout(new BoxLayout(panelExcludeFromExport,BoxLayout.Y_AXIS));
            panelExcludeFromExport.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

            panelLabel.setLayout(new BorderLayout());
            panelLabel.setPreferredSize(new Dimension(20,30));

            // Seven checkboxes in a 4-by-2 grid, filled row by row.
            panelCheckBoxes.setLayout(new GridLayout(4,2,3,3));
            panelCheckBoxes.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

            lblFileChooser.setHorizontalAlignment(SwingConstants.LEFT);
            lblFileChooser.setText("Directory");
            lblFileChooser.setPreferredSize(new Dimension(80,20));

            lblFile.setHorizontalAlignment(SwingConstants.LEFT);
            lblFile.setText("File name");
            lblFile.setPreferredSize(new Dimension(80,20));

            txtFileChooser.setMargin(new Insets(0, 3, 0, 0));
            txtFileChooser.setPreferredSize(new Dimension(350,30));
            txtFileChooser.setEditable(false);
            txtFile.setMargin(new Insets(0, 3, 0, 0));
            txtFile.setPreferredSize(new Dimension(180,30));
            txtFile.setText(defaultFileValue);

            btnFileChooser.setPreferredSize(new Dimension(30, 30));
            btnFileChooser.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/FileChooser.gif"));
            btnFileChooser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnFileChooser_actionPerformed();
                }
            });

            cbListener = new MyCBListener();
            cbI_Tables.setText("I_Tables");
            cbI_Tables.addItemListener(cbListener);
            cbUniqueItem.setText("Unique Items");
            cbUniqueItem.addItemListener(cbListener);
            cbScanHistory.setText("Scan History");
            cbScanHistory.addItemListener(cbListener);
            cbGarmentHistory.setText("Garment Charge History");
            cbGarmentHistory.addItemListener(cbListener);
            cbProductionHistory.setText("Production History");
            cbProductionHistory.addItemListener(cbListener);
            cbStatusQuo.setText("Status Quo Information");
            cbStatusQuo.addItemListener(cbListener);
            cbInvoice.setText("Invoice and AR information");
            cbInvoice.addItemListener(cbListener);


            panelCheckBoxes.add(cbI_Tables);
            panelCheckBoxes.add(cbUniqueItem);
            panelCheckBoxes.add(cbProductionHistory);
            panelCheckBoxes.add(cbScanHistory);
            panelCheckBoxes.add(cbStatusQuo);
            panelCheckBoxes.add(cbGarmentHistory);
            panelCheckBoxes.add(cbInvoice);

            btnOk.setSelected(true);
            btnOk.setText("Export");
            btnOk.setPreferredSize(new Dimension(90,30));
            btnOk.setHorizontalAlignment(SwingConstants.CENTER);
            btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
            btnOk.setMargin(new Insets(0,0,0,0));
            btnOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnOk_actionPerformed();
                }
            });

            btnCancel.setText("Cancel");
            btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
            btnCancel.setPreferredSize(new Dimension(90,30));
            btnCancel.setHorizontalAlignment(SwingConstants.CENTER);
            btnCancel.setMargin(new Insets(0,0,0,0));
            btnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnCancel_actionPerformed();
                }
            });
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            panelFileChooser.add(lblFileChooser);
            panelFileChooser.add(txtFileChooser);
            panelFileChooser.add(Box.createRigidArea(new Dimension(5,0)));
            panelFileChooser.add(btnFileChooser);
            panelFile.add(lblFile);
            panelFile.add(txtFile);

            panelLabel.add(lblExcludeFromExport);
            panelExcludeFromExport.add(panelLabel);
            panelExcludeFromExport.add(panelCheckBoxes);
            panelFields2.add(panelFileChooser,BorderLayout.NORTH);
            panelFields2.add(panelExcludeFromExport,BorderLayout.SOUTH);


            //
            //Data Pump Export Components
            //

            lblDirectoryDp.setText("Directory");

            txtDirectoryDp.setMargin(new Insets(0, 3, 0, 0));
            txtDirectoryDp.setPreferredSize(new Dimension(350,30));
            txtDirectoryDp.setMinimumSize(txtDirectoryDp.getPreferredSize());
            txtDirectoryDp.setText(dataPumpDirectory);
            txtDirectoryDp.setEditable(false);

            cbMakeConsistentExport.setText("Make consistent export");
            // Consistent export is on by default.
            cbMakeConsistentExport.setSelected(true);

            cbUseParameterFile.setText("Use parameter file");

            txtParameterFileChooser.setMargin(new Insets(0, 3, 0, 0));
            txtParameterFileChooser.setPreferredSize(new Dimension(300,30));
            txtParameterFileChooser.setEditable(cbUseParameterFile.isSelected());

            btnParameterFileChooser.setPreferredSize(new Dimension(30,30));
            btnParameterFileChooser.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/FileChooser.gif"));
            btnParameterFileChooser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnParameterFileChooser_actionPerformed();
                }
            });
            btnParameterFileChooser.setEnabled(cbUseParameterFile.isSelected());

            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets( 2 , 2 , 2 , 2 );
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridheight = 1;
            constraints.weightx = 0.0;
            constraints.weighty = 0.0;

            JPanel panelbun2 = new JPanel(new GridBagLayout());
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            panelbun2.add(lblDirectoryDp,constraints);

            constraints.gridx = 2;
            constraints.gridy = 1;
            constraints.gridwidth = 3;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            panelbun2.add(txtDirectoryDp,constraints);

            constraints.gridx = 2;
            constraints.gridy = 2;
            constraints.gridwidth = 2;
            constraints.fill = GridBagConstraints.NONE;
            panelbun2.add(cbMakeConsistentExport,constraints);

            constraints.gridx = 2;
            constraints.gridy = 3;
            constraints.gridwidth = 1;
            panelbun2.add(cbUseParameterFile,constraints);

            constraints.gridx = 3;
            constraints.gridy = 3;
            constraints.gridwidth = 1;
            panelbun2.add(txtParameterFileChooser,constraints);

            constraints.gridx = 4;
            constraints.gridy = 3;
            constraints.gridwidth = 1;
            panelbun2.add(btnParameterFileChooser, constraints);

            JPanel p2 = new JPanel(new BorderLayout());
            p2.add(panelbun2,BorderLayout.NORTH);
            panelFields1.add(p2);


            tabbedPane.add(panelFields1, "Export using Datapump");
            tabbedPane.add(panelFields2, "Export using Legacy Utillty");
            tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    refreshFileName();
                }
            });
            tabbedPane.setSelectedIndex(0);

            // The legacy tab stays enabled only for a SYSDBA session with a driver below major
            // version 11. Below version 10, the Data Pump tab is disabled and the legacy tab is
            // selected. E.g. driver 12 with SYSDBA leaves only Data Pump.
            if (oracleJDBCMajorVersionInfo>=11 || !connectedAsSysDba){
                tabbedPane.setSelectedIndex(0);
                tabbedPane.setEnabledAt(1,false);
            }

            if (oracleJDBCMajorVersionInfo<10){
                tabbedPane.setSelectedIndex(1);
                tabbedPane.setEnabledAt(0,false);
            }

            cbUseParameterFile.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    txtParameterFileChooser.setEditable(cbUseParameterFile.isSelected());
                    txtParameterFileChooser.setEnabled(cbUseParameterFile.isSelected());
                    if (!cbUseParameterFile.isSelected())
                        txtParameterFileChooser.setText(null);
                    btnParameterFileChooser.setEnabled(cbUseParameterFile.isSelected());
                }
            });

            getContentPane().add(panelFile, BorderLayout.NORTH);
            getContentPane().add(tabbedPane,BorderLayout.CENTER);
            getContentPane().add(panelButtons, BorderLayout.SOUTH);
            panelButtons.add(btnOk, null);
            panelButtons.add(btnCancel, null);

            if (ABSUtil.getDefaultDumpFileDirectory()!=null && !"".equals(ABSUtil.getDefaultDumpFileDirectory().trim()))
                lastSelectedDialog = ABSUtil.getDefaultDumpFileDirectory();
            else
                lastSelectedDialog = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();

            // The legacy directory starts at the same folder as the choosers.
            txtFileChooser.setText(lastSelectedDialog);
            // Sets the file name for the tab selected at start.
            refreshFileName();
        }

        /**
         * The Data Pump tab gives the _EXPDP name; the legacy tab gives _FULL or _PARTLY depending
         * on exportAll.
         */
        private void refreshFileName() {
          renameFile(exportAll, tabbedPane.getSelectedIndex()==0);
        }

        void btnOk_actionPerformed() {
            switch(tabbedPane.getSelectedIndex()) {
                // Legacy tab: the directory and the file name must be non-empty before any tables
                // are removed.
                case 1  : if (txtFileChooser.getText()==null || txtFileChooser.getText().equals("")){
                            JOptionPane.showMessageDialog(this, "Directory must be filled.", "Export", JOptionPane.ERROR_MESSAGE);
                            return;
                          }
                          if (txtFile.getText()==null || txtFile.getText().equals("")){
                            JOptionPane.showMessageDialog(this, "File name must be filled.", "Export", JOptionPane.ERROR_MESSAGE);
                            return;
                          }

                          // Forces the legacy name variant for the current exclusion state.
                          renameFile(exportAll);

                          // Excluded groups are removed from the list shared with runExport. Names
                          // that belong to more than one group, such as SQLEASE, are removed by
                          // either box.
                          if (cbI_Tables.isSelected())
                            tables.removeAll(iTables);
                          // Excluding unique items also excludes scan and garment history,
                          // matching the checkbox coupling in MyCBListener.
                          if (cbUniqueItem.isSelected()){
                            tables.removeAll(uiTables);
                            tables.removeAll(scanHistoryTables);
                            tables.removeAll(garmentHistoryTables);
                          }
                          if (cbScanHistory.isSelected())
                            tables.removeAll(scanHistoryTables);
                          if (cbGarmentHistory.isSelected())
                            tables.removeAll(garmentHistoryTables);
                          if (cbProductionHistory.isSelected())
                            tables.removeAll(productionHistoryTables);
                          if (cbStatusQuo.isSelected())
                            tables.removeAll(sqTables);
                          if (cbInvoice.isSelected())
                            tables.removeAll(invoiceTables);

                          dlgDBATool.setExportInfo(false,txtFileChooser.getText(),txtFile.getText(),exportAll, tables,false,false,false,null);

                          break;
                // Marks Data Pump before validation; a failed check leaves the dialog open.
                default : dlgDBATool.useDataPumpExport = true;
                          if (cbUseParameterFile.isSelected()){
                              if (txtParameterFileChooser.getText()==null || txtParameterFileChooser.getText().trim().equalsIgnoreCase("")){
                                   JOptionPane.showMessageDialog(this, "Parameter File must be filled.","Export",JOptionPane.ERROR_MESSAGE);
                                   return;
                              }
                              if (!fileExists(txtParameterFileChooser.getText())){
                                   JOptionPane.showMessageDialog(this, "Parameter File does not exists.","Export",JOptionPane.ERROR_MESSAGE);
                                   return;
                              }
                          }
                          // The legacy directory field is passed here too, but runExport's server
                          // route uses the backup location instead.
                          dlgDBATool.setExportInfo(false,txtFileChooser.getText(),txtFile.getText(),exportAll, tables,true,cbMakeConsistentExport.isSelected(),cbUseParameterFile.isSelected(),txtParameterFileChooser.getText());
                          break;
            }
            dispose();
        }

        void btnCancel_actionPerformed() {
           dlgDBATool.setExportInfo(true,null,null,true,null,false,false,false,null);
           dispose();
        }

        void btnParameterFileChooser_actionPerformed() {
            btnFileChooserActionPerformed(true);
        }

        void btnFileChooser_actionPerformed() {
            btnFileChooserActionPerformed(false);
        }

        /**
         * true opens a file chooser for a .par parameter file; false opens a directory chooser for
         * the legacy target directory. Both start at lastSelectedDialog.
         */
        void btnFileChooserActionPerformed(boolean forDataPump) {
            try {
                File createDBDir = new File(lastSelectedDialog);
                MyFileChooser fc = new MyFileChooser(createDBDir, true, false);
                if (!forDataPump){
                   fc.setDialogTitle("Select target directory");
                   fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                }
                else{
                   fc.setDialogTitle("Select parameter file");
                   fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                   fc.setFileFilter(new FileFilter() {
                      public boolean accept(File f) {
                          return f.isDirectory() || f.getName().toLowerCase().endsWith(".par");
                      }
                      public String getDescription() {
                          return "Parameter File";
                      }
                   });
                }
                fc.setPreferredSize(new Dimension(500, 400));
                fc.setMultiSelectionEnabled(false);
                int retValue = fc.showDialog(this, "Ok");
                if (retValue != JFileChooser.APPROVE_OPTION) {
                    return;
                } else {
                    if (forDataPump)
                        txtParameterFileChooser.setText(fc.getSelectedFile().getAbsolutePath());
                    else
                        txtFileChooser.setText(fc.getSelectedFile().getAbsolutePath());
                }

            } catch (Exception ex) {
                try {
                    JOptionPane.showMessageDialog(DlgDBATool.this.myInstance, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    serverManager.handle(ex);

                } catch(Exception x) {
                    x.printStackTrace();
                }
            }

        }

        /**
         * The single-argument form always picks a legacy name variant.
         */
        private void renameFile(boolean exportAll) {
           renameFile(exportAll,false);
        }

        /**
         * Replaces the field only while it still contains defaultFileValue, so a name the user
         * typed from scratch survives tab and checkbox changes. E.g. base B on the legacy tab with
         * an exclusion gives B_PARTLY.dmp.
         */
        private void renameFile(boolean exportAll, boolean useDataPump) {
           String name = dnmpFileNameDataPump;
           if (!useDataPump) {
              if (exportAll)
                 name = dnmpFileNameFull;
              else
                 name = dnmpFileNamePartly;
           }
           if (txtFile.getText().indexOf(defaultFileValue)>= 0)
              txtFile.setText(name);
        }

        private String switchName(String str, String toReplaceStr, String replaceWithStr) {
           String name = str;
           if (name.toUpperCase().endsWith(toReplaceStr)) {
              return null;
           }
           if (name.toUpperCase().endsWith(replaceWithStr)) {
              name = name.replaceAll(replaceWithStr, toReplaceStr).replaceAll(replaceWithStr.toLowerCase(), toReplaceStr);
           } else {
              name = name + toReplaceStr;
           }
           return name;
        }

        /**
         * Ticking unique items also ticks and locks scan and garment history; unticking it unticks
         * and unlocks them. Those setSelected calls fire this listener again for the other boxes.
         * Each call recomputes exportAll from all seven boxes, so the outcome is the same.
         * exportAll is true only when no box is ticked.
         */
        private class MyCBListener implements ItemListener {
           public void itemStateChanged(ItemEvent ie) {
              if (ie.getSource().equals(cbUniqueItem)){
                 if (cbUniqueItem.isSelected()){
                    cbScanHistory.setSelected(true);
                    cbScanHistory.setEnabled(false);
                    cbGarmentHistory.setSelected(true);
                    cbGarmentHistory.setEnabled(false);
                 }
                 else{
                    cbScanHistory.setSelected(false);
                  	cbScanHistory.setEnabled(true);
                  	cbGarmentHistory.setSelected(false);
                  	cbGarmentHistory.setEnabled(true);
                 }
              }

              if (!cbI_Tables.isSelected() && !cbUniqueItem.isSelected() && !cbScanHistory.isSelected() && !cbGarmentHistory.isSelected() && !cbProductionHistory.isSelected() && !cbStatusQuo.isSelected() && !cbInvoice.isSelected())
                exportAll = true;
              else
                exportAll = false;
              renameFile(exportAll);
           }
        }

        /**
         * Fixed table names per checkbox, compared with the server's names as plain strings.
         * SQLEASE and SQSTOCKCHARGE belong to both the status quo and the invoice groups.
         */
        private void fillTableLists() {
            uiTables = new ArrayList();
            uiTables.add("RAGGEDITEM");
            uiTables.add("SECONDARYUNIQUEITEM");
            uiTables.add("UNIQUEITEM");
            uiTables.add("UNIQUEITEMFIXEDINFO");
            uiTables.add("UNIQUEITEMFLAG");
            uiTables.add("UNIQUEITEMMODIFICATION");
            uiTables.add("UNIQUEITEMNONPOOL");
            uiTables.add("UNIQUEITEMROUTE");
            uiTables.add("UNIQUEITEM_LINK");
            uiTables.add("REPAIRPOINTER");

            scanHistoryTables = new ArrayList();
            scanHistoryTables.add("CONTAINERSCAN");
            scanHistoryTables.add("DELIVERYSCAN");
            scanHistoryTables.add("SCAN");
            scanHistoryTables.add("SCANFLAG");

            garmentHistoryTables = new ArrayList();
            garmentHistoryTables.add("GARMENTSALESHISTORY");
            garmentHistoryTables.add("EMBLEMHISTORY");
            garmentHistoryTables.add("ISSUEHISTORY");
            garmentHistoryTables.add("OUTOFCIRCULATIONHISTORY");
            garmentHistoryTables.add("OUTOFSTOCKHISTORY");
            garmentHistoryTables.add("RECEIVEINSTOCKHISTORY");
            garmentHistoryTables.add("REPAIRHISTORY");
            garmentHistoryTables.add("PRINTQUEUE");

            productionHistoryTables = new ArrayList();
            productionHistoryTables.add("DELIVERYHISTORY");
            productionHistoryTables.add("SOILHISTORY");
            productionHistoryTables.add("WEIGHINGHISTORY");
            productionHistoryTables.add("SOILCOUNT");
            productionHistoryTables.add("SOILCOUNTLINE");
            productionHistoryTables.add("SOILREASONABILITY");
            productionHistoryTables.add("SOILTICKET");
            productionHistoryTables.add("SOILTICKETLINE");

            sqTables = new ArrayList();
            sqTables.add("STATUSQUOHEADER");
            sqTables.add("SQITEMINCIRCULATION");
            sqTables.add("SQLEASE");
            sqTables.add("SQLEASEDETAIL");
            sqTables.add("SQMATINCIRCULATION");
            sqTables.add("SQSETINCIRCULATION");
            sqTables.add("SQSTOCKCHARGE");
            sqTables.add("SQSTOCKQUANTITY");
            sqTables.add("SQWEARER");

            invoiceTables = new ArrayList();
            invoiceTables.add("INVOICEHEADER");
            invoiceTables.add("INVOICEHEADEREXTRAINFO");
            invoiceTables.add("INVOICEHEADERUS");
            invoiceTables.add("INVOICELINE");
            invoiceTables.add("INVOICELINEADDITION");
            invoiceTables.add("INVOICELINEADJUST");
            invoiceTables.add("INVOICELINEPRODUCT");
            invoiceTables.add("INVOICELINEVARIOUS");
            invoiceTables.add("INVOICESIGNATURE");
            invoiceTables.add("SPECIALCHARGEPERINVLINE");
            invoiceTables.add("COSTCENTERINVOICELINE");
            invoiceTables.add("COSTREPORTINFO");
            invoiceTables.add("ARTRANSACTION");
            invoiceTables.add("ARTRANSACTIONDETAIL");
            invoiceTables.add("ARTRANSLEDGERACCOUNTS");
            invoiceTables.add("SQLEASE");
            invoiceTables.add("SQSTOCKCHARGE");
            invoiceTables.add("STATEMENTLINE");
            invoiceTables.add("CREDITCARDTRANSACTION");

        }

    }

    /**
     * Modal dialog that shows the owner read-only and offers the fixed sorting-system accounts. OK
     * reports the chosen account with its fixed password through setSelectedUserNameAndPassword.
     */
    private class DlgSortingUser extends JDialog {

        private JPanel panelFields = new JPanel();
        private JPanel panelButtons = new JPanel();
        private JLabel lblOwner = new JLabel();
        private JTextField txtOwner = new JTextField();
        private JLabel lblUser = new JLabel();
        private JComboBox cmbUser = new JComboBox(new String[] {USER_SORTINGSYSTEM,USER_KANNEGIESSER,USER_AMT,USER_DVT});
        private JButton btnOk = new JButton();
        private JButton btnCancel = new JButton();

        private DlgDBATool dlgDBATool;

        private String defaultOwnerValue;

        public DlgSortingUser(JDialog parentDialog, String defaultOwnerValue) {
            super(parentDialog, true);
            dlgDBATool = (DlgDBATool) parentDialog;
            this.defaultOwnerValue = defaultOwnerValue;

            try {
                jbInit();
            } catch (Exception e) {
                try
                {
                   JOptionPane.showMessageDialog(myInstance,"Can not create DlgSortingUser!","Error", JOptionPane.ERROR_MESSAGE);
                   serverManager.handle(e);
                }
                catch(Exception x)
                {
                    x.printStackTrace();
                }
            }

            pack();
            this.setLocationRelativeTo(dlgDBATool);
            this.setVisible(true);

        }

        // component initialization
        private void jbInit() throws Exception  {

            setTitle("Create sorting system user");

            panelFields.setLayout(new GridLayout(2,2));
            panelFields.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(93, 93, 93),new Color(134, 134, 134)),BorderFactory.createEmptyBorder(5,3,5,3)));

            lblOwner.setHorizontalAlignment(SwingConstants.LEFT);
            lblOwner.setText("Owner");
            lblOwner.setPreferredSize(new Dimension(100,20));

            txtOwner.setMargin(new Insets(0, 3, 0, 0));
            txtOwner.setText(defaultOwnerValue);
            txtOwner.setEditable(false);
            txtOwner.setEnabled(false);

            lblUser.setHorizontalAlignment(SwingConstants.LEFT);
            lblUser.setText("Sorting system user");
            lblUser.setPreferredSize(new Dimension(100,20));


            btnOk.setSelected(true);
            btnOk.setText("Ok");
            btnOk.setPreferredSize(new Dimension(90,30));
            btnOk.setHorizontalAlignment(SwingConstants.CENTER);
            btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
            btnOk.setMargin(new Insets(0,0,0,0));
            btnOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnOk_actionPerformed();
                }
            });

            btnCancel.setText("Cancel");
            btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
            btnCancel.setPreferredSize(new Dimension(90,30));
            btnCancel.setHorizontalAlignment(SwingConstants.CENTER);
            btnCancel.setMargin(new Insets(0,0,0,0));
            btnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnCancel_actionPerformed();
                }
            });
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            panelFields.add(lblOwner);
            panelFields.add(txtOwner);
            panelFields.add(lblUser);
            panelFields.add(cmbUser);

            getContentPane().add(panelFields, BorderLayout.CENTER);

            getContentPane().add(panelButtons, BorderLayout.SOUTH);
            panelButtons.add(btnOk, null);
            panelButtons.add(btnCancel, null);

        }

        void btnOk_actionPerformed() {
            String user = (String) cmbUser.getSelectedItem();
            String pwd = "";

            // Each account maps to its PWD_ constant. The combo holds only these four names, so
            // pwd is always set.
            if (user.equals(USER_SORTINGSYSTEM)) pwd = PWD_SORTINGSYSTEM;
            if (user.equals(USER_DVT)) pwd = PWD_DVT;
            if (user.equals(USER_KANNEGIESSER)) pwd = PWD_KANNEGIESSER;
            if (user.equals(USER_AMT)) pwd = PWD_AMT;

            dlgDBATool.setSelectedUserNameAndPassword(false, user, pwd);
            dispose();
        }

        void btnCancel_actionPerformed() {
              dlgDBATool.setSelectedUserNameAndPassword(true,null,null);
              dispose();
        }
    }

    /**
     * Modal dialog for the server path of the dump directory. A null current value is shown as
     * empty, and OK sends the text only when it differs.
     */
    private class DlgSetBackupLocation extends JDialog {

        private JPanel panelFields = new JPanel();
        private JPanel panelButtons = new JPanel();
        private JLabel lblInfo = new JLabel();
        private JLabel lblDirectory = new JLabel();
        private JTextField txtDirectory = new JTextField();
        private JButton btnOk = new JButton();
        private JButton btnCancel = new JButton();

        private DlgDBATool dlgDBATool;

        private String dbName;
        private String actualValue;

        public DlgSetBackupLocation(JDialog parentDialog, String dbName, String actualValue) {
            super(parentDialog, true);
            dlgDBATool = (DlgDBATool) parentDialog;
            this.dbName = dbName;
            this.actualValue = actualValue;

            if (this.actualValue==null)
            	this.actualValue = "";

            try {
                jbInit();
            } catch (Exception e) {
                try
                {
                   JOptionPane.showMessageDialog(myInstance,"Can not create DlgSetBackupLocation!","Error", JOptionPane.ERROR_MESSAGE);
                   serverManager.handle(e);
                }
                catch(Exception x)
                {
                    x.printStackTrace();
                }
            }

            pack();
            this.setLocationRelativeTo(dlgDBATool);
            this.setVisible(true);

        }

        // component initialization
        private void jbInit() throws Exception  {

            setTitle("Set Dumpfile Location");

            panelFields.setLayout(new GridLayout(2,1));
            panelFields.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(93, 93, 93),new Color(134, 134, 134)),BorderFactory.createEmptyBorder(5,3,5,3)));

            lblDirectory.setHorizontalAlignment(SwingConstants.LEFT);
            lblDirectory.setText("Directory ");

            txtDirectory.setMargin(new Insets(0, 3, 0, 0));
            txtDirectory.setToolTipText("The directory must be created on the database server manually and the database process must have read/write access to this directory.");
            txtDirectory.setPreferredSize(new Dimension(300,20));

            txtDirectory.setText(actualValue);
            if (txtDirectory.getText()!=null && txtDirectory.getText().length()>0)
                txtDirectory.setSelectionStart(0);

            lblInfo.setHorizontalAlignment(SwingConstants.LEFT);
            lblInfo.setText("Define existing directory on the database server");
            lblInfo.setPreferredSize(new Dimension(100,20));

            btnOk.setText("Ok");
            btnOk.setPreferredSize(new Dimension(90,30));
            btnOk.setHorizontalAlignment(SwingConstants.CENTER);
            btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
            btnOk.setMargin(new Insets(0,0,0,0));
            btnOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnOk_actionPerformed();
                }
            });

            btnCancel.setText("Cancel");
            btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
            btnCancel.setPreferredSize(new Dimension(90,30));
            btnCancel.setHorizontalAlignment(SwingConstants.CENTER);
            btnCancel.setMargin(new Insets(0,0,0,0));
            btnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnCancel_actionPerformed();
                }
            });
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            JPanel panel2 = new JPanel();
            panel2.setLayout(new GridLayout(1,1));
            panel2.add(lblInfo);
            panelFields.add(panel2);

            JPanel panel3 = new JPanel(new BorderLayout());
            panel3.add(lblDirectory, BorderLayout.WEST);
            panel3.add(txtDirectory, BorderLayout.CENTER);
            panelFields.add(panel3);

            getContentPane().add(panelFields, BorderLayout.CENTER);

            getContentPane().add(panelButtons, BorderLayout.SOUTH);
            panelButtons.add(btnOk, null);
            panelButtons.add(btnCancel, null);
            btnCancel.setSelected(true);
        }

        void btnOk_actionPerformed() {
	    String newPath = txtDirectory.getText();
	    // An unchanged path skips the server call. An empty text still counts as a change when the
	    // old value was not empty.
	    boolean samePath = actualValue!=null && actualValue.equals(newPath);
	    if (!samePath)
              dlgDBATool.updateBackupLocation(dbName, newPath);
            dispose();
        }

        void btnCancel_actionPerformed() {
              dispose();
        }

    }

    /**
     * Stops serverManager's connecting thread only when the target database and user are the ones
     * it currently uses. Both selected values must be non-null.
     */
    private void stopConnectingThread() {
        if (selectedDBSid.equals(serverManager.getDBSid()) && selectedUserName.equals(serverManager.getDBUser()))
        {
           serverManager.stopConnectingThread();
        }
    }

    /**
     * Counterpart called after a successful database creation, under the same condition.
     */
    private void startConnectingThread() {
        if (selectedDBSid.equals(serverManager.getDBSid()) && selectedUserName.equals(serverManager.getDBUser()))
        {
           serverManager.startConnectingThread();
        }
    }


    /**
     * Uses Boolean wrappers so that an unknown permission can be null; every check in this dialog
     * treats null as not granted.
     */
    private class UserPermissions {
        private Boolean importPermission;
        private Boolean exportPermission;
        private Boolean directoryPermission;

        public UserPermissions(){
            this(null, null, null);
        }

        public UserPermissions(Boolean importPermission, Boolean exportPermission, Boolean directoryPermission){
            this.importPermission = importPermission;
            this.exportPermission = exportPermission;
            this.directoryPermission = directoryPermission;
        }

        public void setImportPermission(Boolean importPermission){
            this.importPermission = importPermission;
        }

        public Boolean isImportPermission(){
            return importPermission;
        }

        public void setExportPermission(Boolean exportPermission){
            this.exportPermission = exportPermission;
        }

        public Boolean isExportPermission(){
            return exportPermission;
        }

        public void setDirectoryPermission(Boolean directoryPermission){
            this.directoryPermission = directoryPermission;
        }

        public Boolean isDirectoryPermission(){
            return directoryPermission;
        }

        public String toString(){
            return "exportPermission="+exportPermission+", importPermission="+importPermission+", directoryPermission="+directoryPermission;
        }

    }
}
