/*
 * A marker interface with no methods; MediaCompletionListener casts the instance to
 * CommentAdapter.
 */
package app.comment.audio;

public interface AudioCompleteCallback {
}
