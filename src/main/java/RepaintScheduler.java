/*
 * Runs as a background thread that turns keyed requests to show text at a position into a repaint
 * of the target component. request stores the pending values and wakes the thread. When
 * waitForIdle is set the thread keeps yielding while the request stays active until 750 ms pass
 * since the latest request, so a reset or null key during that time cancels the repaint.
 * Otherwise, or after the delay, it copies the position to x and y, sets ready and calls repaint.
 */
import java.awt.Component;

public class RepaintScheduler extends Thread
{
	private volatile long lastRequest;
	private long lastReset;
	
	public boolean idle;
    private Component target;
    
    private int pendingX;
    private int pendingY;
    private Object pendingKey = null;
    private boolean requested = false;

	public volatile boolean ready = false;
	public int x = 0;
	public int y = 0;
	public String pendingText = null;	
	public boolean waitForIdle;
    
    public RepaintScheduler( Component target)
    {
    	this.target = target;
    	idle = true;
    }

	public final synchronized void request(Object requestKey, String text, int requestX, int requestY, boolean waitForIdle)
	{
		this.waitForIdle = waitForIdle;
		
		// Repeating the key that is already shown is ignored, so the delay does not restart.
		if(ready && (requestKey != null) && requestKey.equals( pendingKey )) 
		{
			return;
		}				
		ready = false;
		idle = true;	
		// A null key only clears the pending state, leaving the scheduler idle.
		if(requestKey == null) return;
				
		idle = false;
		pendingText = text;
		pendingX = requestX;
		pendingY = requestY;
		pendingKey = requestKey;
		lastRequest = System.currentTimeMillis();

		// Requests within 10 ms after a reset store their values but do not wake the thread: a
		// reset at 1000 ms and a request at 1005 ms leave it waiting.
		if(lastRequest - lastReset > 10)
		{
			requested = true;
			notify();
		}
	}
	
	public final void run()
	{
		while(true)
		{
			synchronized(this)
			{
				try
				{
					// a request that came while this thread was busy is served without waiting
					if(!requested)
						wait();
				}
				catch(InterruptedException e)
				{
				}
			}
			// Later requests also update lastRequest, so each one extends the 750 ms wait.
			lastRequest = System.currentTimeMillis();

			while(true)
			{
				long delta = System.currentTimeMillis() - lastRequest;
				if(waitForIdle && !isIdle() && (delta <= 750))
					Thread.yield();
				else
					break;
			}						
			// x and y are copied under the lock, so both come from the same request
			synchronized(this)
			{
				requested = false;
				// A request cancelled during the wait leaves the scheduler idle, and no repaint is
				// made.
				if(!isIdle())
				{
					x = pendingX;
					y = pendingY;
					ready = true;
					target.repaint();
				}
			}
		}
	}
	
	public final synchronized boolean isIdle()
	{
		return idle;
	}
	
    /**
     * Clears any pending repaint and marks the scheduler idle
     */
    public final synchronized void reset()
    {
    	// Recorded for the 10 ms check in request.
    	lastReset = System.currentTimeMillis();
    	ready = false;
		idle = true;		
    }
}
