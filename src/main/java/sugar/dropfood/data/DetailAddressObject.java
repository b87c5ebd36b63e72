/*
 * Holds one long and short name pair from an address lookup.
 */
package sugar.dropfood.data;

public class DetailAddressObject {
    public String long_name;
    public String short_name;

    public DetailAddressObject() {
    }
}
