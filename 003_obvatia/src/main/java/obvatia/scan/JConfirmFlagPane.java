/*
 * Modal dialog that walks through scanned flags one at a time and asks the user to confirm each
 * whose FlagOptions require it. showFlags starts the walk; showNextFlag pulls the next flag from a
 * shared iterator, skips flags without options or without confirmation, plays a sound, lights the
 * signal and shows the flag, and the Yes and No handlers record a ScanFlag value object before
 * moving on. A No can open a second accept question or end the walk with accepted false. Callers
 * then read isAccepted and getScanFlags; the window bounds are saved to ABSSettings and restored
 * on show.
 */
package obvatia.scan;

import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.Sound;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.bl.scan.ScanFlag;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.swing.ABSSettings;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Dialog shown after flag scan and the confirm option for this flag is true. It shows if you want to remove or accept a flag.
 * And in case you cannot remove them also if you can accept multiple flags of this type.
 */
public class JConfirmFlagPane extends JDialog implements ActionListener {

    /**
     * The "Scan_Res" bundle supplies every button label and message text this dialog sets.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Scan_Res");
    /**
     * FLAG_MODE means the current flag itself is being confirmed; ASK_ACCEPT_MODE means the
     * follow-up accept question after a No is showing. actionYes and actionNo branch on this.
     */
    private final static int FLAG_MODE = 0;
    private final static int ASK_ACCEPT_MODE = 1;
    private FlagView flagView = new FlagView();
    private JLabel lblMsgConfirm;
    private JABSOKButton btnYes = new JABSOKButton(false);
    private JABSCancelButton btnNo = new JABSCancelButton(false);
    /**
     * Hidden button that is asked to take focus when a keyboard scanner is attached, instead of
     * Yes or No.
     */
    private JButton btnDummy;
    private JPanel panelYesNo;
    private Flag currFlag;
    private FlagOptions currFlagOptions;
    /**
     * Searched with indexOf(currFlag), which compares by currFlag.equals(element), so Flag's
     * equals decides which FlagOptions entry belongs to a flag.
     */
    private ArrayList showFlagsOptions;
    /**
     * Searched with indexOf on the flag's sound; a flag whose sound is not in this list gets the
     * default flag scanning sound instead.
     */
    private ArrayList flagSounds;
    private ArrayList scanFlags = new ArrayList();//contains value objects of ScanFlag instances
    /**
     * Reset to true by showFlags and set to false only by a No that ends the walk; once false,
     * showNextFlag stops instead of showing further flags.
     */
    private boolean accepted = true;
    private boolean outscanScreen;

    /**
     * Iterator over the list given to showFlags; only showNextFlag advances it, and it must be set
     * before that method runs.
     */
    private Iterator it;
    private int mode;

    /**
     * The lists are stored as given, not copied, so later changes by the caller are seen by the
     * dialog.
     */
    public JConfirmFlagPane(Frame f, ArrayList showFlagsOptions, ArrayList flagSounds) {
        super(f);
        this.showFlagsOptions = showFlagsOptions;
        this.flagSounds = flagSounds;
        initialize();
    }

    public JConfirmFlagPane(Dialog f, ArrayList showFlagsOptions, ArrayList flagSounds) {
        super(f);
        this.showFlagsOptions = showFlagsOptions;
        this.flagSounds = flagSounds;
        initialize();
    }

    /**
     * Results from any earlier run are cleared first. With a null or empty list it returns at
     * once, leaving accepted true and no scan flags, and the dialog is never shown. Otherwise
     * showNextFlag shows the first flag that needs confirming; since the dialog is modal, that
     * first setVisible(true) holds the caller here until the dialog is disposed.
     */
    public void showFlags(ArrayList uniqueItemFlags) {
        scanFlags.clear();
        accepted = true;
        if (uniqueItemFlags == null || uniqueItemFlags.size() == 0) {
            return;
        }
        it = uniqueItemFlags.iterator();
        showNextFlag();
    }

