/*
 * Downloads a weekly fuel price list for all countries and unmarshals it into a list of Country
 * entries. fetch builds the request from the fuel type's code and the caller's code, reads the URL
 * through a namespace-aware SAX reader and hands the result to a JAXB unmarshaller for this class.
 */
package com.a.a.a.fuel.price;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@XmlRootElement(namespace = "http://www.mytravelcost.com")
public class PriceData {
    @XmlElements({@XmlElement(name = "country", type = Country.class)})
    public List<Country> countries = new ArrayList<Country>();

    @Override
    public String toString() {
        return "Data{" +
                "countries=" + countries +
                '}';
    }

    public static PriceData fetch(GasType.FuelType fuelType, String code) throws IOException {
        try {
            JAXBContext jaxb = JAXBContext.newInstance(PriceData.class);
            Unmarshaller unmarshaller = jaxb.createUnmarshaller();
            // The fuel code comes from FuelType.getCode; code is appended exactly as given,
            // without URL encoding.
            String link = "http://www.globalpetrolprices.com/api/getGasXML_weekly.php?gasoline_diesel=" + fuelType.getCode() + "&rate=LC&countries=all&p=" + code;
            URL url = new URL(link);

            // Parse the remote document without resolving external entities
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            XMLReader reader = parserFactory.newSAXParser().getXMLReader();

            // The reader opens the URL itself, so this call blocks on network I/O in the calling
            // thread.
            return (PriceData) unmarshaller.unmarshal(new SAXSource(reader, new InputSource(url.toExternalForm())));
        } catch (JAXBException | ParserConfigurationException | SAXException e) {
            // JAXB, parser-setup and parse errors are all rethrown as IOException with the
            // original as the cause, so callers handle a single checked type.
            throw new IOException(e);
        }
    }
}
