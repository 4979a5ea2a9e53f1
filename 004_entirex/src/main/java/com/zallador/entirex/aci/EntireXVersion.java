package com.zallador.entirex.aci;

import java.util.Calendar;

/**
 * Class EntireXVersion - Utility functions for product version and build date.
 * <p>
 * Version and date come from the entries Build-Version and Build-Date of the EntireX
 * META-INF/MANIFEST.MF (see {@link ManifestReader}), or from the setters, which override them.
 */
public class EntireXVersion {
    private static String productName = "EntireX";
    private static String componentName = "Java Package";
    private static String productVersion;
    private static String productDate;

    private static final IManifestReader manifestReader = new ManifestReader();

    /**
     * Subclasses name their own component.
     */
    protected EntireXVersion() {
    }

    /**
     * Gets a string representation of the product name, component name, version and date.
     *
     * @return e.g. "EntireX Java Package, Version: 10.1.0.0, Date: 2024-05-01"
     */
    public static String getVersionString() {
        StringBuilder version = new StringBuilder();

        version.append(productName);
        version.append(" ");
        version.append(componentName);
        version.append(", Version: ");
        version.append(getProductVersion());
        version.append(", Date: ");
        version.append(getProductDate());

        return version.toString();
    }

    /**
     * Sets the component name and gets the version string.
     *
     * @param compName Component Name
     */
    public static String getVersionString(String compName) {
        // This changes the shared static component name, so later calls to getVersionString() with
        // no argument also use it.
        setComponentName(compName);
        return getVersionString();
    }

    /**
     * Gets product version.
     *
     * @return string representation of product version, "N/A" if not known
     */
    public static synchronized String getProductVersion() {
        return productVersion != null ? productVersion : manifestReader.getVersion();
    }

    /**
     * Same as {@link #getProductVersion()}.
     */
    public static String getVersion() {
        return getProductVersion();
    }

    /**
     * Same as {@link #getProductVersion()}: the version handed to partners.
     */
    public static String getInternalVersion() {
        return getProductVersion();
    }

    /**
     * Gets the product (build) date.
     *
     * @return the date, "N/A" if not known
     */
    public static synchronized String getProductDate() {
        return productDate != null ? productDate : manifestReader.getDate();
    }

    /**
     * @return the year of the product date, or the current year if the date has none
     */
    public static String getYear() {
        String date = getProductDate();
        if (date.length() >= 4 && date.substring(0, 4).chars().allMatch(Character::isDigit)) {
            return date.substring(0, 4);
        }
        return Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static synchronized String getComponentName() {
        return componentName;
    }

    public static synchronized void setComponentName(String name) {
        // Null or empty names are ignored and the previous name is kept.
        if (name != null && !name.isEmpty()) {
            componentName = name;
        }
    }

    public static synchronized void setProductName(String name) {
        if (name != null && !name.isEmpty()) {
            productName = name;
        }
    }

    public static synchronized void setProductVersion(String version) {
        productVersion = version;
    }

    public static synchronized void setProductDate(String date) {
        productDate = date;
    }

    /**
     * Display version info
     *
     * @param argv
     *            (not used)
     */
    public static void main(String[] argv) {
        setComponentName("Java Package");
        System.out.println(EntireXVersion.getVersionString());
    }
}
