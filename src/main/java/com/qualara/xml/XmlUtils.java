package com.qualara.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmlUtils {

	public interface ElementBuilder<T> {
		T build(XMLStreamReader reader) throws XMLStreamException;
	}

	/**
	 * Reads on to the end of the element the reader stands in, or of the document, and returns what
	 * the builder made of each start element with the given local name, in document order.
	 */
	public static <T> List<T> extractElements(XMLStreamReader reader, String localName, ElementBuilder<T> builder)
			throws XMLStreamException {
		List<T> elements = new ArrayList<T>();
		int depth = 0;
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				depth++;
				if (localName.equals(reader.getLocalName())) {
					elements.add(builder.build(reader));
				}
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				if (depth == 0) {
					break;
				}
				depth--;
			}
		}
		return elements;
	}
}
