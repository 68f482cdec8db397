/*
 * Tests a directed graph of named nodes that is built with connect, read from StAX XML and written
 * back to it. The first test checks the derived views (inputs, outputs, start, terminal and output
 * nodes) and that connect leaves the graph it is called on untouched. The second test writes a
 * graph and reads it back, and also reads a connect element with a comma-separated source list.
 * The last test checks the error raised for a connect element that lacks one of its two
 * attributes.
 */
package com.qualara.analyticframework.api.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.analyticframework.api.exceptions.AFException;
import com.qualara.analyticframework.i18n.Messages;
import com.qualara.utilities.collections.IterableUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.XMLOutputFactory;

import org.junit.jupiter.api.Test;

public class ConnectionsTest {

	/**
	 * Parses a whole XML string, with the reader at the start of the document, into a fresh
	 * Connections, so every test reads input the same way.
	 */
	static Connections read(String xml) throws Exception {
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
		Connections c = new Connections();
		c.read(reader);
		return c;
	}

	@Test
	public void connectBuildsTheGraphAndLeavesTheOriginalUnchanged() {
		// "application" acts as a sink here: e only feeds it, so e is neither a start nor a
		// terminal node, yet it comes first among the output nodes, ahead of c and d.
		Connections c = new Connections().connect("a", "b").connect("a", "c").connect("b", "d").connect("e", "application");

		assertEquals(IterableUtils.asSet("b", "c"), c.getOutputs("a"));
		assertEquals(IterableUtils.asSet("a"), c.getInputs("c"));
		assertNull(c.getInputs("a"));
		assertEquals(IterableUtils.asSet("a"), c.getStartNodes());
		assertEquals(IterableUtils.asSet("c", "d"), c.getTerminalNodes());
		assertEquals(List.of("e", "c", "d"), List.copyOf(c.getOutputNodes()));
		// An edge leading out of "application" is expected to leave the graph equal to c.
		assertEquals(c, c.connect("application", "a"));

		// connect returns a copy, so c still maps a to {b, c} while the copy also maps a to z.
		Connections copy = c.connect("a", "z");
		assertEquals(IterableUtils.asSet("b", "c"), c.getOutputs("a"));
		assertEquals(IterableUtils.asSet("b", "c", "z"), copy.getOutputs("a"));
		assertEquals(IterableUtils.asSet("a"), copy.getInputs("z"));
	}

	@Test
	public void writeAndReadGiveTheSameConnections() throws Exception {
		Connections c = new Connections().connect("a", "b").connect("a", "c").connect("b", "application");
		StringWriter out = new StringWriter();
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		// The test opens the dataflow root element around the output of write, the same shape of
		// document that read is given below.
		writer.writeStartElement("dataflow");
		c.write(writer);
		writer.writeEndElement();
		writer.close();

		assertEquals(c, read(out.toString()));
		// A comma-separated from list gives one edge per source, so from "a, b" to c equals a→c
		// plus b→c.
		assertEquals(new Connections().connect("a", "c").connect("b", "c"),
				read("<dataflow><connect from=\"a, b\" to=\"c\"/></dataflow>"));
	}

	@Test
	public void aConnectWithoutFromOrToIsRefused() {
		for (String xml : new String[] { "<d><connect to=\"c\"/></d>", "<d><connect from=\"c\"/></d>" }) {
			AFException e = assertThrows(AFException.class, () -> read(xml));
			assertEquals(Messages.AEQAF0100E, e.getLocMsg().getKey());
			assertTrue(e.getMessage().contains("connect"), e.getMessage());
			// Each document lacks one attribute, and the message must name it: "from" when to is
			// present, "to" otherwise.
			assertTrue(e.getMessage().contains(xml.contains("to=") ? "from" : "to"), e.getMessage());
		}
	}
}
