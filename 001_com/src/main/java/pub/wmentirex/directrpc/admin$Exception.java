/*
 * Empty unchecked exception that admin's instance factories catch and ignore.
 */
package pub.wmentirex.directrpc;

public class admin$Exception extends RuntimeException {}
