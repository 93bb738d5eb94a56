/*
 * Marker view type for channel tabs; it adds nothing to BaseView.
 */
package app.channel.view;

import app.config.view.BaseView;

public interface ChannelView extends BaseView {
}
