/*
 * JAXB mapping for a price: the id attribute picks a FuelType by constant name and the element
 * text becomes the value.
 */
package com.a.a.a.fuel.price;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class GasType {
    @XmlAttribute(name = "id")
    public FuelType type;

    @XmlValue
    public double value;

    @Override
    public String toString() {
        return "GasType{" +
                "type=" + type +
                ", value=" + value +
                '}';
    }

    public enum FuelType {
        gasoline, diesel, LPG;

        /**
         * Codes follow declaration order (gasoline 1, diesel 2, LPG 3); fetch sends this code, so
         * reordering the constants changes the request.
         */
        public int getCode() {
            return ordinal() + 1;
        }
    }
}
