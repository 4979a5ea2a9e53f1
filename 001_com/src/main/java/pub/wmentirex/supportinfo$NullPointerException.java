/*
 * Unchecked exception that supportinfo catches so that node lookup returns null.
 */
package pub.wmentirex;

public class supportinfo$NullPointerException extends RuntimeException {}
