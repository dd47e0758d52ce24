package common.library.extras.notes;

/**
 * Posted on EventBus when the saved notes or the rows above them change, so the list reloads.
 */
public class NotesChanged {
}
