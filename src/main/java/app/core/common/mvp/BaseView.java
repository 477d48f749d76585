package app.core.common.mvp;

/** The view side of a presenter: marker for the screens that a presenter reports to. */
public interface BaseView {
}
