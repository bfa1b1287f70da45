/*
 * Builds a dotted name from this class's name and the method name found one frame after
 * Thread.getStackTrace in the current thread's stack, which is the frame of the method that took
 * the trace.
 */
package ob.appsee;

public class ObTester
{
	public static String qualifiedCallerName()
	{
	    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
	    
	    String callerMethodName = null;
	    
	    if (stack != null)
	    {
	        for (int i = 0 ; i < stack.length ; i++)
	        {
	        	StackTraceElement element = stack[i];
	            // Class and method names are matched case-insensitively.
	            if (element.getClassName().equalsIgnoreCase(Thread.class.getName()) &&
	            	element.getMethodName().equalsIgnoreCase("getStackTrace"))
	            {
	                // The frame right after getStackTrace belongs to this method itself
	                if (i + 1 < stack.length)
	                {
	                    if (stack[i+1] != null)
	                    {
	                        callerMethodName = stack[i+1].getMethodName();
	                    }
	                    // Only the first match counts.
	                    break;
	                }
	            }
	        }
	    }
	    
	    // Null when no match or no following frame exists; the prefix is always ObTester's name,
	    // not the frame's class.
	    return (callerMethodName == null) ? null : ObTester.class.getName() + "." + callerMethodName;
	}
}
