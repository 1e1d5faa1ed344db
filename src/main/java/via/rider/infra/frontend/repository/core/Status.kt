package via.rider.infra.frontend.repository.core

/**
 * State of a [Resource]: still loading, loaded, or failed.
 */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
