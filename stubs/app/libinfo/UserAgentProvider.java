/*
 * Stand-in for firebase-common's UserAgentPublisher (not served), in the package the recovered
 * library pieces name. This is a stand-in.
 */
package app.libinfo;

public interface UserAgentProvider {
    String getUserAgent();
}
