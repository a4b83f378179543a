/*
 * Hosts the scene renderer in a GLSurfaceView with an OpenGL ES 2 context, rendering continuously,
 * and relays touch input. With Config.deferPause, onPause only sets paused, and the next frame
 * reported by the renderer performs the real pause once; onResume clears paused and calls the real
 * resume only when a real pause has happened. Touch events are copied and queued to the GL thread
 * for the engine stage while a wrapper is dispatched on touchSignal at once. release detaches the
 * renderer listeners and disposes the renderer.
 */
package app.host;

import engine.core.Config;

import android.annotation.TargetApi;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import app.main.MainApp;

import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.event.Signal;
import app.render.gl.AppMotionEvent;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import app.render.target.RenderTarget;

import rs.lib.gl.GlSceneRenderer;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

@TargetApi(11)
public class GameSurfaceView extends GLSurfaceView {
	public SceneRenderer renderer;
	/**
	 * Re-dispatches the renderer's creation as a "created" event on surfaceCreatedSignal.
	 */
	private EventListener createdListener = (e)->this.surfaceCreatedSignal.dispatch(new Event("created"));
	/**
	 * With Config.deferPause, onPause only marks paused, and the real GLSurfaceView pause happens
	 * here after a rendered frame. suspended guards against pausing twice, and a resume in between
	 * cancels it.
	 */
	private EventListener pauseListener = new EventListener<Event>() {

		@Override
		public void onEvent (Event evt) {
			// Runs the deferred pause once the renderer has reported back
			App.getInstance().mainThread.invoke(()->{
				if(!paused) return null;
				if(suspended) return null;
				suspended = true;
				GameSurfaceView.super.onPause();
				return null;
			});
			
		}
		
	};
	
	public Signal touchSignal;
	public Signal surfaceCreatedSignal = new Signal();
	private MainApp app;
	private boolean paused;
	private boolean suspended;
	
	public GameSurfaceView(MainApp app) {

		super(app.getContext());
		paused = false;
		suspended =false;
		touchSignal = new Signal();
		
		this.app = app;
		this.setEGLContextClientVersion(2);
		renderer = new GlSceneRenderer(this, "app");
		renderer.frameSignal.add(pauseListener);
		
		renderer.enabled = Config.rendererEnabled;
		
		renderer.createdSignal.add(createdListener);
		
		try {
			// Requests 8 bits per color channel and alpha, no depth buffer and a 1-bit stencil; a
			// failure is only logged and construction continues.
			this.setEGLConfigChooser(8, 8, 8, 8, 0, 1);
		}
        catch (Exception e) {
			Log2.exception(e);
        }

        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY );
        // The context is preserved across pauses only when Config.preserveEglContext is set and
        // the API level is 11 or higher.
        if(Build.VERSION.SDK_INT >= 11 && Config.preserveEglContext) {
        	this.setPreserveEGLContextOnPause(true);
        }
        
    }
	
	public RenderTarget getThreadController() {
		return renderer.getRenderTarget();
	}

	@Override
	public void onPause() {
		paused = true;
		
		if(!Config.deferPause) {
			super.onPause();
		}
		
		
		
    }

	@Override
	public void onResume() {
		if(paused) {
			paused = false;
		}
		// With deferPause and no real pause yet, super.onResume is skipped; clearing paused
		// cancels the pending pause. Example: onPause then onResume before the next frame leaves
		// paused and suspended both false and calls neither super method.
		boolean scheduleResume = Config.deferPause && !suspended;
		if(!scheduleResume) {
			super.onResume();
			suspended = false;
		}
		
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		
		// The event is copied because the original belongs to the framework after this method
		// returns; the copy is recycled on the GL thread after handling.
		final MotionEvent evt_ = MotionEvent.obtain(evt);
		final long timestamp = System.currentTimeMillis();
		queueEvent(new Runnable() {

				@Override
				public void run () {
					RenderTarget view = renderer.getRenderTarget();
					if (view == null) return;

					Stage stage = app.getView().getStage();
					if (stage == null) return;
						((Engine)stage).handleTouch(evt_, timestamp);
					evt_.recycle();
				}
			});
		
		// Listeners get a wrapper of the original event on the UI thread; returning true consumes
		// every touch.
		AppMotionEvent evtWrap = new AppMotionEvent(evt, System.currentTimeMillis());
		touchSignal.dispatch(evtWrap);
		return true;
    }
	

	


	/**
	 * renderer is null afterwards, so methods that use it must not be called after release.
	 */
	public void release() {
		renderer.frameSignal.remove(pauseListener);
		renderer.createdSignal.remove(createdListener);

		renderer.dispose();
		renderer = null;
	}

}
