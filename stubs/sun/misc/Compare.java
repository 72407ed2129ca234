/*
 * Stand-in for the JRE's sun.misc.Compare, gone since Java 9: the comparison that Sort uses.
 */
package sun.misc;

public interface Compare {

	int doCompare(Object obj1, Object obj2);
}
