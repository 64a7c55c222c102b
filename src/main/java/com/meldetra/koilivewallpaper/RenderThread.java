package com.meldetra.koilivewallpaper;

import android.view.SurfaceHolder;

import java.util.concurrent.ArrayBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Render thread that owns the GL context; every GL call and state change runs on it through the
 * message queue, so callers never touch GL directly.
 */
public class RenderThread extends Thread{
	private Renderer renderer;
	private EglHelper glHelper=new EglHelper();
	/**
	 * exitRequested is set only by tasks that run on this thread, so the loop reads it without a
	 * lock.
	 */
	private boolean exitRequested=false;
	/**
	 * Non-null exactly while a window surface is current; the loop draws only then.
	 */
	private GL10 gl;
	private boolean surfaceValid=false;
	/**
	 * Bounded to 10 entries: schedule and scheduleAndWait block the caller while the queue is
	 * full.
	 */
	private ArrayBlockingQueue<Runnable> messages=new ArrayBlockingQueue<Runnable>(10);
	private OnStateChangeListener onStateChangeListener;

	/**
	 * Every callback runs on the render thread.
	 */
	public interface Renderer {
        void onDrawFrame(GL10 gl);
        void onSurfaceChanged(GL10 gl, int width, int height);
        void onSurfaceCreated(GL10 gl, EGLConfig config);
        void onSurfaceDestroyed();
    }

    /**
     * Called on the render thread, from PauseTask and ResumeTask.
     */
    public interface OnStateChangeListener {
        void onPause();
        void onResume();
    }

    public boolean isSurfaceValid() {
        return surfaceValid;
    }

    /**
     * Starts the render thread in the paused state
     *
     * @param holder The surface holder
     */
    public void onCreate(SurfaceHolder holder) {
        // The pause is queued before start(), so the first thing the thread does is block until
        // another message arrives.
        onPause();
        start();
    }

    /**
     * Called when this thread is about to be destroyed
     */
    public void onDestroy() {
        // Exit goes through the queue, so messages already queued run first; join returns once
        // run() has finished.
        schedule(new DestroyTask());
        try {
            join(); // Wait until our thread really finishes
        } catch(InterruptedException e) {
            // Can't help it, we're being destroyed.
        }
    }

    /**
     * This is called to signal that the surface has changed.
     *
     * @param holder The surface holder
     * @param format The surface format (ignored)
     * @param width The surface width
     * @param height The surface height
     */
    public void onSurfaceChanged(final SurfaceHolder holder, int format, final int width, final int height) {
        // Defer the surface updates on our thread
        scheduleAndWait(new Runnable() {
            @Override
            public void run() {
                // createSurface destroys the previous window surface first, so a size change still
                // leaves a single surface.
                gl=glHelper.createSurface(holder);
                surfaceValid=true;

                renderer.onSurfaceChanged(gl, width, height);
            }
        });
    }

    /**
     * Called when the surface is created.
     *
     * @param holder The surface holder
     */
    public void onSurfaceCreated(final SurfaceHolder holder) {
        scheduleAndWait(new Runnable() {
            @Override
            public void run() {
                // Initialization runs inside the scheduled task so the context is created on the
                // render thread.
                glHelper.initialize(4, 4, 4, 0, 0, 0);
                gl=glHelper.createSurface(holder);
                surfaceValid=true;

                // The renderer gets the config that initialize chose.
                renderer.onSurfaceCreated(gl, glHelper.config);
            }
        });
    }

    /**
     * This is called when the surface is destroyed.
     *
     * @param holder The surface holder
     */
    public void onSurfaceDestroyed(final SurfaceHolder holder) {
        // Waits until the render thread has dropped the surface's GL handle, so no frame is drawn
        // on it once this returns and none until a new surface comes.
        scheduleAndWait(new Runnable() {
            @Override
            public void run() {
                gl=null;
                surfaceValid=false;
            }
        });
        // This is queued after the wait, so the pause starts only once gl is null; the thread then
        // blocks until the next message.
        onPause();
    }

