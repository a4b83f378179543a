/*
 * Base for a page hosted by WaitScreen: the screen calls attach when the page should show and
 * detach when it hides, and passes task swaps through handleTaskChange to the subclass's
 * onTaskChange.
 */
package app.ui.wait;

import rs.lib.mp.event.Signal;

import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.task.AsyncTask;

public class ChildWaitPage extends LayoutBox {
    private boolean ready = true;
    protected boolean attached = false;
    protected WaitScreen screen;
    public Signal changeSignal;

    public ChildWaitPage(WaitScreen parent) {
        screen = parent;
        changeSignal = new Signal();
    }

    public void handleTaskChange(AsyncTask task, AsyncTask oldTask) {
        onTaskChange(task, oldTask);
    }

    /**
     * A second attach without a detach throws. The flag is set only after doAttach returns, so a
     * doAttach that throws leaves the page detached.
     */
    public final void attach() {
        if (attached) {
            throw new IllegalStateException("Already attached");
        }
        doAttach();
        attached = true;
    }

    // Pages override this
    protected void doAttach() {
        throw null;
    }

    public final void detach() {
        if (!attached) return;

        attached = false;

        doDetach();
    }

    protected void doDetach() {
        throw null;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isReady() {
        return ready;
    }

    protected void onTaskChange(AsyncTask task, AsyncTask oldTask) {
        throw null;
    }
}
