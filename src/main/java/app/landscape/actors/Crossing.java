/*
 * Holds a grid position given at construction, plus a street zone and an avenue, which both start
 * null.
 */
package app.landscape.actors;

/**
 * Grid cell reference; -1 marks an unset column or row.
 */
public class Crossing {
    public RandomZone street;

    public Avenue avenue;

    public int column = -1;
    public int row = -1;

    public Crossing(int column, int row) {
        this.column = column;
        this.row = row;
    }
}
