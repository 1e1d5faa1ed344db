package via.rider.controllers;

/**
 * The ride's controls on the map screen; the screen keeps one but calls nothing on it.
 */
public class RideControlsController {
}
