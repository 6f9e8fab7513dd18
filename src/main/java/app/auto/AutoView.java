package app.auto;

/**
 * The view AutoController reports to (AutoController.callback); MainActivity implements it.
 */
public interface AutoView {
}
