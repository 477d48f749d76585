package app.core.media.audio.error;

/** Thrown when the encoder was used in a state that does not allow it. */
public class EncoderStateException extends Exception {
    public EncoderStateException(String message) {
        super(message);
    }
}
