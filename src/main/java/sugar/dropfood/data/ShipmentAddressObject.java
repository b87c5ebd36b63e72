/*
 * Holds a shipment address as one DetailAddressObject per level, from country down to street
 * number, plus the full address text.
 */
package sugar.dropfood.data;

public class ShipmentAddressObject {
    public DetailAddressObject country;
    public DetailAddressObject province;
    public DetailAddressObject district;
    public DetailAddressObject ward;
    public DetailAddressObject street;
    public DetailAddressObject street_number;
    public String full_address;
}
