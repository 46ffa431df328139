// Stand-in for the browser's JavaScript bridge: the exception its objects throw, here for a member
// that the stand-in's window or document does not have (see JSObject).
package netscape.javascript;

public class JSException extends RuntimeException
{
    public JSException(String message)
    {
        super(message);
    }
}
