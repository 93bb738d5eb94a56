// Stand-in for the Facebook SDK's FacebookException (facebook-core, removed from the build).
package com.facebook;

/**
 * Only a no-argument constructor, unlike the SDK's, which also takes a message or cause.
 */
public class FacebookException extends RuntimeException {
}
