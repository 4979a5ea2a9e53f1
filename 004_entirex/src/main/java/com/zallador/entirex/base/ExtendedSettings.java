package com.zallador.entirex.base;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * All fields are read from system properties once, at class initialisation. Boolean flags are true
 * only for the value "true", ignoring case, so unset means false. String values are null when
 * unset. IS_ENCRYPTION_SETTINGS_DISABLED and IS_ENHANCED_CONTENTTYPE_HANDLING are inverted:
 * setting their property to true makes the field false.
 */
public class ExtendedSettings {

  /**
   * Property name: use the last From-End offset
   */
  private static final String MPO_OFFSET_LAST_FROM_END_PROP = "watt.com.zallador.entirex.wmadapter.use.mpo.offset.fromend";

  /**
   * Indicator if the last From-End offset should be used \n
   * false=disabled (default); true=enabled
   */
  public static final boolean USE_MPO_OFFSET_LAST_FROM_END = java.lang.Boolean.getBoolean(MPO_OFFSET_LAST_FROM_END_PROP);

  /**
   * Indicate if encryption stuff is loaded or not
   */
  private static final String ENABLE_ENCRYPTION_SETTING_PROP = "watt.com.zallador.entirex.wmadapter.enable.encryption.setting";

  /**
   * Indicate if encryption stuff is loaded or not
   */
  public static final boolean IS_ENCRYPTION_SETTINGS_DISABLED = !java.lang.Boolean.getBoolean(ENABLE_ENCRYPTION_SETTING_PROP);

  /**
   * Service-Execution-Time \n
   * false=disabled (default); true=enabled
   */
  private static final String SERVICE_EXECUTIONTIME_PROP = "watt.com.zallador.entirex.wmadapter.service.executiontime";

  /**
   * Service-Execution-Time \n
   * false=disabled (default); true=enabled
   */
  public static final boolean LOG_SERVICE_EXECUTIONTIME = java.lang.Boolean.getBoolean(SERVICE_EXECUTIONTIME_PROP);

  /**
   * CICS ECI applicationID-prefix
   */
  private static final String CICS_ECI_APPLICATIONID_PREFIX_PROP = "watt.com.zallador.entirex.wmadapter.cics.eci.applicationid.prefix";

  /**
   * CICS ECI applicationID-prefix
   */
  public static final String CICS_ECI_APPLICATIONID_PREFIX_VALUE = System.getProperty(CICS_ECI_APPLICATIONID_PREFIX_PROP);

  /**
   * CICS ECI Mixedcase-Password \n
   * default = false
   */
  private static final String CICS_ECI_MIXEDCASE_PASSWORD_PROP = "watt.com.zallador.entirex.wmadapter.cics.eci.mixedcase.password";

  /**
   * CICS ECI Mixedcase-Password \n
   * default = false
   */
  public static final boolean IS_CICS_ECI_MIXEDCASE_PASSWORD = java.lang.Boolean.getBoolean(CICS_ECI_MIXEDCASE_PASSWORD_PROP);

  /**
   * CICS ECI ignore not packable error return
   */
  private static final String CICS_ECI_IGNORE_PACKED_ERROR_PROP = "watt.com.zallador.entirex.wmadapter.cics.eci.ignore.packed.error";

  /**
   * CICS ECI ignore "not packable" error return
   */
  public static final String CICS_ECI_IGNORE_PACKED_ERROR_VALUE = System.getProperty(CICS_ECI_IGNORE_PACKED_ERROR_PROP);

  /**
   * CICS ECI initialize all COBOL/PLI arrays, groups and elements with BLANKS
   * if no data has been received from backend.
   */
  private static final String CICS_ECI_INIT_TO_BLANKS_PROP = "watt.com.zallador.entirex.wmadapter.cics.eci.init.to.blanks";

