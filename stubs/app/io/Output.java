/*
 * Stand-in for the key type of the recovered ValueWriter (likely firebase-encoders'
 * FieldDescriptor; not served). This is a stand-in: only the type is named.
 */
package app.io;

public final class Output {}