    /**
     * The main loop of the background thread
     */
    @Override
    public void run() {
        while(!exitRequested) {
            // Process all pending messages
            while(true) {
                // poll does not block: the queue is drained, then one frame is drawn.
                Runnable runnable=messages.poll();
                if (runnable != null) {
                    // Handle the message
                    runnable.run();
                    // Notify the requesting thread
                    synchronized (runnable) {
                        // scheduleAndWait waits on the task object itself; for schedule nobody
                        // waits on it.
                        runnable.notifyAll();
                    }
                    // Stop processing if an exit has been requested
                    if(exitRequested)
                        break;
                } else
                    break;
            }

            // Nothing is drawn until a surface has produced a GL handle.
            if(!exitRequested && gl != null) {
                renderer.onDrawFrame(gl);
                glHelper.swap();

                try {
                    synchronized (this) {
                        // Waits about 5 ms between frames.
                        wait(5);
                    }
                } catch(InterruptedException e) {
                    // An interrupt between frames queues a pause rather than ending the loop.
                    onPause();
                }
            }
        }

        // Runs on the render thread after the loop ends, so the renderer frees its resources while
        // its GL context is current.
        renderer.onSurfaceDestroyed();
    }

    /**
     * Schedules the given {@link Runnable} on the render thread.
     *
     * @param runnable The runnable to be scheduled
     *
     * @return Returns true if the runnable has been scheduled successfully, false otherwise.
     */
    public boolean schedule(Runnable runnable) {
        try {
            // This blocks while 10 messages are queued; an interrupt returns false with nothing
            // queued.
            messages.put(runnable);
            return true;
        } catch(InterruptedException e) {
            return false;
        }
    }

    /**
     * Schedules the given {@link Runnable} on the render thread and waits until it
     * has been run.
     *
     * @param runnable The runnable to be scheduled
     *
     * @return Returns true if the runnable has been scheduled and run successfully, false otherwise.
     */
    public boolean scheduleAndWait(final Runnable runnable) {
        // An array so the anonymous task can set the flag; it is written before the render thread
        // takes the task's lock to notify, so the waiter sees it.
        final boolean[] done=new boolean[1];
        Runnable task=new Runnable() {
            @Override
            public void run() {
                runnable.run();
                done[0]=true;
            }
        };
        try {
            // The lock is taken before put so the render thread cannot run and notify before this
            // thread waits; its notifyAll needs the same lock, so it waits until wait() has
            // released it.
            synchronized (task) {
                messages.put(task);
                // Waits again on a spurious wakeup, until the task has run.
                while(!done[0])
                    task.wait();
            }

            return true;
        } catch(InterruptedException e) {
            // An interrupt returns false, but a task already queued still runs later.
            return false;
        }
    }

    /**
     * Pauses the render thread
     */
    public void onPause() {
        schedule(new PauseTask());
    }

    /**
     * Resumes the render thread
     */
    public void onResume() {
        schedule(new ResumeTask());
    }

    /**
     * Sets the renderer
     *
     * @param renderer Sets the {@link Renderer} to be used
     */
    public void setRenderer(Renderer renderer) {
        this.renderer=renderer;
    }

    /**
     * Sets the listener to be called on state changes
     *
     * @param listener Sets an {@link OnStateChangeListener} for this thread
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.onStateChangeListener=listener;
    }

    class DestroyTask implements Runnable {
        @Override
        public void run() {
            surfaceValid=false;
            exitRequested=true;
        }
    }

    /**
     * If messages already wait behind the pause, take returns at once and the pause ends
     * immediately; the taken message moves to the tail.
     */
    class PauseTask implements Runnable {
        @Override
        public void run() {
            if(onStateChangeListener != null)
                onStateChangeListener.onPause();

            // Block until the next message arrives, then requeue it
            try {
                // Pausing blocks the render thread on take() until any message arrives, then puts
                // it back so the outer loop runs it; a ResumeTask thus ends the pause just by
                // arriving.
                messages.put(messages.take());
            } catch(InterruptedException e) {
                // An interrupt while paused ends the thread instead of resuming.
                exitRequested=true;
            }
        }
    }

    /**
     * This task ends the pause just by arriving; running it only tells the listener.
     */
    class ResumeTask implements Runnable {
        @Override
        public void run() {
            if(onStateChangeListener != null)
                onStateChangeListener.onResume();
        }
    }
}
