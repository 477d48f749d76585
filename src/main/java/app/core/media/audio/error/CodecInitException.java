package app.core.media.audio.error;

/** Thrown when the audio codec could not be created or started. */
public class CodecInitException extends Exception {
    public CodecInitException(String message) {
        super(message);
    }
}
