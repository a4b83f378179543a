/*
 * Hosts a continuously redrawn OpenGL ES 2 surface backed by a GlSceneRenderer and re-emits the
 * renderer's creation as a "created" event on its own public events signal, so listeners need only
 * this view.
 */
package app.valdero;

import android.content.Context;
import android.opengl.GLSurfaceView;

import rs.lib.mp.event.Signal;
import app.render.gl.SceneRenderer;

import rs.lib.gl.GlSceneRenderer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class ValdeRoView extends GLSurfaceView {
    public SceneRenderer renderer;
    /**
     * Forwards the renderer's created signal as a "created" event; it is held in a field so
     * release can remove the same instance.
     */
    private EventListener createdListener = (event)-> {
        ValdeRoView.this.events.dispatch(new Event("created"));
    };
    private boolean paused = false;
    public Signal events = new Signal();

    public ValdeRoView(Context context) {
        super(context);
        // The client version must be set before setRenderer, which the surface requires to pick an
        // OpenGL ES 2 context.
        setEGLContextClientVersion(2);
        this.renderer = new GlSceneRenderer(this,"valdero");
        this.renderer.createdSignal.add(this.createdListener);
        setRenderer(this.renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Unsubscribes before disposing so no "created" event can fire mid-teardown; renderer is null
     * afterwards, so the view must not be used again.
     */
    public void release() {
        this.renderer.createdSignal.remove(this.createdListener);
        SceneRenderer sceneRenderer = this.renderer;
        sceneRenderer.dispose();
        this.renderer = null;
    }

    @Override // android.opengl.GLSurfaceView
    public void onPause() {
        this.paused = true;
        super.onPause();
    }

    @Override // android.opengl.GLSurfaceView
    public void onResume() {
        if (this.paused) {
            this.paused = false;
        }
        super.onResume();
    }
}