    /**
     * Returns the live list, which the next showFlags call clears.
     */
    public ArrayList getScanFlags() {
        return scanFlags;
    }

    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public void setVisible(boolean visible) {
        // With a keyboard scanner attached, focus is requested for the hidden dummy button rather
        // than Yes or No.
        if (ABSSettings.getWorkstationSettings().isKeyboardScannerAttached()) {
            btnDummy.requestFocus();
        }
        // Load last frame position
        if (visible && (ABSSettings.getFlagScreenXCoordinate() != 0 || ABSSettings.getFlagScreenYCoordinate() != 0)) {
            // A saved position of (0,0) counts as none, matching savePosition, which never stores
            // (0,0); the saved width and height are applied together with the position.
            setLocation(ABSSettings.getFlagScreenXCoordinate(), ABSSettings.getFlagScreenYCoordinate());
            setSize(new Dimension(ABSSettings.getFlagScreenWidth(), ABSSettings.getFlagScreenHeight()));
        }
        super.setVisible(visible);
    }

    /**
     * Stores the current location and size in ABSSettings so the next setVisible(true) can restore
     * them.
     */
    public void savePosition() {
        // Don't save position if it is 0,0. This could happen when frame is not visible yet (and canceled)
        if (this.getX() == 0 && this.getY() == 0) {
            return; // Do nothing
        }

        ABSSettings.setFlagScreenXCoordinate(getX());
        ABSSettings.setFlagScreenYCoordinate(getY());
        ABSSettings.setFlagScreenWidth(getWidth());
        ABSSettings.setFlagScreenHeight(getHeight());
    }

    /**
     * Closing by dispose always stores the position first.
     */
    @Override
    public void dispose() {
        savePosition();
        super.dispose();
    }

    /**
     * In FLAG_MODE a No is recorded as an "N" ScanFlag. If the flag's options ask for acceptance,
     * the dialog stays open with the follow-up question and the iterator is not advanced.
     * Otherwise, and for any No in ASK_ACCEPT_MODE, accepted becomes false and the dialog is
     * disposed; the trailing showNextFlag then sees accepted false, sends the lights-off signal
     * and ends the walk, so remaining flags are not shown.
     */
    private void actionNo() {
        // check scan no or not
        if (mode == FLAG_MODE) {
            ScanFlag sf = new ScanFlag(currFlag, "N");
            scanFlags.add(sf.createVO());
            if (currFlagOptions.isAskAccept()) {
                askAccept();
                savePosition();
                return;
            } else {
                accepted = false;
                savePosition();
                dispose();
            }
        } else {
            accepted = false;
            savePosition();
            dispose();
        }
        savePosition();
        showNextFlag();
    }

    /**
     * In FLAG_MODE a Yes is recorded as a "Y" ScanFlag. In ASK_ACCEPT_MODE nothing more is
     * recorded, since the "N" was already added, and the walk simply continues with the next flag.
     */
    private void actionYes() {
        if (mode == FLAG_MODE) {
            ScanFlag sf = new ScanFlag(currFlag, "Y");
            scanFlags.add(sf.createVO());
            //set flag just to remove from pwbunique items...
            if (currFlag instanceof UniqueItemFlag && currFlagOptions.isRemove()) {
                // When the options allow removal, the flag object itself, taken from the caller's
                // list, is marked with 'D'; residential item flags below get the same mark.
                UniqueItemFlag uif = (UniqueItemFlag) currFlag;
                uif.setDbFlag('D');
            }
            if (currFlag instanceof UniqueResidentialItemFlag && currFlagOptions.isRemove()) {
                UniqueResidentialItemFlag uif = (UniqueResidentialItemFlag) currFlag;
                uif.setDbFlag('D');
            }
        }
        savePosition();
        showNextFlag();
    }

