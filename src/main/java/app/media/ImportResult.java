package app.media;

/** What a single-item import hands back: the file to use, its length in ms and its name. */
public class ImportResult {
    private final String path;
    private final long duration;
    private final String name;

    public ImportResult(String path, long duration, String name) {
        this.path = path;
        this.duration = duration;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }
}
