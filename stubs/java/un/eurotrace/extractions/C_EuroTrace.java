/*
 * Stand-in for the Eurotrace extraction module (un.eurotrace.extractions,
 * another product): the constants of its document.
 */
package un.eurotrace.extractions;

public interface C_EuroTrace {
}
