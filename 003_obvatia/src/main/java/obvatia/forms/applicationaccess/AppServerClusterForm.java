/*
 * The top-level data entry panel for application server clusters, with a JAppServerCluster as its
 * presentation object. The single-argument constructor passes access type 0, and the panel opens
 * straight into modify mode.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class AppServerClusterForm extends JDataEntryPanel
{
	private ABSResourceBundle res  = ABSResourceBundle.getBundle("AppServerCluster_Res");
	/**
	 * Has no initializer, so a value assigned by createPresentationObject during the superclass
	 * constructor is kept. The constructor fills defaults only when that value exists.
	 */
	private JAppServerCluster jAppServerClusterPresentation;
	
	public AppServerClusterForm(Frame f)
	{
		this(0, f);
	}

	public AppServerClusterForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);
		setTitle(res.getString("titleAppServerClusters"));
		
		if (jAppServerClusterPresentation != null)
			jAppServerClusterPresentation.fillDefaults();
		
		actionModify();
	}

	@Override
	protected JABSPresentationObject createPresentationObject()
	{
		jAppServerClusterPresentation = new JAppServerCluster(this);
		return jAppServerClusterPresentation;
	}

	@Override
	public void enableKeyFields()
	{
	}

    @Override
    public void firstModifiableFieldGetFocus() {}
	
	@Override
	protected void actionEnterPressed()
	{
	}
	
	@Override
	public void firstKeyFieldGetFocus()
	{
		// The only focus hook that does anything; it forwards to the presentation object.
		if (jAppServerClusterPresentation != null)
			jAppServerClusterPresentation.firstKeyFieldGetFocus();
	}
}
