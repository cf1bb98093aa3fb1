package dbtree.termination;

/**
 * Contract for coordinated shutdown: listeners are asked through terminationAcceptable, where a
 * non-null TerminationVeto rejects the request and null accepts it, and
 * terminate(TerminationEvent) is their cleanup hook. TerminationEvent returns the concrete
 * TerminationManagerImpl, so renaming or retyping that class affects every listener reading the
 * event's source.
 */
public interface TerminationManager {

	/**
	 * TerminationListeners receive a TerminationEvent from a TerminationManager.
	 *
	 */
	public interface TerminationListener {
		/**
		 * Indicates whether or not a program termination is acceptable.
	     * 
	     * @param e the termination event
		 * @return TerminationVeto if an object vetoes the termination, otherwise null.
		 */
		public TerminationVeto terminationAcceptable(TerminationEvent e);

		/**
		 * The termination handler for objects to clean up their state before exit.
	     * 
	     * @param e the termination event
		 */
		public void terminate(TerminationEvent e);
	}

	/**
	 * A TerminationVeto is returned by TerminationListeners when calling terminationAcceptable fails.
	 *
	 */
	public interface TerminationVeto {

		/**
		 * Retrieves the reason why termination was not acceptable.
		 * @return a reason to veto the termination of the program.
		 */
		public String getVetoReason();
	}

	/**
	 * Wrapper for passing context to TerminationListeners.
	 *
	 */
	public interface TerminationEvent {

		/**
		 * Returns the manager responsible for this event.
	     * 
		 * @return terminationManager the source.
		 */
		public TerminationManagerImpl getTerminationManager();

	}

	/**
	 * Adds a listener who wants to be notified of termination events.
	 * 
	 * @param t a termination listener.
	 */
	public void addTerminationListener(TerminationListener t);

	/**
	 * Removes a listener.
	 * 
	 * @param t the listener to remove.
	 */
	public void removeTerminationListener(TerminationListener t);

	/**
	 * Requests the program to terminate. This broadcasts a termination request.
	 */
	public TerminationVeto terminate();

}
