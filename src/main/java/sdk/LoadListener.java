package sdk;

/**
 * Implemented by the game: told how a load of one placement ended.
 */
public interface LoadListener {
    void loaded(String placement);

    void failed(String placement, String message);
}
