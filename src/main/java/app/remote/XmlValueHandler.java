/*
 * A SAX handler that turns each GetValue element into a ValueItem holding the text of its Value
 * child, and collects those items in the list that getItems returns. startElement resets the text
 * buffer and opens a new ValueItem on GetValue. characters appends text while inside an element.
 * endElement stores the text on Value and adds the item on GetValue.
 */
package app.remote;

import app.model.ValueItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XmlValueHandler extends DefaultHandler {
    private ArrayList<ValueItem> items;
    ValueItem currentValue;
    Boolean inValue = false;
    String text = "";

    public ArrayList<ValueItem> getItems() {
        return this.items;
    }

    public XmlValueHandler() {
        super();
        this.items = new ArrayList<>();
        this.currentValue = null;
    }


    @Override
    public void characters(char[] ch, int start, int length) {
        if (inValue)
            text += new String(ch, start, length);
    }


    @Override
    public void endElement(String uri, String localName, String qName) {
        // Any end tag stops collection, so whitespace between a closing tag and the next opening
        // tag is not appended.
        this.inValue = false;

        // Matching here ignores case, while the GetValue check in startElement does not.
        if (localName.equalsIgnoreCase("Value")) {
            currentValue.setValue(this.text);
        } else if (localName.equalsIgnoreCase("GetValue"))
            this.items.add(this.currentValue);
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) {

        // The text is reset at every start tag, so setValue receives only the characters after the
        // most recently opened element.
        this.inValue = true;
        this.text = "";

        if (localName.equals("GetValue")) {
            this.currentValue = new ValueItem();
        }


    }

}
