/*
 * Declares an unchecked exception with no members of its own.
 */
package pub.wmentirex;

public class listenerParseException extends RuntimeException
{
}
