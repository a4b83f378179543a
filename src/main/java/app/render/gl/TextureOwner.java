/*
 * An async task tied to one fixed texture. Owner is an abstract supplier that returns such a task
 * when asked.
 */
package app.render.gl;

import rs.lib.mp.task.AsyncTask;

abstract public class TextureOwner extends AsyncTask {
    public final Texture texture;

    protected TextureOwner(Texture texture) {
        this.texture = texture;
    }

    public Texture getTexture() {
        return this.texture;
    }

    public abstract static class Owner {
        public abstract TextureOwner getOwner();
    }
}
