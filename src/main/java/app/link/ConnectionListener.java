package app.link;

/**
 * The current receiver of the head unit's key codes (4097-4112), set on CarLinkService.
 */
public interface ConnectionListener {
    void onMediaKey(int keyCode);
}