  /**
   * CICS ECI initialize all COBOL/PLI arrays, groups and elements with BLANKS
   * if no data has been received from backend.
   */
  public static final String CICS_ECI_INIT_TO_BLANKS_VALUE = System.getProperty(CICS_ECI_INIT_TO_BLANKS_PROP);

  /**
   * Special handling for ReturnCode "0013" \n
   * false=disabled (default); true=enabled
   */
  private static final String SPECIAL_0013_HANDLING_PROP = "watt.com.zallador.entirex.wmadapter.special.0013";

  /**
   * Special handling for ReturnCode "0013" \n
   * false=disabled (default); true=enabled
   */
  public static final boolean IS_SPECIAL_0013_HANDLING = java.lang.Boolean.getBoolean(SPECIAL_0013_HANDLING_PROP);

  /**
   * Ignore duplicate program \n
   * false=disabled (default); true=enabled
   */
  private static final String IGNORE_DUPLICATE_PROGRAM_PROP = "watt.com.zallador.entirex.wmadapter.ignore.duplicate.program";

  /**
   * Ignore duplicate program \n
   * false=disabled (default); true=enabled
   */
  public static final boolean IS_IGNORE_DUPLICATE_PROGRAM = java.lang.Boolean.getBoolean(IGNORE_DUPLICATE_PROGRAM_PROP);

  /**
   * Special handling for ContentType. \n
   * true = old behaviour; false = enhanced handling
   */
  private static final String CONTENTTYPE_HANDLING_PRE97_PROP = "watt.com.zallador.entirex.wmadapter.extractor.contenttype.handling.pre97";

  /**
   * Special handling for ContentType. \n
   * true = old behaviour; false = enhanced handling
   */
  public static final boolean IS_ENHANCED_CONTENTTYPE_HANDLING = !java.lang.Boolean.getBoolean(CONTENTTYPE_HANDLING_PRE97_PROP);

  /**
   * Ignore COBOL decimal error.
   */
  private static final String COBOL_IGNORE_DECIMAL_ERROR_PROP = "watt.com.zallador.entirex.wmadapter.cobol.ignore.decimal.error";

  /**
   * Ignore COBOL decimal error.
   */
  public static final String COBOL_IGNORE_DECIMAL_ERROR_VALUE = System.getProperty(COBOL_IGNORE_DECIMAL_ERROR_PROP);


  /**
   * Marshalling used in ECI connections
   * Possible values are: "PLI", "COBOL"
   */
  public static final String COBOL_TRANSFORMER_MARSHALLING_PROP = "watt.com.zallador.entirex.wmadapter.marshalling";
  /**
   * Marshalling used in ECI connections: COBOL
   */
  public static final String COBOL_TRANSFORMER_MARSHALLING_COBOL = "COBOL";
  /**
   * Marshalling used in ECI connections: PLI
   */
  public static final String COBOL_TRANSFORMER_MARSHALLING_PLI = "PLI";

  /**
   * @return Gets a {@link Set} of all specified extended properties. Only
   * set properties will be returned, all others will be skipped.
   */
  public static Set<String> getExtendedProperties() {
    // Unlike the fields, this reads the current property values on each call.
    Set<String> props = new HashSet<String>();

    Field[] fields = ExtendedSettings.class.getDeclaredFields();

    for (Field f : fields) {
      String name = f.getName();
      // Every String field whose name ends in "_PROP" is treated as a property name, including the
      // public marshalling one. New settings need this suffix to be listed; the value constants
      // lack it and are skipped.
      if (name.endsWith("_PROP")) {
        try {
          Object value = f.get(null);
          if (value instanceof String) {
            String key = (String) value;
            String propValue = System.getProperty(key);

            if (propValue != null) {
              // Entries are "name=value". Unset properties are omitted, and the set has no defined
              // order.
              props.add(key + '=' + propValue); // key=value
            }
          }
        } catch (IllegalArgumentException e) {
          // ignored
        } catch (IllegalAccessException e) {
          // ignored
        }
      }
    }

    return props;
  }

}
