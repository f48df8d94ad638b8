/*
 * Opens a resizable window for managing the contact persons of one customer, built around a
 * JContactPersons panel bound to that customer. The constructor builds the contents, sizes the
 * window, centres it and shows it, in that order, because centring reads the current size. Closing
 * by the window button or by Escape goes through actionClose, which lets the panel refuse while
 * its child dialogs cannot be closed.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This dialog box is used to CRUD Contact Persons of a Customer.
 *
 */
public class ContactPersonsForm extends JFrame {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ContactManager_Res");
    JABSFaddingLabel titleLabel;
    JPanel centerPanel2;
    Customer customer;
    JContactPersons contactPersonsPanel;

    /**
     * Constructs the form for the given customer and shows it.
     */
    public ContactPersonsForm(Customer customer) {
        this.customer = customer;
        // Window events are enabled so that processWindowEvent below receives the closing event it
        // intercepts.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        jbInit();

        Image img = ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png");
        setIconImage(img);

        pack();
        // This fixed size, set after pack, replaces the packed size.
        setSize(510, 310);

        // determine size
        if (getPreferredSize().getWidth() > 800)
            getPreferredSize().setSize(800, getPreferredSize().getHeight());
        if (getPreferredSize().getHeight() > 600)
            getPreferredSize().setSize(getPreferredSize().getWidth(), 600);

        // Must come after setSize, because centerDialog positions the window from getSize.
        centerDialog();
        setVisible(true);
    }

    protected void jbInit() {
        BorderLayout borderLayout1 = new BorderLayout();
        JPanel centerPanel1 = new JPanel();
        JPanel centerPanel2 = new JPanel();
        BorderLayout borderLayout2 = new BorderLayout();

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(borderLayout1);

        setTitle(res.getString("titleContactManager"));
        setResizable(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        centerPanel1.setLayout(borderLayout2);

        titleLabel = new JABSFaddingLabel();
        titleLabel.setText(res.getString("titleContactManager"));
        titleLabel.setFont(javax.swing.UIManager.getFont("ABSTitleLabel.font"));

        contentPane.add(centerPanel1, BorderLayout.CENTER);

        // The flag is set only when the hasModule call throws; the value that call returns does
        // not affect it.
        boolean licenseExpired = false;

        try {
            ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTACTMANAGER");
        } catch (Exception e) {
            licenseExpired = true;
        }

        // Contact Persons
        centerPanel2.setLayout(new BorderLayout());

        contactPersonsPanel = new JContactPersons();

        contactPersonsPanel.setCurrentObject(customer);
        contactPersonsPanel.setMode(2);

        // When the module check threw, the panel is given access level 1.
        if (licenseExpired) {
            contactPersonsPanel.setAccessLevel(1);
        }

        contactPersonsPanel.personsTable.setSurveyControlsEnabled(false);

        centerPanel2.add(contactPersonsPanel, BorderLayout.CENTER);
        centerPanel1.add(centerPanel2, BorderLayout.CENTER);

        // Releasing Escape while the frame has keyboard focus tries to close it through
        // actionClose, so the same refusal rule applies.
        addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    actionClose();
                }
            }
        });
    }

    public void centerDialog() {
        // Example: a 1920 by 1080 screen and a 510 by 310 frame give location (705, 385). A
        // dimension larger than the screen is clamped first, so neither coordinate goes negative.
        // The clamped copy only affects the position, not the frame size.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();

        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }

        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    public boolean actionClose() {
        // Returns false and leaves the window open if the panel reports that its child dialogs
        // cannot be closed; otherwise disposes the window and returns true.
        if (!contactPersonsPanel.canCloseChildDialogs()) {
            return false;
        }
        dispose();
        return true;
    }

    /**
     * Overridden so closing the window goes through actionClose
     */
    protected void processWindowEvent(WindowEvent e) {
        // A refused close returns before the superclass sees the event, so the window stays open.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            if (!actionClose()) {
                return;
            }
        }
        super.processWindowEvent(e);
    }
}
