// Stand-in for the playback device under Robolectric: every data source gets a duration, so a
// player prepares and starts, and the PlaybackParams set on a player are kept. Tests and the
// start register it with @Config(shadows = ShadowPlayer.class).
package stubs;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowPlayer extends ShadowMediaPlayer {
    /** The player made last. */
    public static ShadowPlayer sLatest;
    private PlaybackParams mParams = new PlaybackParams().setSpeed(1.0F);

    @Implementation
    @Override
    protected void __constructor__() {
        super.__constructor__();
        sLatest = this;
    }

    @Override
    public void doSetDataSource(DataSource dataSource) {
        addMediaInfo(dataSource, new MediaInfo(1000, 0));
        super.doSetDataSource(dataSource);
    }

    @Implementation
    public PlaybackParams getPlaybackParams() {
        return mParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        mParams = params;
    }
}