    /**
     * Both buttons share this listener; the key bindings set in initialize call actionYes and
     * actionNo directly instead.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnYes) {
            actionYes();
        }
        if (e.getSource() == btnNo) {
            actionNo();
        }
    }

    public boolean isOutscanScreen() {
        return outscanScreen;
    }

    public void setOutscanScreen(boolean b) {
        outscanScreen = b;
    }

    @SuppressWarnings("unchecked")
    private void showNextFlag() {
        // Each call starts in FLAG_MODE and resets the Yes label, because askAccept and the
        // no-accept branch below change it.
        mode = FLAG_MODE;

        if (isOutscanScreen()) {
            btnYes.setText(res.getString("btnYesConfirmOutscan_Text"));
        } else {
            btnYes.setText(res.getString("btnYes_Text"));
        }
        // Ends the walk when no flags are left or the user has rejected; the lights-off signal is
        // sent before closing.
        if (!it.hasNext() || !accepted) {
            ABSSettings.getLightsInstance().sendEventSignalLightScanFlagAllOff();
            dispose();
            return;
        }
        currFlag = (Flag) it.next();
        // A flag with no matching options is skipped, and if it is the last flag the walk ends the
        // same way as above. Skipped flags are passed over by recursion, one call per flag: for
        // flags [A without options, B with confirm off, C with confirm on], two nested calls pass
        // over A and B and C is shown.
        int foIndex = showFlagsOptions.indexOf(currFlag);
        if (foIndex == -1) {
            if (it.hasNext()) {
                showNextFlag();
            } else {
                ABSSettings.getLightsInstance().sendEventSignalLightScanFlagAllOff();
                dispose();
            }
            return;
        }
        currFlagOptions = (FlagOptions) showFlagsOptions.get(foIndex);
        if (!currFlagOptions.isConfirm()) {
            showNextFlag();
            return;
        }
        flagView.setFlag(currFlag);
        // For a flag that asks for acceptance, No is put back into the button panel if an earlier
        // flag took it out.
        if (currFlagOptions.isAskAccept()) {
            lblMsgConfirm.setText(res.getString("lblMsgConfirm_Text2"));
            if (btnNo.getParent() != panelYesNo) {
                panelYesNo.add(btnNo);
                panelYesNo.revalidate();
            }
        } else {
            // Without the accept question the message line is blanked and Yes carries the OK
            // label.
            lblMsgConfirm.setText("");
            btnYes.setText(res.getString("btnOk_Text"));
            // No is removed for a flag that does not ask for acceptance and added back for a
            // later flag that does.
            panelYesNo.remove(btnNo);
        }

        // Play the sound assigned to the flag, or the default flag scanning sound
        int index = flagSounds.indexOf(currFlag.getSound());
        if (index != -1) {
            SoundPlayer.playSound((Sound) flagSounds.get(index));
        } else {
            SoundPlayer.playSound(ABSSoundsProvider.getInstance().getFlagScanningSound());//no sound assigned yet!!
        }
        // The light for this flag stays on until showNextFlag reaches the end of the walk and
        // sends the all-off signal.
        ABSSettings.getLightsInstance().sendEventSignalLightScanFlagOn(currFlag);
        // For the first flag this modal call blocks until dispose; later flags are shown from
        // inside the Yes and No handling while the dialog is already open.
        setVisible(true);
    }

    /**
     * Switches to ASK_ACCEPT_MODE and picks one of four messages from two switches: whether the
     * flag's options allow removal and whether this is the outscan screen. The Yes label is set
     * back to the plain Yes text because showNextFlag may have set it to the outscan text.
     */
    private void askAccept() {//ask if you want to avoid this flag
        mode = ASK_ACCEPT_MODE;
        if (currFlagOptions.isRemove()) {
            if (isOutscanScreen()) {
                lblMsgConfirm.setText(res.getString("lblMsgConfirm_Text5"));
            } else {
                lblMsgConfirm.setText(res.getString("lblMsgConfirm_Text1"));
            }
        } else {
            if (isOutscanScreen()) {
                lblMsgConfirm.setText(res.getString("lblMsgConfirm_Text4"));
            } else {
                lblMsgConfirm.setText(res.getString("lblMsgConfirm_Text3"));
            }
        }
        btnYes.setText(res.getString("btnYes_Text"));

    }

