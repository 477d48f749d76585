package app.log;

/** Settings for {@link Logger}: taken into use by {@link #apply()}. */
public final class LogConfig {
    private boolean enabled = true;
    private int level;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void apply() {
        Logger.enabled = enabled;
        Logger.level = level;
    }
}
