/*
 * List row contract: the layout id doubles as view type; the id must stay stable.
 */
package app.notes;

public abstract class NoteItem {

    public abstract int getLayout();
    public abstract int getId();

}
