package galnorel;

/**
 * Reporting interface to handle communication and messaging back to the user
 * about the database and its state.
 *
 */
interface IReporter {

	/**
	 * General message back to user.
	 */
	void report(String message);

	/**
	 * A significant message back to the user, something that requires their
	 * attention.
	 * <p>
	 * Message with additional details
	 */
	void report(Throwable t, String message);

	/**
	 * Throwable without a customized message.
	 */
	void report(Throwable t);

}
