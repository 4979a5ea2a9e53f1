package com.zallador.entirex.aci;

/**
 * Interface IManifestReader is used to get parsed content from a META-INF/MANIFEST.MF file.
 */
public interface IManifestReader {

  /**
  * Returns the version field value from the MANIFEST.MF file
  *
  * @return Version from MANIFEST.MF
  */
  String getVersion();

   /**
   * Returns the date field value from the MANIFEST.MF file
   *
   * @return Date from MANIFEST.MF
   */
   String getDate();
}
