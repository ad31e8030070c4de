package com.ralrotec.justaddtext.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView which governs its own drawing thread internally.
 * <p>
 * This class embeds three bits of functionality of interest to its subclasses.
 * One is the thread reference itself, which can start and stop the SurfaceView
 * so that it performs redraws in a loop.
 * The next is a method that is invoked when the surface of
 * the view changes size.
 * The third is an optimisation that allows the SurfaceView to throttle
 * its framerate down, sleeping its thread when there are no changes to draw.
 */
public abstract class LoopSurfaceView extends SurfaceView
implements SurfaceHolder.Callback, Runnable {
    /**
     * Idle polling interval, so a redraw request is picked up up to about 32ms later.
     */
    private final long frameIntervalMs = 32;  // Sleep interval when there is nothing to draw
    private SurfaceHolder holder;
    private Thread renderThread = null;
    /**
     * Volatile so the render thread sees the write from stopThread and leaves its loop.
     */
    private volatile boolean running = false;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Set by requestRedraw and cleared by the render thread just before each draw.
     */
    private boolean redrawPending = false;
    
    /** Standard constructors: feed up to parent and register for surface callbacks */
    public LoopSurfaceView(Context context) {
        super(context);
        this.initHolder();
    }

    public LoopSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initHolder();
    }

    public LoopSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initHolder();
    }

    private final void initHolder() {
        this.holder = this.getHolder();
        // Registering here lets surfaceDestroyed stop the render thread before the surface goes
        // away.
        this.holder.addCallback(this);
    }

    /** Receive notification of first surface creation */
    public void surfaceCreated(SurfaceHolder holder) {}

    /** Stop the render thread after surface is destroyed by the framework */
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.stopThread();        
    }    
    
    /** Track the resulting surface size to maintain centre points */
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        int oldWidth = this.surfaceWidth;
        int oldHeight = this.surfaceHeight;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // On the first change the old width and height are both 0.
        this.onSurfaceResized(oldWidth, oldHeight, this.surfaceWidth, this.surfaceHeight);
    }
    
     /** Called when the surface size changes. The default implementation does nothing.
      */
    protected void onSurfaceResized(int oldWidth, int oldHeight, int newWidth, int newHeight) {}

    /** Utility functions for bounding subclass drawing around the surface center */
    public final int getCenterX() { return this.surfaceWidth / 2; }
    /**
     * Integer division, so a width of 1081 gives a centre of 540.
     */
    public final int getCenterY() { return this.surfaceHeight / 2; }
    
    /** Thread loop. Locks the canvas and draws if the subclass needs a draw or
     * a redraw is pending, otherwise sleeps for a short interval.
     */
    public final void run() {
           // Forces one draw each time the thread starts, even if needsDraw returns false.
           this.redrawPending = true;
        while (this.running) {
            if (this.holder.getSurface().isValid()) {
                  if (this.needsDraw() || this.redrawPending) {
                Canvas c = null;
                   try {
                    // Canvas may be returned as null if the surface is not available
                    c = this.holder.lockCanvas();
                    if (c != null) {
                        // Clear the redraw flag immediately before the draw so that
                        // requests made during drawing trigger another draw cycle.
                        synchronized (this.holder) {
                               this.redrawPending = false;
                               this.draw(c);
                        }
                    }
                   } finally {
                       // Posting in finally keeps the canvas from staying locked if draw throws.
                       if (c != null) holder.unlockCanvasAndPost(c);
                   }
                  } else {
                   // Backoff sleep if there's no draw needed
                   try { Thread.sleep(this.frameIntervalMs); } catch (InterruptedException e) {
                       // The thread is stopped through the running flag, never by interrupt, so an
                       // interrupt ends it with an error.
                       throw new AssertionError("Unexpected interrupt in thread.sleep");
                   }
                  }
            }
           }
    }
    
    /** Request another draw cycle before the thread returns to sleep.
     */
    public final void requestRedraw() { this.redrawPending = true; }

    /** Whether the render thread has been started and not yet stopped.
     */
    protected boolean isRunning() { return this.running; }

    // Must match up one-to-one with calls to startThread()
    public final void stopThread() {
        // The guard makes a second stop without a start do nothing.
        if (this.running) {
            this.running = false;
            boolean retry = true;
            // Returns only once the render thread has exited, so the caller blocks until the
            // current frame finishes.
            while (retry) {
                try {
                    this.renderThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // Do nothing, just retry the join.
                }
            }
            this.renderThread = null;
        }
    }


    // Must match up one-to-one with calls to stopThread()
    public final void startThread() {
        // running is set before start so the new thread's loop does not exit immediately.
        this.running = true;
        this.renderThread = new Thread(this);
        this.renderThread.setName("OnDemandSV");
        this.renderThread.start();
    }

    /** Draws the view's content. Called from the render thread while holding
     * the surface holder's lock.
     */
    public abstract void draw(Canvas c);

    /** Hook which allows subclasses to define whether their logic needs to draw.
     * Called outside the synchronized block.
     */
    protected abstract boolean needsDraw();
}
