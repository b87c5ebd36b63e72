/*
 * Holds the plain fields of one delivered item.
 */
package sugar.dropfood.data;

public class ItemDeliveryObject {
    public String product_code;
    public float price;
    public int quantity;
    public int promo_total;

    public ItemDeliveryObject() {
    }
}