    private void initialize() {
        // The window's close button does nothing, so the dialog is closed through the Yes and No
        // handling that disposes it.
        setModal(true);
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        //buttonPane Setup
        btnYes.setText(res.getString("btnYes_Text"));
        btnYes.addActionListener(this);
        btnYes.setFont(ABSScanSettings.IDCODE_FONT);
        // Yes and No can be default buttons only when no keyboard scanner is attached, while the
        // hidden dummy can be default only when one is.
        btnYes.setDefaultCapable(!ABSSettings.getWorkstationSettings().isKeyboardScannerAttached());
        btnYes.setFocusPainted(true);
        btnYes.setTABTraverseable(true);
        btnYes.setFocusable(true);

        AbstractAction yesAction = new AbstractAction("yes") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionYes();
            }
        };

        final AbstractAction actionYesArraw = new AbstractAction("yesarrow") {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnNo.requestFocus();
                btnNo.setFocusPainted(true);
            }
        };

        final AbstractAction actionNoArraw = new AbstractAction("noarrow") {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnYes.requestFocus();
                btnYes.setFocusPainted(true);
            }
        };

        AbstractAction noAction = new AbstractAction("no") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionNo();
            }
        };

        // All key strokes in this method fire on key release (third argument true). Y anywhere in
        // the window answers Yes, and Tab moves focus to No.
        btnYes.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0, true), "yes");
        btnYes.getActionMap().put(yesAction.getValue(Action.NAME), yesAction);
        btnYes.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, true), "yesarrow");
        btnYes.getActionMap().put(actionYesArraw.getValue(Action.NAME), actionYesArraw);

        // While Yes has focus, Left, Right and Tab move focus to No.
        btnYes.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, true), "yesarrow");
        btnYes.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, true), "yesarrow");
        btnYes.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, true), "yesarrow");
        btnYes.getActionMap().put(actionYesArraw.getValue(Action.NAME), actionYesArraw);

        //btnNo Setup
        btnNo.setText(res.getString("btnNo_Text"));
        btnNo.addActionListener(this);
        btnNo.setFont(ABSScanSettings.IDCODE_FONT);
        btnNo.setDefaultCapable(!ABSSettings.getWorkstationSettings().isKeyboardScannerAttached());
        btnNo.setFocusPainted(true);
        btnNo.setTABTraverseable(true);
        btnNo.setFocusable(true);

        // Escape and N anywhere in the window answer No; while No has focus, Left and Right move
        // focus back to Yes.
        btnNo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "no");
        btnNo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0, true), "no");
        btnNo.getActionMap().put(noAction.getValue(Action.NAME), noAction);

        btnNo.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, true), "noarrow");
        btnNo.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, true), "noarrow");
        btnNo.getActionMap().put(actionNoArraw.getValue(Action.NAME), actionNoArraw);

        // keyboard shortcuts on the dialog itself
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                e.consume();
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_N) {
                    actionNo();
                }
                if (e.getKeyCode() == KeyEvent.VK_Y) {
                    actionYes();
                }
            }
        });

        // The dummy sits first in the panel but is hidden, so only Yes and No are seen.
        btnDummy = new JButton();
        btnDummy.setDefaultCapable(ABSSettings.getWorkstationSettings().isKeyboardScannerAttached());

        panelYesNo = new JPanel();
        panelYesNo.add(btnDummy);
        panelYesNo.add(btnYes);
        panelYesNo.add(btnNo);
        btnDummy.setVisible(false);

        lblMsgConfirm = new JLabel();
        lblMsgConfirm.setFont(new Font(ABSSettings.getABSFontName(), Font.BOLD, 18));
        lblMsgConfirm.setHorizontalAlignment(JLabel.CENTER);

        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BorderLayout());
        innerPanel.add(flagView, BorderLayout.CENTER);
        innerPanel.add(lblMsgConfirm, BorderLayout.SOUTH);

        getContentPane().add(innerPanel, BorderLayout.CENTER);
        getContentPane().add(panelYesNo, BorderLayout.SOUTH);

        if (!ABSSettings.getWorkstationSettings().isKeyboardScannerAttached()) {
            btnYes.requestFocus();
        } else {
            //hidden dummy button gets the focus, and buttons are drawn without focus
            btnDummy.requestFocus();
            btnYes.setFocusPainted(false);
            btnNo.setFocusPainted(false);
        }

        // The default 850 by 200 size is used only when both the saved width and height are zero
        // or less; if just one of them is set, the saved pair is used as it stands.
        if (ABSSettings.getFlagScreenWidth() <= 0 && ABSSettings.getFlagScreenHeight() <= 0) {
            setSize(850, 200);
        } else {
            setSize(ABSSettings.getFlagScreenWidth(), ABSSettings.getFlagScreenHeight());
        }
    }
}
