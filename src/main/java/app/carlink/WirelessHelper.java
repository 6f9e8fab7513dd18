package app.carlink;

/**
 * The screen that hosts the wireless link while it is shown; CarLinkService.wirelessHelper.
 */
public interface WirelessHelper {
}
