/*
 * A JFileChooser that can be locked to its current directory and the folders below it: with parent
 * navigation disabled, moving up and switching to a null or outside directory are ignored.
 * setSelectedFiles also retries until the chooser accepts the selection.
 */
package obvatia.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

public class MyFileChooser extends JFileChooser implements PropertyChangeListener
{
	private boolean parentDirEnabled = true;
	private boolean isViewDialog = false;

	private File [] selectedFiles = null;

	/**
	 * If the chooser has no current directory after construction, f is applied through the
	 * superclass method, which bypasses the restriction in the override below.
	 */
	public MyFileChooser( File f, boolean stateParentDir, boolean view )
	{
		super(f);
		parentDirEnabled = stateParentDir;
		isViewDialog = view;
		if ( getCurrentDirectory() == null )
			super.setCurrentDirectory(f);
	}

	public void changeToParentDirectory()
	{
		// With parent navigation disabled the move up does nothing.
		if ( !parentDirEnabled )
		  return;
		super.changeToParentDirectory();
	}
	/**
	 * A null directory resets the chooser to the default directory; when parent navigation is
	 * disabled this, and any directory outside the current one, is blocked.
	 */
	public  void setCurrentDirectory(java.io.File dir)
	{
	  if ( !parentDirEnabled && (dir==null || !isWithinCurrentDirectory(dir)))
	    return;
	  super.setCurrentDirectory(dir);
	}

	/**
	 * Walks dir and its parents looking for the current directory: with current /a, dir /a/b/c
	 * matches at /a, while /x does not; a chooser with no current directory accepts any dir.
	 */
	private boolean isWithinCurrentDirectory(File dir)
	{
		File current = getCurrentDirectory();
		if ( current == null )
			return true;
		for ( File d = dir; d != null; d = d.getParentFile() )
			if ( d.equals(current) )
				return true;
		return false;
	}

	public void selectAllFiles(File[] selectedFiles)
	{
		this.selectedFiles = selectedFiles;
	}

	public void setSelectedFiles(File[] selectedFiles)
	{
		// Null or empty input returns at once; a NullPointerException from the superclass is
		// retried every second with no limit, so the call blocks until it succeeds.
		boolean success = false;
		while(!success)
		{
			try
			{
				if ( selectedFiles == null || selectedFiles.length < 1 )
					{return;}
				  super.setSelectedFiles(selectedFiles);
				  success = true;
			}
			catch (NullPointerException e)
			{
				// retry until the chooser's UI is ready
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e1)
				{
				}
			}
		}
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
	}
}
