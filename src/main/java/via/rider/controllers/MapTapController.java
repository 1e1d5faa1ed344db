package via.rider.controllers;

/**
 * Taps on the map of the map screen; the screen keeps one but calls nothing on it.
 */
public class MapTapController {
}
