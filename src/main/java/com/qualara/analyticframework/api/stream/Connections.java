package com.qualara.analyticframework.api.stream;

import com.qualara.analyticframework.api.exceptions.AFException;
import com.qualara.analyticframework.i18n.Messages;
import com.qualara.utilities.collections.IterableUtils;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.xml.XmlUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Connections class is intended to capture all the dependencies (ie, the dataflow) in the
 * System.  Key methods are:<br><br>
 * 
 * 1) {@link #connect(String, Set)}, {@link #connect(String, String)}: used to create connections
 *    between nodes for the system.<br><br>
 * 2) {@link #getInputs(String)}, {@link #getOutputs(String)}, {@link #getStartNodes()},
   {@link #getTerminalNodes()}: used to retrieve the relationships between the nodes in the
   System.
 * 
 */
public class Connections implements FormatWriter<XMLStreamWriter>, FormatReader<XMLStreamReader> {	
	private static Logger log = LogManager.getLogger(Connections.class);
	
	/**
	 * outputs maps a producer id to its consumer ids and inputs holds the same edges reversed.
	 * Linked maps keep insertion order, which is the order write emits them in.
	 */
	protected Map<String, Set<String>> outputs = new LinkedHashMap<String, Set<String>>();
	protected Map<String, Set<String>> inputs = new LinkedHashMap<String, Set<String>>();
	/**
	 * Ids that feed "application" go here instead of into the maps, so "application" never becomes
	 * a key or value there.
	 */
	protected Set<String> intermediateOutputs = new LinkedHashSet<String>();
	
	/**
    * Create an empty Connections object.
    */
   public Connections(){
	}
   
	/**
    * Creates a copy of another Connections object, with id sets of its own.
    * 
    * @param c - Connections object to be copied into the new object
    */
	public Connections(Connections c){
		// The id sets are copied too, so adding a consumer to the copy leaves the original unchanged.
		for(Map.Entry<String, Set<String>> entry: c.inputs.entrySet())
			this.inputs.put(entry.getKey(), new LinkedHashSet<String>(entry.getValue()));
		for(Map.Entry<String, Set<String>> entry: c.outputs.entrySet())
			this.outputs.put(entry.getKey(), new LinkedHashSet<String>(entry.getValue()));
		this.intermediateOutputs.addAll(c.intermediateOutputs);
	}
	
	/**
	 * Convert a set of Connections into the dataflow
	 * @param nodes - a set of connections in this node
	 */
	protected void fromConnections(Collection<Connection> nodes){	
		for(Connection con: nodes){
			for(String from: con.getFrom())
				for(String to: con.getTo())
					if(to.equals("application"))
						this.intermediateOutputs.add(from); // track output
					else{
						mapify(this.outputs, from, to);
						mapify(this.inputs, to, from);
					}
		}
	}
	
	/**
	 * Connects source to the given destinations in a new Connections object built from this one.
	 * @param source - a unique name (id) for some item in the System (either a data source or an analytic)
    *                to be used as a "from" in the dataflow
    * @param dest   - a series of unique names (ids) for some analytic(s) that will consume the data output
    *                from source
	 * @return the new Connections object holding the added connections
	 */
	public Connections connect(String source, Set<String> dest){
		// Only the copy gets the new edges; this object is left unchanged.
		Connections newRoute = new Connections(this);
		this.mapSourceWithDests(source, dest, newRoute);		
		return newRoute;
	}

	protected void mapSourceWithDests(String source, Set<String> dest, Connections newRoute) {
		// A connection from "application" is only logged, and the returned copy is left unchanged.
		// An empty dest also adds nothing.
		if(source.equals("application")){
			if(log.isEnabled(Level.WARN))
				log.warn("Cannot have a connection from 'application' to node.");
		} else {
		   for(String id: dest)
		   	if(id.equals("application"))
		   		newRoute.intermediateOutputs.add(source);
		   	else {
		   		newRoute.mapify(newRoute.outputs, source, id);
		   		newRoute.mapify(newRoute.inputs,  id, source); 		   		
		   	}
		}
	}
	
	/**
	 * Connects source to a single destination
	 * @param source
	 * @param dest
	 * @return the new Connections object holding the added connection
	 */
	public Connections connect(String source, String dest){
		return this.connect(source, IterableUtils.asSet(dest));
	}
	
	/**
	 * An absent id gets a new set; a null item is skipped only when the id already has a set.
	 */
	private void mapify(Map<String, Set<String>> map, String id, String item){
		Set<String> elem = map.get(id);
		if (elem == null){
			map.put(id, IterableUtils.asSet(item));
		} else if(item != null){
			elem.add(item); 
		}
	}
	
	/**
	 * Retrieve the output for a given item in the system
	 * @param id -  the unique name for the item in the system
	 * @return a set of unique names (ids) for the consumers of the output of id
	 */
	public Set<String> getOutputs(String id){
		// Unlike getInputs, this returns the live set, or null if id feeds nothing.
		return this.outputs.get(id);
	}
	
	/**
	 * Retrieve the inputs for a given item in the system
	 * @param id - the unique name for the item in the system
	 * @return a set of unique names (ids) for the producers that feed this item
    */
	public Set<String> getInputs(String id){
		Set<String> producers = this.inputs.get(id);
		// Null for an id with no producers; otherwise a read-only view of the live set.
		return (producers != null) ? Collections.unmodifiableSet(producers) : null;
	}
	
	/**
	 * Look for any items that have dependencies but are not the producers of any sources -- this may be 
	 * your results (some user may be consuming those)
	 * @return a set of ids that are the terminating nodes in the dataflow
	 */
	public Set<String> getTerminalNodes(){
		Set<String> terminals = new LinkedHashSet<String>();
		// With edges a→b and b→c, inputs has keys {b, c} and outputs has {a, b}, so the result is
		// {c}. A node that only feeds "application" is not included.
		Set<String> outs = outputs.keySet();
		
		// an item that consumes input but feeds no other item is a terminating node
		for(String in: inputs.keySet())
			if(!outs.contains(in))
				terminals.add(in);
		return Collections.unmodifiableSet(terminals);
	}
	
	/**
	 * Returns any nodes in the system that either have no consumer or has application as a consumer -- ie,
	 * things we expect to generate results for the client
	 * @return the nodes that generate output for the application
	 */
	public Set<String> getOutputNodes() {
		// Application outputs come first, then terminals, and the set drops duplicates. Example:
		// intermediate {b}, terminals {c, b} gives {b, c}.
		Set<String> out = new LinkedHashSet<String>();
		out.addAll(intermediateOutputs);
		out.addAll(getTerminalNodes());
		return Collections.unmodifiableSet(out);
	}
	
	/**
	 * This is the live set, so callers' changes alter this object.
	 */
	public Set<String> getIntermediateOutputs() {
		return intermediateOutputs;
	}
	
	/**
	 * Look for any items that are have dependencies but are not produced by any other items -- this may be the 
	 * beginning of the System
	 * @return a set of ids that are the starting nodes in the dataflow
	 */
	public Set<String> getStartNodes(){
		Set<String> startNodes = new LinkedHashSet<String>();
		Set<String> ins = inputs.keySet();
		
		// an item that feeds other items but consumes no input is a starting node
		for(String out: outputs.keySet()){
			if(!ins.contains(out))
				startNodes.add(out);
		}
		// if no item qualifies, the nodes feeding the application are the start nodes
		if(startNodes.isEmpty())
			startNodes.addAll(intermediateOutputs);
		return Collections.unmodifiableSet(startNodes);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((inputs == null) ? 0 : inputs.hashCode());
		result = prime * result + ((intermediateOutputs == null) ? 0 : intermediateOutputs.hashCode());
		result = prime * result + ((outputs == null) ? 0 : outputs.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Connections))
			return false;
		Connections other = (Connections) obj;
		if (inputs == null) {
			if (other.inputs != null)
				return false;
		} else if (!inputs.equals(other.inputs))
			return false;
		if (intermediateOutputs == null) {
			if (other.intermediateOutputs != null)
				return false;
		} else if (!intermediateOutputs.equals(other.intermediateOutputs))
			return false;
		if (outputs == null) {
			if (other.outputs != null)
				return false;
		} else if (!outputs.equals(other.outputs))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Connections [outputs=" + outputs + ", inputs=" + inputs + ", intermediateOutputs="
				+ intermediateOutputs + "]";
	}
	
	/**
	 * Inner class, so it needs an enclosing Connections. The arrays are stored as given, not
	 * copied.
	 */
	protected class Connection{
		private final String[] from;
		private final String[] to;
		public Connection(String[] from, String[] to){
			this.from = from;
			this.to = to;
		}
		public String[] getFrom(){
			return from;
		}
		public String[] getTo(){
			return to;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(from);
			result = prime * result + Arrays.hashCode(to);
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Connection other = (Connection) obj;
			if (!Arrays.equals(from, other.from))
				return false;
			if (!Arrays.equals(to, other.to))
				return false;
			return true;
		}
		@Override
		public String toString() {
			return "Connection [from=" + Arrays.toString(from) + ", to="
					+ Arrays.toString(to) + "]";
		}
	}
	
	@Override
	public void read(XMLStreamReader reader) {
		try{
			// collect every connect element into a Connection
			List<Connection> dataConnections = XmlUtils.extractElements(reader, "connect", new XmlUtils.ElementBuilder<Connection>(){
				@Override
				public Connection build(XMLStreamReader xmlReader)
						throws XMLStreamException {
					String from = xmlReader.getAttributeValue(null, "from");
					String to = xmlReader.getAttributeValue(null, "to");
					if(null == from)
						throw new AFException(new LocMsg(Messages.AEQAF0100E, "connect", "from"));
					if(null == to)
						throw new AFException(new LocMsg(Messages.AEQAF0100E, "connect", "to"));
					// Commas may have whitespace around them, so "a , b" gives ["a", "b"].
					// Whitespace at the very start or end of the attribute is kept.
					String[] froms = from.split("\\s*,\\s*");
					String[] tos = to.split("\\s*,\\s*");
					
					return new Connection(froms, tos);
				}
			});
			
			// Edges are added to whatever this object already holds; nothing is cleared. Each
			// element yields every from-to pair, so from="a,b" to="c,d" gives four edges.
			this.fromConnections(dataConnections);			
		} catch(XMLStreamException e){
			throw new AFException(new LocMsg(Messages.AEQAF0103E, "dataflow"));
		}
	}
	
	@Override
	public void write(XMLStreamWriter xmlWriter) {
		try{
			// write out the normal dependencies
			for(Map.Entry<String, Set<String>> entry: this.outputs.entrySet()){
				 xmlWriter.writeStartElement("connect");
				 xmlWriter.writeAttribute("from", entry.getKey());
				 // read splits "to" on commas, so a round trip depends on mkString joining the ids
				 // with a comma.
				 xmlWriter.writeAttribute("to", IterableUtils.mkString(entry.getValue()));
				 xmlWriter.writeEndElement();
			}
			
			// if there are output nodes, be sure to write those out as "to the application"
			for(String entry: this.intermediateOutputs){
				 xmlWriter.writeStartElement("connect");
				 xmlWriter.writeAttribute("from", entry);
				 xmlWriter.writeAttribute("to",  "application");
				 xmlWriter.writeEndElement();
			}
		} catch(XMLStreamException e){
			throw new AFException(new LocMsg(Messages.AEQAF0102E, "dataflow"));
		}
	}
}
