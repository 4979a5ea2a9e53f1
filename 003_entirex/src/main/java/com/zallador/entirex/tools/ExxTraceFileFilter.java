package com.zallador.entirex.tools;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * The Class ExxTraceFileFilter.
 */
public class ExxTraceFileFilter extends FileFilter
{
    /**
     * Constructor
     */
    public ExxTraceFileFilter()
    {
        // Extensions are stored in lower case, and addFilter ignores duplicates.
        addFilter("log");
        addFilter("etb");
        addFilter("txt");
        addFilter("csv");
    }

    /**
     * Adds the filters.
     *
     * @param filter the filter
     */
    public void addFilter(String filter)
    {
        if (!filters.contains(filter.toLowerCase()))
            filters.addElement(filter.toLowerCase());
    }

    /**
     * Gets the file extension from the file name.
     *
     * @param file the file
     * @return the file extension
     */
    private String getFileExtension(File file)
    {
        String result = null;
        if (file != null)
        {
            String filename = file.getName();
            int i = filename .lastIndexOf('.');
            // A leading dot, as in ".csv", or a trailing dot gives no extension, so such files are
            // not accepted.
            if ((i > 0) && (i < (filename .length() - 1)))
                result = filename.substring(i+1).toLowerCase();
        }
        return result;
    }

    /**
     * Check for file for accept.
     *
     * @param pathname the pathname
     * @return true, if accepted
     */
    public boolean accept(File pathname)
    {
        boolean result = false;

        if (pathname != null)
        {
            // All folders that are not hidden are accepted so the user can move through them,
            // whatever their extension.
            if (pathname.isDirectory())
            {
                if (!pathname.isHidden())
                    result = true;
            }
            else
            {
                String extension = getFileExtension(pathname);
                if (extension != null)
                    result = filters.contains(extension);


            }
        }
        return result;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription()
    {
        return DESCRIPTION;
    }

    /** The filters. */
    private Vector<String> filters = new Vector<String>();

    /** The description. */
    private static final String DESCRIPTION = "EntireX Trace Files (*.log, *.etb, *.txt *.csv)";
}
