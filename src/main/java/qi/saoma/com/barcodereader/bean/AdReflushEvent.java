/*
 * Empty type whose instances carry meaning only through their class.
 */
package qi.saoma.com.barcodereader.bean;

public class AdReflushEvent {}
