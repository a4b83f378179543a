/*
 * Holds an integer index, starting at 0, and dispatches changeEvent with null data only when
 * setIndex receives a value different from the current one.
 */
package app.core.time;

import rs.lib.mp.event.Signal;

public class ObservableIndex {
    private int index;
    public Signal changeEvent;

    public ObservableIndex() {
        this.index = 0;
        this.changeEvent = new Signal<>();
    }

    public void setIndex(int index) {
        if (this.index == index) {
            return;
        } else {
            this.index = index;
            this.changeEvent.dispatch(null);
        }
    }

    public int getIndex() {
        return this.index;
    }
}
