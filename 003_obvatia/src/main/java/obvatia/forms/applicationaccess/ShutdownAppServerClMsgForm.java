package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DummyAppServerCluster;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * The message the clients show when the application servers of the clusters shut down, in every language: the one
 * record of JShutdownAppServerClMsg, opened for modifying with the form and saved or cancelled from it.
 */
public class ShutdownAppServerClMsgForm extends JDataEntryPanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("AppServerCluster_Res");

	public ShutdownAppServerClMsgForm(Frame f) {
		this(0, f);
	}

	public ShutdownAppServerClMsgForm(int accessType, Frame f) {
		super(accessType, f, "", 0);
		setTitle(res.getString("titleShutdownMessage"));
		actionModify();
	}

	@Override
	protected JABSPresentationObjectGeneric createPresentationObject() {
		return new JShutdownAppServerClMsg();
	}

	/** the messages are one record, which the form loads whatever its ID */
	@Override
	protected PersistentObject getPersistentObject() {
		return new DummyAppServerCluster();
	}

	/** a cancel reloads the stored messages */
	@Override
	public void enableKeyFields() {
		actionModify();
	}

	@Override
	public void firstKeyFieldGetFocus() {
	}

	@Override
	public void firstModifiableFieldGetFocus() {
	}

	@Override
	protected void actionEnterPressed() {
	}
}
