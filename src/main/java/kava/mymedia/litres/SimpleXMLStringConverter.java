package kava.mymedia.litres;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Reads an element as its text, and as "empty" when the element is there without text.
 */
public class SimpleXMLStringConverter implements Converter<String> {

    @Override
    public String read(InputNode node) throws Exception {
        String value = node.getValue();
        return value == null ? "empty" : value;
    }

    @Override
    public void write(OutputNode node, String value) throws Exception {
        node.setValue(value);
    }
}
