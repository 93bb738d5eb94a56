/*
 * Marker view contract for the music screen; it adds nothing to BaseView.
 */
package app.music.view;

import app.config.view.BaseView;

public interface MusicView extends BaseView {

}
