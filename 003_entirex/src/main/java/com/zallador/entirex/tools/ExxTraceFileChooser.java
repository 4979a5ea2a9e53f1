package com.zallador.entirex.tools;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * The Class ExxTraceFileChooser.
 */
public class ExxTraceFileChooser extends JFileChooser
{
    private static final long serialVersionUID = 1L;

    /** The selected file. */
    private File selectedFile = null;
    
    /** The file given on the command line. */
    private File requestedFile = null;
    
    /** The old directory. */
    private File oldDirectory = null;
    
    /** The current file list. */
    private File[] currentFileList = null;

    /**
     * Check file parameter from command line.
     *
     * @param fileName the file name
     */
    public void checkFileParameter(String fileName)
    {
        // check the file for correctness
        if ((fileName != null) && (!fileName.trim().isEmpty()))
        {
            // requestedFile keeps the file given on the command line, so setFirstEntry can choose it again
            // when its folder is opened.
            requestedFile = new File(fileName);
            // when file parameter is delivered with path information, then set requested path as current.
            setSelectedFile(requestedFile);
        }
    }
    
    /**
     * Overrides superclass getSelectedFile to remember the selected file.
     */
    @Override
    public File getSelectedFile()
    {
        // Every read also updates selectedFile.
        selectedFile = super.getSelectedFile();
        return selectedFile;
    }

    /**
     * Overrides superclass getCurrentDirectory to select a first entry
     * whenever the current directory has changed.
     *
     * @return the current directory
     */
    @Override
    public File getCurrentDirectory()
    {
        // Folders are compared by absolute path ignoring case, so a change in letter case alone
        // does not count as a new folder.
        File dir = super.getCurrentDirectory();
        if (dir != null)
        {
            if (oldDirectory != null)
            {
                if (!dir.getAbsolutePath().equalsIgnoreCase(oldDirectory.getAbsolutePath()))
                {
                    oldDirectory = dir;
                    setFirstEntry();
                }
            }
            else
                oldDirectory = dir;
        }
        return dir;
    }

    /**
     * Sets the first entry.
     */
    private void setFirstEntry()
    {
        // listFiles returns null if the folder cannot be read; in that case, or for an empty
        // folder, the selection is left as it was.
        currentFileList = oldDirectory.listFiles();
        if ((currentFileList != null) && (currentFileList.length > 0))
        {
            boolean lookIn = true;
            // When the requested file is in this folder it is selected in place of a default.
            if ((requestedFile != null) && (requestedFile.getParentFile() != null) && (requestedFile.getParentFile().getAbsolutePath().equalsIgnoreCase(oldDirectory.getAbsolutePath())))
            {
                selectedFile = requestedFile;
                lookIn = false;
            }
            
            if (lookIn) // otherwise take the requested file
            {
                // A visible, writable subfolder is preferred; if there is none, the first entry
                // the filter accepts is used.
                selectedFile = getFirstFolder();
                if (selectedFile == null)
                {
                    // adding the first file to selectedFile object
                    selectedFile = null;
                    for (int i = 0; i < currentFileList.length; i++)
                        if (accept(currentFileList[i]))
                        {
                            selectedFile = currentFileList[i];
                            break;
                        }
                }
            }
            // selectedFile can still be null here if no entry qualified.
            setSelectedFile(selectedFile);
            rescanCurrentDirectory();
            repaint();
        }
    }  

    /**
     * Gets the first folder.
     *
     * @return the first folder
     */
    private File getFirstFolder()
    {
        File folder = null;
        for (int i = 0; i < currentFileList.length; i++)
        {
            if (currentFileList[i].isDirectory() && !currentFileList[i].isHidden() && currentFileList[i].canWrite())
            {
                folder = currentFileList[i];
                break;
            }
        }
        return folder;
    }
}
