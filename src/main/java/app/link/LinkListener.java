/*
 * Callback that receives a LinkInfo describing a link event.
 */
package app.link;

public interface LinkListener {
    void onLinkInfo(LinkInfo linkInfo);
}
