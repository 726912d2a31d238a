/**
 * Thrown by the tree when the licence information it is given is malformed or not valid.
 */
public class TreeException extends Exception
{
	public TreeException(String message)
	{
		super(message);
	}
}
