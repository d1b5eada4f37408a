/*
 * JAXB mapping for a country element: its gas_type child and its currency text, which stays empty
 * rather than null when absent.
 */
package com.a.a.a.fuel.price;

import javax.xml.bind.annotation.XmlElement;

public class Country {
    @XmlElement(name = "gas_type")
    public GasType gasType;

    @XmlElement(name = "currency")
    public String currency = "";

    @Override
    public String toString() {
        return "Country{" +
                "gasType=" + gasType +
                ", currency='" + currency + '\'' +
                '}';
    }
}
