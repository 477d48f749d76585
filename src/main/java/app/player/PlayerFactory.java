package app.player;

/**
 * 播放器工厂类
 */
public class PlayerFactory {
    /**
     * the func to create a instance of PlayerController object
     * @return PlayerController instance
     */
    public static PlayerController createPlayer() {
        // Returns a new, unshared instance on every call.
        return new PlayerController();
    }

    /**
     * the func to create a instance of a TextureViewPlayer object
     * @return TextureViewPlayer instance
     */
    public static TextureViewPlayer createController() {
        // Returns a new instance each time; setTextureView must be called on it before use.
        return new TextureViewPlayer();
    }
}
