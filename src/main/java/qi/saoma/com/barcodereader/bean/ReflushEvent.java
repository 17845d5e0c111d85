/*
 * Data-free class; an instance signals only by being of this type.
 */
package qi.saoma.com.barcodereader.bean;

public class ReflushEvent {}
