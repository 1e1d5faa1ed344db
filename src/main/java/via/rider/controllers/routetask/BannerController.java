package via.rider.controllers.routetask;

/**
 * The banner over the map of the map screen's first part; the screen keeps one but calls nothing
 * on it.
 */
public class BannerController {
}
