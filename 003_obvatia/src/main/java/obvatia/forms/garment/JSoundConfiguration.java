/*
 * Assigns a sound file to a sound configuration event and saves the choice. isForTypeSort returns
 * false here; its result decides whether the category reads "Sort", whether the event description
 * can be edited, and whether that field takes only up to 3 digits with no leading zero.
 * mapObjectToScreen records the ID of the sound the record was loaded with. store then saves,
 * reads the configuration back, and deletes that earlier sound if the saved record no longer
 * points to it. So a record must be displayed before store runs, or the cleanup compares against a
 * stale ID.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Sound;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class JSoundConfiguration
    extends JABSPresentationObject
{
    ABSResourceBundle res;

    private JLabel lblCategoryDescription;
    private JABSRedisplayField txtCategoryDescription;

    private JLabel lblEventDescription;
    private JABSStringTextField txtEventDescription;

    private JLabel lblWavFile;
    private ABSPlaySoundField playSound;

    //Initial Sound selected...
    private Sound sound = null;
    //Id of initial selected sound ...
    private long initialSoundID = -1;


    public JSoundConfiguration()
    {
        super();
        setCurrentObject(new SoundConfiguration());
    }

    /**
     * Because this returns false, every type-sort branch in this class stays inactive; a subclass
     * that overrides it to return true turns them on.
     */
    public boolean isForTypeSort(){
        return false;
    }

    protected void mapObjectToScreen(PersistentObject po){
        SoundConfiguration soundconfiguration = (SoundConfiguration)po;

        //Initial Sound ID
        initialSoundID = -1;

        // The category field shows the fixed text "Sort" in type-sort mode and otherwise the
        // record's own category description.
        txtCategoryDescription.setText(isForTypeSort() ? "Sort" : soundconfiguration.getCategoryDescription());
        txtEventDescription.setText(soundconfiguration.getEventDescription());
        // The event description is editable only in type-sort mode, so in this class it is shown
        // read-only.
        txtEventDescription.setEnabled(isForTypeSort());

        // The play field is cleared first, so a record without a sound does not keep the previous
        // record's sound; initialSoundID stays -1 in that case.
        sound = soundconfiguration.getSound();
        playSound.clearSound();
        if(sound != null){
            initialSoundID = sound.getID();
            playSound.setSound(sound);
            playSound.setOldValueFileName(sound.getFileName());
        }
    }

    protected void mapScreenToObject(PersistentObject po){
        SoundConfiguration soundconfiguration = (SoundConfiguration)po;
        soundconfiguration.setCategoryDescription(txtCategoryDescription.getText());
        soundconfiguration.setEventDescription(txtEventDescription.getText());
        // The sound from the play field may be a newly chosen one or null if the user cleared it;
        // store relies on this to detect a replacement.
        soundconfiguration.setSound(playSound.getSound());
    }

    public PersistentObject load(long oID) throws Exception
    {
        PersistentObject po =  ProxyAppServer.getInstance().getGarmentMgr().genericLoad(oID, SoundConfiguration.class);
        return po;
    }

    /**
     * Example: a record loaded with sound 7 is saved and reread; if it now points to sound 12 or
     * to no sound, sound 7 is deleted, and if it still points to 7 nothing is deleted.
     */
    public void store()
    throws Exception
    {
        //So we need to handle Old Sound Replacement in the created/updated SoundConfiguration.
        //delete old Sound deleted from SoundConfiguration...
        SoundConfiguration sc = (SoundConfiguration)getCurrentObject();
        //Store SoundConfiguration...
        ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(sc);

        //Remove Old Sound ...
        //Just read again SoundConfiguration from DB...
        sc = (SoundConfiguration)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(sc.getID(), SoundConfiguration.class);
        //Delete initially selected sound...
        if(initialSoundID != -1 && (sc.getSound() == null ||  initialSoundID != sc.getSound().getID()))
            ProxyAppServer.getInstance().getGarmentMgr().genericDelete(initialSoundID, Sound.class);
        //Refresh SoundConfiguration Sound in SoundProvider...
        if(sc.getSound() != null){
            // The cached sound for this configuration is refreshed only when a sound remains; a
            // cleared sound leaves the provider unchanged.
            ABSSoundsProvider.getInstance().refreshConfiguredSound(sc.getID(),sc.getSound());
        }
    }

    public void create()
    throws Exception
    {
        SoundConfiguration sc = (SoundConfiguration)getCurrentObject();
        // The new ID is written back so that the following store can reread the record by that ID.
        sc.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(sc));
    }

    /**
     * Deleting is a no-op, so configurations cannot be removed through this form.
     */
    public void remove(){
        //Nothing ...
    }

    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("SoundConfiguration_Res");

//Category Description
        lblCategoryDescription = new JLabel();
        lblCategoryDescription.setText(res.getString("lblCategoryDescription_Text"));
        txtCategoryDescription = new JABSRedisplayField();
        txtCategoryDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCategoryDescription.setLabelFor(txtCategoryDescription);

//Event Description
        lblEventDescription = new JLabel();
        lblEventDescription.setText(res.getString("lblEventDescription_Text"));
        txtEventDescription = new JABSStringTextField();

        // Digits only and a 3-character limit apply only in type-sort mode; otherwise the field is
        // free text but still mandatory.
        txtEventDescription.setAllowOnlyDigits(isForTypeSort());
        txtEventDescription.setNotNull(true);
        if(isForTypeSort()){
            txtEventDescription.setNoOfChars(3);
            txtEventDescription.addKeyListener(new KeyAdapter(){
                public void keyTyped(KeyEvent e)
                {
                    String str = txtEventDescription.getText();
                    //The type of sort may not start with 0, so don't allow a leading 0
                    if((str == null || str.length() == 0) && e.getKeyChar()== '0' ){
                        Toolkit.getDefaultToolkit().beep();
                        e.consume();
                    }

                }
            });
        }

        txtEventDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblEventDescription.setLabelFor(txtEventDescription);


//Wav File ID...
        lblWavFile = new JLabel(res.getString("WAV_File"));
        playSound = new ABSPlaySoundField();
        playSound.setParentFrame(this);
    }

    protected void jbInit()
    {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblCategoryDescription, 1, 1);
        gridBagPanel.addComponent(txtCategoryDescription, 1, 2,1,1);
        gridBagPanel.addComponent(lblEventDescription, 2, 1);
        gridBagPanel.addComponent(txtEventDescription, 2, 2,1,1);

        gridBagPanel.addComponent(lblWavFile, 3, 1);
        // The sound field spans three columns and fills both ways, with 2-pixel gaps above and
        // below.
        gridBagPanel.addComponent(playSound, 3, 2,3,1,GridBagConstraints.EAST,GridBagConstraints.BOTH,new Insets(2, 0, 2, 0));

        setLayout(new BorderLayout());
        add(gridBagPanel,BorderLayout.CENTER);
    }
}
