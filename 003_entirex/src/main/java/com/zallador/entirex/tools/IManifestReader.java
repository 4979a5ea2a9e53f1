package com.zallador.entirex.tools;

/**
 * The Interface IManifestReader. Defines methods to
 * access the manifest data.
 */
public interface IManifestReader
{
    /**
     * Gets the version.
     *
     * @return the version
     */
    public String getVersion();

    /**
     * Gets the date.
     *
     * @return the date
     */
    public String getDate();
}
