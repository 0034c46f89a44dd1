/*
 * Stand-in for firebase-common's UserAgentPublisher, under the name and in the package the
 * recovered library pieces give it. This is a stand-in.
 */
package app.libinfo;

public interface UserAgentProvider {
    String getUserAgent();
}
