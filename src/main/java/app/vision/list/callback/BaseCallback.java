/*
 * Marker interface that extends BaseView and adds no members of its own.
 */
package app.vision.list.callback;

import app.config.view.BaseView;

public interface BaseCallback extends BaseView {
}
