package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

import java.io.Closeable;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of {@link Result} objects returned from an execution. Key methods of a Result are:<br><br>
 *
 * 1) {@link Result#getLocation()}: the location that identifies the Result.<br><br>
 * 2) {@link Result#getType()}: the type of results. This dictates how to interpret the retrieval methods 
 *    {@link Result#asInputStream()}, {@link Result#asRecordChannel()} and {@link Result#asContainerChannel()}.
 *  
 */
public class DirectorExecutionResults implements Iterable<DirectorExecutionResults.Result>, Externalizable{
	protected List<Result> results = new ArrayList<Result>();
	
	/**
	 * Results are concatenated in the collection's iteration order. The Result objects are shared
	 * with the inputs, and duplicates are kept.
	 */
	public static DirectorExecutionResults aggregate(Collection<DirectorExecutionResults> results){
		List<Result> res = new ArrayList<Result>();
		for(DirectorExecutionResults r: results){
			res.addAll(r.results);
		}
		return new DirectorExecutionResults(res);
	}
	
   /**
    * The results from other come first, then the extra results in argument order.
    */
   public DirectorExecutionResults(DirectorExecutionResults other, Result... results){
		this.results.addAll(other.results);
		this.results.addAll(Arrays.asList(results));
	}

	/**
	 * Public and without arguments, as Externalizable needs to read results back.
	 */
	public DirectorExecutionResults(){
	}

	public DirectorExecutionResults(Result...results){
		this.results.addAll(Arrays.asList(results));
	}
	
	public DirectorExecutionResults(DirectorExecutionResults other, Collection<? extends Result> results){
		this.results.addAll(other.results);
		this.results.addAll(results);
	}
	
	public DirectorExecutionResults(Collection<? extends Result> results){
		this.results.addAll(results);
	}
	
	@Override
	public Iterator<Result> iterator() {
		// The wrapper makes remove throw, so the list cannot be changed through iteration.
		return new Iterator<Result>(){
			Iterator<Result> it = results.iterator();
			
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Result next() {
				return it.next();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	
	@Override
	public String toString() {
		return "DirectorExecutionResults=" + results;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The whole list is replaced by the deserialized one. The cast does not check element
		// types, so a wrong element only fails when it is used.
		results = (List<Result>)in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(results);
	}

	abstract public static class Result implements Closeable, Externalizable {
		public enum ResultType {DATA, CONTAINER, STATUS};
		
		/**
		 * Stays -1 unless setIteration is called or the value is copied from another Result.
		 */
		protected int iteration = -1;
		protected String location;
		protected ResultType resultType = ResultType.DATA;
		protected boolean intermediate;
		
		public Result(){
			
		}
		
		/**
		 * Copies only the fields declared here; state added by subclasses is not copied.
		 */
		public Result(Result other){
			this.location = other.location;
			this.resultType = other.resultType;
			this.intermediate = other.intermediate;
			this.iteration = other.iteration;
		}
		
		public Result(String location){
			this.location = location;
			this.resultType = ResultType.DATA;
		}
		
		public Result(String location, ResultType type){
			this.location = location;
			this.resultType = type;
		}
		
		public Result(String location, boolean intermediate){
			this.location = location;
			this.intermediate = intermediate;
			this.resultType = ResultType.DATA;
		}
		
		public Result(String location, ResultType type, boolean intermediate){
			this.location = location;
			this.resultType = type;
			this.intermediate = intermediate;
		}
		
		/**
		 * Returns true if the result is meant for some other analytic, or false if it is the end result
		 * for the System
	    */
		public boolean isIntermediateResult(){
			return intermediate;
		}
		
		/**
		 * Marks whether this result is intermediate, ie meant for connecting analytics.
		 */
		public Result setIntermediateResult(boolean intermediate){
			// Returns this so setters can be chained.
			this.intermediate = intermediate;
			return this;
		}
		
		public Result setIteration(int iteration) {
			this.iteration = iteration;
			return this;
		}
		
		public int getIteration() {
			return iteration;
		}
		
		public abstract RecordChannel asRecordChannel();
		
		public abstract ContainerChannel asContainerChannel();
		
		public abstract InputStream asInputStream();
		
		/**
		 * Returns the location of the result
	    */
		public String getLocation(){
			return location;
		}
		
		/** 
		 * Return the type of data this is (either {@link ResultType#DATA}, 
		 * {@link ResultType#CONTAINER} or {@link ResultType#STATUS}).
	    */
		public ResultType getType(){
			return resultType;
		}
		
		@Override
		public int hashCode() {
			// Hash and equality use only location and the exact class. Results differing only in
			// type, iteration or intermediate flag are equal.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((location == null) ? 0 : location.hashCode());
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
			Result other = (Result) obj;
			String otherLoc = other.getLocation();
			if (location == null) {
				if (otherLoc != null)
					return false;
			} else if (!location.equals(otherLoc))
				return false;
			return true;
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Must read the fields in the order writeExternal writes them: int, UTF string,
			// object, boolean.
			iteration = in.readInt();
			location = in.readUTF();
			resultType = (ResultType)in.readObject(); 
			intermediate = in.readBoolean();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(iteration);
			// writeUTF throws on a null location and on strings longer than 65535 encoded bytes.
			out.writeUTF(location);
			out.writeObject(resultType);
			out.writeBoolean(intermediate);
		}
		
		@Override
		public String toString() {
			return "Result [location=" + location + "], class="+getClass().getName();
		}
	}
}
