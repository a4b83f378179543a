package app.landscape.actors;

/**
 * Grid cell reference; -1 marks an unset column or row.
 */
public class Placement2 {
    public RandomZone owner;

    public Avenue target;

    public int column = -1;
    public int row = -1;

    public Placement2(int column, int row) {
        this.column = column;
        this.row = row;
    }
}
