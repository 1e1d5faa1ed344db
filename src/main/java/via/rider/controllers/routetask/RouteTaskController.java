package via.rider.controllers.routetask;

/**
 * The route tasks of the map screen's last part; the screen keeps one but calls nothing on it.
 */
public class RouteTaskController {
}
