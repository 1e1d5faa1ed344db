package via.rider.controllers;

/**
 * The ride status of the map screen; the screen keeps one but calls nothing on it.
 */
public class RideStatusController {
}
