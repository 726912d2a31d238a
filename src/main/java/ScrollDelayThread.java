import java.awt.Component;

// Waits until a scroll request has been pending for a short delay, then moves the view and repaints
class ScrollDelayThread extends Thread {
    private long startTime;
    private boolean ready;
    private boolean stopRequested;
    private Component target;
    private HyperbolicTree canvas;
    private int scrollX;
    private int scrollY;
    private long elapsed;
    private int delayMillis = 200;

    public ScrollDelayThread(HyperbolicTree canvas, Component target) {
        this.target = target;
        this.canvas = canvas;
        ready = true;
        stopRequested = false;
    }

    final boolean isReady() {
        return ready;
    }

    final void markReady() {
        ready = true;
    }

    final synchronized void requestStop() {
        stopRequested = true;
        notify();
    }

    /**
     * Each wake-up waits out the delay. A new scheduleScroll resets startTime. The view moves only
     * if the request is still marked not ready.
     */
    public final void run() {
        do {
            synchronized (this) {
                try {
                    // notify only wakes a thread that is already waiting, so a stop requested during
                    // a scroll is seen here. A request made while a scroll is under way doesn't
                    // queue another pass.
                    if (!stopRequested)
                        wait();
                } catch (InterruptedException e) {
                }
            }
            if (stopRequested)
                break;
            // Low priority while waiting, so the yield loop gives way to other threads. It is
            // raised again for the move.
            setPriority(Thread.MIN_PRIORITY);
            try {
                sleep(delayMillis);
            } catch (InterruptedException e) {
            }
            do {
                elapsed = System.currentTimeMillis() - startTime;
                if (isReady() || elapsed > delayMillis)
                    break;
                Thread.yield();
            } while (true);
            setPriority(Thread.MAX_PRIORITY);
            if (!isReady()) {
                if (canvas.getView() instanceof GraphRenderer) {
                    GraphRenderer r1 = (GraphRenderer) canvas.getView();
                    // Turns component coordinates into drawing coordinates by removing the offset
                    // the renderer draws at.
                    scrollX -= r1.getOriginX();
                    scrollY -= r1.getMarginTop();
                }
                canvas.animateToPoint(scrollX, scrollY, 0);
                target.repaint();
                markReady();
            }
        } while (true);
        stop();
    }

    /**
     * Only the latest point is kept, and the delay restarts from now.
     */
    final synchronized void scheduleScroll(int x, int y) {
        scrollX = x;
        scrollY = y;
        ready = false;
        startTime = System.currentTimeMillis();
        elapsed = 0L;
        notify();
    }
}
