package com.renlevik.mbti;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the quiz's strings file: each {@code <item name="EI1">text</item>} is a question (its name
 * joins the list in order, its text the map), each {@code <string name="INTJ">text</string>} only
 * a text of the map (a type's description).
 */
public final class StringsHandler extends DefaultHandler {

    private final ArrayList<String> itemList;
    private final HashMap<String, String> map;
    private final StringBuilder text = new StringBuilder();
    private String name;

    public StringsHandler(ArrayList<String> itemList, HashMap<String, String> map) {
        this.itemList = itemList;
        this.map = map;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("item".equals(qName) || "string".equals(qName)) {
            name = attributes.getValue("name");
            text.setLength(0);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (name != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (name == null) {
            return;
        }
        if ("item".equals(qName)) {
            itemList.add(name);
        }
        map.put(name, text.toString().trim());
        name = null;
    }
}
