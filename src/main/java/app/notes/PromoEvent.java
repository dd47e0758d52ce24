/*
 * Records a promo button press: the AlertDialog button constant and the promo key.
 */
package app.notes;

public class PromoEvent {
    public final int code;
    public final String key;

    public PromoEvent(int code, String key) {
        this.code = code;
        this.key = key;
    }
}
