/*
 * Closed set of action singletons, each holding the string sent as a book ride dialog click's
 * action property.
 */
package via.rider.analytics.purchase

sealed class BookRideDialogAction(val value: String) {

    object ChangePmAction : BookRideDialogAction("change_pm")

    object RideCreditsAction : BookRideDialogAction("ride_credits")

    object ViapassAction : BookRideDialogAction("viapass")

}
